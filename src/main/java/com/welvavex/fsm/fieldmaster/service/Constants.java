package com.welvavex.fsm.fieldmaster.service;

public final class Constants {
    public static final String API_REFRESH_TOKEN = "refreshToken";
    public static final String API_ID_TOKEN = "idToken";
    public static final String API_ACCESS_TOKEN = "accessToken";
    private static final long MILLISECONDS_PER_SECOND = 1000L;
    // Update frequency in seconds
    private static final int UPDATE_INTERVAL_IN_SECONDS = 30;
    // Update frequency in milliseconds
    public static final long UPDATE_INTERVAL =
            MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    /**
     * The fastest rate for active location updates. Updates will never be more
     * frequent than this value, but they may be less frequent.
     */
    // A fast frequency ceiling in seconds
    private static final int FASTEST_INTERVAL_IN_SECONDS = 30;
    // A fast ceiling of update intervals, used by the fused location provider
    public static final long FASTEST_INTERVAL =
            MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;

    /**
     * Throwing here also blocks instantiation through reflection.
     */
    private Constants() {
        // restrict instantiation
        throw new AssertionError();
    }

}
