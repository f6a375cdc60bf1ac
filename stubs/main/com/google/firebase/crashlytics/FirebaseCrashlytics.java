/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which is not served
 * here: it keeps the user id it is given and writes each recorded exception, with that id, to the
 * app's log4j log instead of sending a crash report.
 */
package com.google.firebase.crashlytics;

import org.apache.log4j.Logger;

public class FirebaseCrashlytics {
    private static final Logger mLog = Logger.getLogger(FirebaseCrashlytics.class);
    private static FirebaseCrashlytics instance;
    private String userId = "";

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void recordException(Throwable throwable) {
        mLog.error("Crash report (user " + userId + ")", throwable);
    }

    public void setUserId(String identifier) {
        userId = identifier == null ? "" : identifier;
    }
}
