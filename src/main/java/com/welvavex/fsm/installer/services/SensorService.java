/*
 * Runs a background Android service that repeatedly loads a fixed set of vehicle and GPS readings
 * into static fields and reports them to other components by broadcast. onCreate registers one
 * receiver for vehicle-name and status-request intents, then starts a main-thread timer. After 5
 * seconds, and then every 6 seconds, the timer starts a worker thread. The worker loads the
 * readings. If no vehicle name is known yet, it broadcasts the serial number. Once a non-empty
 * name has arrived, it marks the blackbox connected and publishes connection status plus a text
 * summary. onDestroy unregisters the receiver and cancels pending timer posts.
 */
package com.welvavex.fsm.installer.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import java.util.Date;

public class SensorService extends Service {

    /**
     * Labels used only in debug and console text; the TVG670 label appears only while the Valdelin
     * blackbox flag is false.
     */
    public static final String DEVICE_TYPE_TVG670 = "tvg670";
    public static final String DEVICE_TYPE_VALDELIN = "valdelin";

    /**
     * SharedPreferences file shared by savePreference and loadPreference.
     */
    public static final String PREFS_NAME = "VD_Service_Pref";

    /**
     * Single extra key that carries the payload of every outgoing broadcast and of the incoming
     * vehicle-name intent.
     */
    public static final String EXTRA_VALUE = "com.welvavex.fsm.extra.value";

    /**
     * Broadcast with the serial number on each pass while the vehicle name is still blank.
     */
    public static final String INTENT_RECEIVE_DEVICE_SERIAL_NUMBER = "com.welvavex.fsm.intent.receive.device.serial.number";
    /**
     * Incoming; its trimmed payload becomes vVehicleName.
     */
    public static final String INTENT_SEND_VEHICLE_NAME = "com.welvavex.fsm.intent.send.vehicle.name";
    public static final String INTENT_RECEIVE_DRIVER_HOS_LOGIN = "com.welvavex.fsm.intent.receive.driver.hos.login";
    public static final String INTENT_RECEIVE_DRIVER_HOS_LOGOUT = "com.welvavex.fsm.intent.receive.driver.hos.logout";
    public static final String INTENT_RECEIVE_DEBUG_ALL_LOG = "com.welvavex.fsm.intent.receive.debug.all.log";
    public static final String INTENT_RECEIVE_DEBUG_DEVICE_STATUS = "com.welvavex.fsm.intent.receive.debug.device.status";

    /**
     * Each REQUEST action is answered in onReceive with the matching RECEIVE broadcast.
     */
    public static final String INTENT_REQUEST_CONNECTION_DEVICE = "com.welvavex.fsm.intent.request.connection.device";
    public static final String INTENT_RECEIVE_CONNECTION_DEVICE = "com.welvavex.fsm.intent.receive.connection.device";
    public static final String INTENT_REQUEST_CONNECTION_GPS = "com.welvavex.fsm.intent.request.connection.gps";
    public static final String INTENT_RECEIVE_CONNECTION_GPS = "com.welvavex.fsm.intent.receive.connection.gps";

    private static final String INTENT_ISE_CONNECTION_CHANGED = "biz.iseinc.efleetsuite.CONNECTION_CHANGED";
    private static final String INTENT_ISE_HOS_BINDING = "biz.iseinc.efleetsuite.HOS_BINDING";
    private static final String INTENT_ISE_IGNITION_CHANGED = "biz.iseinc.efleetsuite.IGNITION_CHANGED";
    private static final String INTENT_ISE_MOTION_CHANGED = "biz.iseinc.efleetsuite.MOTION_CHANGED";
    private static final String INTENT_ISE_POSITION_CHANGED = "biz.iseinc.efleetsuite.POSITION_CHANGED";
    private static final String INTENT_ISE_SIGNED_ID = "biz.iseinc.efleetsuite.USER_SIGNED_IN";
    private static final String INTENT_ISE_SIGNED_OUT = "biz.iseinc.efleetsuite.USER_SIGNED_OUT";
    private static final String INTENT_ISE_STATUS_CHANGED = "biz.iseinc.efleetsuite.STATUS_CHANGED";

