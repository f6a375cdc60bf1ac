/*
 * Holds the names of association kinds as public string constants, where each value equals its own
 * field name, for example ASSIGNED_TO.
 */
package com.welvavex.oculus.fieldmaster.common;

/**
 * Association types
 *
 */
public class AssociationTypes {

    public static final String ASSIGNED_TO = "ASSIGNED_TO";
    public static final String IS_DRIVING = "IS_DRIVING";
    public static final String CONFIGURED_BY = "CONFIGURED_BY";
    public static final String INSTALLED_IN = "INSTALLED_IN";
    public static final String EMPLOYEE_OF = "EMPLOYEE_OF";

}
