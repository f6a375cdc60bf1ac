package com.welvavex.oculus.fieldmaster.common;

import java.util.HashMap;

/**
 * Notification Registration class. helps to associate module with notifications
 *
 */
public class NotificationRegistration {

    /**
     * Keyed by class name, so registering the same class again replaces its module name.
     */
    public HashMap<String, String> stringClassnameMap = new HashMap<String, String>();

    /**
     * registers class for notification
     *
     * @param className
     * @param moduleName
     * @return returns map containing the class details
     */
    public HashMap<String, String> registerModulesForNotification(
            String className, String moduleName) {

        stringClassnameMap.put(className, moduleName);

        // Returns this instance's live map, not a copy, so caller changes affect later
        // registrations.
        return stringClassnameMap;

    }

    /**
     * associates a class with string
     *
     * @param className
     * @param moduleName
     */
    public void registerClassForNotification(String className, String moduleName) {

        stringClassnameMap.put(className, moduleName);

    }

}