    private static final String TVG850_DEVICE_IP = "192.168.11.1";
    private static final int TVG850_DEVICE_PORT = 31113;
    private static final byte TVG850_PACKET_LOGIN = 1;
    private static final byte TVG850_PACKET_LOGOUT = 2;

    /**
     * Static, so these values outlive a single service instance within the process; worker threads
     * write them and the receiver reads them.
     */
    private static long vGPSTimeofWeek;
    private static double vOdometer;
    private static double vGPSLatitude;
    private static double vGPSLongitude;
    private static short vGPSWeekNumber;
    private static short vGPSHeading;
    private static short vSpeed;
    private static short vLastSpeed;
    private static byte vGPSFixStatus;
    private static float vGPSHDOP = -1;
    private static int vGPSSatellites;
    private static boolean vIgnition;
    private static boolean vMoving;

    /**
     * Decides whether the GPS status broadcast carries true or false.
     */
    private static boolean vGPSEnabled;
    private static boolean vLastIgnition;
    private static boolean vLastMoving;

    /**
     * The Last copies hold the values as of the last connection log, so the log is written only
     * when a flag changes.
     */
    private static boolean vIsValdeLinBlackboxConnected;
    private static boolean vLastIsValdeLinBlackboxConnected;
    /**
     * Record the value most recently broadcast by the status methods.
     */
    private static boolean vLastDeviceStatus;
    private static boolean vLastGPSStatus;

    private static boolean vIsValdeLinECUConnected;
    private static boolean vLastIsValdeLinECUConnected;

    private static boolean vIsTVG850BlackboxConnected;
    private static boolean vLastIsTVG850BlackboxConnected;

    private static boolean vIsTVG850ECUConnected;
    private static boolean vLastIsTVG850ECUConnected;

    private static int vTVG850_SkipConnection;
    private static String vTVG850_WifiSSID = "";

    /**
     * Empty until a vehicle-name intent arrives; any non-empty value sets the blackbox flag on the
     * next pass.
     */
    public static String vVehicleName = "";
    public static String vVehicleSerialNumber = "";

    private static String vLastUserID = "";

