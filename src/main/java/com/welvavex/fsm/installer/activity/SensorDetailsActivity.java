/*
 * Drives the sensor-details step of an installation: it finds the scanned sensor over Bluetooth,
 * pairs with it, checks the serial number and IMEI the sensor reports against the scanned one, and
 * looks the sensor up through DelegateSensorAPI. onCreate reads the work order, sensor and vehicle
 * from the launching intent, then asks for permissions, and findSensor starts discovery.
 * mBTReceiver narrows the discovered devices to the one whose name ends with the scanned serial,
 * and handleDiscoveryFinishedIntent pairs with it. SNReceiver and OculusServicesReceiver then fill
 * the fields and decide which alert or next screen follows. An alert code and the retry counters
 * are saved in the instance state so that the same dialog reappears after the activity is
 * recreated.
 */
package com.welvavex.fsm.installer.activity;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welvavex.fsm.installer.common.BTHelperBase;
import com.welvavex.fsm.installer.common.DeviceType;
import com.welvavex.fsm.installer.common.EventErrorLoggerHelper;
import com.welvavex.fsm.installer.common.GPS;
import com.welvavex.fsm.installer.common.Help;
import com.welvavex.fsm.installer.common.InstallerStatus;
import com.welvavex.fsm.installer.common.PermissionUtil;
import com.welvavex.fsm.installer.services.BTService;
import com.welvavex.fsm.installereu.R;
import com.welvavex.oculus.core.mobile.asset.to.Asset;
import com.welvavex.oculus.core.mobile.sensor.DelegateSensorAPI;
import com.welvavex.oculus.core.mobile.sensor.to.Sensor;
import com.welvavex.oculus.core.mobile.vehicle.to.Vehicle;
import com.welvavex.oculus.fieldmaster.common.DialogHelper;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Extends BTHelperBase, which supplies mStatus, the discovery lists, mBluetoothAdapter, the
 * pairing receiver and the shared discovery and reconnect flags used throughout.
 */
public class SensorDetailsActivity extends BTHelperBase {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_CODE = 36;
    Logger mLog = Logger.getLogger(SensorDetailsActivity.class);
    EditText snScannedText;
    EditText snText;
    EditText modelText;
    EditText deviceText;
    View mProgressSNSearch;

    /**
     * Menu item ids. onCreateOptionsMenu adds them in this order, so index 1 of the menu is always
     * NEXT, which hideNextMenuItem and showNextMenuItem rely on.
     */
    static final int BACK = Menu.FIRST;
    static final int NEXT = Menu.FIRST + 1;
    static final int HELP = Menu.FIRST + 2;

    /**
     * Set when getSensorStatus sends a lookup from the typed serial. Cleared when an IMEI arrives
     * from the sensor. A successful lookup opens the status screen only while it is set.
     */
    private boolean mIsManualImeiEntry;
    /**
     * Ensures the serial mismatch alert and the not-found alert appear only once per connection.
     * resetBT and the try-again path clear it.
     */
    private boolean mAlreadyShown;
    /**
     * Set by validateSn only for a scanned-versus-received mismatch. It makes SNReceiver offer the
     * options alert instead of the plain error alert.
     */
    private boolean mCanNotContinue;
    private boolean mWifiConnected;

    /**
     * Text of the next alert. Each validator or response handler sets it before the alert method
     * reads it, and it is saved across recreation.
     */
    private String mErrorString;
    Toolbar toolBar;
    private String mWorkOrder;
    private String mTaskNumber;
    private Sensor mSensor;
    Vehicle mVehicle;
    GPS mGps;
    /**
     * Bundle keys for onSaveInstanceState and the restore block in onCreate. The two sets of calls
     * must use the same keys.
     */
    private static final String ALERT_STATUS_VALUE = "alert";      //alert status
    private static final String ALERT_MESSAGE_VALUE = "message";
    private static final String ALERT_TYPE_VALUE = "type";
    private static final String ALERT_RETRY_CNT = "Retry Cnt";
    private static final String ALERT_RETRY_START_TIME = "Retry Start Time";
    /**
     * Key for mFirstGetSensorAttempt. The string is only a bundle key, so changing it only breaks
     * restoring state saved under the old key.
     */
    private static final String SENSOR_API_ATTEMPTED = "mFirstGetSensorAttempt";
    private static final String SENSOR_IMEI_VALUE = "imei";
    private static final String SELECTED_BUS_TYPE_VALUE = "busType";


    /**
     * True while one of the ALERT-coded dialogs is open. onCreate reopens the dialog named by
     * mAlert only when this was saved as true.
     */
    private boolean mIsAlertDisplayed;
    /**
     * Gates the automatic lookup in SNReceiver so it runs only on the first IMEI after a
     * (re)connection. Later IMEI broadcasts do not resend the request.
     */
    private boolean mFirstGetSensorAttempt;
    /**
     * Codes stored in mAlert to say which dialog to rebuild after recreation. Each show method
     * writes its own code before it shows the dialog.
     */
    private static final int ALERT1 = 1;                           //sn errors
    private static final int ALERT2 = 2;                           //sensor not found alert
    private static final int ALERT3 = 3;                           //sensor options alert
    private static final int ALERT4 = 4;                           // no wifi alert
    private static final int ALERT5 = 5;                           // select sensor type first dialog
    private static final int ALERT6 = 6;                           //select sensor type second dialog
    private static final int ALERT7 = 7;                           //show select bus type again dialog on next.

    /**
     * Broadcast actions. FinishReceiver listens for ACTION_FINISH, while ACTION_BACK is only sent
     * here and is not among FinishReceiver's filters.
     */
    private static final String ACTION_FINISH = "ACTION_FINISH";
    private static final String ACTION_BACK = "ACTION_BACK";

    /**
     * Code of the most recently shown restorable alert, one of ALERT1 to ALERT7, or 0 if none has
     * been shown.
     */
    private int mAlert;
private String model;
    private boolean mImeiReceived;
    private boolean mJpodSelected;
    private boolean mVpodSelected;
    private boolean mNoReboot;
    /**
     * Bus type chosen in the second type dialog, either an empty string or one of the two codes
     * set there. It is passed to the status screen and saved in the instance state.
     */
    private String mSelectedBusType;
    /**
     * Set by setLMUBusType and cleared by showSensorStatus. A GPS fix while it is set opens the
     * status screen, and handleNextMenuItem uses it to ask whether to choose again.
     */
    private boolean mSensorAlreadySelected;
    private String mAccountTid;
    /**
     * Return action handed to DelegateSensorAPI.getInstance. The filter built from it is what
     * OculusServicesReceiver listens on for lookup responses.
     */
    String RETURN_ACTION_OCULUS_SERVICES = "OCULUS_SERVICES";
    IntentFilter oculus_services_intent_filter = new IntentFilter(RETURN_ACTION_OCULUS_SERVICES);
    private OculusServicesReceiver oculusReceiver;
    private SNReceiver snReceiver;
    private SensorChangeReceiver sensorChangeReceiver;
    SensorConnectionErrorReceiver sensorConnectionErrorReceiver;
    private String imei, sn, device;
    private Dialog busDialog = null;
    private Dialog busDialog2 = null;
    private Dialog mNoSensorsDialog = null;
    private Dialog mNoMatchDialog = null;
    /**
     * Static, so the checked item of the type dialogs is shared by every instance of the activity.
     * Each dialog overwrites it with its index argument when it opens.
     */
    private static int indexSelection;
    private FinishReceiver finishReceiver;
    /**
     * Counts sensor lookups for the current serial, and sensorApiFirstRetryTime is when the first
     * of them was sent, in milliseconds. Together they decide when the not-found alert offers
     * Continue. resetRetryVariables sets both back to 0.
     */
    private int sensorApiTryCnt = 0;
    private long sensorApiFirstRetryTime = 0;
    /**
     * Last 11 characters of the scanned serial, set by findSensor. Discovered device names are
     * matched against it case-insensitively.
     */
    private String mLast11DigitsOfScannedSN = "";

    /**
     * Tracks whether mBTReceiver is registered. onCreate registers it and sets the flag, so
     * onResume skips a second registration until onPause has unregistered it.
     */
    private boolean btIntentsRegistered = false;
    Menu mOptionsMenu;
    /**
     * Number of discovery restarts after a run that found nothing. It is reset to 0 before each
     * fresh discovery.
     */
    int discoveryCount = 0;
    /**
     * Set once the bus type receiver is registered, so onDestroy only tries to unregister it in
     * that case.
     */
    boolean sensorChangeReceiverRegistered = false;

