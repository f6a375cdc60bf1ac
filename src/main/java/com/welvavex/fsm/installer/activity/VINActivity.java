/*
 * Drives the screen where an installer confirms a vehicle VIN or an equipment serial number. The
 * value can come from saved installer status, a barcode scan, sensor broadcasts or a vehicle-bus
 * read. Accepting it runs acceptVIN, which validates it by device type and then either starts
 * countdown-driven discovery of the odometer and engine-hours sources or moves on to the vehicle
 * or asset screens. Some of those moves first make cloud lookups whose replies come back through
 * OculusServicesReceiver and chain into the next request. State is shared through the
 * InstallerStatus instance, and the single vdReadTimer field keeps the two discovery stages from
 * running at once. The showing alert, its message and the retry counters are saved across
 * recreation and the alert is rebuilt in onCreate; most receivers live from onResume to onPause,
 * the finish receiver from onCreate to onDestroy.
 */
package com.welvavex.fsm.installer.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.welvavex.fsm.installer.common.BTHelperBase;
import com.welvavex.fsm.installer.common.GPS;
import com.welvavex.fsm.installer.common.Help;
import com.welvavex.fsm.installer.common.InstallerStatus;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.welvavex.fsm.installer.common.VIN;
import com.welvavex.fsm.installereu.R;
import com.welvavex.oculus.core.mobile.account.DelegateAccountsAPI;
import com.welvavex.oculus.core.mobile.account.to.Accounts;
import com.welvavex.oculus.core.mobile.asset.DelegateAssetAPI;
import com.welvavex.oculus.core.mobile.asset.to.Asset;
import com.welvavex.oculus.core.mobile.asset.to.AssetModel;
import com.welvavex.oculus.core.mobile.asset.to.AssetSearchParameters;
import com.welvavex.oculus.core.mobile.asset.to.AssetType;
import com.welvavex.oculus.core.mobile.sensor.to.Sensor;
import com.welvavex.oculus.core.mobile.vehicle.DelegateVehicleAPI;
import com.welvavex.oculus.core.mobile.vehicle.to.Vehicle;
import com.welvavex.oculus.fieldmaster.common.DialogHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Builds on BTHelperBase, whose isBTDeviceConnected, static curBluetoothDevice field and
 * connection-dropped and connection-failed alerts are used by this screen.
 */
public class VINActivity extends BTHelperBase {

    Logger mLog = Logger.getLogger(VINActivity.class);

    private Dialog errorDialog = null;
    /**
     * Time in milliseconds when a bus VIN read was requested; 0 means no read is pending.
     * VDStaticReceiver compares it with BUS_VIN_READ_TIMEOUT and sets it back to 0 once a bus VIN
     * arrives or the failure alert is shown.
     */
    long vinReadStartTime = 0;
    /**
     * Work-order extras from the launching intent, forwarded unchanged to whichever screen opens
     * next.
     */
    private String mTaskNumber;
    private String mWorkOrder;
    private GPS mGps;

    /**
     * Its sn is the reference VIN that isVinChanged and the accept-current button compare the
     * field against; the GET_VEHICLE_VIN reply replaces the whole object.
     */
    private Vehicle mVehicle;
    private Sensor mSensor;
    /**
     * Account TId copied from the sensor in onCreate and forwarded to the next screen and to the
     * model lookups.
     */
    private String mAccountTid;
    private String mVehicleTId;

    /**
     * Lists filled by the asset and model replies; each stays null until its reply arrives and is
     * passed on as an extra either way.
     */
    private ArrayList<Asset> mAssetList;
    private ArrayList<AssetType> assetTypeList;
    private ArrayList<AssetModel> modelList;

    private Asset mAsset;

    /**
     * Message for the next alert, set by the validators, isVinChanged, the network-error cases and
     * the bus-read timeout; it is saved with the instance state so a rebuilt dialog shows the same
     * text.
     */
    private String mErrorString;


    private Menu mOptionsMenu;

    /**
     * One of ALERT1 to ALERT5, written by the show method of the matching dialog; onCreate
     * switches on it to rebuild that dialog after recreation.
     */
    private int mAlert;
    /**
     * True from the moment a dialog is shown until one of its buttons is pressed; every dialog is
     * non-cancelable, so a button press is the only way it is cleared.
     */
    private boolean mIsAlertDisplayed;

    /**
     * Set when the user confirms a changed VIN in the ALERT2 dialog, and cleared again at the
     * start of each isVinChanged call.
     */
    private boolean mVinChangedByUser = false;


    EditText vinText;

    Button scanButton;

    /**
     * Menu item ids; onCreateOptionsMenu adds BACK, NEXT and HELP, and onOptionsItemSelected
     * matches these along with the literal ids 5 to 9.
     */
    static final int BACK = 1;
    static final int NEXT = 2;
    static final int HELP = 3;
    static final int BUS_VIN = 4;

    /**
     * Bus VIN widgets, shown or hidden by showBusVinGadgets and by the busVIN branch of
     * VDStaticReceiver.
     */
    Button busReadButton;
    EditText busVinText;
    TextView curVINLabel;
    TextView busVinView;
    TextView busVinLabel;
    TextView scanVINLabel;

    Button acceptCurVinButton;
    Button acceptBusVinButton;

    private String mVin;

    /**
     * Set by the TextWatcher on any change to vinText after the watcher is attached, which
     * includes setText calls from scanning and updateUI; once true, VDStaticReceiver no longer
     * auto-fills the sensor VIN.
     */
    private boolean mTextChangedByUser = false;

    private boolean mTextChangedByApiCall = true;

    private boolean mCanContinue = true;

    /**
     * Shared installer state from InstallerStatus.getInstance(); device type, install type, VD
     * status, bus VIN and the odometer and engine-hours sources are read from it and written back
     * to it.
     */
    private InstallerStatus mStatus;

    /**
     * Receivers are created in onCreate; only the finish receiver is registered there, the others
     * in onResume.
     */
    private FinishReceiver finishReceiver;
    private VDStaticReceiver vdStaticReceiver;
    private OculusServicesReceiver oculusReceiver;
    private SensorConnectionErrorReceiver sensorConnectionErrorReceiver;

    /**
     * Passed to every delegate API getInstance call; OculusServicesReceiver is registered with
     * this same action and switches on the METHOD_EXTRA of each reply.
     */
    String RETURN_ACTION_OCULUS_SERVICES = "OCULUS_SERVICES";
    IntentFilter oculus_services_intent_filter = new IntentFilter(RETURN_ACTION_OCULUS_SERVICES);

    Toolbar toolBar;
    /**
     * Last sensor VIN seen, kept only so the info log is written once per distinct value rather
     * than on every vd_static broadcast.
     */
    private String lastVin = "";

    /**
     * Network-alert retry bookkeeping: the time of the first Retry press and the number of
     * presses. Once more than one retry has been made and over 20 seconds have passed since the
     * first, the alert offers Continue as well as Retry.
     */
    private long oculusApiFirstRetryTime = 0;
    private int oculusApiTryCnt = 0;
    private static final int ALERT1 = 1;
    private static final int ALERT2 = 2;
    private static final int ALERT3 = 3;
    private static final int ALERT4 = 4;
    private static final int ALERT5 = 5;
    /**
     * Matches the 30 s quoted in the read-button progress message; it is checked only when a
     * vd_static broadcast arrives carrying an empty bus VIN.
     */
    private static final int BUS_VIN_READ_TIMEOUT = 30000;

    /**
     * Discovery status widgets: the odometer section is revealed first, and the engine-hours
     * section once the odometer stage finishes.
     */
    TextView discContText;
    RelativeLayout odoDiscLayout;
    TextView odoDiscStatusText;
    ImageView odoDiscImageStatus;
    RelativeLayout ehDiscLayout;
    TextView ehDiscStatusText;
    ImageView ehDiscImageStatus;

    /**
     * The one countdown shared by odometer and engine-hours discovery. Non-null means a stage is
     * running, and both show methods return early then, so only one stage ticks at a time; every
     * completion path sets it back to null.
     */
    CountDownTimer vdReadTimer = null;
    /**
     * 130000 ms is 2 min 10 s; the status strings show ODO_METHOD_DISC_TIMER / 60000, which
     * integer division makes 2. Ticks arrive every METHOD_UPDATE_INTERVAL, 1 s.
     */
    private static final int ODO_METHOD_DISC_TIMER = 130000;
    private static final int EH_METHOD_DISC_TIMER = 130000;
    private static final int METHOD_UPDATE_INTERVAL = 1000;

