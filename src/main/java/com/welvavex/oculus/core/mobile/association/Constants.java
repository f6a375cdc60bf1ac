/*
 * Plain int codes for sync state (0, 1, -1) and a 0/1 delete flag.
 */
package com.welvavex.oculus.core.mobile.association;

public class Constants {

    public static final int NOT_SYNCED = 0;
    public static final int SYNCED = 1;
    public static final int DONT_SYNC = -1;

    public static final int IS_DELETE_FALSE= 0;
    public static final int IS_DELETE_TRUE= 1;

    }