    /**
     * Builds the screen from the launching intent and restores any open alert. It then registers
     * the broadcast receivers and, on a fresh start only, begins the permission check that leads
     * to discovery. The "sensor" extra must be present, because its model is read at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLog.debug(String.format("SensorDetailsActivity:: onCreate"));

        // Phones are locked to portrait. Tablets keep whatever orientation the system gives.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            // Portrait for All Phones
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        setContentView(R.layout.activity_sensor_details);

        toolBar = (Toolbar) findViewById(R.id.trimbletoolbar);
        toolBar.setTitle(getString(R.string.sensor_information_title));
        setSupportActionBar(toolBar);

        // Extras that are later copied into the intents for SensorStatusActivity,
        // SensorListActivity, PerformInstallActivity and VehicleDetailsActivity.
        mWorkOrder = getIntent().getStringExtra("workorder");
        mTaskNumber = getIntent().getStringExtra("tasknumber");
        mSensor = getIntent().getParcelableExtra("sensor");
        mVehicle = getIntent().getParcelableExtra("vehicle");
        mGps = getIntent().getParcelableExtra("gps");
        model =mSensor.getMdl();

        mStatus = InstallerStatus.getInstance();

        modelText = (EditText) findViewById(R.id.sensor_model);
        snText = (EditText) findViewById(R.id.serial_number);
        snScannedText = (EditText) findViewById(R.id.scanned_serial_number);
        deviceText = (EditText) findViewById(R.id.sensor_device);

        modelText.setText(model);
        snText.setText("");
        // The scanned serial comes from the shared InstallerStatus and is set again in onResume,
        // so it follows any rescan done while the activity was paused.
        snScannedText.setText(mStatus.getSensorSn());
        deviceText.setText("");

        // Starting values for a fresh create. The restore block just below overwrites some of them
        // when a saved state exists.
        mImeiReceived = false;
        mCanNotContinue = false;
        mSensorReconnectInProgress = false;
        mAlreadyShown = false;
        mFirstGetSensorAttempt = true;
        mIsAlertDisplayed = false;

        // Counters, IMEI and bus type are restored before any dialog is rebuilt, because the
        // dialogs read them. For example, the bus type dialog for ALERT7 formats its message from
        // mSelectedBusType.
        if (savedInstanceState != null) {
            mIsAlertDisplayed = savedInstanceState.getBoolean(ALERT_STATUS_VALUE);
            mErrorString = savedInstanceState.getString(ALERT_MESSAGE_VALUE);
            mAlert = savedInstanceState.getInt(ALERT_TYPE_VALUE);
            mFirstGetSensorAttempt = savedInstanceState.getBoolean(SENSOR_API_ATTEMPTED);
            sensorApiTryCnt = savedInstanceState.getInt(ALERT_RETRY_CNT);
            sensorApiFirstRetryTime = savedInstanceState.getLong(ALERT_RETRY_START_TIME);
            imei = savedInstanceState.getString(SENSOR_IMEI_VALUE);
            mSelectedBusType = savedInstanceState.getString(SELECTED_BUS_TYPE_VALUE);
            if (mIsAlertDisplayed) {
                switch (mAlert) {
                    case ALERT1:
                        showSnErrorAlert();
                        break;
                    case ALERT2:
                        showSensorNotFoundAlert();
                        break;
                    case ALERT3:
                        showSensorOptionsAlert();
                        break;
                    case ALERT4:
                        showNoWifiAlert();
                        break;
                    case ALERT5:
                        // The type dialogs come back with index -1, so the earlier choice is not
                        // kept and Proceed starts disabled.
                        showSelectLMUTypeDialog(-1);
                        break;
                    case ALERT6:
                        showSelectLMUTypeDialog2(-1);
                        break;
                    case ALERT7:
                        showSelectBusTypeAgainDialog();
                        break;
                }
            }
        }

        // Created here but registered only when an item is picked in the first bus type dialog.
        sensorChangeReceiver = new SensorChangeReceiver();

        // FinishReceiver stays registered from create to destroy, so a finish broadcast also
        // closes this screen while it is in the background.
        finishReceiver = new FinishReceiver();
        registerAppReceiver(finishReceiver, new IntentFilter(ACTION_FINISH));
        registerAppReceiver(finishReceiver, new IntentFilter("ACTION_BACK_SN_SCAN"));

        sensorConnectionErrorReceiver = new SensorConnectionErrorReceiver();

        snReceiver = new SNReceiver();
        oculusReceiver = new OculusServicesReceiver();

        // The Bluetooth receivers use plain registerReceiver because their actions are system
        // broadcasts. The receivers for the app's own actions go through registerAppReceiver with
        // RECEIVER_NOT_EXPORTED.
        mBluetoothAdapter = getBluetoothAdapter();

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mBTReceiver, filter);
        btIntentsRegistered = true;

        // Register for bonding events, for pairing.
        filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Pairing progress goes to mPairReceiver from the base class. It is unregistered only in
        // onDestroy.
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        registerReceiver(mPairReceiver, filter);

        // Only a fresh create checks permissions and so starts discovery. After recreation the
        // restored alert state stands, and no new scan starts by itself.
        if (savedInstanceState == null) {
            checkPermission();
        }

        // Connection events from the service all go to serviceEventsCallback from the base class,
        // which is unregistered in onDestroy.
        registerAppReceiver(serviceEventsCallback, new IntentFilter("com.welvavex.fsm.installer.LmuConnected"));
        registerAppReceiver(serviceEventsCallback, new IntentFilter("com.welvavex.fsm.installer.LmuDisconnected"));
        registerAppReceiver(serviceEventsCallback, new IntentFilter("com.welvavex.fsm.installer.LmuConnectFailed"));
        registerAppReceiver(serviceEventsCallback, new IntentFilter("com.welvavex.fsm.installer.LmuReconnectRequest"));

        // A successful login switches InstallerStatus to a normal install. That mode later decides
        // whether the sensor lookup runs and whether a sensor tId is required.
        if (mStatus.getLoginAPIStatus().equals("PASS")) {
            mStatus.assumeNormalInstall();
        }

    }

    //Broadcast receiver to check status of connection
    private final BroadcastReceiver mBTReceiver = new BroadcastReceiver() {
        // Handles discovery and adapter events. Every event is ignored while a sensor reconnect is
        // in progress, so a reconnect does not disturb the device list or dialogs.
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = null;
            String action = intent.getAction();
            String deviceName = "";
            String address = "";
            String last11CharFromDeviceName = "";
            String deviceNameAndAddress = "";

            mLog.debug(String.format("mBTReceiver:: entered"));
            if (!mSensorReconnectInProgress) {

                switch (action) {
                    case BluetoothDevice.ACTION_FOUND:
                        // Get the BluetoothDevice object from the Intent
                        device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // A device without a name is logged but never added to the list, since the
                        // name is what identifies a supported sensor.
                        deviceName = device.getName();
                        address = device.getAddress();
                        mLog.info(String.format("mBTReceiver:: ACTION_FOUND discovered - %s", deviceName + "/" + address));

                        if (deviceName != null) {
                            // supported sensor device found with the name and address
                            if (DeviceType.containsSupportedPrefix(deviceName)) {
                                // If the device name ends with the last 11 characters of the scanned SN,
                                // keep only this device in the list.
                                deviceNameAndAddress = deviceName + "/" + address;

                                // Names of 11 characters or fewer leave the suffix empty, and such
                                // names can only be added as non-matching candidates. Example: a
                                // name of 15 characters gives substring(4, 15), the last 11
                                // characters, and that is compared with mLast11DigitsOfScannedSN.
                                if (deviceName.length() > 11) {
                                    last11CharFromDeviceName = deviceName.substring(deviceName.length() - 11, deviceName.length());
                                }

                                // On a match the list is reduced to this single device and
                                // mDiscoveryInProgress is cleared. Because of that, the else
                                // branch stops adding later devices and the list stays at one
                                // entry.
                                if (!last11CharFromDeviceName.isEmpty() && mLast11DigitsOfScannedSN.equalsIgnoreCase(last11CharFromDeviceName)) {
                                    mDiscoveryInProgress = false;

                                    btDeviceList.clear();
                                    mBluetoothDeviceList.clear();
                                    btDeviceList.add(deviceNameAndAddress);
                                    mBluetoothDeviceList.add(device);

                                    mLog.info(String.format("mBTReceiver:: ACTION_FOUND found match - %s", deviceName + "/" + address));

                                    DialogHelper.cancelProgressDialog();

                                } else if (btDeviceList.indexOf(deviceNameAndAddress) == -1 && mDiscoveryInProgress) {
                                    // Until a match is seen, each distinct supported
                                    // "name/address" is kept, so several candidates can lead to
                                    // the sensor list screen.
                                    btDeviceList.add(deviceNameAndAddress);
                                    mBluetoothDeviceList.add(device);
                                    mLog.info(String.format("mBTReceiver:: Add to sensor list  - %s", deviceName + "/" + address));
                                }
                            }
                        }
                        break;
                    case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                        // Each discovery run shows a cancellable progress dialog. Cancelling it is
                        // what calls handleDiscoveryFinishedIntent and evaluates the collected
                        // devices.
                        mLog.info(String.format("mBTReceiver:: ACTION_DISCOVERY_STARTED attempt# %d", discoveryCount));
                        mDiscoveryInProgress = true;
                        DialogHelper.showCancellableProgressDialog(SensorDetailsActivity.this, getResources().getString(R.string.sensor_discovery_in_progress), new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                System.out.println("Cancelled Progress dialog");
                                handleDiscoveryFinishedIntent();
                            }
                        });
                        break;
                    case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                        // With nothing found, discovery restarts while discoveryCount is below
                        // MAX_DISCOVERY_ATTEMPTS. Because the count starts at 0, there is one more
                        // run than that limit before the no-device error appears.
                        mDiscoveryInProgress = false;

                        mLog.info(String.format("mBTReceiver:: ACTION_DISCOVERY_FINISHED #%d found devices - %d", discoveryCount, btDeviceList.size()));
                        DialogHelper.cancelProgressDialog();

                        if (btDeviceList.size() == 0) {
                            // not found any device yet.
                            // retry
                            if (discoveryCount < MAX_DISCOVERY_ATTEMPTS) {
                                discoveryCount++;
                                startDiscovery();
                            } else {
                                // too many retry attempts
                                showBluetoothErrorAlert(context, getResources().getString(R.string.bt_error_no_device_found));
                            }

                        }
                        break;
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        // Both extras default to 0 when missing. Only the move from TURNING_OFF to
                        // OFF counts as Bluetooth being switched off during this step.
                        int previousState = intent.getIntExtra(
                                BluetoothAdapter.EXTRA_PREVIOUS_STATE, 0);

                        int currentState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                                0);

                        mLog.info(String.format("mBTReceiver:: ACTION_STATE_CHANGED %d --> %d",
                                previousState, currentState));

                        if (previousState == BluetoothAdapter.STATE_TURNING_OFF &&
                                currentState == BluetoothAdapter.STATE_OFF) {
                            //cancel progress
                            DialogHelper.cancelProgressDialog();
                            showBluetoothErrorAlert(context, getResources().getString(R.string.bt_error_unexpected));
                        }

                        break;
                }
            }
        }
    };

    /**
     * Starts a fresh search for the scanned sensor. It unpairs devices and empties both lists,
     * stops any running discovery, works out the serial suffix to match and restarts with a zero
     * retry count. The serial in InstallerStatus must have at least 11 characters for the
     * substring.
     */
    private void findSensor() {
        unpairAll();
        btDeviceList = new ArrayList<String>();
        mBluetoothDeviceList = new ArrayList<>();
        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }

