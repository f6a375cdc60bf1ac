/*
 * Process-wide key-value store. The single instance is created eagerly and shared through
 * getInstance, so a value set anywhere is visible to every later getValue. Setting a key again
 * replaces its value, and an unknown key gives null.
 */
package com.welvavex.fsm.fieldmaster.service;

import java.util.HashMap;
import java.util.Map;

public class APIProperties {

    private static APIProperties apiProperties = new APIProperties();

    private Map<String, Object> propertiesMap = new HashMap<String, Object>();

    private APIProperties() {

    }

    public static APIProperties getInstance() {
        // return instance
        return apiProperties;
    }

    public Object getValue(String Key) {
        return propertiesMap.get(Key);
    }

    public void setValue(String key, Object value) {
        propertiesMap.put(key, value);
    }

}