    /**
     * Whether the ECU reports as connected, per the vd_params engine_value broadcast or menu ids 8
     * and 9. It starts true so discovery can begin before the first report.
     */
    private boolean mEcuConnected = true;
    private boolean mMethodDiscPending = false;

    /**
     * Bundle keys for the VIN and alert state written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String VIN_VALUE = "vinvalue";
    private static final String ALERT_STATUS_VALUE = "alert";
    private static final String ALERT_MESSAGE_VALUE = "message";
    private static final String ALERT_TYPE_VALUE = "type";
    private static final String ALERT_RETRY_START_TIME = "Retry Start Time";
    private static final String ALERT_RETRY_CNT = "Retry Cnt";

    /**
     * Broadcast action that makes FinishReceiver close this screen.
     */
    private static final String ACTION_FINISH = "ACTION_FINISH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLog.debug(String.format("VINActivity:: onCreate"));

        // Phones are locked to portrait and tablets to landscape; both sensor modes still allow
        // the 180 degree flip.
        if (!this.getResources().getBoolean(R.bool.is_tablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_vin);

        // Fetched before the toolbar is set up, because the device type decides whether the title
        // names a serial number or a VIN.
        mStatus = InstallerStatus.getInstance();

        toolBar = findViewById(R.id.trimbletoolbar);
        if (mStatus.getDeviceType().isAssetType()) {
            toolBar.setTitle(getString(R.string.equip_confirm_sn_title));
        } else {
            toolBar.setTitle(getString(R.string.vehicle_confirm_vin_title));
        }

        // Intent extras are carried unchanged to the next screen. The sensor extra is required,
        // since its account TId is read straight away.
        mWorkOrder = getIntent().getStringExtra("workorder");

        mTaskNumber = getIntent().getStringExtra("tasknumber");

        mSensor = getIntent().getParcelableExtra("sensor");

        mGps = getIntent().getParcelableExtra("gps");
        mAccountTid = mSensor.getAccountTId();

        setSupportActionBar(toolBar);

        // A fresh vehicle whose sn serves as the reference VIN; it is seeded just below from the
        // stored VIN when there is one.
        mVehicle = new Vehicle();
        scanButton = findViewById(R.id.vinScanButton);
        vinText = (EditText) findViewById(R.id.vin);
        // Upper-cases letters entered into the field, which lets validateVin look for "Q" without
        // converting case first.
        vinText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // When a VIN was stored earlier, both the field and the reference VIN get it, so accepting
        // without editing counts as unchanged. The text is set before the watcher is attached, so
        // it does not mark the field as user-edited.
        if (!mStatus.getVin().isEmpty()) {
            vinText.setText(mStatus.getVin());
            mVehicle.setSn(mStatus.getVin());
        }

        isBTDeviceConnected();

        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ScanVinNumber();
            }
        });

        // Remember that the user edited the VIN
        vinText.addTextChangedListener(new TextWatcher() {

            /**
             * Unused
             */
            public void afterTextChanged(Editable s) {

            }

            /**
             * Unused
             */
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            /**
             * Flag the text field as changed by the user.
             */
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Every text change counts, and nothing resets the flag, so it stays true for the
                // rest of this activity's life.
                mTextChangedByUser = true;
            }
        });

        // Cleared here so that only the saved state below can make it true again.
        mIsAlertDisplayed = false;

        busReadButton = (Button) findViewById(R.id.ReadBusVinButton);
        busVinText = (EditText) findViewById(R.id.BusVinEditText);
        busVinView = (TextView) findViewById(R.id.vehicle_busvin_view);
        busVinLabel = (TextView) findViewById(R.id.BusVinText);
        acceptBusVinButton = (Button) findViewById(R.id.acceptBusVIN);
        acceptCurVinButton = (Button) findViewById(R.id.acceptCurVIN);
        curVINLabel = (TextView) findViewById(R.id.CurVin);
        scanVINLabel = (TextView) findViewById(R.id.vehicle_scan_view);

        odoDiscLayout = (RelativeLayout) findViewById(R.id.odo_dis_layout);
        odoDiscStatusText = (TextView) findViewById(R.id.odoDiscStatusText);
        odoDiscImageStatus = (ImageView) findViewById(R.id.odo_disc_ico);

        ehDiscLayout = (RelativeLayout) findViewById(R.id.eh_dis_layout);
        ehDiscStatusText = (TextView) findViewById(R.id.ehDiscStatusText);
        ehDiscImageStatus = (ImageView) findViewById(R.id.eh_disc_ico);
        discContText = (TextView) findViewById(R.id.testContText);

        // On phones the VIN field is re-anchored below its label and left-aligned with it, keeping
        // its original width and height.
        if (!this.getResources().getBoolean(R.bool.is_tablet)) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams
                    (vinText.getLayoutParams().width, vinText.getLayoutParams().height);
            lp.addRule(RelativeLayout.BELOW, curVINLabel.getId());
            lp.addRule(RelativeLayout.ALIGN_LEFT, curVINLabel.getId());
            vinText.setLayoutParams(lp);
        }

        // Asset devices relabel the field, its hint and the scan caption for a serial number.
        if (mStatus.getDeviceType().isAssetType()) {
            curVINLabel.setText(this.getResources().getString(R.string.equip_sn));
            scanVINLabel.setText(this.getResources().getString(R.string.equip_scan_sn));
            vinText.setHint(R.string.asset_identification_number);
        }

        acceptBusVinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mVin takes the bus VIN in both branches. Example: with "X" in the field and "Y"
                // as bus VIN, acceptVIN("Y") validates and may prompt; when the two already match,
                // validation and the change prompt are skipped and odometer discovery starts
                // directly.
                mVin = mStatus.getBusVin();
                if (!vinText.getText().toString().equals(mStatus.getBusVin())) {
                    //Prompt to confirm Vehicle change with new VIN
                    acceptVIN(mStatus.getBusVin());

                } else {
                    //Vehicle change not detected with the new VIN
                    showOdoMethodSelectionStatus();
                }
            }
        });

        acceptCurVinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches end in acceptVIN and differ only in mVin: the trimmed field text
                // when it differs from the reference VIN, otherwise the reference VIN itself. It
                // is the untrimmed text that gets validated.
                if (!vinText.getText().toString().equals(mVehicle.getSn())) {
                    //Prompt to confirm Vehicle change with new VIN
                    mVin = vinText.getText().toString().trim();
                    acceptVIN(vinText.getText().toString());
                } else {
                    mVin = mVehicle.getSn();
                    acceptVIN(mVin);
                }
            }
        });

        // Every device type except TVG670 gets the accept-button layout, plus the bus VIN section
        // wherever showBusVinGadgets allows it.
        if (!mStatus.getDeviceType().getType().equals("TVG670")
        ) {
            showBusVinGadgets();
        }

        busReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply arrives as a busVIN extra on a vd_static broadcast. The recorded start
                // time lets VDStaticReceiver raise a timeout alert once BUS_VIN_READ_TIMEOUT has
                // passed and only empty values have come back.
                sendBroadcast(new Intent("com.welvavex.fsm.installer.vin_read_request"));
                DialogHelper.showProgressDialog(VINActivity.this, "Reading VIN from Vehicle Bus... It may take upto 30s");
                vinReadStartTime = System.currentTimeMillis();

            }
        });

        // After recreation the VIN, alert state and retry counters are restored, and the dialog
        // that was showing is rebuilt from the saved type and message. A rebuilt ALERT4 recomputes
        // from the restored counters whether Continue is offered.
        if (savedInstanceState != null) {
            mVin = savedInstanceState.getString(VIN_VALUE);
            mIsAlertDisplayed = savedInstanceState.getBoolean(ALERT_STATUS_VALUE);
            mErrorString = savedInstanceState.getString(ALERT_MESSAGE_VALUE);
            mAlert = savedInstanceState.getInt(ALERT_TYPE_VALUE);
            oculusApiTryCnt = savedInstanceState.getInt(ALERT_RETRY_CNT);
            oculusApiFirstRetryTime = savedInstanceState.getLong(ALERT_RETRY_START_TIME);


            if (mIsAlertDisplayed) {

                switch (mAlert) {
                    case ALERT1:
                        showVinErrorAlert1Button();
                        break;

                    case ALERT2:
                        showVinChangedAlert2Button();
                        break;

                    case ALERT3:
                        showVinErrorAlert2Button();
                        break;

                    case ALERT4:
                        showNetworkAlert();
                        break;

                    case ALERT5:
                        showBusVinErrorAlert();
                        break;
                }
            }
        }
        //Register custom receiver
        finishReceiver = new FinishReceiver();
        // Registered for the activity's whole life, until onDestroy, so a finish request is
        // honoured even while the screen is paused; one instance serves both actions.
        registerReceiver(finishReceiver, new IntentFilter(ACTION_FINISH));
        registerReceiver(finishReceiver, new IntentFilter("ACTION_BACK_SN_SCAN"));

        // These are only constructed here; onResume registers them and onPause unregisters them.
        vdStaticReceiver = new VDStaticReceiver();

        oculusReceiver = new OculusServicesReceiver();

        sensorConnectionErrorReceiver = new SensorConnectionErrorReceiver();

    }

    /**
     * Always shows the accept-button layout. The bus VIN section appears only for a TVG675 on a
     * standard install whose VD status is "PASS"; with no bus VIN yet the read button shows and
     * the accept-bus button is hidden, and once a bus VIN is stored the two swap. Asset devices
     * and non-standard installs relabel the current-VIN button "Confirm".
     */
    private void showBusVinGadgets() {

            ((RelativeLayout) this.findViewById(R.id.AcceptBtnLayout)).setVisibility(View.VISIBLE);

        if (mStatus.getDeviceType().getType().equals("TVG675") &&
            mStatus.isStandardInstallType() && (mStatus.getVdStatus().equals("PASS"))) {
                ((RelativeLayout) this.findViewById(R.id.BusVinLayout)).setVisibility(View.VISIBLE);
                if (mStatus.getBusVin().isEmpty()) {
                    busVinView.setVisibility(View.VISIBLE);
                    busReadButton.setVisibility(View.VISIBLE);
                    acceptBusVinButton.setVisibility(View.GONE);
                } else {
                    busVinView.setVisibility(View.INVISIBLE);
                    busReadButton.setVisibility(View.INVISIBLE);
                    acceptBusVinButton.setVisibility(View.VISIBLE);
                }
                busVinText.setText(mStatus.getBusVin());
        }

        if ((mStatus.getDeviceType().isAssetType() ) || (!mStatus.isStandardInstallType())) {
            acceptCurVinButton.setText("Confirm");
        }

    }

    /**
     * Odometer discovery counts as done once the source is "BUS" or "SPEED"; putting the literal
     * first also gives false for a null source.
     */
    private boolean isOdoMethodCompleted() {

        if (("BUS".equals(mStatus.getOdoSrc())) || ("SPEED".equals(mStatus.getOdoSrc()))) {
            return true;
        }
        return false;

    }

    /**
     * Engine-hours discovery counts as done once the source is "BUS" or "DERIVED".
     */
    private boolean isEHMethodCompleted() {

        if ((mStatus.getEHSrc().equals("BUS")) || (mStatus.getEHSrc().equals("DERIVED"))) {
            return true;
        }
        return false;

    }

    /**
     * Stops the odometer countdown before marking the stage done, then reveals and starts the
     * engine-hours stage. The timer has to be nulled first, because showEHMethodSelectionStatus
     * returns at once while vdReadTimer is set.
     */
    private void checkAndMarkOdoDiscComplete() {


        if (isOdoMethodCompleted()) {

            if (vdReadTimer != null) {
                vdReadTimer.cancel();
                vdReadTimer = null;
            }

            odoDiscStatusText.setText(this.getResources().getString(R.string.odo_disc_complete));
            odoDiscImageStatus.setImageResource(R.drawable.green_round_check);

            ehDiscLayout.setVisibility(View.VISIBLE);
            showEHMethodSelectionStatus();
        }
    }


    /**
     * Reveals the NEXT item, index 1 in the menu from onCreateOptionsMenu, so that menu must
     * already exist when engine-hours discovery completes; then it stops the countdown and shows
     * the completion text.
     */
    private void checkAndMarkEHDiscComplete() {


        if (isEHMethodCompleted()) {
            mOptionsMenu.getItem(1).setVisible(true);

            if (vdReadTimer != null) {
                vdReadTimer.cancel();
                vdReadTimer = null;
            }

            ehDiscStatusText.setText(this.getResources().getString(R.string.eh_disc_complete));
            ehDiscImageStatus.setImageResource(R.drawable.green_round_check);
            discContText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Points the installer at whichever stage is still incomplete (engine hours only for asset
     * devices; odometer, then engine hours, for vehicles) and drops the countdown, so the next
     * show call after the engine reports on starts a fresh full-length timer.
     */
    private void showPromptForEngineON() {


        if (mStatus.getDeviceType().isAssetType()) {
            if (!isEHMethodCompleted()) {
                ehDiscStatusText.setText(this.getResources().getString(R.string.eh_engine_on));
            }
        } else {
            if (!isOdoMethodCompleted()) {
                odoDiscStatusText.setText(this.getResources().getString(R.string.odo_engine_on));
            } else if (!isEHMethodCompleted()) {
                ehDiscStatusText.setText(this.getResources().getString(R.string.eh_engine_on));
            }
        }

        if (vdReadTimer != null) {
            vdReadTimer.cancel();
            vdReadTimer = null;
        }

    }

    private void showOdoMethodSelectionStatus() {

        // Returns while any countdown is active, so repeated accepts or engine broadcasts cannot
        // stack a second timer.
        if (vdReadTimer != null) {
            return;
        }
        odoDiscLayout.setVisibility(View.VISIBLE);


        if (isOdoMethodCompleted()) {
            checkAndMarkOdoDiscComplete();
            return;
        } else if (mEcuConnected) {

            // With 130000 ms the formatted status names 2 minutes; the live mm:ss is appended to
            // it on each tick.
            final String statusText = String.format(getString(R.string.odo_disc_status), ODO_METHOD_DISC_TIMER / 60000);

            vdReadTimer = new CountDownTimer(ODO_METHOD_DISC_TIMER, METHOD_UPDATE_INTERVAL) {

                public void onTick(long millisUntilFinished) {

                    // Builds mm:ss from the remaining time; for 125000 ms, toMinutes gives 2 and
                    // toSeconds gives 125 minus 120, that is 5, so "02:05".
                    String hms = String.format(Locale.ROOT, "%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                    odoDiscStatusText.setText(String.format("%s %s", statusText, hms));
                    // During the first 10 s only the clock updates; from 120000 ms remaining
                    // onward each tick checks whether a source has been reported and, if so,
                    // cancels this timer and moves on.
                    if (millisUntilFinished <= (ODO_METHOD_DISC_TIMER - 10000) ) {
                        checkAndMarkOdoDiscComplete();
                    }
                }

                // After the full 130 s the odometer stage is shown as complete whatever source was
                // reported, and the engine-hours stage starts; vdReadTimer is cleared first so
                // that start is not blocked.
                public void onFinish() {
                    vdReadTimer = null;
                    odoDiscStatusText.setText(VINActivity.this.getResources().getString(R.string.odo_disc_complete));
                    odoDiscImageStatus.setImageResource(R.drawable.green_round_check);

                    ehDiscLayout.setVisibility(View.VISIBLE);
                    showEHMethodSelectionStatus();

                }
            }.start();

        } else {
            showPromptForEngineON();
        }
    }

    private void showEHMethodSelectionStatus() {

        if (vdReadTimer != null) {
            return;
        }

        if (isEHMethodCompleted()) {
            checkAndMarkEHDiscComplete();
            return;
        } else if (mEcuConnected && (!mStatus.isEVInstallType())) {

            final String statusText = String.format(getString(R.string.eh_disc_status), EH_METHOD_DISC_TIMER / 60000);

            vdReadTimer = new CountDownTimer(EH_METHOD_DISC_TIMER, METHOD_UPDATE_INTERVAL) {

                public void onTick(long millisUntilFinished) {

                    String hms = String.format(Locale.ROOT, "%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                    ehDiscStatusText.setText(String.format("%s %s", statusText, hms));

                    // Same 10 s grace as the odometer stage before completion is checked on each
                    // tick.
                    if (millisUntilFinished <= (EH_METHOD_DISC_TIMER - 10000) ) {
                        checkAndMarkEHDiscComplete();
                    }
                }

                // On expiry the stage is shown complete and NEXT is revealed; the timer field is
                // cleared last, since no further stage follows.
                public void onFinish() {

                    ehDiscStatusText.setText(VINActivity.this.getResources().getString(R.string.eh_disc_complete));
                    ehDiscImageStatus.setImageResource(R.drawable.green_round_check);
                    discContText.setVisibility(View.VISIBLE);
                    mOptionsMenu.getItem(1).setVisible(true);
                    vdReadTimer = null;

                }
            }.start();

        } else {
            showPromptForEngineON();
        }
    }

    /**
     * Launches the barcode scanner through the ZXing IntentIntegrator; the scanned text comes back
     * in onActivityResult. Exceptions raised while starting the scan are only logged.
     */
    private void ScanVinNumber() {
        try {
            IntentIntegrator scanIntegrator = new IntentIntegrator(this);
            scanIntegrator.initiateScan();
        } catch (Exception e) {

            mLog.error(String.format("ScanVinNumber:: exception - %s", e.toString()));
        }
    }

    /**
     * Called whenever the screen moves on or goes back, so a later network alert starts with no
     * retries counted.
     */
    private void resetRetryVariables() {
        oculusApiFirstRetryTime = 0;
        oculusApiTryCnt = 0;
    }

    private void showVehicleInfo() {

        // Sets the vehicle sn to mVin, recreating the object when a GET_VEHICLE_VIN reply left it
        // null, then opens the details screen with the work-order extras and any fetched model
        // list. An exception while starting is logged and the user stays here.
        resetRetryVariables();
        if (mVehicle == null) {
            mVehicle = new Vehicle();

        }
        mVehicle.setSn(mVin);
        try {

            Intent intent = new Intent(getApplicationContext(), VehicleDetailsActivity.class);
            intent.putExtra("workorder", mWorkOrder);
            intent.putExtra("tasknumber", mTaskNumber);
            intent.putExtra("sensor", mSensor);
            intent.putExtra("accountid", mAccountTid);
            intent.putExtra("vehicle", mVehicle);
            intent.putExtra("gps", mGps);
            intent.putExtra("vehiclemodellist", modelList);
            startActivity(intent);

        } catch (Exception e) {

            mLog.error(String.format("showVehicleInfo:: exception - %s", e.toString()));

        }
    }

    private void showAssetInfo() {

        resetRetryVariables();
        // A new asset built from the field text is only used when status says no asset was found;
        // otherwise mAsset is passed as it is.
        if (!mStatus.getIsAssetFound()) {
            if (mAsset == null) {
                mAsset = new Asset();
            }
            mAsset.setSn(vinText.getText().toString());
        }

        try {

            Intent intent = new Intent(getApplicationContext(), AssetDetailsActivity.class);
            intent.putExtra("workorder", mWorkOrder);
            intent.putExtra("tasknumber", mTaskNumber);
            intent.putExtra("sensor", mSensor);
            intent.putExtra("accountid", mAccountTid);
            intent.putExtra("asset", mAsset);
            intent.putExtra("gps", mGps);
            intent.putParcelableArrayListExtra("assettypelist", assetTypeList);
            intent.putParcelableArrayListExtra("modelList", modelList);
            startActivity(intent);

        } catch (Exception e) {

            mLog.error(String.format("showAssetInfo:: exception - %s", e.toString()));

        }
    }

    private void showAssetList() {
        try {

            // Opens the list of assets returned for the serial number, passing the typed serial
            // and the type and model lists along.
            Intent intent = new Intent(getApplicationContext(), AssetListActivity.class);
            intent.putExtra("workorder", mWorkOrder);
            intent.putExtra("tasknumber", mTaskNumber);
            intent.putExtra("sensor", mSensor);
            intent.putExtra("accountid", mAccountTid);
            intent.putExtra("gps", mGps);
            intent.putExtra("assetlist", mAssetList);
            intent.putExtra("assetsn", vinText.getText().toString());
            intent.putParcelableArrayListExtra("assettypelist", assetTypeList);
            intent.putParcelableArrayListExtra("modelList", modelList);
            startActivity(intent);

        } catch (Exception e) {

            mLog.error(String.format("showAssetInfo:: exception - %s", e.toString()));

        }
    }

    private void updateUI(String barcode) {

        // Trims the value into the field and makes sure the accept button is visible; this setText
        // also trips the TextWatcher.
        vinText.setText(barcode.trim());
        acceptCurVinButton.setVisibility(View.VISIBLE);
    }

    //Record the VIN and continue to the vehicle details without a server lookup

    private void getVehicle(String vin) {

        // No server call is made: the tId is cleared and the statuses record that no lookup was
        // attempted, so the details screen works from the VIN alone.
        mVin = vin;

        mVehicleTId = "";

        mLog.debug(String.format("getVehicle:: making getVehicleInfoByVin call for - %s", mVin));

        mStatus.setVehicleAPIStatus("Not Attempted");
        mStatus.setIsVehicleFound(false);
        showVehicleInfo();
        return;

    }

    private void getAccountInfo() {

        // Part of the vehicle chain after a successful GET_VEHICLE_VIN. Its reply,
        // GET_ACCOUNT_BY_TID, always leads to getVehicleModelList, whose reply opens the details
        // screen; the progress dialog stays up until the reply's case hides it.
        DialogHelper.showProgressDialog(this, getResources().getString(R.string.account_info_get));

        DelegateAccountsAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).getAccountInfoByTId(mSensor.getAccountTId());

    }


    //Get Asset from server given a Asset SN

    private void getAssetListBySn(String sn) {

        mVin = sn;

        // Only with sensor API status "PASS" is the search sent; the flow resumes in the
        // GET_ASSET_BY_SN case, which requests model and type lists before opening the list or
        // details screen. Otherwise the lookup is skipped and the details screen opens straight
        // away.
        if (mStatus.getSensorAPIStatus().equals("PASS")) {
            DialogHelper.showProgressDialog(this, getResources().getString(R.string.asset_asset_fetch));

            String method = "getAssetListBySn";

            AssetSearchParameters assetSearchParams = new AssetSearchParameters();

            assetSearchParams.setAccountTId(mSensor.getAccountTId());
            assetSearchParams.setSn(sn);

            mLog.info(String.format(method + ":: %s", sn));

            DelegateAssetAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).getAssetsBySn(assetSearchParams);
        } else {
            mStatus.setAssetAPIStatus("Not Attempted");
            mStatus.setIsAssetFound(false);
            showAssetInfo();
        }
    }

    private void getAssetModelAndTypeList() {
        // Same "PASS" gate; the reply lands in GET_ASSET_MODEL_TYPE, which ends by opening the
        // asset list or asset details.
        if (mStatus.getSensorAPIStatus().equals("PASS")) {
            DialogHelper.showProgressDialog(this, getResources().getString(R.string.asset_asset_type_model_fetch));

            DelegateAssetAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).getAssetModelsAndTypes(mAccountTid);
        } else {
            mStatus.setAssetAPIStatus("Not Attempted");
            mStatus.setIsAssetFound(false);
            showAssetInfo();
        }
    }

    private void getVehicleModelList() {
        // Same gate for vehicles; the GET_VEHICLE_MODEL case always ends in showVehicleInfo.
        if (mStatus.getSensorAPIStatus().equals("PASS")) {
            DialogHelper.showProgressDialog(this, getResources().getString(R.string.vehicle_model_fetch));

            DelegateAssetAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).getVehicleModels(mAccountTid);
        } else {
            mStatus.setVehicleAPIStatus("Not Attempted");
            mStatus.setIsVehicleFound(false);
            showVehicleInfo();
        }
    }

    private void saveVehicleInfo(Vehicle vehicle) {

        // Marks the vehicle found and records its tId, reading the mVehicle field, which the
        // receiver has just set to the object passed in.
        mStatus.setIsVehicleFound(true);
        mStatus.setVehicleTid(mVehicle.gettId());
    }

    //Input validation methods
    private boolean validateVin(String vin) {
        // Checks run in order and the first failure sets mErrorString: empty, length other than
        // 17, any Q, O or I, then non-alphanumeric. Example: a 16-character value fails on length
        // before its characters are examined; a 17-character value containing '-' passes the first
        // three checks and fails only as not alphanumeric.
        if (vin.isEmpty()) {
            mErrorString = getResources().getString(R.string.vehicle_vin_missing);
            return false;
        } else if (vin.length() != 17) {
            mErrorString = getResources().getString(R.string.vehicle_vin_length_invalid);
            return false;
        } else if (vin.contains("Q") || vin.toUpperCase().contains("O") || vin.toUpperCase().contains("I")) {
            mErrorString = getResources().getString(R.string.vehicle_vin_invalid_chars);
            return false;
        } else if (!StringUtils.isAlphanumeric(vin)) {
            mErrorString = "VIN must be alpha numeric";
            return false;
        }

        return true;
    }

    private boolean validateAssetSN(String sn) {
        // Rejects null, empty, or any value holding a character outside the hasSpecialCharacters
        // pattern; for example "AB 12" fails because of the space.
        if ((sn == null) || sn.isEmpty() || hasSpecialCharacters(sn)) {
            mErrorString = getResources().getString(R.string.asset_invalid_sn);
            return false;
        }

        return true;
    }

    private boolean hasSpecialCharacters(String string) {

        // Returns true when the regex finds at least one character outside the allowed class. Null
        // and empty strings return false, and validateAssetSN rejects those separately.
        boolean found = false;
        if ((string != null) && !string.isEmpty()) {
            Pattern pattern = Pattern.compile("[^a-zA-Z0-9-_]");
            Matcher matcher = pattern.matcher(string);
            found = matcher.find();
        }

        return found;
    }

    private boolean isVinValid() {
        if (!VIN.isVinValid(vinText.getText().toString())) {
            mErrorString = getResources().getString(R.string.vehicle_vin_check_invalid);
            return false;
        }

        return true;
    }

    private boolean isVinChanged() {

        // Clears mVinChangedByUser first. A change is reported when the field text differs from
        // the reference VIN, and the change-prompt message is prepared for the ALERT2 dialog.
        mVinChangedByUser = false;

        boolean vinChanged = false;
        //Check to see if user has changed the Vehicle.
        if (!vinText.getText().toString().equals(mVehicle.getSn())) {
            //Prompt to confirm Vehicle change with new VIN
            mErrorString = getResources().getString(R.string.vehicle_vin_changed);
            vinChanged = true;
        }

        return vinChanged;
    }

    private void setNewVin(String vinNumber) {

        // Broadcasts the accepted value under the set.vin action, with the VIN in the change.vin
        // extra; nothing here waits for an answer.
        Intent i = new Intent("com.welvavex.fsm.installer.set.vin");
        i.putExtra("com.welvavex.fsm.installer.extra.change.vin", vinNumber);
        sendBroadcast(i);

    }

    private void setAccountDetails(Accounts accounts) {

        // Marks the customer as ELD when the GMGR map has a non-empty iseOrgID, and never clears
        // that flag. A missing map throws here; the GET_ACCOUNT_BY_TID case catches it and still
        // goes on to the model list.
        Map<?, ?> gMap = accounts.getGMGR();

        String iseID = (String) gMap.get("iseOrgID");
        if ((iseID != null) && (!iseID.isEmpty())) {
            mStatus.setEldCustomer(true);
        }
    }

    private void showVinErrorAlert1Button() {

        // Each alert records its type and sets the displayed flag before showing, so saving state
        // while it is up brings back the same dialog. ALERT1 offers OK only.
        mIsAlertDisplayed = true;
        mAlert = ALERT1;

        AlertDialog.Builder builder = DialogHelper.createAlertDialog(VINActivity.this, "Alert", mErrorString);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIsAlertDisplayed = false;

            }
        };

        builder.setPositiveButton(getString(R.string.ok), listener);

        builder.setCancelable(false);

        builder.show();
    }

    private void showVinChangedAlert2Button() {

        // Yes adopts the field text as the reference VIN, broadcasts it and reruns acceptVIN; for
        // TVG670 the second isVinChanged check then finds no change and the flow continues. No
        // puts the old VIN back in the field, which also trips the TextWatcher.
        mIsAlertDisplayed = true;
        mAlert = ALERT2;

        AlertDialog.Builder builder = DialogHelper.createAlertDialog(VINActivity.this, "Alert", mErrorString);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIsAlertDisplayed = false;
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        mVehicle.setSn(vinText.getText().toString());
                        mVinChangedByUser = true;
                        setNewVin(vinText.getText().toString());
                        acceptVIN(vinText.getText().toString());
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //Remain on this activity, reset display to old vin
                        vinText.setText(mVehicle.getSn());
                        break;
                }

            }
        };

        builder.setPositiveButton(getString(R.string.yes), listener);
        builder.setNegativeButton(getString(R.string.no), listener);

        builder.setCancelable(false);

        builder.show();
    }

    private void showVinErrorAlert2Button() {

        // ALERT3: Yes re-checks the field against the reference VIN and prompts again on a change,
        // otherwise records mVin through getVehicle; No keeps the user on this screen.
        mIsAlertDisplayed = true;
        mAlert = ALERT3;

        AlertDialog.Builder builder = DialogHelper.createAlertDialog(VINActivity.this, "Alert", mErrorString);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIsAlertDisplayed = false;
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (isVinChanged()) {
                            showVinChangedAlert2Button();
                        } else {
                            getVehicle(mVin);
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //Remain on this activity
                        break;
                }

            }
        };

        builder.setPositiveButton(getString(R.string.yes), listener);
        builder.setNegativeButton(getString(R.string.no), listener);

        builder.setCancelable(false);

        builder.show();
    }


    private void showBusVinErrorAlert() {

        // ALERT5 shows the bus-read failure message with OK only.
        mIsAlertDisplayed = true;
        mAlert = ALERT5;

        AlertDialog.Builder builder = DialogHelper.createAlertDialog(VINActivity.this, "Alert", mErrorString);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIsAlertDisplayed = false;

            }
        };

        builder.setPositiveButton(getString(R.string.ok), listener);

        builder.setCancelable(false);

        builder.show();
    }

    private void showNetworkAlert() {

        // Retry stamps the time of the first press, counts every press and repeats the lookup for
        // the device kind. Continue moves on with whatever has been fetched so far.
        mIsAlertDisplayed = true;
        mAlert = ALERT4;

        AlertDialog.Builder builder = DialogHelper.createAlertDialog(VINActivity.this, "Alert", mErrorString);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIsAlertDisplayed = false;
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        // Example: a first Retry at 0 s makes the count 1, so a failure offers
                        // Retry only. A second Retry at 5 s makes it 2; a failure at 8 s still
                        // lacks Continue, because 8 s is not over 20 s, but a failure at 25 s adds
                        // it.
                        if (oculusApiTryCnt == 0) {
                            oculusApiFirstRetryTime = System.currentTimeMillis();
                        }
                        oculusApiTryCnt++;

                        if (mStatus.getDeviceType().isAssetType()) {
                            DialogHelper.showProgressDialog(VINActivity.this, getResources().getString(R.string.asset_asset_fetch));

                            getAssetListBySn(mVin);
                        } else {
                            DialogHelper.showProgressDialog(VINActivity.this, getResources().getString(R.string.vehicle_fetch_message));

                            // The reply comes back to OculusServicesReceiver as GET_VEHICLE_VIN.
                            DelegateVehicleAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).getVehicleInfoByVin(mVin);
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // Continue picks the asset list when an earlier search returned one, else
                        // the details screen.
                        if (mStatus.getDeviceType().isAssetType()) {
                            if (mAssetList != null) {
                                showAssetList();
                            } else {
                                showAssetInfo();
                            }
                        } else {
                            showVehicleInfo();
                        }
                        break;
                }
            }
        };

        builder.setCancelable(false);
        builder.setPositiveButton("Retry", listener);
        if ((oculusApiTryCnt > 1) && (System.currentTimeMillis() - oculusApiFirstRetryTime > 20000)) {
            builder.setNegativeButton("Continue", listener);
        }

        builder.show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent i) {

        try {
            // parseActivityResult returns null for results that did not come from the scanner, and
            // that is only logged. A cancelled scan gives null contents, so the trim throws and
            // the catch logs it, leaving the field unchanged.
            IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, i);
            if (scanningResult != null) {
                String contents = scanningResult.getContents().trim();
                vinText.setText(contents);
            } else {
                mLog.error(String.format("onActivityResult:: scan result is null"));
            }
        } catch (Exception e) {
            mLog.error(String.format("VINActivity:: onActivityResult: error - %s", e.toString()));
        }
    }
		
	/* Lifecycle methods */

    @Override
    protected void onResume() {
        // The service-reply receiver is registered not-exported, so only this app's own broadcasts
        // reach OculusServicesReceiver.
        super.onResume();

        //Register notification receiver to retrieve service responses from the cloud
        ContextCompat.registerReceiver(this, oculusReceiver, oculus_services_intent_filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        //Register static vd receiver
        registerReceiver(vdStaticReceiver, new IntentFilter("com.welvavex.fsm.installer.vd_static"));
        // One receiver instance takes all three actions; each register call adds a filter, and the
        // single unregisterReceiver in onPause removes them all.
        registerReceiver(vdStaticReceiver, new IntentFilter("com.welvavex.fsm.installer.vd_params"));
        registerReceiver(vdStaticReceiver, new IntentFilter("com.welvavex.fsm.installer.vin"));
        // Connection loss and connection failure go to one receiver, which switches on the action.
        registerReceiver(sensorConnectionErrorReceiver, new IntentFilter("ACTION_SENSOR_LOST_CONNECTION"));
        registerReceiver(sensorConnectionErrorReceiver, new IntentFilter("ACTION_SENSOR_CONNECTION_FAILED"));
    }

    @Override
    protected void onPause() {
        super.onPause();

        //Unregister notification receiver
        unregisterReceiver(oculusReceiver);
        // Unregistered here because onResume registers them again on every return to the screen.
        unregisterReceiver(vdStaticReceiver);
        unregisterReceiver(sensorConnectionErrorReceiver);

        // onResume does not restart the countdown; discovery resumes only when a later accept,
        // engine-state broadcast or menu action calls a show method.
        if (vdReadTimer != null) {
            vdReadTimer.cancel();
            vdReadTimer = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so finish requests are honoured until the activity
        // is destroyed.
        unregisterReceiver(finishReceiver);

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // mVin is stored as a CharSequence and read back with getString in onCreate; it holds a
        // String, so getString returns it.
        savedInstanceState.putCharSequence(VIN_VALUE, mVin);
        savedInstanceState.putBoolean(ALERT_STATUS_VALUE, mIsAlertDisplayed);
        savedInstanceState.putInt(ALERT_TYPE_VALUE, mAlert);
        savedInstanceState.putString(ALERT_MESSAGE_VALUE, mErrorString);
        savedInstanceState.putInt(ALERT_RETRY_CNT, oculusApiTryCnt);
        savedInstanceState.putLong(ALERT_RETRY_START_TIME, oculusApiFirstRetryTime);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Order values 1 to 3 put NEXT at index 1, the position the discovery code reveals through
        // getItem(1).
        menu.add(0, BACK, 1, R.string.back)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        MenuItem item = menu.add(0, NEXT, 2, R.string.next);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // NEXT starts visible only for TVG670; other devices reveal it when engine-hours discovery
        // completes.
        if (!"TVG670".equals(mStatus.getDeviceType().getType())) {
            item.setVisible(false);
        }

        menu.add(0, HELP, 3, R.string.help)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        mOptionsMenu = menu;

        return true;
    }

    private void acceptVIN(String newVin) {

        // Dispatches on device type. TVG670 validates, prompts on a changed VIN, then records it
        // through getVehicle. TVG675 validates, broadcasts the VIN and runs odometer discovery on
        // a standard install with VD "PASS", else getVehicle. Asset devices need a valid serial
        // first. Any other device type does nothing.
        if ("TVG670".equals(mStatus.getDeviceType().getType())) {
            //Validate VIN
            if (validateVin(newVin)) {
                //Check to see if user has changed the Vehicle.
                if (isVinChanged()) {
                    showVinChangedAlert2Button();
                } else {
                    //Pass Vin to fetch vehicle info
                    getVehicle(newVin);
                }
            } else {
                showVinErrorAlert1Button();
            }
        } else if ("TVG675".equals(mStatus.getDeviceType().getType())) {
            //Validate VIN
            if (validateVin(newVin)) {
                setNewVin(newVin);
                if (mStatus.isStandardInstallType() && (mStatus.getVdStatus().equals("PASS"))) {
                    showOdoMethodSelectionStatus();
                } else {
                    //Pass Vin to fetch vehicle info and confirm
                    getVehicle(newVin);
                }
            } else {
                showVinErrorAlert1Button();
            }
        } else if (mStatus.getDeviceType().isAssetType()) {
            //Validate SN
            if (validateAssetSN(newVin)) {
                // An asset serial that also passes the VIN rules is broadcast like a VIN; any
                // other valid serial goes to the server lookup. Example: "PUMP7" passes the serial
                // check, fails the VIN length check, and goes to getAssetListBySn.
                if (validateVin(newVin)) {
                    setNewVin(newVin);

                    if (mStatus.isStandardInstallType() && (mStatus.getVdStatus().equals("PASS"))) {
                        ehDiscLayout.setVisibility(View.VISIBLE);
                        showEHMethodSelectionStatus();
                    } else {
                        getAssetListBySn(newVin);
                    }
                } else {
                    getAssetListBySn(newVin);
                }
            } else {
                showVinErrorAlert1Button();
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids 4 to 7 set the odometer or engine-hours source directly, and 8 and 9 mark the ECU
        // connected or disconnected, resuming or pausing discovery much as the vd_params broadcast
        // does; the super call runs for every item.
        switch (item.getItemId()) {
            case BACK: {
                resetRetryVariables();
                finish();
            }
            break;

            // NEXT opens vehicle details with whatever mVin holds, bypassing acceptVIN.
            case NEXT: {
                //Pass Account ID and VIN to next activity
                showVehicleInfo();
            }
            break;

            case HELP: {
                launchHelp();
            }
            break;


            case BUS_VIN: {
                mStatus.setOdoSrc("BUS");
            }
            break;

            case 5: {
                mStatus.setOdoSrc("SPEED");
            }
            break;
            case 6: {
                mStatus.setEHSrc("BUS");
            }
            break;
            case 7: {
                mStatus.setEHSrc("DERIVED");
            }
            break;

            case 8: {
                mEcuConnected = true;
                if (mStatus.getDeviceType().isAssetType()) {
                    if (!isEHMethodCompleted()) {
                        showEHMethodSelectionStatus();
                    }
                } else {
                    if (!isOdoMethodCompleted()) {
                        showOdoMethodSelectionStatus();
                    } else if (!isEHMethodCompleted()) {
                        showEHMethodSelectionStatus();
                    }
                }
            }
            break;

            case 9: {
                mEcuConnected = false;
                showPromptForEngineON();
            }
            break;

            default://Not handled
        }

        return super.onOptionsItemSelected(item);
    }

    private void launchHelp() {
        // Runs on the UI thread. A null help intent shows "file not found", and an exception from
        // startActivity, such as no app able to open the guide, shows the not-installed message;
        // any other exception is logged and a simple alert is created.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    //Launch Help Page
                    Intent intent = Help.getInstance().getHelpIntent("Installation Guide");

                    if (intent != null) {
                        try {
                            startActivity(intent);
                        } catch (Exception e) {

                            showHelpAlert(getString(R.string.help_app_not_installed));
                        }
                    } else {
                        showHelpAlert(getString(R.string.help_file_not_found));
                    }
                } catch (Exception e) {
                    mLog.error(e.toString());
                    DialogHelper.createSimpleAlertDialog(VINActivity.this.getApplicationContext(), getString(R.string.dialog_alert), "file not found");
                }
            }
        });
    }

    private void showHelpAlert(String message) {
        AlertDialog.Builder builder = DialogHelper.createAlertDialog(VINActivity.this, getString(R.string.help_title), message);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        };
        builder.setCancelable(false);
        // The OK listener does nothing; pressing it only dismisses the non-cancelable dialog.
        builder.setPositiveButton(getString(R.string.Ok), listener).show();
    }

    /**
     * Routes each service reply by METHOD_EXTRA and drives the lookup chains: vehicle by VIN, then
     * account, then vehicle models, then details; asset by serial, then models and types, then
     * list or details. Each case hides the progress dialog first, and a reply without ERROR_KEY
     * counts as success.
     */
    private final class OculusServicesReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mLog.debug(String.format("OculusServicesReceiver:: entering"));
            //Get result code
            Bundle b = intent.getExtras();
            if (b != null) {
                // A reply without METHOD_EXTRA reads as 0 here.
                int returnValue = b.getInt("METHOD_EXTRA");

                switch (returnValue) {

                    // Vehicle by VIN
                    case DelegateVehicleAPI.BackgroundMethods.GET_VEHICLE_VIN: {

                        System.out.println("Installer get vehicle broadcast receiver");
                        //Signal that the background process is complete
                        DialogHelper.hideProgressDialog();

                        try {

                            mVehicle = (Vehicle) b.get("VEHICLE_RESPONSE_OBJECT");
                            String errKey = intent.getExtras().getString("ERROR_KEY", null);

                            // Found is reset to false and only saveVehicleInfo sets it back, so a
                            // success without a vehicle object still continues to the account
                            // lookup.
                            mStatus.setIsVehicleFound(false);

                            if (errKey == null) {
                                if (mVehicle != null) {
                                    mLog.info(String.format("OculusServicesReceiver:: VEHICLE_RESPONSE_OBJECT received - %s", mVehicle.toString()));
                                    saveVehicleInfo(mVehicle);
                                }
                                mStatus.setVehicleAPIStatus("PASS");
                                getAccountInfo();
                            } else if (errKey != null) {

                                mLog.info("GET_VEHICLE_VIN error: " + errKey);
                                mLog.info(String.format("OculusServicesReceiver:: VEHICLE_RESPONSE_OBJECT received - null"));
                                mStatus.setVehicleAPIStatus("No Data Connection");
                                // The continue wording is used once at least one retry has been
                                // made and more than 20 s have passed since the first, for example
                                // a count of 1 at 25 s; the alert's own Continue button
                                // additionally needs more than one retry.
                                if ((System.currentTimeMillis() - oculusApiFirstRetryTime) > 20000 && (oculusApiTryCnt > 0)) {
                                    mErrorString = getResources().getString(R.string.SERVER_NOT_REACHABLE_INSTALL_CONT);
                                } else {
                                    mErrorString = getResources().getString(R.string.SERVER_NOT_REACHABLE_INSTALL);
                                }

                                showNetworkAlert();
                            }

                        } catch (Exception ex) {
                            mLog.error(String.format("OculusServicesReceiver:: exception - %s", ex.toString()));
                        }

                        break;
                    }
                    // Assets by SN
                    case DelegateAssetAPI.BackgroundMethods.GET_ASSET_BY_SN: {

                        //Signal that the background process is complete
                        DialogHelper.hideProgressDialog();

                        try {

                            String errKey = intent.getExtras().getString("ERROR_KEY", null);
                            // The list may be null even on success; that only decides later
                            // whether the list screen or the details screen opens.
                            mAssetList = (ArrayList<Asset>) b.get("ASSET_RESPONSE_AS_LIST");

                            mStatus.setIsAssetFound(false);

                            if (errKey == null) {
                                if (mAssetList != null) {
                                    mLog.debug(String.format("OculusServicesReceiver:: ASSET_RESPONSE_AS_LIST received - count: %d", mAssetList.size()));
                                }
                                // Success moves on to the model and type lists whether or not any
                                // assets came back.
                                getAssetModelAndTypeList();

                            } else {

                                mLog.info("GET_ASSET_SN error: " + errKey);
                                mLog.info(String.format("OculusServicesReceiver:: ASSET_RESPONSE_AS_LIST received - null"));
                                mStatus.setAssetAPIStatus("No Data Connection");
                                if ((System.currentTimeMillis() - oculusApiFirstRetryTime) > 20000 && (oculusApiTryCnt > 0)) {
                                    mErrorString = getResources().getString(R.string.SERVER_NOT_REACHABLE_INSTALL_CONT);
                                } else {
                                    mErrorString = getResources().getString(R.string.SERVER_NOT_REACHABLE_INSTALL);
                                }

                                showNetworkAlert();
                            }

                        } catch (Exception ex) {
                            mLog.error(String.format("OculusServicesReceiver:: exception - %s", ex.toString()));
                        }
                        break;
                    }

                    // Asset models and types
                    case DelegateAssetAPI.BackgroundMethods.GET_ASSET_MODEL_TYPE: {

                        //Signal that the background process is complete
                        DialogHelper.hideProgressDialog();

                        try {

                            String errKey = intent.getExtras().getString("ERROR_KEY", null);
                            // Either list may be null. An error only shows a toast, and the
                            // navigation below sits outside the try, so the screen always moves
                            // on.
                            modelList = (ArrayList<AssetModel>) b.get("ASSET_RESPONSE_AS_MODEL_LIST");
                            assetTypeList = (ArrayList<AssetType>) b.get("ASSET_RESPONSE_AS_TYPE_LIST");

                            if (errKey == null) {
                                if (modelList != null) {
                                    mLog.debug(String.format("OculusServicesReceiver:: ASSET_RESPONSE_AS_MODEL_LIST received - count: %d", modelList.size()));
                                }
                                if (assetTypeList != null) {
                                    mLog.debug(String.format("OculusServicesReceiver:: ASSET_RESPONSE_AS_TYPE_LIST received - count: %d", assetTypeList.size()));
                                }
                            } else {

                                mLog.info("GET_ASSET_MODEL_TYPE error: " + errKey);
                                Toast.makeText(getApplicationContext(), "Failed to get Equipment Model and Type list", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception ex) {
                            mLog.error(String.format("OculusServicesReceiver:: exception - %s", ex.toString()));
                        }

                        // Runs after the try, so even a failed parse leads to the list or details
                        // screen.
                        if (mAssetList != null) {
                            showAssetList();
                        } else {
                            showAssetInfo();
                        }
                        break;
                    }

                    // Vehicle models
                    case DelegateAssetAPI.BackgroundMethods.GET_VEHICLE_MODEL:

                        //Signal that the background process is complete
                        DialogHelper.hideProgressDialog();

                        try {

                            String errKey = intent.getExtras().getString("ERROR_KEY", null);
                            modelList = (ArrayList<AssetModel>) b.get("ASSET_RESPONSE_AS_MODEL_LIST");

                            if (errKey == null) {
                                if (modelList != null) {
                                    mLog.debug(String.format("OculusServicesReceiver:: ASSET_RESPONSE_AS_MODEL_LIST received - count: %d", modelList.size()));
                                }
                            } else {

                                mLog.info("GET_ASSET_MODEL_TYPE error: " + errKey);
                                Toast.makeText(getApplicationContext(), "Failed to get Vehicle Model list", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception ex) {
                            mLog.error(String.format("OculusServicesReceiver:: exception - %s", ex.toString()));
                        }

                        // Outside the try, so the details screen opens after an error or exception
                        // too.
                        showVehicleInfo();

                        break;


                    // Account by tid
                    case DelegateAccountsAPI.BackgroundMethods.GET_ACCOUNT_BY_TID:

                        //Signal that the background process is complete
                        DialogHelper.hideProgressDialog();

                        try {

                            String errKey = intent.getExtras().getString("ERROR_KEY", null);
                            Accounts accounts = (Accounts) b.get("ACCOUNTS_RESPONSE_OBJECT");


                            if (errKey == null) {
                                if (accounts != null) {
                                    setAccountDetails(accounts);
                                }
                            }

                        } catch (Exception ex) {
                            mLog.error(String.format("OculusServicesReceiver::GET_ACCOUNT_BY_TID exception - %s", ex.toString()));
                        }

                        // Outside the try as well, so the model list is requested whatever the
                        // account reply held.
                        getVehicleModelList();
                        break;

                    default:
                        //Not handled
                        break;
                }

            }

        }
    }

    private final class SensorConnectionErrorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mLog.debug(String.format("SensorConnectionErrorReceiver:: entered"));


            // Closes any open progress dialog, copies the current Bluetooth device from status
            // into BTHelperBase's static field, then shows the inherited dropped or failed alert
            // that matches the action.
            DialogHelper.hideProgressDialog();

            if (intent.getAction().equals("ACTION_SENSOR_LOST_CONNECTION")) {
                BTHelperBase.curBluetoothDevice = mStatus.getCurrentBTDevice();
                showConnectionDroppedAlert(context);
            } else if (intent.getAction().equals("ACTION_SENSOR_CONNECTION_FAILED")) {
                BTHelperBase.curBluetoothDevice = mStatus.getCurrentBTDevice();
                showConnectionFailureAlert(context);
            }
        }
    }

    private final class VDStaticReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles three actions: vd_static carries the sensor VIN, bus VIN and source values;
            // vin carries a status that is only logged; vd_params carries the engine state that
            // pauses or resumes discovery.
            mLog.debug(String.format("VDStaticReceiver:: entering"));

            if (intent.getAction().equals("com.welvavex.fsm.installer.vd_static")) {
                Bundle b = intent.getExtras();

                if (b != null) {

                    // Each vd_static key is processed on its own, so one broadcast may carry any
                    // mix of VIN, bus VIN and sources.
                    if (b.containsKey("com.welvavex.fsm.installer.vd_static.value")) {
                        //Get result code
                        String strVin = ((String) b.get("com.welvavex.fsm.installer.vd_static.value")).trim();

                        if (!lastVin.equals(strVin)) {
                            lastVin = strVin;
                            mLog.info(String.format("VDStaticReceiver:: INTENT_VD_STATIC_VALUE received - %s", strVin));
                        }

                        if (!strVin.trim().isEmpty()) {
                            mLog.debug(String.format("VDStaticReceiver:: INTENT_VD_STATIC_VALUE received - %s", strVin));
                            // Fills only an empty field that has not been touched; because
                            // updateUI's setText trips the TextWatcher, the first sensor VIN is
                            // the only one ever filled in.
                            if (vinText.getText().toString().isEmpty() && !mTextChangedByUser) {
                                mLog.info(String.format("VIN Received from sensor - %s", strVin));
                                // The reference VIN is set too, so accepting this value without
                                // editing counts as unchanged.
                                mVehicle.setSn(strVin);
                                updateUI(strVin);

                            }
                        }
                    }

                    if (b.containsKey("com.welvavex.fsm.installer.vd_static.busVIN")) {
                        String strbusVin = (String) b.get("com.welvavex.fsm.installer.vd_static.busVIN");

                        if (!strbusVin.isEmpty()) {
                            // Only a new bus VIN updates status and the field; repeats of the same
                            // value are ignored. The accept-bus button shows only for TVG675, and
                            // the pending read is closed.
                            if (!mStatus.getBusVin().equals(strbusVin)) {
                                mStatus.setBusVin(strbusVin);
                                busVinText.setText(strbusVin);
                                if (mStatus.getDeviceType().getType().equals("TVG675")) {
                                    acceptBusVinButton.setVisibility(View.VISIBLE);
                                }
                                busReadButton.setVisibility(View.INVISIBLE);
                                DialogHelper.hideProgressDialog();
                                vinReadStartTime = 0;
                            }
                        } else {
                            // Example: read pressed at 0 s, empty bus VIN broadcasts at 10 s and
                            // 31 s; at 31 s, 31000 exceeds 30000, so the progress dialog closes
                            // and ALERT5 shows. If no broadcast arrives at all, no timeout fires.
                            if (vinReadStartTime != 0) {
                                if ((System.currentTimeMillis() - vinReadStartTime) > BUS_VIN_READ_TIMEOUT) {
                                    DialogHelper.hideProgressDialog();
                                    mErrorString = "Failed to read VIN from the Vehicle Bus. \nPlease manually enter or scan the VIN.";
                                    // The VPOD2 bus type gets a message that adds the ignition-off
                                    // step.
                                    if ((mStatus.getBusType() != null) && (mStatus.getBusType().equals("VPOD2"))) {
                                        mErrorString = "Failed to read VIN from the Vehicle Bus. \nPlease turn off the vehicle Ignition for 60s. \nManually enter or scan the VIN.";
                                    }
                                    showBusVinErrorAlert();
                                    vinReadStartTime = 0;
                                }
                            }
                        }
                    }

                    if (b.containsKey("com.welvavex.fsm.installer.vd_static.odosrc")) {
                        String strSrc = (String) b.get("com.welvavex.fsm.installer.vd_static.odosrc");
                        // Sources are only stored in status; a running countdown picks them up on
                        // its next tick after its first 10 s, and menu ids 4 to 7 write the same
                        // fields.
                        if (strSrc != null && !strSrc.equals(mStatus.getOdoSrc())) {
                            mLog.info(String.format("VDStaticReceiver:: INTENT_VD_STATIC_ODOSRC received - %s", strSrc));
                            mStatus.setOdoSrc(strSrc);

                        }
                    }

                    if (b.containsKey("com.welvavex.fsm.installer.vd_static.ehsrc")) {
                        String strSrc = (String) b.get("com.welvavex.fsm.installer.vd_static.ehsrc");
                        if (strSrc != null && !strSrc.equals(mStatus.getEHSrc())) {
                            mLog.info(String.format("VDStaticReceiver:: INTENT_VD_STATIC_EHSRC received - %s", strSrc));
                            mStatus.setEHSrc(strSrc);

                        }
                    }

                }
            }

            if (intent.getAction().equals("com.welvavex.fsm.installer.vin")) {
                Bundle b = intent.getExtras();

                if (b != null) {
                    if (b.containsKey("com.welvavex.fsm.installer.vin.status.value")) {
                        String status = (String) b.get("com.welvavex.fsm.installer.vin.status.value");
                        if (!status.isEmpty()) {
                            //Get result code
                            mLog.debug(String.format("VDStaticReceiver:: INTENT_VIN_STATUS_VALUE received - %s", mVin));

                            if (status.toLowerCase().equals("success")) {

                            } else {

                            }
                        }
                    }
                }
            }

            if (intent.getAction().equals("com.welvavex.fsm.installer.vd_params")) {
                Bundle b = intent.getExtras();

                if (b != null) {

                    if (b.containsKey("com.welvavex.fsm.installer.vd_params.engine_value")) {
                        //Get result code
                        boolean ecuConnected = (boolean) b.get("com.welvavex.fsm.installer.vd_params.engine_value");

                        // Acts only when the engine state changes. On connect, an asset resumes or
                        // re-marks engine hours, and a vehicle resumes the odometer stage, else
                        // engine hours, else re-marks both complete. On disconnect the engine-on
                        // prompt shows and the countdown stops.
                        if (mEcuConnected != ecuConnected) {
                            mEcuConnected = ecuConnected;
                            if (mEcuConnected) {
                                if (mStatus.getDeviceType().isAssetType()) {
                                    if (!isEHMethodCompleted()) {
                                        showEHMethodSelectionStatus();
                                    } else {
                                        checkAndMarkEHDiscComplete();
                                    }
                                } else if (!isOdoMethodCompleted()) {
                                    showOdoMethodSelectionStatus();
                                } else if (!isEHMethodCompleted()) {
                                    showEHMethodSelectionStatus();
                                } else {
                                    checkAndMarkOdoDiscComplete();
                                    checkAndMarkEHDiscComplete();
                                }
                            } else {
                                showPromptForEngineON();
                            }
                        }

                        mLog.info(String.format("VDReceiver:: INTENT_VD_PARAMS_ENGINE_VALUE - %s", Boolean.toString(mEcuConnected)));

                    }
                }
            }
        }
    }

    /**
     * Receiver that finishes this activity when asked to
     *
     */
    private final class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes on either of the two actions registered in onCreate.
            if (intent.getAction().equals(ACTION_FINISH) || intent.getAction().equals("ACTION_BACK_SN_SCAN")) {
                finish();
            }
        }
    }
}
