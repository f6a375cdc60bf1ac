/*
 * Preference keys and a broadcast action shared by the SSO activity when it stores user details
 * and signals relogin.
 */
package com.welvavex.oculus;

public class SSOConstants {

    /**
     * Private constructor stops instantiation, since the class holds only constants.
     */
    private SSOConstants() {
    }

    public static final String DRIVER_NAME_KEY = "DRIVER_NAME_KEY";
    public static final String RETURN_ACTION_OCULUS_SERVICES = "OCULUS_SERVICES";
    public static final String IS_CODRIVER_LOGIN = "IS_CODRIVER_LOGIN";
    public static final String LOGGED_IN_USER_INFO = "LOGGED_IN_USER_INFO";
    public static final String INVALID_USER_LOGIN = "INVALID_USER_LOGIN";

}
