/*
 * Serves as a base activity that pairs with a sensor over Bluetooth, connects to it through
 * BTService, and looks up vehicle makes. pair() records the device in InstallerStatus, then either
 * bonds a classic or dual-mode device, which lets mPairReceiver call connect() on BOND_BONDED, or
 * runs an LE scan whose callback connects once samplingRSSI accepts the signal.
 * serviceEventsCallback reacts to the service's connected, disconnected, failed and
 * reconnect-request broadcasts. A reconnect request registers mRePairReceiver and, after a delay,
 * runs classic discovery until the stored device is found again. The static adapter, device lists,
 * curBluetoothDevice and the RSSI table are shared by every instance, so subclasses see one
 * current device.
 */
package com.welvavex.fsm.installer.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welvavex.fsm.installer.InstallerAppResource;
import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.installer.services.BTService;
import com.welvavex.fsm.installereu.R;
import com.welvavex.oculus.core.mobile.make.DelegateMakeAPI;
import com.welvavex.oculus.core.mobile.make.to.Make;
import com.welvavex.oculus.fieldmaster.common.DialogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Subclasses supply the screens; the receivers declared here act only once something registers
 * them, and only mRePairReceiver is registered and unregistered in this class.
 */
public class BTHelperBase extends AppCompatActivity {
    /**
     * Per-address RSSI sample buffers for samplingRSSI; static, so every instance shares one
     * table.
     */
    public static Hashtable<String, double[]> hashtable = new Hashtable<String, double[]>();

    /**
     * Static, so whichever instance last called getBluetoothAdapter sets the adapter that every
     * other method here uses.
     */
    public static BluetoothAdapter mBluetoothAdapter;
    /**
     * The device being paired or connected; kept in step with InstallerStatus.getCurrentBTDevice
     * by pair, isBTDeviceConnected and the LE and rediscovery paths.
     */
    public static BluetoothDevice curBluetoothDevice = null;

    Logger mLog = Logger.getLogger(BTHelperBase.class);

    /**
     * Guards unregisterReceiver, which throws IllegalArgumentException for a receiver that is not
     * registered, so each path checks and clears this flag first.
     */
    Boolean mRepairReceiverRegistered = false;
    /**
     * Set by pair so that a later BOND_NONE in mPairReceiver is treated as a failed pairing and
     * not as an unrelated state change.
     */
    Boolean sensorPairAttempted = false;
    public boolean mDiscoveryInProgress = false;
    protected boolean forcedSensorDisconnect = false;
    /**
     * While true, mRePairReceiver handles discovery events and serviceEventsCallback skips its
     * usual handling of a disconnect.
     */
    public boolean mSensorReconnectInProgress = false;
    /**
     * Counts discovery retries in a reconnect; restartAfterLMUReboot resets it to 0 and
     * mRePairReceiver compares it with MAX_DISCOVERY_ATTEMPTS.
     */
    public int reconnectDiscoveryCount = 0;
    /**
     * Time in milliseconds at which the LE scan started in pair; leScanCallback measures
     * BLE_PAIR_TIMEOUT and the connect latency it logs from it.
     */
    private long lescanStartTime;
    /**
     * Used both as the delay for mLeScanTimeoutRunnable and as the limit checked inside
     * leScanCallback.
     */
    public static final long BLE_PAIR_TIMEOUT = 30000;// 30 seconds
    public static final long API_RETRY_HOLDOFF_TIME = 20 * 1000;//20 seconds

    public static ArrayList<BluetoothDevice> mBluetoothDeviceList;
    /**
     * Entries are split on "/", and the first part is compared with a serial number, so position i
     * must describe the same device as mBluetoothDeviceList position i.
     */
    public static ArrayList<String> btDeviceList;
    public static ArrayList<String> btPairedList;
    public static ArrayList<BluetoothDevice> deviceList;
    /**
     * With 2, one reconnect runs discovery three times: the first run plus two retries.
     */
    public static int MAX_DISCOVERY_ATTEMPTS = 2;

    public ProgressDialog bt_discovery_pd;
    public InstallerStatus mStatus;
    private String mErrorString;

    protected ArrayList<Make> makeList;
    SQLiteDatabase mMakeDatabase = null;
    String RETURN_ACTION_OCULUS_SERVICES = "OCULUS_SERVICES";

    /**
     * Set once an LE scan has ended, by success or by timeout, so neither leScanCallback nor the
     * timeout runnable handles that scan a second time; pair clears it for each new LE attempt.
     */
    private boolean scan_lock = false;