    /**
     * Both callbacks are empty, so a binding made through this connection would trigger no action.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

    };

    /**
     * Returning null means clients cannot bind; the service works only in the started mode.
     */
    @Override
    public IBinder onBind(Intent paramIntent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Captured before replacement so the new handler can hand every exception on to the
        // previous one.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler is process-wide, so this affects every thread, not just this
        // service.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread paramThread, Throwable e) {
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(paramThread, e);
                }
            }
        });

        // One receiver covers three actions; onReceive branches on the action string.
        IntentFilter filter = new IntentFilter(INTENT_SEND_VEHICLE_NAME);
        filter.addAction(INTENT_REQUEST_CONNECTION_DEVICE);
        filter.addAction(INTENT_REQUEST_CONNECTION_GPS);
        registerReceiver(mTRMReceiver, filter);

        startTimer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command writes one log entry, so repeated startService calls produce repeated
        // entries.
        broadcastDebug("fromVD-Start Service");
        return super.onStartCommand(intent, flags, startId);
    }

    // ///////////////////////// S T A R T / U P D A T E /////////

    private Handler handler_update;

    /**
     * Timing: the first run is posted at 5000 ms and each run reposts itself 6000 ms later, giving
     * passes at about 5 s, 11 s, 17 s. Each pass runs on a new thread, so a slow pass may overlap
     * the next.
     */
    private void startTimer() {
        handler_update = new Handler();
        handler_update.postDelayed(new Runnable() {
            @Override
            public void run() {
                Thread update_thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Runs first so the serial number is non-empty by the time it may be
                            // broadcast below.
                            updateDeviceDemo();
                            // A null or blank name sends the serial number instead. Once the name
                            // is non-empty, the flag is set to true and no shown code resets it.
                            if (vVehicleName != null
                                    && !vVehicleName.trim().equals(""))
                                vIsValdeLinBlackboxConnected = true;
                            else
                                broadcastDeviceSerialNumber(vVehicleSerialNumber);
                            // Called on every pass, but it does nothing until the blackbox flag is
                            // true.
                            updateValdeLinDevice();
                        } catch (Exception ex) {
                        }
                    }
                });
                update_thread.start();

                // Reposting happens on the main thread whatever the worker does, including when it
                // throws.
                handler_update.postDelayed(this, 6000);
            }
        }, 5000);

        // Runs at once, before any pass, posting the "Connecting ..." console text and a false
        // device status.
        broadcastDeviceConnectionStatus(false);

    }

    // //////////////// D E M O //////////////////

    private void updateDeviceDemo() {
        // Every pass overwrites these fields with the same fixed values.
        vVehicleSerialNumber = "32344324324234";
        vGPSLatitude = -37.453242300000001;
        vGPSLongitude = -121.23432430000001;
        vGPSEnabled = true;
        vGPSFixStatus = 3;
        vGPSHeading = 0;
        vSpeed = 10;
        vGPSHDOP = 1;
        vGPSSatellites = 8;
        vOdometer = 34323.00;

        vIsValdeLinECUConnected = true;
    }

    // //////////////// C A L A M P ///////////////////////////////////

    private void updateValdeLinDevice() {

        // The whole method is a no-op until a vehicle name has set this flag.
        if (vIsValdeLinBlackboxConnected) {
            // On the first connected pass the Last values are still false, so this logs once.
            // Later passes log again only if either flag changes.
            if (vIsValdeLinBlackboxConnected != vLastIsValdeLinBlackboxConnected
                    || vIsValdeLinECUConnected != vLastIsValdeLinECUConnected) {
                vLastIsValdeLinBlackboxConnected = vIsValdeLinBlackboxConnected;
                vLastIsValdeLinECUConnected = vIsValdeLinECUConnected;
                broadcastDebug("toISE-CON: Device Type: " + DEVICE_TYPE_VALDELIN
                        + ",  Blackbox: " + vIsValdeLinBlackboxConnected
                        + ",  ECU: " + vIsValdeLinECUConnected);
            }

            // GPS status is re-sent on every pass even when unchanged.
            if (vGPSEnabled)
                broadcastGPSConnectionStatus(true);
            else
                broadcastGPSConnectionStatus(false);

            // Device status true and the detail summary are sent every 6 seconds while connected.
            broadcastDeviceConnectionStatus(true);

            broadcastDeviceDetail();
        }
    }

    /**
     * Mode 0 is MODE_PRIVATE. commit writes synchronously, and its boolean result is ignored.
     */
    private void savePreference(String key, String value) {
        SharedPreferences preference = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private String loadPreference(String key) {
        SharedPreferences preference = getSharedPreferences(PREFS_NAME, 0);
        // A missing key returns an empty string rather than null.
        String result = preference.getString(key, "");
        return result;
    }

    // ///////////////////////// B R O A D C A S T ////////////////

    private void broadcastDeviceDetail() {
        // Builds one multi-line text block. The Valdelin line is chosen when its blackbox flag is
        // true; otherwise the TVG670 label is printed with the TVG850 flags.
        String console = "";

        if (vIsValdeLinBlackboxConnected)
            console += "Device Connection: " + " Type: " + DEVICE_TYPE_VALDELIN + ", Blackbox: " + vIsValdeLinBlackboxConnected + ",  ECU: " + vIsValdeLinECUConnected;
        else
            console += "Device Connection: " + " Type: " + DEVICE_TYPE_TVG670 + ", Blackbox: " + vIsTVG850BlackboxConnected + ",  ECU: " + vIsTVG850ECUConnected;
        console += "\n";

        console += "Vehicle Info: " + " Serial Number: " + vVehicleSerialNumber + ",  Name: " + vVehicleName;
        console += "\n";

        console += "GPS Lat/Lon: " + vGPSLatitude + " , " + vGPSLongitude;
        console += "\n";

        console += "GPS Satelites: " + vGPSSatellites;
        console += "\n";

        console += "GPS Fix Status: " + vGPSFixStatus;
        console += "\n";

        console += "GPS Enabled: " + vGPSEnabled;
        console += "\n";

        console += "GPS HDOP: " + vGPSHDOP;
        console += "\n";

        console += "Ignition: " + vIgnition;
        console += "\n";

        console += "Moving: " + vMoving;
        console += "\n";

        console += "Speed (km/h): " + vSpeed;
        console += "\n";

        console += "Odometer (km): " + vOdometer;
        console += "\n";

        broadcastConsole(console);
    }

    private void broadcastDebug(String str) {
        // Prefixes Date.toString output so receivers can order log entries.
        str = new Date() + " - " + str;

        Intent intent = new Intent(INTENT_RECEIVE_DEBUG_ALL_LOG);
        intent.putExtra(EXTRA_VALUE, str);
        sendBroadcast(intent);
    }

    private void broadcastConsole(String text) {
        // Timestamp line added ahead of the caller's text before sending it as device status.
        String str = "Last Update: " + new Date() + "\n" + text;

        Intent intent = new Intent(INTENT_RECEIVE_DEBUG_DEVICE_STATUS);
        intent.putExtra(EXTRA_VALUE, str);
        sendBroadcast(intent);
    }

    /**
     * The caller chooses the action; the user ID goes in the shared extra.
     */
    private void broadcastDriverStatus(String intentaction, String userID) {
        Intent intent = new Intent(intentaction);
        intent.putExtra(EXTRA_VALUE, userID);
        sendBroadcast(intent);
    }

    private void broadcastDeviceSerialNumber(String serialnumber) {
        // A null or blank serial sends nothing and writes no log.
        if (serialnumber == null || serialnumber.trim().equals(""))
            return;

        Intent intent = new Intent(INTENT_RECEIVE_DEVICE_SERIAL_NUMBER);
        intent.putExtra(EXTRA_VALUE, serialnumber);
        sendBroadcast(intent);
        broadcastDebug("fromVD-Sent Vehicle Serial Number: " + serialnumber);

        broadcastDebug("fromVD-Waiting for Vehicle Name");
    }

    private void broadcastDeviceConnectionStatus(boolean connected) {
        // Only a disconnected status adds the console message.
        if (!connected) {
            broadcastConsole("Connecting ...");
        }

        vLastDeviceStatus = connected;

        Intent intent = new Intent(INTENT_RECEIVE_CONNECTION_DEVICE);
        intent.putExtra(EXTRA_VALUE, connected);
        sendBroadcast(intent);
    }

    private void broadcastGPSConnectionStatus(boolean connected) {
        vLastGPSStatus = connected;

        Intent intent = new Intent(INTENT_RECEIVE_CONNECTION_GPS);
        // Boxed, but it reads back the same as a primitive boolean extra.
        intent.putExtra(EXTRA_VALUE, Boolean.valueOf(connected));
        sendBroadcast(intent);
    }


    // /////////////////// T R M /////////////////////////////

    private BroadcastReceiver mTRMReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The name is trimmed, so a whitespace-only name becomes empty and keeps the
            // serial-number broadcast going.
            if (intent.getAction().equals(INTENT_SEND_VEHICLE_NAME) && intent.getStringExtra(EXTRA_VALUE) != null) {
                vVehicleName = intent.getStringExtra(EXTRA_VALUE).trim();
                broadcastDebug("toVD-Receive Vehicle Name: " + vVehicleName);
            }

            // Replies true regardless of the current blackbox flag.
            if (intent.getAction().equals(INTENT_REQUEST_CONNECTION_DEVICE)) {
                broadcastDeviceConnectionStatus(true);
            }

            if (intent.getAction().equals(INTENT_REQUEST_CONNECTION_GPS)) {
                if (vGPSEnabled)
                    broadcastGPSConnectionStatus(true);
                else
                    broadcastGPSConnectionStatus(false);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; unregistering without it would throw.
        unregisterReceiver(mTRMReceiver);
        if (handler_update != null) {
            // A null token removes every pending post on this handler; a worker thread that has
            // already started still runs to the end.
            handler_update.removeCallbacksAndMessages(null);
        }
    }
}
