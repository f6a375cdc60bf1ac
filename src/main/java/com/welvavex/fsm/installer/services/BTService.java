/*
 * Bridges the app's screens and a sensor unit over a Bluetooth serial link: command broadcasts
 * become framed messages, and incoming frames become result broadcasts. connect starts a thread
 * that tries the socket up to three times. Once connected, that thread becomes the reader loop
 * (readLink, readFrame, handleFrame), while a LinkWriter thread drains the frames that send
 * queues. Static fields let other classes query and steer the running instance without binding.
 * mConnectId, mCancelled and the service's monitor tie attempts, socket and writer together, so a
 * stop or a newer connect can end a link without a false loss report.
 */
package com.welvavex.fsm.installer.services;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.welvavex.fsm.installer.InstallerAppResource;
import com.welvavex.fsm.installer.common.GPS;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Keeps the Bluetooth (RFCOMM) link to the sensor (LMU). BTHelperBase.connect starts it with the
 * "btDevice" extra. The screens talk to it by broadcasts only: each command broadcast becomes a
 * message to the unit, and each message from the unit becomes the broadcast the screens read.
 * <p>
 * Every message, both ways, is one frame: 0x10, type, subtype, payload length, payload, checksum
 * (two's complement of the sum of the bytes from type to the last payload byte), 0x10 0x03.
 * Numbers in payloads are little endian; a string is its length byte and its ASCII bytes. The GPS
 * frame (type 0x12, subtype 0x01) carries latitude and longitude as int32 in 1e-7 degrees at
 * payload offsets 0 and 4, then altitude (int32, cm), speed, heading (uint16), time (uint32), HDOP
 * x100 (uint16), fix and satellites (uint8).
 * <p>
 * Connection broadcasts: LmuConnected then imei on connect, LmuConnectFailed when every attempt
 * fails, LmuDisconnected only on an unexpected loss, LmuReconnectRequest when the unit announces a
 * reboot. disconnectBT and stopService close the link silently.
 */
public class BTService extends Service {
    Logger mLog = Logger.getLogger(BTService.class);

    /** Serial port profile. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // Messages from the unit
    public static final int MSG_IDENTITY = 0x11;
    public static final int MSG_GPS = 0x12;
    public static final int MSG_CELL = 0x13;
    /** Subtype 1: vehicle data; subtype 2: odometer reply. */
    public static final int MSG_VD_PARAMS = 0x14;
    public static final int MSG_VD_STATIC = 0x15;
    public static final int MSG_SWITCHES = 0x16;
    /** Subtype = result (1 done, 0 refused); payload = type and subtype of the command answered. */
    public static final int MSG_ACK = 0x17;
    public static final int MSG_FEATURE = 0x18;
    public static final int MSG_VSP = 0x19;
    /** Subtype 1: peripheral connection; subtype 2: satellite modem network. */
    public static final int MSG_PERIPHERAL = 0x1A;
    public static final int MSG_VERSION = 0x1B;
    /** The unit is about to reboot. */
    public static final int MSG_REBOOT = 0x1C;

    // Commands to the unit (the subtypes are given with each)
    public static final int CMD_IDENTITY = 0x31;
    public static final int CMD_REBOOT = 0x32;
    /** Payload: 0 VPOD2, 1 JPOD2. */
    public static final int CMD_BUS_TYPE = 0x33;
    /** Subtype 0 get, 1 set (payload: mode). */
    public static final int CMD_ECU_MODE = 0x34;
    /** Subtype 0 all, 1 all except the VIN. */
    public static final int CMD_VD_RESET = 0x35;
    public static final int CMD_IGNITION = 0x36;
    /** Subtype 0 get, 1 set (payload: meters, uint32). */
    public static final int CMD_ODOMETER = 0x37;
    /** Subtype 1 set (payload: minutes, uint32). */
    public static final int CMD_ENGINE_HOURS = 0x38;
    /** Subtype 0 read, 1 set (payload: engine size, fuel type, fuel factor, turbo, crank mode, uint16). */
    public static final int CMD_VSP = 0x39;
    /** Subtype 0 read the bus VIN, 1 set the VIN (payload: string). */
    public static final int CMD_VIN = 0x3A;
    /** Subtype 0 stop, 1 start. */
    public static final int CMD_PTO_TEST = 0x3B;
    /** Subtype 1 set type, 2 test connection, 3 modem network, 4 LED, 5 buzzer; payload: type. */
    public static final int CMD_PERIPHERAL = 0x3C;
    public static final int CMD_VERSION = 0x3D;
    public static final int CMD_ELD_STREAMING = 0x3E;

    /**
     * A one second sleep follows every failed attempt, the last one included, so LmuConnectFailed
     * comes at least three seconds after connect, plus however long the three socket connects took
     * to fail.
     */
    private static final int CONNECT_ATTEMPTS = 3;

    /**
     * Set in onCreate and cleared in onDestroy; the static methods copy it into a local first, so
     * the instance cannot turn null between the check and the use.
     */
    private static volatile BTService sService;
    /**
     * True only from the moment readLink installs a link until the next closeLink, or when
     * doTestLmuConnected sets it.
     */
    private static volatile boolean sConnected = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothDevice mDevice;
    private BluetoothSocket mSocket;
    /**
     * Replaced by each new link and nulled by closeLink; send reads it once, so a frame goes to
     * the writer seen at that moment or is dropped with a log line.
     */
    private volatile LinkWriter mWriter;
    /**
     * Read by the connect loop before each attempt, by readLink before it installs a socket, and
     * after the loop to decide on the failure broadcast; connect clears it and every explicit stop
     * sets it.
     */
    private volatile boolean mCancelled;
    /** Counts the connects; a connect thread stops once a newer one began. */
    private volatile int mConnectId;
    /**
     * Reset for each new link; only the reboot message sets it, which silences LmuDisconnected for
     * the loss that follows.
     */
    private volatile boolean mRebootPending;

    public static boolean isLmuConnected() {
        return sConnected;
    }

    /** Connects again to the last device when the link is down. */
    public static void reconnect() {
        BTService service = sService;
        // Does nothing while a link is up or before any connect; otherwise connect closes what is
        // left and starts a fresh thread.
        if (service != null && !sConnected && service.mDevice != null) {
            service.connect(service.mDevice);
        }
    }

    /** Stops the connect attempts under way. */
    public static void cancelReconnect() {
        BTService service = sService;
        if (service != null) {
            // Only stops further attempts: a socket connect already running goes on, and if it
            // succeeds, readLink sees the flag, closes that socket and returns without any
            // broadcast.
            service.mCancelled = true;
        }
    }

    /** Closes the link without a broadcast. */
    public static void disconnectBT() {
        BTService service = sService;
        if (service != null) {
            // Setting the flag before closing keeps the connect thread from retrying or
            // broadcasting LmuConnectFailed; closeLink clearing mSocket makes the reader's end
            // check return early, so no LmuDisconnected follows.
            service.mCancelled = true;
            service.closeLink();
        }
        sConnected = false;
    }

    public static void doTestLmuConnected(boolean connected) {
        // Sets the flag without touching any socket; LmuConnected goes out only for true and only
        // while a service exists, and false is never announced.
        sConnected = connected;
        BTService service = sService;
        if (connected && service != null) {
            service.broadcast(new Intent(InstallerAppResource.INTENT_LMU_CONNECTED));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sService = this;
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{InstallerAppResource.INTENT_REBOOT_LMU_REQUEST_RECEIVED,
                InstallerAppResource.INTENT_SET_JPOD_BUS_TYPE, InstallerAppResource.INTENT_SET_VPOD_BUS_TYPE,
                InstallerAppResource.INTENT_FEATURE_ECUMODE_GET, InstallerAppResource.INTENT_FEATURE_ECUMODE_SET,
                InstallerAppResource.INTENT_VD_MASTER_RESET_ALL, InstallerAppResource.INTENT_VD_MASTER_RESET,
                InstallerAppResource.INTENT_GET_IGNITION, InstallerAppResource.INTENT_GET_ODOMETER,
                InstallerAppResource.INTENT_SET_ODOMETER, InstallerAppResource.INTENT_SET_ENGINE_HOURS,
                InstallerAppResource.INTENT_VSP_PARAMS_READ, InstallerAppResource.INTENT_VSP_PARAMS_SET,
                InstallerAppResource.INTENT_BUSVIN_READ_REQUEST, InstallerAppResource.INTENT_SET_VIN,
                InstallerAppResource.INTENT_PTO_TEST_START, InstallerAppResource.INTENT_PTO_TEST_STOP,
                InstallerAppResource.INTENT_PERI_SET_TYPE, InstallerAppResource.INTENT_PERI_TEST_CONN,
                InstallerAppResource.INTENT_PERI_SAT_MODEM_NW_STATUS, InstallerAppResource.INTENT_PERI_TEST_LED,
                InstallerAppResource.INTENT_PERI_TEST_BUZZER, InstallerAppResource.INTENT_GET_VERSION,
                InstallerAppResource.INTENT_SET_ELD_STREAMING}) {
            filter.addAction(action);
        }
        // Not exported, so broadcasts from other apps are not delivered here; the action list
        // above must name every case in mCommandReceiver's switch, or that command never arrives.
        ContextCompat.registerReceiver(this, mCommandReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start that carries a device begins a new connect and drops any current link; a
        // start without one leaves everything as it is.
        BluetoothDevice device = (intent == null) ? null : (BluetoothDevice) intent.getParcelableExtra("btDevice");
        if (device != null) {
            connect(device);
        } else {
            mLog.error("onStartCommand:: no device to connect to");
        }
        // If the process is killed, the system does not restart the service, so the link stays
        // down until something starts the service again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first stops commands from being queued while the link is torn down; the
        // flag stops the connect thread's retries and its failure broadcast.
        unregisterReceiver(mCommandReceiver);
        mCancelled = true;
        closeLink();
        sConnected = false;
        // Leaves the static reference alone if another instance has already replaced it.
        if (sService == this) {
            sService = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Closes any link and connects to the device on a thread of its own, which then reads the link. */
    private void connect(final BluetoothDevice device) {
        // The link is closed before the new id is taken; any older thread then fails its id check,
        // stops retrying, and a socket it connects late is closed in readLink rather than
        // installed.
        closeLink();
        mDevice = device;
        mCancelled = false;
        // Example: two calls in a row give ids 1 and 2; thread 1's loop condition and its failure
        // check both fail once mConnectId is 2.
        final int id = ++mConnectId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int attempt = 1; attempt <= CONNECT_ATTEMPTS && !mCancelled && id == mConnectId; attempt++) {
                    BluetoothSocket socket = null;
                    try {
                        socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                        socket.connect();
                        // Returns once the link ends or was superseded, and the return skips the
                        // failure broadcast; an IOException from readLink before the link is
                        // installed counts as a failed attempt.
                        readLink(socket, id);
                        return;
                    } catch (Exception e) {
                        mLog.error(String.format("connect:: attempt %d to %s failed - %s", attempt, device.getAddress(), e.toString()));
                        // createRfcommSocketToServiceRecord can throw before a socket exists,
                        // hence the null check.
                        if (socket != null) {
                            try {
                                socket.close();
                            } catch (IOException closeError) {
                                mLog.error(String.format("connect:: %s", closeError.toString()));
                            }
                        }
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread without a failure broadcast.
                        return;
                    }
                }
                if (!mCancelled && id == mConnectId) {
                    broadcast(new Intent(InstallerAppResource.INTENT_LMU_CONNECTFAILED));
                }
            }
        }, "BTService-link").start();
    }

    private void readLink(BluetoothSocket socket, int id) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        // This check and the install share the monitor with closeLink. A stop or newer connect
        // landing here is either seen now, and the late socket is closed, or runs after the
        // install and closes this link itself.
        synchronized (this) {
            if (mCancelled || id != mConnectId) {
                socket.close();
                return;
            }
            mSocket = socket;
            // Each link gets a new writer with an empty queue; frames still waiting in the
            // previous writer's queue are not carried over.
            mWriter = new LinkWriter(socket.getOutputStream());
            mWriter.start();
            mRebootPending = false;
            sConnected = true;
        }
        mLog.info(String.format("readLink:: connected to %s", mDevice.getAddress()));
        // LmuConnected is posted before the identity request is queued, and any reply is posted
        // later by this thread, so screens see it before the IMEI.
        broadcast(new Intent(InstallerAppResource.INTENT_LMU_CONNECTED));
        send(CMD_IDENTITY, 0);
        try {
            while (true) {
                // Blocks until a frame ends; a corrupt frame gives null and is skipped, while a
                // closed socket or end of stream throws and leaves the loop.
                byte[] body = readFrame(in);
                try {
                    if (body != null) {
                        // The wrapped buffer starts at the first payload byte and ends at the
                        // frame end, so a payload too short for its type throws
                        // BufferUnderflowException, caught below.
                        handleFrame(body[0] & 0xFF, body[1] & 0xFF,
                                ByteBuffer.wrap(body, 2, body.length - 2).order(ByteOrder.LITTLE_ENDIAN));
                    }
                } catch (RuntimeException e) {
                    // A bad message is logged and skipped; the link stays up.
                    mLog.error(String.format("readLink:: bad message - %s", e.toString()));
                }
            }
        } catch (IOException e) {
            mLog.info(String.format("readLink:: link ended - %s", e.toString()));
        }
        synchronized (this) {
            // A link closed here (disconnectBT, a new connect, onDestroy) is no longer mSocket.
            if (socket != mSocket) {
                return;
            }
            // Only an unexpected end reaches here; closeLink stops the writer and clears the
            // connected flag before the broadcast.
            closeLink();
        }
        if (!mRebootPending) {
            broadcast(new Intent(InstallerAppResource.INTENT_LMU_DISCONNECTED));
        }
    }

    /**
     * Synchronized with readLink's install and end check. Closing the socket makes the reader's
     * blocked read throw, which sends readLink to its end check. With no link, each step is
     * skipped because its field is null.
     */
    private synchronized void closeLink() {
        sConnected = false;
        if (mWriter != null) {
            mWriter.interrupt();
            mWriter = null;
        }
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                mLog.error(String.format("closeLink:: %s", e.toString()));
            }
            mSocket = null;
        }
    }

    private void broadcast(final Intent intent) {
        // Posts in call order to the main looper, so broadcasts from any thread are sent from the
        // main thread in the order they were raised.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                sendBroadcast(intent);
            }
        });
    }

    /** The unit's messages, as the broadcasts the screens read. */
    private void handleFrame(int type, int subtype, ByteBuffer data) {
        // Stays null, so nothing is broadcast, for unknown types and for acknowledgements of
        // commands not listed below.
        Intent intent = null;
        switch (type) {
            case MSG_IDENTITY:
                intent = new Intent(InstallerAppResource.INTENT_IMEI_RECEIVED_FROM_LMU)
                        .putExtra(InstallerAppResource.INTENT_IMEI_VALUE, readString(data));
                break;
            case MSG_GPS:
                // Example: 473977000 becomes 47.3977 degrees; an altitude of 12345 cm becomes
                // 123.45 m.
                float lat = data.getInt() / 10000000.0f;
                float lon = data.getInt() / 10000000.0f;
                double alt = data.getInt() / 100.0;
                // Speed, and below it time, are read only to move past them; neither reaches the
                // intent.
                data.getShort();
                int heading = data.getShort() & 0xFFFF;
                data.getInt();
                // HDOP 150 gives 1.5; the masks read uint16 and uint8 fields unsigned, so heading
                // bytes FF FF give 65535, not -1.
                double hdop = (data.getShort() & 0xFFFF) / 100.0;
                int fix = data.get() & 0xFF;
                int sats = data.get() & 0xFF;
                intent = new Intent(InstallerAppResource.INTENT_GPS_RECEIVED_FROM_LMU)
                        .putExtra(InstallerAppResource.INTENT_GPS_FIXSTATUS_VALUE, fix)
                        .putExtra(InstallerAppResource.INTENT_GPS_LATITUDE_VALUE, lat)
                        .putExtra(InstallerAppResource.INTENT_GPS_LONGITUDE_VALUE, lon)
                        .putExtra(InstallerAppResource.INTENT_GPS_SATELLITES_VALUE, sats)
                        .putExtra(InstallerAppResource.INTENT_GPS_VALUE, new GPS(lat, lon, alt, hdop, sats, heading, fix));
                break;
            case MSG_CELL:
                // Any nonzero status byte means true; the RSSI byte is sign-extended, so 0xB5
                // gives -75.
                intent = new Intent(InstallerAppResource.INTENT_CELL_STATUS_RECEIVED_FROM_LMU)
                        .putExtra(InstallerAppResource.INTENT_CELL_STATUS_VALUE, data.get() != 0)
                        .putExtra(InstallerAppResource.INTENT_CELL_RSSI_VALUE, (int) data.get());
                break;
            case MSG_VD_PARAMS:
                // Subtype 2 carries only the speed and GPS odometers; any other subtype is read as
                // the full vehicle-data layout.
                if (subtype == 2) {
                    // Masking with 0xFFFFFFFFL keeps each uint32 unsigned in a long: bytes FF FF
                    // FF FF give 4294967295, not -1.
                    intent = new Intent(InstallerAppResource.INTENT_VD_ODOMETER_RECEIVED_FROM_LMU)
                            .putExtra(InstallerAppResource.INTENT_VD_PARAMS_SPEED_ODOMETER_VALUE, data.getInt() & 0xFFFFFFFFL)
                            .putExtra(InstallerAppResource.INTENT_VD_PARAMS_GPS_ODOMETER_VALUE, data.getInt() & 0xFFFFFFFFL);
                } else {
                    intent = new Intent(InstallerAppResource.INTENT_VD_PARAMS_RECEIVED_FROM_LMU)
                            .putExtra(InstallerAppResource.INTENT_VD_PARAMS_IGNITION_VALUE, data.get() != 0)
                            .putExtra(InstallerAppResource.INTENT_VD_PARAMS_ENGINE_VALUE, data.get() != 0)
                            .putExtra(InstallerAppResource.INTENT_VD_PARAMS_RPM_VALUE, data.getShort() & 0xFFFF)
                            .putExtra(InstallerAppResource.INTENT_VD_PARAMS_BUS_ODOMETER_VALUE, data.getInt() & 0xFFFFFFFFL)
                            .putExtra(InstallerAppResource.INTENT_VD_PARAMS_SPEED_ODOMETER_VALUE, data.getInt() & 0xFFFFFFFFL)
                            .putExtra(InstallerAppResource.INTENT_VD_PARAMS_GPS_ODOMETER_VALUE, data.getInt() & 0xFFFFFFFFL)
                            .putExtra(InstallerAppResource.INTENT_VD_PARAMS_EH_VALUE, data.getInt() & 0xFFFFFFFFL)
                            .putExtra(InstallerAppResource.INTENT_VD_PARAMS_EH_DERIVED_VALUE, data.getInt() & 0xFFFFFFFFL)
                            .putExtra(InstallerAppResource.INTENT_FUEL_VALUE, data.getInt() & 0xFFFFFFFFL);
                }
                break;
            case MSG_VD_STATIC:
                intent = new Intent(InstallerAppResource.INTENT_VD_STATIC_RECEIVED_FROM_LMU);
                // Eight length-prefixed strings read in this fixed order; each read consumes its
                // length byte and text, so a change in order shifts every later field.
                for (String key : new String[]{InstallerAppResource.INTENT_VD_STATIC_BUSTYPE,
                        InstallerAppResource.INTENT_VD_STATIC_ODOSRC, InstallerAppResource.INTENT_VD_STATIC_EHSRC,
                        InstallerAppResource.INTENT_VD_STATIC_VALUE, InstallerAppResource.EXTRA_VD_STATIC_BUSVIN,
                        InstallerAppResource.EXTRA_VD_STATIC_PROTO, InstallerAppResource.EXTRA_VD_STATIC_ODO_METHOD,
                        InstallerAppResource.EXTRA_VD_STATIC_EH_METHOD}) {
                    intent.putExtra(key, readString(data));
                }
                break;
            case MSG_SWITCHES:
                // Sent as a signed short, so a bit pattern of 0x8000 arrives as -32768.
                intent = new Intent(InstallerAppResource.INTENT_SWITCH_STATUS_RECEIVED_FROM_LMU)
                        .putExtra(InstallerAppResource.INTENT_SWITCH_STATUS_VALUE, data.getShort());
                break;
            case MSG_ACK:
                // Only the answered command's type byte is read. Example: payload 37, subtype 1
                // gives ACK_VALUE true; a bus type answer goes out under the NACK action with the
                // same boolean.
                int command = data.get() & 0xFF;
                if (command == CMD_ODOMETER || command == CMD_ENGINE_HOURS) {
                    intent = new Intent(InstallerAppResource.INTENT_ACK_RECEIVED_FROM_LMU)
                            .putExtra(InstallerAppResource.INTENT_ACK_VALUE, subtype == 1);
                } else if (command == CMD_BUS_TYPE) {
                    intent = new Intent(InstallerAppResource.INTENT_NACK_RECEIVED_FROM_LMU)
                            .putExtra(InstallerAppResource.INTENT_ACK_VALUE, subtype == 1);
                } else if (command == CMD_VIN) {
                    intent = new Intent(InstallerAppResource.INTENT_VIN_RESPONSE_RECEIVED_FROM_LMU)
                            .putExtra(InstallerAppResource.INTENT_VIN_STATUS_VALUE, subtype == 1 ? "success" : "failure");
                }
                break;
            case MSG_FEATURE:
                // Three raw signed bytes, passed on as byte extras.
                intent = new Intent(InstallerAppResource.INTENT_FEATURE_RESPONSE)
                        .putExtra(InstallerAppResource.EXTRA_FEATURE_API, data.get())
                        .putExtra(InstallerAppResource.EXTRA_FEATURE_TYPE, data.get())
                        .putExtra(InstallerAppResource.EXTRA_FEATURE_RESPONSE, data.get());
                break;
            case MSG_VSP:
                intent = new Intent(InstallerAppResource.INTENT_VSP_PARAMS_UPDATE);
                // Five uint16 values in VSP_KEYS order, the same order the set command writes.
                for (String key : VSP_KEYS) {
                    intent.putExtra(key, data.getShort() & 0xFFFF);
                }
                break;
            case MSG_PERIPHERAL:
                // Subtype 2 is the satellite modem network status; any other subtype is read as a
                // peripheral connection result followed by a string.
                if (subtype == 2) {
                    intent = new Intent(InstallerAppResource.INTENT_PERI_SAT_MODEM_NW_STATUS_UPDATE)
                            .putExtra(InstallerAppResource.EXTRA_PERI_TEST_NW_STATUS, data.get() != 0);
                } else {
                    intent = new Intent(InstallerAppResource.INTENT_PERI_CONN_UPDATE)
                            .putExtra(InstallerAppResource.EXTRA_PERI_CONN_RESULTS, data.get() != 0)
                            .putExtra(InstallerAppResource.EXTRA_PERI_TEST_CONN_DATA, readString(data));
                }
                break;
            case MSG_VERSION:
                intent = new Intent(InstallerAppResource.INTENT_VERSION_RECEIVED_FROM_LMU)
                        .putExtra(InstallerAppResource.INTENT_VERSION_VALUE, readString(data));
                break;
            case MSG_REBOOT:
                // Set before the link drops, so that the loss is not reported as unexpected.
                mRebootPending = true;
                intent = new Intent(InstallerAppResource.INTENT_LMU_RECONNECT_REQUEST);
                break;
            default:
                // Logged in hex; no broadcast.
                mLog.info(String.format("handleFrame:: unknown message %02X/%02X", type, subtype));
        }
        if (intent != null) {
            broadcast(intent);
        }
    }

    /**
     * Fixes the field order for both MSG_VSP and CMD_VSP set: five keys, two bytes each, ten
     * payload bytes.
     */
    private static final String[] VSP_KEYS = {InstallerAppResource.EXTRA_VSP_PARAMS_ENGINE_SIZE,
            InstallerAppResource.EXTRA_VSP_PARAMS_FUEL_TYPE, InstallerAppResource.EXTRA_VSP_PARAMS_FUEL_FACTOR,
            InstallerAppResource.EXTRA_VSP_PARAMS_TURBO, InstallerAppResource.EXTRA_VSP_PARAMS_CRANK_MODE};

    /** The screens' commands, as messages to the unit. */
    private final BroadcastReceiver mCommandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            mLog.debug(String.format("mCommandReceiver:: %s", action));
            try {
                // A null action makes this switch throw a NullPointerException, which the catch
                // below logs.
                switch (action) {
                    case InstallerAppResource.INTENT_REBOOT_LMU_REQUEST_RECEIVED:
                        send(CMD_REBOOT, 0);
                        break;
                    case InstallerAppResource.INTENT_SET_VPOD_BUS_TYPE:
                        send(CMD_BUS_TYPE, 0, (byte) 0);
                        break;
                    case InstallerAppResource.INTENT_SET_JPOD_BUS_TYPE:
                        send(CMD_BUS_TYPE, 0, (byte) 1);
                        break;
                    case InstallerAppResource.INTENT_FEATURE_ECUMODE_GET:
                        send(CMD_ECU_MODE, 0);
                        break;
                    case InstallerAppResource.INTENT_FEATURE_ECUMODE_SET:
                        // A missing extra falls back to byte 0, as it does for the peripheral
                        // commands below.
                        send(CMD_ECU_MODE, 1, intent.getByteExtra(InstallerAppResource.EXTRA_FEATURE_ECUMODE_SETTING, (byte) 0));
                        break;
                    case InstallerAppResource.INTENT_VD_MASTER_RESET_ALL:
                        send(CMD_VD_RESET, 0);
                        break;
                    case InstallerAppResource.INTENT_VD_MASTER_RESET:
                        send(CMD_VD_RESET, 1);
                        break;
                    case InstallerAppResource.INTENT_GET_IGNITION:
                        send(CMD_IGNITION, 0);
                        break;
                    case InstallerAppResource.INTENT_GET_ODOMETER:
                        send(CMD_ODOMETER, 0);
                        break;
                    case InstallerAppResource.INTENT_SET_ODOMETER:
                        // Example: "3000000000" parses as a long, and the int cast keeps its low
                        // 32 bits, so the payload is 00 5E D0 B2, its uint32 bytes. A missing
                        // extra fails at trim, a non-number fails at the parse; both are caught
                        // and nothing is sent.
                        long meters = Long.parseLong(intent.getStringExtra(InstallerAppResource.EXTRA_CHANGE_ODOMETER).trim());
                        send(CMD_ODOMETER, 1, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) meters).array());
                        break;
                    case InstallerAppResource.INTENT_SET_ENGINE_HOURS:
                        double hours = Double.parseDouble(intent.getStringExtra(InstallerAppResource.EXTRA_CHANGE_ENGINE_HOURS).trim());
                        // Hours become rounded minutes: "1.5" gives 90, and "0.01" gives 1 because
                        // 0.6 rounds up.
                        send(CMD_ENGINE_HOURS, 1, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) Math.round(hours * 60)).array());
                        break;
                    case InstallerAppResource.INTENT_VSP_PARAMS_READ:
                        send(CMD_VSP, 0);
                        break;
                    case InstallerAppResource.INTENT_VSP_PARAMS_SET:
                        ByteBuffer vsp = ByteBuffer.allocate(2 * VSP_KEYS.length).order(ByteOrder.LITTLE_ENDIAN);
                        for (String key : VSP_KEYS) {
                            // A missing key writes 0, and each int keeps only its low 16 bits, so
                            // 70000 goes out as 4464.
                            vsp.putShort((short) intent.getIntExtra(key, 0));
                        }
                        send(CMD_VSP, 1, vsp.array());
                        break;
                    case InstallerAppResource.INTENT_BUSVIN_READ_REQUEST:
                        send(CMD_VIN, 0);
                        break;
                    case InstallerAppResource.INTENT_SET_VIN:
                        // A null VIN is sent as an empty string, a single zero length byte.
                        send(CMD_VIN, 1, string(intent.getStringExtra(InstallerAppResource.EXTRA_CHANGE_VIN)));
                        break;
                    case InstallerAppResource.INTENT_PTO_TEST_START:
                        send(CMD_PTO_TEST, 1);
                        break;
                    case InstallerAppResource.INTENT_PTO_TEST_STOP:
                        send(CMD_PTO_TEST, 0);
                        break;
                    case InstallerAppResource.INTENT_PERI_SET_TYPE:
                        send(CMD_PERIPHERAL, 1, intent.getByteExtra(InstallerAppResource.EXTRA_PERI_TYPE, (byte) 0));
                        break;
                    case InstallerAppResource.INTENT_PERI_TEST_CONN:
                        send(CMD_PERIPHERAL, 2, intent.getByteExtra(InstallerAppResource.EXTRA_PERI_TYPE, (byte) 0));
                        break;
                    case InstallerAppResource.INTENT_PERI_SAT_MODEM_NW_STATUS:
                        send(CMD_PERIPHERAL, 3);
                        break;
                    case InstallerAppResource.INTENT_PERI_TEST_LED:
                        send(CMD_PERIPHERAL, 4, intent.getByteExtra(InstallerAppResource.EXTRA_PERI_TYPE, (byte) 0));
                        break;
                    case InstallerAppResource.INTENT_PERI_TEST_BUZZER:
                        send(CMD_PERIPHERAL, 5, intent.getByteExtra(InstallerAppResource.EXTRA_PERI_TYPE, (byte) 0));
                        break;
                    case InstallerAppResource.INTENT_GET_VERSION:
                        send(CMD_VERSION, 0);
                        break;
                    case InstallerAppResource.INTENT_SET_ELD_STREAMING:
                        // Always subtype 1; no action in this receiver sends any other.
                        send(CMD_ELD_STREAMING, 1);
                        break;
                }
            } catch (Exception e) {
                // A failing command is logged and sends nothing; the receiver keeps handling later
                // broadcasts.
                mLog.error(String.format("mCommandReceiver:: %s - %s", action, e.toString()));
            }
        }
    };

    private void send(int type, int subtype, byte... payload) {
        // Read once into a local, since closeLink can null the field on another thread between
        // check and use.
        LinkWriter writer = mWriter;
        if (writer == null) {
            mLog.error(String.format("send:: no link for command %02X/%02X", type, subtype));
            return;
        }
        // The frame is built on the caller's thread; the queue is unbounded, so the add does not
        // block.
        writer.queue.add(frame(type, subtype, payload));
    }

    /** Writes the queued frames on one thread for the life of the link. */
    private final class LinkWriter extends Thread {
        /**
         * Frames wait here and are written in arrival order, one at a time.
         */
        final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
        private final OutputStream out;

        LinkWriter(OutputStream out) {
            super("BTService-writer");
            this.out = out;
        }

        @Override
        public void run() {
            try {
                while (!isInterrupted()) {
                    // The half-second timeout makes the loop recheck the interrupt flag; an
                    // interrupt during the wait throws instead and ends the thread.
                    byte[] frame = queue.poll(500, TimeUnit.MILLISECONDS);
                    if (frame != null) {
                        // A write blocked on the socket is ended by closeLink's socket close,
                        // which surfaces as the IOException logged below.
                        out.write(frame);
                        out.flush();
                    }
                }
            } catch (InterruptedException e) {
                // link closed
            } catch (IOException e) {
                mLog.error(String.format("LinkWriter:: %s", e.toString()));
            }
        }
    }

    public static byte[] frame(int type, int subtype, byte... payload) {
        // Example: frame(CMD_IDENTITY, 0) gives 10 31 00 00 CF 10 03, since the sum is 0x31 = 49
        // and (byte) -49 is 0xCF; the frame is always seven bytes longer than the payload.
        byte[] frame = new byte[payload.length + 7];
        frame[0] = 0x10;
        frame[1] = (byte) type;
        frame[2] = (byte) subtype;
        frame[3] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 4, payload.length);
        int sum = 0;
        // Covers indexes 1 to payload.length + 3: type, subtype, length byte and payload; signed
        // addition leaves the low eight bits, the only ones kept, unchanged.
        for (int i = 1; i < payload.length + 4; i++) {
            sum += frame[i];
        }
        frame[payload.length + 4] = (byte) -sum;
        frame[payload.length + 5] = 0x10;
        frame[payload.length + 6] = 0x03;
        return frame;
    }

    /**
     * Reads up to the end of the next frame. Returns type, subtype and payload, or null for a
     * frame with a wrong checksum or end.
     */
    public static byte[] readFrame(DataInputStream in) throws IOException {
        // Bytes before a 0x10 are discarded; end of stream throws EOFException, which ends the
        // reader loop.
        while (in.readUnsignedByte() != 0x10) {
            // skip to the next frame start
        }
        byte[] body = new byte[2];
        in.readFully(body);
        // The length byte is read unsigned, so a payload holds 0 to 255 bytes.
        byte[] payload = new byte[in.readUnsignedByte()];
        in.readFully(payload);
        // For a good frame, the covered bytes plus the checksum make a multiple of 256: for 31 00
        // 00 CF that is 49 + 0 + 0 - 49 = 0.
        int sum = body[0] + body[1] + payload.length + in.readByte();
        for (byte b : payload) {
            sum += b;
        }
        // The checks stop at the first failure, so after a bad checksum the two end bytes stay
        // unread, and the next call's scan starts on them.
        if ((sum & 0xFF) != 0 || in.readUnsignedByte() != 0x10 || in.readUnsignedByte() != 0x03) {
            return null;
        }
        // The result drops the start, length byte, checksum and end: type, subtype, then the
        // payload.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(body);
        out.write(payload);
        return out.toByteArray();
    }

    public static byte[] string(String value) {
        // Null is written as an empty string; characters outside ASCII become '?' under the
        // charset's replacement. Example: "AB" gives 02 41 42.
        byte[] text = (value == null ? "" : value).getBytes(StandardCharsets.US_ASCII);
        byte[] bytes = new byte[text.length + 1];
        bytes[0] = (byte) text.length;
        System.arraycopy(text, 0, bytes, 1, text.length);
        return bytes;
    }

    public static String readString(ByteBuffer data) {
        // The mask keeps lengths above 127 positive; a buffer shorter than the length throws
        // BufferUnderflowException.
        byte[] text = new byte[data.get() & 0xFF];
        data.get(text);
        return new String(text, StandardCharsets.US_ASCII);
    }
}
