package com.welvavex.fsm.fieldmaster.encryption;

/**
 * Convenience class that aggregates all resource identifiers defined in the
 * main package..
 * 
 */

public final class R {

    public static final class string {
        public static final int app_name = 0x7f0f005e;

        private string() {
        }
    }

    private R() {
    }
}