        mLast11DigitsOfScannedSN = mStatus.getSensorSn().substring(mStatus.getSensorSn().length() - 11, mStatus.getSensorSn().length());

        discoveryCount = 0;
        startDiscovery();
    }

    /**
     * Picks the permission set for the running Android level: media read permissions on TIRAMISU
     * and later, storage plus Bluetooth scan, advertise and connect on S and later, location,
     * camera and storage from M. Discovery starts at once if the whole set is granted, otherwise
     * the result arrives in onRequestPermissionsResult.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionUtil.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION) &&
                    PermissionUtil.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) &&
                    PermissionUtil.checkPermission(Manifest.permission.CAMERA) &&
                    PermissionUtil.checkPermission(Manifest.permission.READ_MEDIA_IMAGES) &&
                    PermissionUtil.checkPermission(Manifest.permission.READ_MEDIA_VIDEO) &&
                    PermissionUtil.checkPermission(Manifest.permission.BLUETOOTH_SCAN) &&
                    PermissionUtil.checkPermission(Manifest.permission.BLUETOOTH_ADVERTISE) &&
                    PermissionUtil.checkPermission(Manifest.permission.BLUETOOTH_CONNECT)
            ) {
                findSensor();
            } else {
                requestPermission(new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_ADVERTISE,
                        Manifest.permission.BLUETOOTH_CONNECT
                });
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (PermissionUtil.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION) &&
                    PermissionUtil.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) &&
                    PermissionUtil.checkPermission(Manifest.permission.CAMERA) &&
                    PermissionUtil.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    PermissionUtil.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    PermissionUtil.checkPermission(Manifest.permission.BLUETOOTH_SCAN) &&
                    PermissionUtil.checkPermission(Manifest.permission.BLUETOOTH_ADVERTISE) &&
                    PermissionUtil.checkPermission(Manifest.permission.BLUETOOTH_CONNECT)
            ) {

                findSensor();
            } else {
                requestPermission(new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_ADVERTISE,
                        Manifest.permission.BLUETOOTH_CONNECT
                });
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((PermissionUtil.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION) &&
                    PermissionUtil.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) &&
                    PermissionUtil.checkPermission(Manifest.permission.CAMERA) &&
                    PermissionUtil.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    PermissionUtil.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) ||
                    (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            ) {
                findSensor();
            } else {
                requestPermission(new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                });
            }
        }
    }

    /**
     * Registers the receiver as not exported, so it gets the app's own broadcasts and not those
     * sent by other apps.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void requestPermission(final String[] permissions) {
        ActivityCompat.requestPermissions(SensorDetailsActivity.this, permissions, PERMISSION_REQUEST_CODE);
    }

    /**
     * Shown after a denial that can still be asked again. OK runs the full permission check once
     * more, and Cancel leaves discovery unstarted.
     */
    private void showMessageOKCancel() {
        new AlertDialog.Builder(SensorDetailsActivity.this)
                .setMessage("You need to allow All the requested permissions to make FM Installer app work!")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            checkPermission();
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Any denied permission stops discovery from starting. The follow-up dialog depends on whether
     * the system will still show the permission prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array, which happens when the request is interrupted, does
                // nothing at all.
                if (grantResults.length > 0) {
                    boolean allGranted = true;
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        } else {
                            allGranted = false;
                            break;
                        }
                    }

                    if (allGranted) {
                        findSensor();
                    } else {
                        Toast.makeText(SensorDetailsActivity.this, "Permission denied", Toast.LENGTH_LONG).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // shouldShowRequestPermissionRationale returns false for a denied
                            // permission that the user asked not to be prompted about again. In
                            // that case only the app settings can grant it, so the settings
                            // message replaces the retry prompt.
                            boolean shouldknow = true;
                            for (int i = 0; i < permissions.length; i++) {
                                if (!(grantResults[i] == PackageManager.PERMISSION_GRANTED) && shouldShowRequestPermissionRationale(permissions[i]) == false) {
                                    shouldknow = false;
                                    break;
                                }
                            }
                            if (shouldknow == false) {
                                new AlertDialog.Builder(SensorDetailsActivity.this)
                                        .setMessage("Please enable Camera/Storage/Location Permissons via the App Settings and Relaunch the app.")
                                        .setPositiveButton("OK", null)
                                        .create()
                                        .show();
                            } else {
                                showMessageOKCancel();
                            }
                        }
                    }
                }
                break;
        }
    }


    /**
     * Sends a lookup using the typed serial when no IMEI has arrived yet, and counts it for the
     * retry timing. Without a manual lookup, which is the case once an IMEI arrived, it goes
     * straight to the status screen. Otherwise OculusServicesReceiver opens that screen when the
     * lookup succeeds.
     */
    private void getSensorStatus() {
        if (!mImeiReceived) {
            if (!snText.getText().toString().isEmpty()) {
                // The first attempt for a serial records the start time that the 20-second
                // Continue rule is measured from.
                if (sensorApiTryCnt == 0)
                    sensorApiFirstRetryTime = System.currentTimeMillis();
                sensorApiTryCnt++;

                mLog.debug(String.format("getSensorStatus:: sn = %s", snText.getText().toString()));
                // Marks the lookup as manual so that a successful response opens the status
                // screen, and hides Next until the response arrives.
                mIsManualImeiEntry = true;
                DialogHelper.showProgressDialog(SensorDetailsActivity.this, getResources().getString(R.string.sensor_fetch_message));
                DelegateSensorAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).getSensorBySno(snText.getText().toString());
                hideNextMenuItem();
            }
        }

        if (!mIsManualImeiEntry) {
            showSensorStatus();
        }
    }


    /**
     * Opens the status screen with the chosen bus type and account. It clears
     * mSensorAlreadySelected first, so a later GPS broadcast does not open the screen a second
     * time.
     */
    private void showSensorStatus() {
        mSensorAlreadySelected = false;
        try {
            Intent sensorStatus = new Intent(this.getApplicationContext(), SensorStatusActivity.class);
            sensorStatus.putExtra("workorder", mWorkOrder);
            sensorStatus.putExtra("tasknumber", mTaskNumber);
            sensorStatus.putExtra("bustype", mSelectedBusType);
            sensorStatus.putExtra("sensor", mSensor);
            sensorStatus.putExtra("accountid", mAccountTid);
            startActivity(sensorStatus);

        } catch (Exception e) {
            mLog.error(String.format("showSensorStatus:: error - %s", e.toString()));
        }
    }

    /**
     * More than one candidate was found, so the user picks a sensor. The screen is started with
     * request code 2, and the list of "name/address" strings goes with it.
     */
    private void showSensorList() {
        try {
            Intent sensorList = new Intent(this.getApplicationContext(), SensorListActivity.class);
            sensorList.putExtra("workorder", mWorkOrder);
            sensorList.putExtra("tasknumber", mTaskNumber);
            sensorList.putExtra("sensor", mSensor);
            sensorList.putExtra("accountid", mAccountTid);
            sensorList.putExtra("sensorlist", btDeviceList);
            startActivityForResult(sensorList, 2);
        } catch (Exception e) {
            mLog.error(String.format("showSensorList:: error - %s", e.toString()));
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings back an existing install screen and closes the activities
     * above it in the task, instead of stacking a new copy.
     */
    private void showInstall() {
        try {
            Intent sensorInstall = new Intent(this.getApplicationContext(), PerformInstallActivity.class);
            sensorInstall.putExtra("workorder", mWorkOrder);
            sensorInstall.putExtra("tasknumber", mTaskNumber);
            sensorInstall.putExtra("sensor", mSensor);
            sensorInstall.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(sensorInstall);
        } catch (Exception e) {
            mLog.error(String.format("SerialDetailsActivity:: showInstall: exception - %s", e.toString()));
        }
    }

    /**
     * Stops the Bluetooth service and resets the first-lookup, alert-shown and IMEI flags together
     * with the serial field. It then empties the device lists and restarts discovery from count 0,
     * so the next IMEI again triggers a lookup and validation.
     */
    private void resetBT() {
        final Intent intent = new Intent(this, BTService.class);
        stopService(intent);

        mFirstGetSensorAttempt = true;
        mAlreadyShown = false;
        snText.setText("");
        mImeiReceived = false;
        unpairAll();
        btDeviceList = new ArrayList<String>();
        mBluetoothDeviceList = new ArrayList<>();
        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }

        hideNextMenuItem();

        discoveryCount = 0;
        startDiscovery();
    }

    /**
     * Broadcasts the bus type matching the selected flag. mSensorAlreadySelected is set even when
     * neither flag is set and nothing is sent.
     */
    private void setLMUBusType() {
        Intent intent = null;

        if (mJpodSelected) {
            intent = new Intent("com.welvavex.fsm.installer.jpod.bus");
        } else if (mVpodSelected) {
            intent = new Intent("com.welvavex.fsm.installer.vpod.bus");
        }
        mSensorAlreadySelected = true;
        if (intent != null)
            this.sendBroadcast(intent);
    }


    /**
     * With type "sn" only the serial changes. With "imei" the same value goes into both serial and
     * IMEI and marks the IMEI as received, which stops getSensorStatus from sending a manual
     * lookup. Any other type changes nothing.
     */
    private void updateUI(String sn, String type) {
        if (type.equals("sn")) {
            snText.setText(sn);
            mSensor.setSn(sn);
        } else if (type.equals("imei")) {
            mSensor.setSn(sn);
            mSensor.setImei(sn);
            snText.setText(sn);
            mImeiReceived = true;
        }
    }

    /**
     * Overwrites the serial, model and device fields and the sensor's serial, manufacturer, model
     * and account together. Passing empty strings, as handleDiscoveryFinishedIntent does, clears
     * all of them except the device name.
     */
    private void updateUI(String sn, String mdl, String mnf, String device, String accountId) {
        snText.setText(sn);
        modelText.setText(mdl);
        deviceText.setText(device);
        mSensor.setSn(sn);
        mSensor.setMnf(mnf);
        mSensor.setMdl(mdl);
        mSensor.setAccountTId(accountId);
        mAccountTid = accountId;

    }

    private void updateDeviceModelUI(String mdl) {
        modelText.setText(mdl);
    }

    /**
     * Checks run in order and the first failure sets mErrorString. An empty received serial fails
     * first. After that, the received serial must equal the scanned one, ignoring case, and only
     * that mismatch sets mCanNotContinue.
     */
    private boolean validateSn() {
        mCanNotContinue = false;

        if (snText.getText().toString().isEmpty()) {
            mErrorString = getResources().getString(R.string.sensor_sn_not_received_yet);
            return false;
        }

        if (!mImeiReceived && snText.getText().toString().isEmpty()) {
            mErrorString = getResources().getString(R.string.sensor_imei_missing);
            return false;
        }

        if (!snScannedText.getText().toString().equalsIgnoreCase(snText.getText().toString())) {
            mErrorString = getResources().getString(R.string.sensor_sn_no_match);
            mCanNotContinue = true;
            return false;
        }

        return true;
    }

    /**
     * A sensor tId is required only in a normal install, so in any other mode this always passes.
     */
    private boolean validSensorTid() {
        if (mStatus.continueNormalInstall() && mSensor.gettId().isEmpty()) {
            mErrorString = getResources().getString(R.string.sensor_no_tid);
            return false;
        }
        return true;
    }

    /**
     * Error alert with a single OK button that cannot be dismissed. OK makes Next visible again so
     * the user can retry validation from the menu.
     */
    private void showSnErrorAlert()
    {
        mIsAlertDisplayed = true;
        mAlert = ALERT1;

        android.app.AlertDialog.Builder alertDialog = DialogHelper.createAlertDialog(this, "Alert", mErrorString);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        mIsAlertDisplayed = false;
                        showNextMenuItem();
                        break;
                    default:
                        break;
                }
            }
        };

        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(getString(R.string.Ok), dialogClickListener).show();
    }

    /**
     * Lookup failure alert. Retry resends the lookup with the IMEI received from the sensor and
     * counts the attempt.
     */
    private void showSensorNotFoundAlert()
    {
        mIsAlertDisplayed = true;
        mAlert = ALERT2;

        android.app.AlertDialog.Builder alertDialog = DialogHelper.createAlertDialog(this, "Alert", mErrorString);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIsAlertDisplayed = false;
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if(sensorApiTryCnt == 0) {
                            //first time attempt for this SN, hence update the time.
                            sensorApiFirstRetryTime = System.currentTimeMillis();
                        }
                        sensorApiTryCnt++;
                        DialogHelper.showProgressDialog(SensorDetailsActivity.this, getResources().getString(R.string.sensor_fetch_message));
                        DelegateSensorAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).getSensorBySno(imei);
                        break;
                    // Continue goes through the same validation as the Next menu item rather than
                    // skipping it.
                    case DialogInterface.BUTTON_NEGATIVE:
                        handleNextMenuItem();
                        break;

                    default:
                        break;
                }
            }
        };

        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Retry", dialogClickListener);
        // Continue appears only after more than one attempt and more than 20000 ms since the
        // first. Example: first attempt at 0 s, retry at 25 s gives count 2 and 25000 ms elapsed,
        // so Continue shows. A not-found response sets the count to 2 and the start time to 0, so
        // Continue shows at once.
        if(sensorApiTryCnt > 1 && (System.currentTimeMillis() - sensorApiFirstRetryTime) > (20 * 1000))
            alertDialog.setNegativeButton("Continue", dialogClickListener);
        alertDialog.show();
    }

    // show sensor options
    private void showSensorOptionsAlert() {
        // Three-way alert for a scanned serial that differs from the sensor's. Try again drops the
        // connection and searches again, Back leaves this step, and Cancel ends the flow with
        // ACTION_FINISH.
        mIsAlertDisplayed = true;
        mAlert = ALERT3;

        android.app.AlertDialog.Builder alertDialog = DialogHelper.createAlertDialog(SensorDetailsActivity.this, "Alert", mErrorString);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIsAlertDisplayed = false;
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Stopping the service and setting forcedSensorDisconnect before unpairing
                        // marks this disconnect as requested, then discovery restarts with clean
                        // lists and a zero count.
                        final Intent intent = new Intent(SensorDetailsActivity.this, BTService.class);
                        stopService(intent);

                        forcedSensorDisconnect = true;
                        resetRetryVariables();
                        mAlreadyShown = false;
                        unpairAll();
                        btDeviceList = new ArrayList<String>();
                        mBluetoothDeviceList = new ArrayList<>();
                        if (mNoSensorsDialog != null) {
                            mNoSensorsDialog.cancel();
                        }

                        hideNextMenuItem();

                        discoveryCount = 0;
                        startDiscovery();
                        break;
                    // Back matches the Back menu item: it stops the service, resets retries,
                    // broadcasts ACTION_BACK and finishes.
                    case DialogInterface.BUTTON_NEUTRAL:
                        if (mNoSensorsDialog != null)
                            mNoSensorsDialog.cancel();
                        final Intent btIntent = new Intent(SensorDetailsActivity.this, BTService.class);
                        stopService(btIntent);

                        forcedSensorDisconnect = true;
                        resetRetryVariables();
                        sendBroadcast(new Intent(ACTION_BACK));
                        finish();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        if (mNoSensorsDialog != null)
                            mNoSensorsDialog.cancel();
                        sendBroadcast(new Intent(ACTION_FINISH));
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };

        alertDialog.setPositiveButton(getString(R.string.sensor_try_again), dialogClickListener);
        alertDialog.setNegativeButton(getString(R.string.sensor_cancel), dialogClickListener);
        alertDialog.setNeutralButton(getString(R.string.sensor_back), dialogClickListener);
        alertDialog.setCancelable(false);
        // The created dialog is kept so each button path can cancel it before leaving or
        // rediscovering.
        mNoSensorsDialog = alertDialog.create();
        mNoSensorsDialog.show();

    }

    //Alert shown when there is no wifi, with retry and cancel options
    private void showNoWifiAlert() {
        // No-network alert. Try again resends the lookup with the received IMEI and clears the
        // first-attempt flag, and Cancel ends the flow with ACTION_FINISH.
        mIsAlertDisplayed = true;
        mAlert = ALERT4;

        android.app.AlertDialog.Builder alertDialog = DialogHelper.createAlertDialog(this, "Alert", mErrorString);

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIsAlertDisplayed = false;
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        DialogHelper.showProgressDialog(SensorDetailsActivity.this, getResources().getString(R.string.sensor_fetch_message));
                        DelegateSensorAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).getSensorBySno(imei);
                        mFirstGetSensorAttempt = false;
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        sendBroadcast(new Intent(ACTION_FINISH));
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };

        alertDialog.setNegativeButton(getString(R.string.sensor_cancel), dialogClickListener);
        alertDialog.setPositiveButton(getString(R.string.sensor_try_again), dialogClickListener);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    //Dialog asking whether to choose the LMU type again
    private void showSelectBusTypeAgainDialog() {
        // Asks whether to pick the bus type again when one was already chosen. mSelectedBusType
        // must not be null here, since equals is called on it.
        mIsAlertDisplayed = true;
        mAlert = ALERT7;

        // Any value other than the J-type code is shown with the V-type label.
        String busTypeName = mSelectedBusType.equals("JPOD2") ? getResources().getString(R.string.select_jpod) : getResources().getString(R.string.select_vpod);
        android.app.AlertDialog.Builder alertDialog = DialogHelper.createAlertDialog(this, "Alert", String.format(getResources().getString(R.string.select_sensor_type_again), busTypeName));
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIsAlertDisplayed = false;
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        showSelectLMUTypeDialog(-1);
                        break;
                    // No keeps the current type and goes on through getSensorStatus, which opens
                    // the status screen unless a manual lookup is pending.
                    case DialogInterface.BUTTON_NEGATIVE:
                        getSensorStatus();
                        break;
                    default:
                        break;
                }
            }
        };

        alertDialog.setNegativeButton(getString(R.string.no), dialogClickListener);
        alertDialog.setPositiveButton(getString(R.string.yes), dialogClickListener);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    //Dialog to choose the LMU type
    private void showSelectLMUTypeDialog(final int index) {
        // First bus type dialog. Proceed and Cancel only clear the alert flag. Picking an item is
        // what moves on, by registering the bus type receiver and opening the second dialog with
        // that item preselected.
        mIsAlertDisplayed = true;
        mAlert = ALERT5;

        indexSelection = index;
        Resources res = getResources();
        res.getString(R.string.select_sensor_type);
        CharSequence[] items = { res.getString(R.string.select_vpod),
                res.getString(R.string.select_jpod) };
        mIsAlertDisplayed = true;

        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(SensorDetailsActivity.this, R.style.WelvavexDialog));
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.select_sensor_type, null);
        builder.setView(dialogView);

        builder.setTitle(res.getText(R.string.select_sensor_type));
        builder.setCancelable(false);
        // Proceed is disabled below while nothing is selected, since this dialog holds no action
        // of its own.
        builder.setPositiveButton(res.getText(R.string.proceed),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mIsAlertDisplayed = false;
                    }
                });
        builder.setNegativeButton(res.getText(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mIsAlertDisplayed = false;
                    }
                });
        builder.setSingleChoiceItems(items, indexSelection,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The receiver must be listening before the type is sent, so that the
                        // reply from setLMUBusType and a disconnect are both seen.
                        registerAppReceiver(sensorChangeReceiver, new IntentFilter("com.welvavex.fsm.installer.nack"));
                        registerAppReceiver(sensorChangeReceiver, new IntentFilter("com.welvavex.fsm.installer.LmuDisconnected"));
                        sensorChangeReceiverRegistered = true;
                        switch (which) {
                            case 0:
                                indexSelection = 0;
                                showSelectLMUTypeDialog2(indexSelection);
                                break;
                            case 1:
                                indexSelection = 1;
                                showSelectLMUTypeDialog2(indexSelection);
                                break;
                            default:
                                break;
                        }
                    }
                });
        // The dialog is kept in busDialog so that the second dialog can close it once the user
        // confirms or cancels.
        busDialog = builder.create();
        busDialog.show();

        // AlertDialog buttons exist only after show(), so enabling Proceed has to follow the show
        // call. Index -1 means nothing is checked.
        if (indexSelection == -1)
            ((android.app.AlertDialog) busDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        else
            ((android.app.AlertDialog) busDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).setEnabled(true);
    }

    //Second dialog box for updating the lmu type
    private void showSelectLMUTypeDialog2(final int index) {
        // Second bus type dialog, where the choice is confirmed. Item changes only move
        // indexSelection, and Proceed turns it into the selection flags and the bus type
        // broadcast.
        mIsAlertDisplayed = true;
        mAlert = ALERT6;

        indexSelection = index;
        Resources res = getResources();
        res.getString(R.string.select_sensor_type);
        CharSequence[] items = { res.getString(R.string.select_vpod),
                res.getString(R.string.select_jpod) };
        mIsAlertDisplayed = true;

        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(SensorDetailsActivity.this, R.style.WelvavexDialog));
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.select_sensor_type, null);
        builder.setView(dialogView);

        builder.setTitle(res.getText(R.string.select_sensor_type));
        builder.setCancelable(false);
        builder.setPositiveButton(res.getText(R.string.proceed),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mIsAlertDisplayed = false;
                        mSelectedBusType = "";
                        try {
                            // Index 0 selects the first item, the V-type, and index 1 the J-type.
                            // Any other index leaves the bus type empty and both flags unchanged.
                            switch (indexSelection) {
                                case 0:
                                    mVpodSelected = true;
                                    mJpodSelected = false;
                                    mSelectedBusType = "VPOD2";
                                    break;
                                case 1:
                                    mVpodSelected = false;
                                    mJpodSelected = true;
                                    mSelectedBusType = "JPOD2";
                                    break;
                            }
                            // The first dialog is still open underneath, so it is closed before
                            // the type is sent.
                            if (busDialog != null)
                                busDialog.cancel();
                            mLog.info(String.format("Installer selected a sensor type of %s", mSelectedBusType));
                            // If anything here throws, the status screen opens anyway so the flow
                            // continues.
                            setLMUBusType();
                        } catch (Exception exception) {
                            mLog.error(String.format("Confirm button error: %s", exception.toString()));
                            showSensorStatus();
                        }

                    }
                });

        // Cancel closes both dialogs, leaving the type unchanged.
        builder.setNegativeButton(res.getText(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIsAlertDisplayed = false;
                if (busDialog != null)
                    busDialog.cancel();
            }
        });

        builder.setSingleChoiceItems(items, indexSelection, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        indexSelection = 0;
                        break;
                    case 1:
                        indexSelection = 1;
                        break;
                }
            }
        });
        busDialog2 = builder.create();
        busDialog2.show();


        // Same rule as the first dialog: after show, Proceed is enabled only when an item is
        // already checked.
        if (indexSelection == -1)
            ((android.app.AlertDialog) busDialog2).getButton(android.app.AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        else
            ((android.app.AlertDialog) busDialog2).getButton(android.app.AlertDialog.BUTTON_POSITIVE).setEnabled(true);
    }

    /**
     * Shown when the matched sensor is already bonded. OK resets retries, broadcasts ACTION_BACK
     * and leaves this step.
     */
    private void showSensorNotReadyAlert() {
        android.app.AlertDialog.Builder builder;

        builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.sensor_not_ready));
        builder.setMessage(getResources().getString(R.string.sensor_connect_wait_retry)).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                        resetRetryVariables();
                        sendBroadcast(new Intent(ACTION_BACK));
                        finish();
                    }

                });
        builder.create().show();
    }


    /**
     * Evaluates the collected devices after discovery ends or its progress dialog is cancelled.
     * One entry is checked and paired, several open the picker, and none only records the
     * no-sensor message for a later alert.
     */
    private void handleDiscoveryFinishedIntent() {
        if (btDeviceList.size() > 0) {
            if (btDeviceList.size() == 1) {
                String[] values;
                String deviceName;
                String address;
                String last11CharFromDeviceName = "";

                // List with single element is found. Check if that is Matching or not.
                values = btDeviceList.get(0).split("/");
                // Entries are stored as "name/address", so index 0 is the name and index 1 the
                // address. The 5-argument updateUI then clears the sensor's serial, model,
                // manufacturer and account and shows only the device name.
                deviceName = values[0];
                address = values[1];
                // Show the Bluetooth device name of the found sensor.
                updateUI("", "", "", deviceName, "");
                mBluetoothAdapter.cancelDiscovery();

                // Same 11-character suffix rule as in mBTReceiver. A single candidate that does
                // not match the scanned serial is rejected instead of paired.
                if (deviceName.length() > 11) {
                    last11CharFromDeviceName = deviceName.substring(deviceName.length() - 11, deviceName.length());
                }

                if (last11CharFromDeviceName.isEmpty() || !mLast11DigitsOfScannedSN.equalsIgnoreCase(last11CharFromDeviceName)) {
                    showBluetoothErrorAlert(SensorDetailsActivity.this, getResources().getString(R.string.bt_error_no_device_found));
                    return;
                }

                // Only an unbonded sensor is paired, after its model is derived from its name. An
                // already bonded one leads to the not-ready alert.
                if (mBluetoothDeviceList.get(0).getBondState() == BluetoothDevice.BOND_NONE) {
                    curBluetoothDevice = mBluetoothDeviceList.get(0);
                    mSensor.setMdl(DeviceType.getSensorModelFromName(deviceName));
                    modelText.setText(mSensor.getMdl());
                    mLog.info(String.format("handleDiscoveryFinishedIntent Pair with device - %s", curBluetoothDevice.getName().toString() + "/" + curBluetoothDevice.getAddress().toString()));
                    pair(curBluetoothDevice);
                } else {
                    if (curBluetoothDevice != null && curBluetoothDevice.getName() != null) {
                        mLog.info("handleDiscoveryFinishedIntent Unable to pair with device " + curBluetoothDevice.getName().toString() + " Bond state: " + curBluetoothDevice.getBondState());
                    } else {
                        mLog.info("handleDiscoveryFinishedIntent Unable to pair with device ");
                    }
                    showSensorNotReadyAlert();
                }
            } else { // more than one device found. show list.
                // Several candidates mean no suffix match was seen, since a match would have
                // reduced the list to one, so the user chooses one from the list screen.
                showSensorList();
            }
        } else {
            mLog.info(String.format("mBTReceiver:: no devices found"));
            mErrorString = getResources().getString(R.string.sensor_none_found);
        }
    }

    /**
     * Refreshes the scanned serial and registers the receivers that are active only while in
     * front: lookup responses, serial, IMEI and GPS updates, and connection errors. mBTReceiver is
     * registered again only if onPause removed it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        snScannedText.setText(mStatus.getSensorSn());
        registerAppReceiver(oculusReceiver, oculus_services_intent_filter);

        registerAppReceiver(snReceiver, new IntentFilter("com.welvavex.fsm.installer.sn"));
        registerAppReceiver(snReceiver, new IntentFilter("com.welvavex.fsm.installer.imei"));
        registerAppReceiver(snReceiver, new IntentFilter("com.welvavex.fsm.installer.gps"));
        registerAppReceiver(sensorConnectionErrorReceiver, new IntentFilter("ACTION_SENSOR_LOST_CONNECTION"));
        registerAppReceiver(sensorConnectionErrorReceiver, new IntentFilter("ACTION_SENSOR_CONNECTION_FAILED"));

        if (!btIntentsRegistered) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(mBTReceiver, filter);
            btIntentsRegistered = true;
        }
    }

    /**
     * Unregisters what onResume registered. A failure in one call is logged and skips the later
     * calls in the same try block.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(oculusReceiver);
            unregisterReceiver(snReceiver);
            unregisterReceiver(sensorConnectionErrorReceiver);

            // Clearing the flag lets onResume register mBTReceiver again and stops onDestroy from
            // unregistering it twice.
            if (btIntentsRegistered) {
                unregisterReceiver(mBTReceiver);
                btIntentsRegistered = false;
            }
        } catch (Exception exception) {
            mLog.error(String.format("Unregister failed: OnPause %s", exception.toString()));
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The default back handling is not called, so the activity is not finished here. Only a
     * receiver for ACTION_BACK can react, and FinishReceiver does not listen for it.
     */
    @Override
    public void onBackPressed() {
        sendBroadcast(new Intent(ACTION_BACK));
    }


    /**
     * Unregisters the receivers that live from create to destroy and stops any running discovery.
     * Failures are logged as warnings.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(finishReceiver);
            unregisterReceiver(serviceEventsCallback);
            unregisterReceiver(mPairReceiver);

            if (sensorChangeReceiverRegistered) {
                unregisterReceiver(sensorChangeReceiver);
            }

            if (btIntentsRegistered) {
                unregisterReceiver(mBTReceiver);
            }
        } catch (Exception exception) {
            mLog.warn(String.format("Unregister failed: onDestroy %s", exception.toString()));
        }

        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * Writes the alert state, the retry counters, the IMEI and the bus type under the keys that
     * onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ALERT_STATUS_VALUE, mIsAlertDisplayed);
        outState.putInt(ALERT_TYPE_VALUE, mAlert);
        outState.putString(ALERT_MESSAGE_VALUE, mErrorString);
        outState.putBoolean(SENSOR_API_ATTEMPTED, mFirstGetSensorAttempt);
        outState.putInt(ALERT_RETRY_CNT, sensorApiTryCnt);
        outState.putLong(ALERT_RETRY_START_TIME, sensorApiFirstRetryTime);
        outState.putString(SENSOR_IMEI_VALUE, imei);
        outState.putString(SELECTED_BUS_TYPE_VALUE, mSelectedBusType);


    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, BACK, 1, R.string.back).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, NEXT, 2, R.string.next).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, HELP, 3, R.string.help).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_NEVER);
        // Next starts hidden. It is shown only after a lookup response or an SN error alert.
        menu.getItem(1).setVisible(false);
        // Kept so that hideNextMenuItem and showNextMenuItem can change Next later. Those calls
        // need this method to have run first.
        mOptionsMenu = menu;
        return true;
    }

    /**
     * The actions are handled here, and the call to super still runs for every item afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case BACK:
                final Intent intent = new Intent(SensorDetailsActivity.this, BTService.class);
                stopService(intent);

                // Marks the disconnect as intended before leaving, then resets retries, broadcasts
                // ACTION_BACK and finishes.
                forcedSensorDisconnect = true;
                resetRetryVariables();
                sendBroadcast(new Intent(ACTION_BACK));
                finish();
                break;
            case NEXT:
                handleNextMenuItem();
                break;
            case HELP:
                launchHelp();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Restarts the Continue timing, so the next lookup counts as a first attempt again.
     */
    private void resetRetryVariables()
    {
        sensorApiTryCnt = 0;
        sensorApiFirstRetryTime = 0;
    }

    private void showPeripheralTest() {

        GPS gps;
        Asset asset = null;

        try {
            gps = new GPS(32.45f, -46.9f, 0.0, 0.0, 8, 0, 1);
            mStatus.setDeviceType ("TVG685");

            Vehicle vehicle = new Vehicle();
            vehicle.setSn("12345678901234567");
            vehicle.setBusType("JPOD2");
            vehicle.setName("Fleetvan680");
            vehicle.setMdlYr("2018");
            vehicle.setMnf("Infinity");
            vehicle.setMdl("QX60");
            vehicle.setLic("678JXL");

            asset = new Asset();

            asset.setName("JD-12345-Label");
            asset.setSn("JD-1234567");
            asset.setMdl("JD-Tractor");
            asset.setMnf("Jhon Deere");
            asset.setType("Tractor");
            asset.setMdlYr("2019");

            Intent peripheralTest = new Intent(this.getApplicationContext(), PeripheralTestActivity.class);
            peripheralTest.putExtra("workorder", mWorkOrder);
            peripheralTest.putExtra("tasknumber", mTaskNumber);
            peripheralTest.putExtra("sensor", mSensor);
            peripheralTest.putExtra("asset", asset);
            peripheralTest.putExtra("gps", gps);
            startActivity(peripheralTest);
        } catch (Exception exception) {
            mLog.error(String.format("showPeripheralTest:: exception - %s", exception.toString()));
        }
    }

    /**
     * Passes the current sensor, account and the vehicle and GPS received at launch on to the
     * vehicle details screen.
     */
    private void showVehicleInfo() {

        try {
            Intent vehicleDetails = new Intent(this.getApplicationContext(), VehicleDetailsActivity.class);
            vehicleDetails.putExtra("workorder", mWorkOrder);
            vehicleDetails.putExtra("tasknumber", mTaskNumber);
            vehicleDetails.putExtra("sensor", mSensor);
            vehicleDetails.putExtra("accountid", mAccountTid);
            vehicleDetails.putExtra("vehicle", mVehicle);
            vehicleDetails.putExtra("gps", mGps);
            startActivity(vehicleDetails);

        } catch (Exception exception) {
            mLog.error(String.format("showVehicleInfo:: exception - %s", exception.toString()));
        }
    }

    // Setup Sensor Listener
    private final class SNReceiver extends BroadcastReceiver {
        /**
         * Handles the connected sensor's serial, IMEI and GPS broadcasts. The IMEI branch drives
         * the first lookup and the serial validation.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.welvavex.fsm.installer.sn")) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    if (extras.containsKey("com.welvavex.fsm.installer.sn.value")) {
                        // Only the serial field and mSensor change here. Validation waits for the
                        // IMEI broadcast.
                        sn = (String) extras.get("com.welvavex.fsm.installer.sn.value");

                        updateUI(sn, "sn");
                        mLog.debug(String.format("SNReceiver:: INTENT_SN_VALUE sn = %s", sn));
                        System.out.println(String.format("SNReceiver:: INTENT_SN_VALUE sn = %s", sn));
                    }
                }
            }

            if (intent.getAction().equals("com.welvavex.fsm.installer.imei")) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    if (extras.containsKey("com.welvavex.fsm.installer.imei.value")) {
                        imei = (String) extras.get("com.welvavex.fsm.installer.imei.value");

                        // The new IMEI is logged only when it differs from the one already on the
                        // sensor.
                        if (!imei.equalsIgnoreCase(mSensor.getImei()))
                            mLog.info(String.format("SNReceiver:: INTENT_IMEI_VALUE imei = %s", imei));

                        // Value in intent - imei is incorrect. so making this as sn
                        updateUI(imei, "imei");
                        // An IMEI from the sensor replaces any manual entry, so getSensorStatus
                        // and a successful lookup follow the automatic path.
                        mIsManualImeiEntry = false;

                        // If the model is still empty, it is filled from the name of the Bluetooth
                        // device currently held in InstallerStatus.
                        if (modelText.getText().toString().isEmpty())
                            modelText.setText(DeviceType.getSensorModelFromName(mStatus.getCurrentBTDevice().getName()));

                        // The lookup is sent only on the first IMEI after a reset. In a normal
                        // install it goes to the server, otherwise its status is recorded as not
                        // attempted and the user is told to continue with Next.
                        if (mFirstGetSensorAttempt) {
                            mFirstGetSensorAttempt = false;
                            if (mStatus.continueNormalInstall()) {
                                DialogHelper.showProgressDialog(SensorDetailsActivity.this, getResources().getString(R.string.sensor_fetch_message));
                                DelegateSensorAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).getSensorBySno(imei);
                                hideNextMenuItem();
                            } else {
                                mStatus.setSensorAPIStatus("Not Attempted");
                                showNextMenuItem();
                                mErrorString = "Sensor information cannot be fetched!. Press Next to continue with rest of the install.";
                                showSnErrorAlert();
                            }
                        }

                        // Validation runs on every IMEI, but the alert is raised at most once
                        // until mAlreadyShown is reset. A serial mismatch gets the three-way
                        // options alert, and other failures get the plain error alert.
                        if (!validateSn ()) {
                            if (!mAlreadyShown) {
                                // show alert only for the first time. on the second IMEI, don't show it again.
                                mAlreadyShown = true;
                                if (mCanNotContinue)
                                    showSensorOptionsAlert();
                                else
                                    showSnErrorAlert();
                            }
                        }
                    }
                }
            }

            // GPS only matters after the bus type is chosen. Then the first fix opens the status
            // screen, unless a reconnect is under way.
            if (intent.getAction().equals("com.welvavex.fsm.installer.gps")) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    if (extras.containsKey("com.welvavex.fsm.installer.gps.fixstatus_value")) {
                        if (mSensorAlreadySelected && !mSensorReconnectInProgress) {
                            // If already LMU type is selected, but GPS comes later, start showing pages.
                            showSensorStatus();
                        }
                    }
                }
            }
        }
    }

    //Broadcast receiver to get the acknowledgment for changing the lmu
    private final class SensorChangeReceiver extends BroadcastReceiver {
        /**
         * Waits for the sensor's answer to the bus type broadcast. A true value means the type was
         * taken without a reboot, so it goes on to status. A disconnect just stops listening.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            mLog.info(String.format("SensorChangeReceiver:: entered"));

            if (intent.getAction().equals("com.welvavex.fsm.installer.nack")) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    if (extras.containsKey("com.welvavex.fsm.installer.ack.value")) {
                        mNoReboot = (boolean) extras.get("com.welvavex.fsm.installer.ack.value");

                        if (mNoReboot) {
                            // Unregistering here leaves sensorChangeReceiverRegistered set to
                            // true, so onDestroy may try again and its catch logs the failure.
                            unregisterReceiver(sensorChangeReceiver);

                            showSensorStatus();
                        }
                        mLog.info(String.format("SensorChangeReceiver:: INTENT_ACK_VALUE - %s", Boolean.toString(mNoReboot)));
                    }
                }
            }

            if (intent.getAction().equals("com.welvavex.fsm.installer.LmuDisconnected")) {
                mLog.info(String.format("sensorchange receiver:: INTENT_LMU_DISCONNECTED"));
                unregisterReceiver(sensorChangeReceiver);
            }
        }
    }

    //Broadcast receiver to get the response from oculus services for action getsensorbysn/imei
    private final class OculusServicesReceiver extends BroadcastReceiver {
        /**
         * Handles DelegateSensorAPI responses. Only GET_SENSOR_BY_SNO is acted on, and other
         * methods are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            mLog.debug(String.format("OculusServicesReceiver:: entered"));
            Bundle extras = intent.getExtras();
            if (extras != null) {
                int mMethod = extras.getInt("METHOD_EXTRA");

                // A non-null error key means the request itself failed rather than the sensor
                // being missing.
                String errorKey = intent.getExtras().getString("ERROR_KEY", null);

                switch (mMethod) {

                    case DelegateSensorAPI.BackgroundMethods.GET_SENSOR_BY_SNO:
                        System.out.println("Installer get sensor broadcast receiver");
                        // The progress dialog is hidden and Next is shown for every response of
                        // this method, whatever the outcome.
                        DialogHelper.hideProgressDialog();
                        showNextMenuItem();

                        try {
                            Sensor sensor = (Sensor) extras.get("SENSOR_RESPONSE_OBJECT");

                            if (sensor != null) {
                                System.out.println("sensor object: " + sensor.toString());

                                // The response serial is written to both IMEI and serial, matching
                                // how updateUI stores an IMEI from the sensor.
                                mSensor.settId(sensor.gettId());
                                mSensor.setImei(sensor.getSn()); // updating Imei instead of sn
                                mSensor.setSn(sensor.getSn());
                                mSensor.setAccountTId(sensor.getAccountTId());

                                String mnf = sensor.getMnf();
                                String sensorTid = sensor.gettId();
                                String mdl = sensor.getMdl();
                                String sn = sensor.getSn();
                                String accountId = sensor.getAccountTId();

                                if (mdl != null && !mdl.equals (""))
                                {
                                    // update model name in UI.
                                    updateDeviceModelUI(mdl);
                                }

                                // The PASS status is set before routing. The status screen opens
                                // here only for a manual lookup, and the IMEI path already
                                // validated and routed in SNReceiver.
                                mStatus.setSensorAPIStatus("PASS");

                                mLog.debug(String.format("OculusServicesReceiver:: sn: %s, mdl: %s, mnf: %s, tId: %s, accouintId: %s", sn, mdl, mnf, sensorTid, accountId));
                                // if manual IMEI entered or successful generation of sensor status - continue with further work
                                // else validation failure, no need to invoke sensor status.
                                if (mIsManualImeiEntry)
                                    showSensorStatus();
                            } else {
                                if (errorKey != null) {
                                    mStatus.setSensorAPIStatus("No Data Connection");
                                    // The longer message is chosen once at least one attempt is
                                    // counted and more than 20000 ms have passed since the first
                                    // attempt.
                                    if((System.currentTimeMillis() - sensorApiFirstRetryTime) > (20 * 1000) && sensorApiTryCnt > 0)
                                        mErrorString = getResources().getString(R.string.SERVER_NOT_REACHABLE_INSTALL_CONT);
                                    else
                                        mErrorString = getResources().getString(R.string.SERVER_NOT_REACHABLE_INSTALL);

                                    mLog.error(String.format("OculusServicesReceiver:: Error %s, Status %s", errorKey, "No Data Connection"));
                                } else {
                                    // For a missing sensor, setting the count to 2 and the start
                                    // time to 0 meets the Continue rule in showSensorNotFoundAlert
                                    // at once, since the current time minus 0 is far above 20000
                                    // ms.
                                    mLog.error(String.format("OculusServicesReceiver:: Sensor not found %s", "Sensor Not Found"));
                                    mStatus.setSensorAPIStatus("Sensor Not Found");
                                    mErrorString = getResources().getString(R.string.sensor_not_found_continue);
                                    sensorApiTryCnt = 2;
                                    sensorApiFirstRetryTime = 0;
                                }
                                // The not-found alert is skipped if a validation alert was already
                                // shown for this connection.
                                if (!mAlreadyShown)
                                    showSensorNotFoundAlert();
                            }

                        } catch (Exception exception) {
                            mLog.error(String.format("OculusServicesReceiver - %s", exception.getMessage()));
                            exception.printStackTrace();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Closes this screen on ACTION_FINISH or ACTION_BACK_SN_SCAN, the two actions registered for
     * it in onCreate.
     */
    private final class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(ACTION_FINISH) || intent.getAction().equals("ACTION_BACK_SN_SCAN")) {
                finish();
            }
        }
    }

    /**
     * Sends connection loss and connection failure to the alerts provided by the base class. It is
     * active only between onResume and onPause.
     */
    private final class SensorConnectionErrorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mLog.debug(String.format("SensorConnectionErrorReceiver:: entered"));

            if (intent.getAction().equals("ACTION_SENSOR_LOST_CONNECTION")) {
                // sensor lost connection
                showConnectionDroppedAlert(context);
            } else if (intent.getAction().equals("ACTION_SENSOR_CONNECTION_FAILED")) {
                showConnectionFailureAlert(context);
            }
        }
    }

    /**
     * Shared by the Next item and the Continue button. Both validators must pass, and the
     * short-circuit means mErrorString comes from the first one that fails.
     */
    private void handleNextMenuItem() {
        if (validateSn () && validSensorTid ())
        {
            // For this device type the bus type must be chosen, or confirmed again, before status.
            // Other types go straight to the status screen.
            if (mStatus.getDeviceType().getType().equals("TVG670")) {
                if (mSensorAlreadySelected) {
                    showSelectBusTypeAgainDialog();
                } else {
                    showSelectLMUTypeDialog(-1);
                }
            } else {
                showSensorStatus();
            }
        }
        else
        {
            showSnErrorAlert();
        }
    }

    /**
     * Both methods use index 1, which is Next because of the order used in onCreateOptionsMenu.
     */
    private void hideNextMenuItem()
    {
        mOptionsMenu.getItem(1).setVisible(false);
    }

    private void showNextMenuItem()
    {
        mOptionsMenu.getItem(1).setVisible(true);
    }

    /**
     * Looks up the help intent on the UI thread. A missing viewer and a missing file each get
     * their own alert, and any other exception is logged.
     */
    private void launchHelp() {
        this.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent startIntent = null;
                            startIntent = Help.getInstance().getHelpIntent("Installation Guide");
                            if (startIntent != null) {
                                try {
                                    startActivity(startIntent);
                                } catch (Exception e) {
                                    // Application cannot be found
                                    // Show Alert - Please check application is installed.
                                    showHelpAlert(getString(R.string.help_app_not_installed));
                                }

                            } else {
                                // Can not find the file.
                                showHelpAlert(getString(R.string.help_file_not_found));
                            }
                        } catch (Exception c) {
                            mLog.error(c.toString());

                            DialogHelper.createSimpleAlertDialog(getApplicationContext(), getString(R.string.dialog_alert), "file not found");
                        }
                    }
                });
    }

    // Help alerts
    private void showHelpAlert(String msg) {
        // Help message with one OK button that only closes it.
        android.app.AlertDialog.Builder alertDialog = DialogHelper.createAlertDialog(this, getString(R.string.help_title), msg);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        break;
                    default:
                        break;
                }
            }
        };

        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(getString(R.string.Ok), dialogClickListener).show();
    }

    /**
     * Clears the helper's entry and then records the error with the sensor's account and serial,
     * the work order, the thread and class names and the given log name and code. If that throws,
     * only a log line is written.
     */
    private void logErrorEvent(String error, String logName, String logCode) {
        EventErrorLoggerHelper eventErrorLoggerHelper = new EventErrorLoggerHelper();

        try {
            String threadName = Thread.currentThread().getName();
            String className = this.getClass().getSimpleName();

            eventErrorLoggerHelper.clearEventErrorEntry();
            eventErrorLoggerHelper.makeEventErrorEntry(mSensor.getAccountTId(),
                    mSensor.getSn().toString(),
                    "",
                    mWorkOrder,
                    threadName,
                    className,
                    logName,
                    logCode,
                    error);
        } catch (Exception exception) {
            mLog.error(String.format("logErrorEvent failes - %s", exception.getMessage()));
        }
    }
}
