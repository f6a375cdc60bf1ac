package com.welvavex.fsm.fieldmaster.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import org.apache.log4j.Logger;

/**
 * Keeps the device's latest location from the enabled location providers; 0.0 until one is known.
 */
public class GPSTracker implements LocationListener {
    private static final Logger mLog = Logger.getLogger(String.valueOf(GPSTracker.class));
    private static final long MIN_TIME_MS = 60000;
    private static final float MIN_DISTANCE_M = 10;
    private static GPSTracker instance;

    private double latitude;
    private double longitude;

    public static synchronized GPSTracker getInstance() {
        if (instance == null) {
            instance = new GPSTracker();
        }
        return instance;
    }

    /**
     * Asks each enabled provider for updates and takes its last known fix at once.
     */
    public void startTracking() {
        LocationManager manager = (LocationManager) ApplicationContextProvider.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    onLocationChanged(last);
                }
            }
        } catch (SecurityException e) {
            mLog.error("No location permission: " + e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