    private final Handler mLeScanTimeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted by pair for BLE_PAIR_TIMEOUT; when no RSSI-qualified result has arrived by then, it
     * stops the LE scan and any discovery and shows the no-pair alert.
     */
    private final Runnable mLeScanTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (scan_lock) return;
            scan_lock = true;
            DialogHelper.cancelProgressDialog();
            mBluetoothAdapter.stopLeScan(leScanCallback);
            mBluetoothAdapter.cancelDiscovery();
            showNoPairAlert(BTHelperBase.this);
        }
    };

    @Override
    protected void onDestroy() {
        // Drops a pending LE timeout so the runnable cannot try to show a dialog for a destroyed
        // activity.
        mLeScanTimeoutHandler.removeCallbacks(mLeScanTimeoutRunnable);
        super.onDestroy();
    }

    /**
     * Returns null when the device has no Bluetooth adapter, after showing a dialog that cannot be
     * dismissed by touching outside it. When the adapter is off, it asks the user to enable it and
     * still returns the adapter at once, because the request completes asynchronously.
     */
    public BluetoothAdapter getBluetoothAdapter() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {

            AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
            alert_box.setTitle("Bluetooth is not enabled on this device");
            alert_box.setMessage("Please run on a device with Bluetooth");
            alert_box.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                }
            });
            Dialog dialog = alert_box.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                mLog.debug(String.format("SensorDetailsActivity:: requesting BT adapter enable"));
                Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBT, InstallerAppResource.REQUEST_ENABLE_BT);
            }
        }
        return mBluetoothAdapter;
    }

    /**
     * Does nothing until mBluetoothAdapter has been set. It removes the bond of every bonded
     * device whose name has a supported prefix, calling removeBond by reflection; a failure is
     * logged and recorded as an error event, and the loop goes on to the next device.
     */
    public void unpairAll() {
        mLog.debug(String.format("unpairAll:: entered"));
        if (mBluetoothAdapter != null) {
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            if (pairedDevices.size() > 0) {
                mLog.debug(String.format("unPairAll:: paired devices = %d", pairedDevices.size()));
                ArrayList<String> deviceNames = new ArrayList<>();
                for (BluetoothDevice bt : pairedDevices) {
                    if ((DeviceType.containsSupportedPrefix(bt.getName()))) {
                        mLog.debug(String.format("unPairAll:: unpairing device - %s", new String(bt.toString())));
                        try {
                            Method m = bt.getClass()
                                    .getMethod("removeBond", (Class[]) null);
                            m.invoke(bt, (Object[]) null);
                        } catch (Exception e) {
                            logBTErrorEvent(e.getMessage(), "Exception", "ERROR");
                            mLog.error(String.format("unpair fail for device - %s;  error - %s", new String(bt.toString()), e.getMessage()));
                        }
                    }
                }
            }
        }
    }

    private void rebootLMU() {
        // Only sends this action; the class does nothing further after the broadcast.
        Intent broadcastIntent = new Intent("com.welvavex.fsm.installer.reboot");
        sendBroadcast(broadcastIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        int i=0;

        boolean sensorFound=false;
        int matchIndex = -1;
        String btName = "";
        String retMessage;

        try {
            // Request 2 carries a chosen serial number in the MESSAGE extra. The loop finds the
            // list entry whose part before "/" equals it: for MESSAGE "S1" and entries "S0/x" and
            // "S1/y", matchIndex becomes 1 and pairing starts with mBluetoothDeviceList position
            // 1.
            if (requestCode == 2) {
                if (data != null) {
                    btName = data.getStringExtra("MESSAGE");
                    while (i < btDeviceList.size()) {
                        btName = btDeviceList.get(i);
                        String[] sn = btName.split("/");
                        if (sn[0].equals(data.getStringExtra("MESSAGE"))) {
                            sensorFound = true;
                            matchIndex = i;
                            break;
                        }
                        i++;
                    }
                    i=0;
                    if (sensorFound) {
                        i = matchIndex;
                        curBluetoothDevice = mBluetoothDeviceList.get(i);
                        if (curBluetoothDevice != null) {
                            // btName still holds the matched entry here, because the loop breaks
                            // on a match before the next get overwrites it.
                            String[] selectedSN = btName.split("/");
                            // A second check that the BluetoothDevice at that position really has
                            // the selected name; it catches the two static lists having fallen out
                            // of step.
                            if (curBluetoothDevice.getName().equals(selectedSN[0])) {
                                if (mStatus == null) {
                                    mStatus = InstallerStatus.getInstance();
                                }

                                mStatus.setCurrentBTDevice(curBluetoothDevice);
                                pair(curBluetoothDevice);
                            } //if requested SN is the name of the device at the matching position
                            else
                                mLog.error(String.format("%s at @pos%d is not same as BluetoothDevice list entry %s", btName, i, curBluetoothDevice.getName()));
                        } //if current device is not null
                        else
                            mLog.error(String.format("BluetoothDevice for %s is null", btName));
                    } //if requested SN is in the device list
                }
            }

            if (requestCode == 1) {
                retMessage = data.getStringExtra("MESSAGE");
            }

            // Request 3 always shows the reconnect toast and sends the reboot broadcast, whatever
            // the REBOOT extra holds.
            if (requestCode == 3) {
                retMessage = data.getStringExtra("REBOOT");
                if (retMessage != null) {
                    if (retMessage.equals("Y")) {

                    }
                }
                showLargeToast(this, getResources().getString(R.string.bt_reconnect_message));
                rebootLMU();
            }
        }catch (Exception e){
            mLog.error(String.format("onActivityResult:: error - %s", e.toString()));
        }
    }

    //handles connection events sent by the BT service
    public BroadcastReceiver serviceEventsCallback = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // On a successful connection the rediscovery receiver is no longer needed, so it
                // is removed along with any progress dialog.
                if (intent.getAction().equals("com.welvavex.fsm.installer.LmuConnected")) {
                    mLog.info(String.format("serviceEventsCallback:: INTENT_LMU_CONNECTED"));
                    DialogHelper.cancelProgressDialog();

                    if (mRepairReceiverRegistered) {
                        unregisterReceiver(mRePairReceiver);
                        mRepairReceiverRegistered = false;
                    }

                    showLargeToast(context, getResources().getString(R.string.bt_connect_message));
                }


                if (intent.getAction().equals("com.welvavex.fsm.installer.LmuDisconnected")) {
                    mLog.info(String.format("serviceEventsCallback:: INTENT_LMU_DISCONNECTED"));
                    /**
                     * Suppress the drop handling while a reboot reconnect is in progress
                     */
                    if (!mSensorReconnectInProgress) {
                        /** Reset the pair attempt flag */
                        sensorPairAttempted = false;
                        // The disconnect path stops BTService and drops the rediscovery receiver.
                        // The lost-connection toast and broadcast are skipped when
                        // forcedSensorDisconnect is set.
                        stopService(new Intent(getApplicationContext(), BTService.class));


                        if (mRepairReceiverRegistered) {
                            unregisterReceiver(mRePairReceiver);
                            mRepairReceiverRegistered = false;
                        }

                        if (!forcedSensorDisconnect) {
                            showLargeToast(context, getResources().getString(R.string.bt_connection_drop));

                            Intent broadcastIntent = new Intent("ACTION_SENSOR_LOST_CONNECTION");
                            sendBroadcast(broadcastIntent);
                        }
                    }
                }

                /**
                 * Stop the service explicitly when the connection fails.
                 */
                if (intent.getAction().equals("com.welvavex.fsm.installer.LmuConnectFailed")) {
                    mLog.info(String.format("serviceEventsCallback:: INTENT_LMU_CONNECTFAILED"));

                    stopService(new Intent(getApplicationContext(), BTService.class));
                    DialogHelper.cancelProgressDialog();


                    if (mRepairReceiverRegistered) {
                        unregisterReceiver(mRePairReceiver);
                        mRepairReceiverRegistered = false;
                    }

                    showLargeToast(context, "Failed to connect to Sensor.");

                    Intent broadcastIntent = new Intent("ACTION_SENSOR_CONNECTION_FAILED");
                    sendBroadcast(broadcastIntent);
                }


                if (intent.getAction().equals("com.welvavex.fsm.installer.LmuReconnectRequest")) {
                    mLog.info(String.format("serviceEventsCallback:: INTENT_LMU_RECONNECT_REQUEST"));

                    // The LMU / Sensor has rebooted; rediscover it and reconnect.

                    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                    // Discovery start and finish drive the retry loop in mRePairReceiver; the
                    // adapter state change lets it report Bluetooth being switched off during the
                    // reconnect.
                    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

                    // The flag is set before registering, so a later connected, disconnected or
                    // failed event will unregister this receiver.
                    mRepairReceiverRegistered = true;
                    /** Register receiver to be notified of when device is repairing */
                    registerReceiver(mRePairReceiver, filter);

                    restartAfterLMUReboot();
                }
            } catch(Exception e) {
                mLog.info(String.format("serviceEventsCallback Exception %s", e.getMessage()));
            }
        }
    };

    /**
     * Handles bonding for classic and dual-mode devices started by pair; ACL_CONNECTED only clears
     * the progress dialog.
     */
    public final BroadcastReceiver mPairReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            int bondState = Integer.MIN_VALUE;
            BluetoothDevice device;
            String bondState_update = "";

            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                /** Obtain the corresponding bond state */
                bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Matching is by device name, not address, so a bond change for any other named
                // device is logged and ignored; when curBluetoothDevice is null, every event is
                // processed.
                if ((device != null) && (curBluetoothDevice != null) && (!device.getName().toString().equals(curBluetoothDevice.getName().toString()))) {
                    mLog.error(String.format("Ignore unexpected state change %s on device %s curDevice %s", bondState, device.getName().toString(), curBluetoothDevice.getName().toString()));
                    return;
                }

                try {
                    String sensorDevice = "";
                    if (curBluetoothDevice != null && curBluetoothDevice.getName() != null) {
                        sensorDevice = curBluetoothDevice.getName().toString();
                    }

                    // BOND_BONDED swaps the pairing dialog for a connecting dialog and hands the
                    // device to connect, which is the only route from classic pairing to
                    // BTService.
                    if (bondState == BluetoothDevice.BOND_BONDED) {
                        bondState_update = "Paired";
                        mLog.debug(String.format("mPairReceiver:: Paired - Device %s", sensorDevice));
                        Toast.makeText(getApplicationContext(), bondState_update, Toast.LENGTH_SHORT).show();

                        DialogHelper.cancelProgressDialog();
                        DialogHelper.showCancellableProgressDialog(context, String.format("Connecting to %s", sensorDevice), new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });

                        /** Connect to the LMU / Sensor */
                        connect(curBluetoothDevice);
                    } else if (bondState == BluetoothDevice.BOND_BONDING) {
                        bondState_update = "Pairing...";
                        mLog.info(String.format("mPairReceiver:: Pairing - Device %s", sensorDevice));
                        Toast.makeText(getApplicationContext(), bondState_update, Toast.LENGTH_SHORT).show();

                    } else if (bondState == BluetoothDevice.BOND_NONE) {
                        bondState_update = "Not Paired";
                        mLog.info(String.format("mPairReceiver:: Not Paired - Device %s", sensorDevice));
                        Toast.makeText(getApplicationContext(), bondState_update, Toast.LENGTH_SHORT).show();

                        // BOND_NONE raises the alert only after pair has run, so an unbonded state
                        // seen before any pairing attempt stays silent.
                        if (sensorPairAttempted) {
                            DialogHelper.cancelProgressDialog();
                            showNoPairAlert(context);
                        }
                    }
                } catch (Exception e) {
                    mLog.error(String.format("mPairReceiver:: bond state status", e.toString()));
                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                DialogHelper.cancelProgressDialog();
            }
        }
    };

    /**
     * Drives reconnection after a sensor reboot; it is registered only from the reconnect-request
     * branch and ignores every event unless mSensorReconnectInProgress is true.
     */
    public final BroadcastReceiver mRePairReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice remoteDevice;

            mLog.debug(String.format("mRePairReceiver:: entered %s", action));

            if (mSensorReconnectInProgress) {
                switch (action) {
                    case BluetoothDevice.ACTION_FOUND:
                        remoteDevice = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        String devname = remoteDevice.getName();
                        String devmac = remoteDevice.getAddress();

                        if (mStatus == null) {
                            mStatus = InstallerStatus.getInstance();
                        }

                        mLog.info(String.format("mRePairReceiver:: ACTION_FOUND discovered device - %s", new String(devname + "/" + devmac)));
                        // A found device must have a supported name prefix and equal the device
                        // stored in InstallerStatus; on a match, discovery stops, the reconnect
                        // flag clears and connect is called.
                        if ((devname != null) && (mStatus != null)
                                && (DeviceType.containsSupportedPrefix(devname)
                                && (mStatus.getCurrentBTDevice().equals(remoteDevice))
                        )) {
                            mBluetoothAdapter.cancelDiscovery();
                            curBluetoothDevice = remoteDevice;
                            mSensorReconnectInProgress = false;

                            DialogHelper.cancelProgressDialog();
                            showLargeToast(BTHelperBase.this, getResources().getString(R.string.bt_reconnect_message));
                            mLog.info(String.format("mRePairReceiver:: Reconnect with - %s", new String(devname + "/" + devmac)));

                            connect(curBluetoothDevice);
                        }
                        break;

                    case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                        mLog.info(String.format("mRePairReceiver:: ACTION_DISCOVERY_STARTED attempt# %d",reconnectDiscoveryCount));
                        mDiscoveryInProgress = true;

                        showLargeToast(BTHelperBase.this, getResources().getString(R.string.bt_reconnect_message));
                        DialogHelper.showCancellableProgressDialog(BTHelperBase.this, getResources().getString(R.string.bt_reconnect_message),
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                    }
                                });
                        break;

                    case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                        mDiscoveryInProgress = false;

                        mLog.info(String.format("mRePairReceiver:: ACTION_DISCOVERY_FINISHED attempt# %d", reconnectDiscoveryCount));

                        DialogHelper.cancelProgressDialog();
                        /** Retry Discovery of the device */
                        if(reconnectDiscoveryCount < MAX_DISCOVERY_ATTEMPTS) {
                            reconnectDiscoveryCount++;
                            startDiscovery();
                        }
                        else {
                            mSensorReconnectInProgress = false;
                            sendBroadcast(new Intent("ACTION_SENSOR_CONNECTION_FAILED"));
                        }
                        break;

                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        int iPrevBtState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE,0);
                        int iCurBtState =  intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,0);

                        mLog.info(String.format("mBTReceiver:: ACTION_STATE_CHANGED %d --> %d", iPrevBtState, iCurBtState));

                        // Bluetooth went from turning on (13) to off (10)
                        if(iPrevBtState == 13 && iCurBtState == 10) {
                            DialogHelper.cancelProgressDialog();
                            showBluetoothErrorAlert(context, getResources().getString(R.string.bt_error_unexpected));
                        }
                        break;

                }
            }
        }
    };

    /**
     * Uses mStatus without a null check when curBluetoothDevice is null, so mStatus must already
     * be set, as pair does before starting the scan. Results for other addresses are ignored.
     */
    protected BluetoothAdapter.LeScanCallback leScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi,
                                     byte[] scanRecord) {
                    if (device.getAddress() == null) return;

                    if (curBluetoothDevice == null) {
                        curBluetoothDevice = mStatus.getCurrentBTDevice();
                    }

                    /** Only handle the current device */
                    if (device.getAddress().equals(curBluetoothDevice.getAddress())) {
                        /** Already handled, no need to process further */
                        if (scan_lock) return;
                        // Connects only when samplingRSSI reports four qualifying samples at or
                        // above -65 dBm for this address. Otherwise the elapsed time since
                        // lescanStartTime is checked against BLE_PAIR_TIMEOUT.
                        if (samplingRSSI(device.getAddress(), rssi, 4, -65)) {
                            scan_lock = true;
                            mLog.info(String.format("Connecting to BLE device %s took %dms", device.getAddress(), (System.currentTimeMillis()-lescanStartTime)));
                            DialogHelper.cancelProgressDialog();
                            showLargeToast(BTHelperBase.this, String.format("Connecting to %s", device.getName()));
                            mBluetoothAdapter.stopLeScan(leScanCallback);
                            connect(curBluetoothDevice);
                        } else {
                            // The timeout is also checked here when a result for the current
                            // device arrives and fails the RSSI test. It is measured from
                            // lescanStartTime, set in pair.
                            if ((System.currentTimeMillis() - lescanStartTime) > BLE_PAIR_TIMEOUT) {
                                /** Lock the scan */
                                scan_lock = true;
                                DialogHelper.cancelProgressDialog();
                                mBluetoothAdapter.stopLeScan(leScanCallback);
                                mBluetoothAdapter.cancelDiscovery();
                                showNoPairAlert(BTHelperBase.this);
                            }
                        }
                    }
                }
            };

    /**
     * Not cancellable; OK closes this activity with finish().
     */
    private void showNoPairAlert(final Context context) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                        finish();
                }
            }
        };

        AlertDialog.Builder builder = DialogHelper.createAlertDialog(context, "Alert", getResources().getString(R.string.sensor_not_pairing));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.Ok), listener).show();
    }

    /**
     * errorId is shown as the message text itself; Back sends ACTION_BACK_SN_SCAN.
     */
    protected void showBluetoothErrorAlert(Context context, String errorId) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Intent returnIntent = new Intent("ACTION_BACK_SN_SCAN");
                    sendBroadcast(returnIntent);
                }

            }
        };
        AlertDialog.Builder builder = DialogHelper.createAlertDialog(context, getResources().getString(R.string.bt_error_alert), errorId);
        builder.setCancelable(false);
        builder.setPositiveButton("Back", listener).show();

    }

    /**
     * Reconnect calls connect with the InstallerStatus device again; Back cancels BTService's
     * reconnect and sends ACTION_BACK_SN_SCAN. Both buttons share one listener told apart by
     * which.
     */
    protected void showConnectionDroppedAlert(final Context context) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (mStatus == null) {
                            mStatus = InstallerStatus.getInstance();
                        }
                        connect(mStatus.getCurrentBTDevice());
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        /** cancel ongoing reconnect mechanism */
                        BTService.cancelReconnect();

                        Intent returnIntent = new Intent("ACTION_BACK_SN_SCAN");
                        sendBroadcast(returnIntent);
                        break;
                }
            }
        };

        AlertDialog.Builder builder = DialogHelper.createAlertDialog(context, "Lost Connection Alert", "Lost connection to Sensor. Press Reconnect to retry or Back to restart the process.");
        builder.setCancelable(false);
        builder.setNegativeButton("Back", listener);
        builder.setPositiveButton("Reconnect", listener).show();
    }

    /**
     * The message reads the name from curBluetoothDevice, so it must be set before this is called.
     */
    protected void showConnectionFailureAlert(Context context) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Intent returnIntent = new Intent("ACTION_BACK_SN_SCAN");
                    sendBroadcast(returnIntent);
                }
            }
        };

        AlertDialog.Builder builder = DialogHelper.createAlertDialog(context, "Unable to connect Alert", String.format("Unable to Connect to %s. \nMake sure that the sensor is powered up and is not being installed from another tablet.\nPress BACK to start over.", curBluetoothDevice.getName()));
        builder.setCancelable(false);
        builder.setPositiveButton("Back", listener).show();
    }

    /**
     * Reloads the current device from InstallerStatus and calls pair when it is classic or
     * dual-mode and not bonded. LE devices and already bonded devices are left alone, and nothing
     * is returned.
     */
    public void isBTDeviceConnected() {
        if (mStatus == null) {
            mStatus = InstallerStatus.getInstance();
        }

        curBluetoothDevice = mStatus.getCurrentBTDevice();
        String conDeviceName = "";

        int bondedDevStatus = BluetoothDevice.BOND_NONE;

        if (curBluetoothDevice != null)
            if ((curBluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) || (curBluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL)) {
                conDeviceName = curBluetoothDevice.getName();
                bondedDevStatus = curBluetoothDevice.getBondState();

                if (bondedDevStatus == BluetoothDevice.BOND_NONE) {
                    pair(curBluetoothDevice);
                }
            }
    }

    public void restartAfterLMUReboot() {
        /**
         * Try to reconnect to the sensor it was previously connected to.
         */

        // Waits 5 seconds on a worker thread before discovery starts on the main thread, giving the
        // rebooted sensor time to come back without blocking the calling thread.
        final Runnable reconnect = new Runnable() {
            @Override
            public void run() {
                if (mStatus == null) {
                    mStatus = InstallerStatus.getInstance();
                }
                if (mStatus.getCurrentBTDevice() != null) {
                    mSensorReconnectInProgress = true;
                    // Resetting the counter here gives each reboot its full set of discovery
                    // retries.
                    reconnectDiscoveryCount = 0;
                    startDiscovery();
                } else {
                    mLog.error("Unable to reconnect to sensor");
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch(Exception e) {
                    System.out.println(e.toString());
                }
                runOnUiThread(reconnect);
            }
        }).start();
    }


    /**
     * Cancels a running discovery before starting again, so each retry begins a fresh inquiry.
     * When no adapter is known yet, it fetches one through getBluetoothAdapter, which may show a
     * dialog or an enable request instead.
     */
    public void startDiscovery() {
        mLog.debug(String.format("startDiscovery:: entered"));

        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
        } else {
            mBluetoothAdapter = getBluetoothAdapter();
        }

        if (mBluetoothAdapter != null)
            mBluetoothAdapter.startDiscovery();
    }

    public void cancelDiscovery() {
        mLog.debug(String.format("cancelDiscovery:: entered"));

        if ((mBluetoothAdapter != null) && (mBluetoothAdapter.isDiscovering()))
            mBluetoothAdapter.cancelDiscovery();
    }

    /**
     * Sets sensorPairAttempted before anything else so mPairReceiver can tell a failed bond from
     * an idle one. The progress dialog is posted to the main looper so this can be called off the
     * UI thread. Classic and dual-mode devices are bonded only when unbonded, and the LE branch
     * starts a timed scan.
     */
    public void pair(BluetoothDevice device) {
        sensorPairAttempted = true;

        mStatus.setDeviceType(DeviceType.getSensorTypeFromName((device.getName()).toString()));

        /** Show Progress Dialog */
        final String name = device.getName();
        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    DialogHelper.showCancellableProgressDialog(BTHelperBase.this, String.format("Pairing to %s", name), new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                } catch (Exception e) {
                    System.out.println("Pairing progress loop " + e.getMessage());
                }
            }
        });

        if (mStatus == null) {
            mStatus = InstallerStatus.getInstance();
        }
        // Stores the device so the receivers and LE callback can compare later events against it.
        mStatus.setCurrentBTDevice(device);


        /** Change the bond state */
        if ((device != null) && ((device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) || (device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL))) {
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                mLog.info(String.format("Attempting to pair with %s, %s", device.getName().toString(), device.getAddress(), device.getBluetoothClass().toString()));
                new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            pairDevice(device);
                        } catch (Exception e) {
                            System.out.println("Pairing attempt " + e.getMessage());
                        }
                    }
                });
            } else {
                mLog.info(String.format("BONDED state of current device %s is: %d  is not BONDED.NONE", device.getName(), device.getBondState()));
            }
        }

        /** LE devices are connected after an RSSI-qualified LE scan */
        if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
            // Clears the lock and restarts the clock and the timeout for this attempt; the earlier
            // pending timeout is removed first so only one stays scheduled.
            scan_lock = false;
            lescanStartTime = System.currentTimeMillis();
            mLeScanTimeoutHandler.removeCallbacks(mLeScanTimeoutRunnable);
            mLeScanTimeoutHandler.postDelayed(mLeScanTimeoutRunnable, BLE_PAIR_TIMEOUT);
            mBluetoothAdapter.startLeScan(leScanCallback);
        }

    }

    /**
     * Calls createBond through reflection; the outcome arrives later as ACTION_BOND_STATE_CHANGED
     * in mPairReceiver, and an exception here is only logged.
     */
    private void pairDevice(BluetoothDevice device) {
        try {
            mLog.debug(String.format("pairDevice:: entered"));

			/* Bonds with device */
            Method m = device.getClass()
                    .getMethod("createBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            mLog.error(String.format("pairDevice:: excepption - %s", e.toString()));
        }

    }


    /**
     * Hands the device to BTService as the parcelable extra "btDevice" and returns without
     * waiting; serviceEventsCallback handles the service's later events.
     */
    public void connect(BluetoothDevice device) {
        mLog.debug(String.format("Attempting to connect with %s, %s", device.getName().toString(), device.getAddress(), device.getBluetoothClass().toString()));

		/* Connects with LMU */
        try {
            Intent serviceIntent = new Intent(getApplicationContext(), BTService.class);
            serviceIntent.putExtra("btDevice", device);
            startService(serviceIntent);
        } catch (Exception e) {
            mLog.error(String.format("connect:: exception - %s", e.toString()));
        }
    }
    private void showLargeToast(Context c, String message) {
        SpannableStringBuilder biggerText = new SpannableStringBuilder(message);
        // Spans the whole message at 1.5 times the normal size, so the toast text is larger than a
        // plain one.
        biggerText.setSpan(new RelativeSizeSpan(1.5f), 0, message.length(), 0);
        Toast.makeText(c, biggerText, Toast.LENGTH_LONG).show();
    }

    /**
     * Logs latest rssi sample for a particular mac id.
     * Returns back 'true' or 'false' based on whether the moving average of minimum no. of
     * samples satify the rssi threshold value
     * parameters - mac, latestRssi, moving average of count = 4
     */
    private boolean samplingRSSI(String mac, double latestRssi, int mavgCnt, int rssiTh) {
        // Each address keeps an array of mavgCnt samples in which 0 marks an empty slot. For
        // mavgCnt 4 and rssiTh -65: a first -60 creates [-60,0,0,0] and returns false; -62, -63
        // and -64 fill slots 1 to 3, each returning false. The next call finds all four at or
        // above -65, removes the entry and returns true without storing its own value. Any stored
        // sample below the threshold drops the entry, and a first sample below it stores nothing.
        try {
            // Flush hash table whenever it holds more than one entry
            if (hashtable.size() > 1)
                hashtable.clear();

            // A double, compared with the int mavgCnt after the loop; it equals mavgCnt only when
            // every slot was filled and passed.
            double avgCnt = 0;
            if (hashtable.containsKey(mac)) {
                double[] rssiArray = hashtable.get(mac);
                for (int i = 0; i < rssiArray.length; i++) {
                    if (rssiArray[i] == 0) {
                        rssiArray[i] = latestRssi;
                        hashtable.put(mac, rssiArray);
                        return false;
                    }
                    if (rssiArray[i] >= rssiTh) {
                        ++avgCnt;
                    } else {
                        hashtable.remove(mac);
                        return false;
                    }
                }
                hashtable.remove(mac);
                if (avgCnt == mavgCnt)
                    return true;
                else
                    return false;

            } else {
                if (latestRssi >= rssiTh) {
                    double[] rssi = new double[mavgCnt];
                    rssi[0] = latestRssi;
                    hashtable.put(mac, rssi);
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    private void logBTErrorEvent(String errorDescription, String errorSource, String eventType) {
        // Clears the helper's entry before making a new one, so each call records one event with
        // this class's name, the current thread and the given source, type and description.
        EventErrorLoggerHelper telHelper = new EventErrorLoggerHelper();
        String sessionType = "BTHelper";

        String threadName = "";
        String className = "";
        try {

            threadName = Thread.currentThread().getName();
            className = getClass().getSimpleName();

            telHelper.clearEventErrorEntry();
            telHelper.makeEventErrorEntry("", "",
                    "", sessionType, threadName, className, errorSource, eventType, errorDescription);
        } catch (Exception e) {
            mLog.error(String.format("logErrorEvent failes - %s", e.getMessage()));
        }

    }

    /**
     * Replaces the local Make.db with the bundled asset and returns true only after the full copy.
     * It closes an open database handle first so the file can be deleted and rewritten. The
     * installer directory is not created here, so FileOutputStream fails and the method returns
     * false when it is absent.
     */
    private boolean copyMakeDatabaseFromAsset() {
        String targetDirectory = ApplicationContextProvider.getContext().getFilesDir().getPath() + "/installer/";
        InputStream in = null;
        OutputStream out = null;

        try {
            in = getResources().getAssets().open("Make.db");

            if (in == null) {
                return false;
            }

            if (mMakeDatabase != null)
                mMakeDatabase.close();

            File file = new File(targetDirectory + "Make.db");
            if (file.exists()) {
                file.delete();
            }

            out = new FileOutputStream(targetDirectory + "Make.db");

            // Streams the asset in 2024-byte chunks until read returns a non-positive count.
            byte[] buf = new byte[2024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            out.flush();
            out.close();
            in.close();

            return true;
        } catch (Exception e) {
            mLog.error("Failed to copy make database from asset " + e);
        } finally {
            try { if (out != null) out.close(); } catch (Exception ignored) { }
            try { if (in != null) in.close(); } catch (Exception ignored) { }
        }

        return false;
    }

    /**
     * Opens the local Make.db read-only and reads its version; a missing file leaves the version
     * at 0. A version below 1 triggers a copy from the asset and a reopen. An existing file at
     * version 1 stays open as it is, while a missing file is copied and then opened.
     */
    protected void openMakeDatabase() {
        final String DATABASE_PATH = ApplicationContextProvider.getContext().getFilesDir().getPath() + "/installer/";

        try {
            // Open the file if it exists locally
            File file = new File(DATABASE_PATH + "Make.db");
            int currentVersion = 0;

            if (file.exists()) {
                mMakeDatabase = SQLiteDatabase.openDatabase(DATABASE_PATH + "Make.db", null, SQLiteDatabase.OPEN_READONLY);

                currentVersion = mMakeDatabase.getVersion();
                mLog.info("Make database version " + currentVersion + " Expected version " + 1);
            }

            /**
             * If database does't exists locally or the database version is not up to date with the
             * expected version we copy the database from the asset again
             */
            if (currentVersion == 0 || currentVersion < 1) {
                if (copyMakeDatabaseFromAsset()) {
                    mMakeDatabase = SQLiteDatabase.openDatabase(DATABASE_PATH + "Make.db", null, SQLiteDatabase.OPEN_READONLY);
                    mLog.info("Updated Make database version " + mMakeDatabase.getVersion());
                }
            }
        } catch (Exception e) {
            mLog.error("Failed to open make database " + DATABASE_PATH + "Make.db" + " " + e.getMessage());
        }
    }

    protected void closeMakeDatabase() {
        if (mMakeDatabase != null) {
            mMakeDatabase.close();
        }
    }

    /**
     * Runs a prefix LIKE query through a bound argument, so "Fo" matches names starting with "Fo".
     * As a side effect it replaces makeList with the matching Make objects, keeping it aligned
     * with the returned names. When the database is closed or nothing matches, the list holds only
     * the unknown-text string.
     */
    protected ArrayList<String> autoCompleteMakeOffline(final String currentMake) {

        ArrayList<String> autocompleteList = new ArrayList<>();

        if (mMakeDatabase != null) {
            String sql = "select * from Make where Name LIKE ?";

            Cursor cursor = mMakeDatabase.rawQuery(sql, new String[]{currentMake + "%"});
            makeList = new ArrayList<Make>();

            try {
                while (cursor.moveToNext()) {
                    final Make newMake = new Make(cursor.getString(cursor.getColumnIndex("Name")),
                            cursor.getString(cursor.getColumnIndex("Code")),
                            cursor.getString(cursor.getColumnIndex("UID")));

                    makeList.add(newMake);

                    autocompleteList.add(newMake.getName());
                }
            } finally {
                cursor.close();
            }
        }

        if (autocompleteList.size() == 0) {
            autocompleteList.add(getResources().getString(R.string.unkown_text));
        }

        return autocompleteList;
    }

    /**
     * Call make for the autoocomplete to auto populate the available list of make names
     *
     * @param currentMake The make entered in by the user.
     * @return ArrayList of autocomplete list of makes
     */
    protected ArrayList<String> autocompleteMake(final String currentMake) {
        // Online counterpart of autoCompleteMakeOffline: makeList is set to whatever
        // DelegateMakeAPI returns, including null. Names are copied in order, and an empty or null
        // result yields only the unknown-text string.
        ArrayList<String> autocompleteList = new ArrayList<>();

        DelegateMakeAPI makeClient = DelegateMakeAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES);
        makeList = makeClient.lookupMakeByName(currentMake);

        if (makeList != null && makeList.size() > 0) {
            for (int i = 0; i < makeList.size(); i++) {
                autocompleteList.add(makeList.get(i).getName());
            }
        } else {
            autocompleteList.add(getResources().getString(R.string.unkown_text));
        }

        return autocompleteList;
    }
}
