/*
 * Drives an installer screen that checks whether a chosen peripheral (satellite modem, TDI100,
 * TDI150, or none) is working on the connected device. The spinner picks the peripheral and resets
 * all results. The configure button starts a two-minute countdown that asks the device for status.
 * Results arrive as broadcasts through PeripheralReceiver and SensorChangeReceiver, which update
 * the shared flags and status text that the countdown reads on each tick. When the test ends, the
 * outcome is written to the InstallerStatus singleton, and the Next menu item hands the work-order
 * extras on to SummaryActivity.
 */
package com.welvavex.fsm.installer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.welvavex.fsm.installer.common.BTHelperBase;
import com.welvavex.fsm.installer.common.GPS;
import com.welvavex.fsm.installer.common.InstallerStatus;
import com.welvavex.fsm.installer.services.BTService;
import com.welvavex.fsm.installereu.R;
import com.welvavex.oculus.core.mobile.asset.to.Asset;
import com.welvavex.oculus.core.mobile.sensor.to.Sensor;
import com.welvavex.oculus.core.mobile.vehicle.to.Vehicle;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class PeripheralTestActivity extends BTHelperBase implements AdapterView.OnItemSelectedListener {

    Logger mLog = Logger.getLogger(PeripheralTestActivity.class);

    /**
     * Assigned only in onCreateOptionsMenu, so it stays null until the menu has been built; index
     * 1 is the Next item, the second one added there.
     */
    Menu mOptionsMenu = null;
    /**
     * Non-null only while a countdown is running; it is cleared on pass, on finish, on spinner
     * reset and in onDestroy.
     */
    CountDownTimer perTestTimer = null;

    ArrayList<String> typeList = new ArrayList<>();

    private PeripheralReceiver periReceiver;
    private static final String ACTION_FINISH = "ACTION_FINISH";
    private FinishReceiver finishReceiver;

    private boolean rebootRequested = false;
    private String mWorkOrder;
    private String mTaskNumber;
    private Sensor mSensor;
    private GPS mGps;
    private Asset mAsset;
    private Vehicle mVehicle;
    private String mAccountTid;

    private InstallerStatus mStatus;

    Spinner typeSpinner;

    TextView connStatustext;
    Button configureButton;
    Toolbar toolBar;
    SensorChangeReceiver sensorChangeReceiver;
    /**
     * Version or serial string reported with the last connection result; it is shown as the modem
     * serial and saved as the peripheral SN for the modem only.
     */
    String peripheralData = "";

    /**
     * Result flags filled by the receivers and the TDI check images; peripheralTestPassed combines
     * them for the current peripheral, and resetTestResults clears them all.
     */
    boolean periConnStatus = false;
    boolean satelliteModemNwStatus = false;
    boolean peripheralOff = false;

    boolean tdiLedTest = false;
    boolean  tdiBuzzerTest = false;


    //UI specific items
    LinearLayout perStatusLayout;
    RelativeLayout imeiLayout;
    TextView imeiText;
    ImageView perConStatusImage;
    RelativeLayout perConStatusLayout;
    Button perConStatusFixButton;

    ImageView perNwStatusImage;
    RelativeLayout perNwStatusLayout;
    Button perNwStatusFixButton;

    LinearLayout tdiLayout;
    RelativeLayout tdiTitleLayout;
    Button buzzerTestButton;
    Button ledTestButton;
    ImageView ledTestChecked;
    ImageView ledTestUnChecked;
    ImageView buzzerTestChecked;
    ImageView buzzerTestUnChecked;


    /**
     * Message shown in the status line on each tick; broadcasts overwrite it, so it holds the
     * latest device message.
     */
    String periConnStatusText = "";
    /**
     * Set when configure is pressed and cleared on pass, on timeout or on reset;
     * showPeripheralConnectionStatus draws nothing while it is false.
     */
    boolean testInProgress = false;
    // 0 - none, 2 - TDI100, 3 - TDI150, 5 - satellite modem
    byte curPeripheral = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peripheral_test);

        mLog.debug(String.format("PeripheralTestActivity:: onCreate"));
        // The is_tablet resource picks the orientation: portrait on phones, landscape on tablets,
        // each still following the sensor.
        if (!this.getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        toolBar = (Toolbar) findViewById(R.id.trimbletoolbar);
        toolBar.setTitle(getString(R.string.per_test_title));
        setSupportActionBar(toolBar);

        mStatus = InstallerStatus.getInstance();

        // The "off" entry is always first; the other entries appear only if the device type
        // supports them, so spinner positions are matched by label text, not by index.
        typeList.add(getString(R.string.per_off));

        if (mStatus.getDeviceType().isTdi100Supported())
            typeList.add(getString(R.string.per_sat_tdi100));

        if (mStatus.getDeviceType().isTdi150Supported())
            typeList.add(getString(R.string.per_sat_tdi150));

        if (mStatus.getDeviceType().isSatelliteModemSupported())
            typeList.add(getString(R.string.per_sat_modem));


        typeSpinner = (Spinner) findViewById(R.id.per_type_spinner);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_text_item, typeList);
        //set the spinners adapter to the previously created one.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);
        typeSpinner.setOnItemSelectedListener(this);

        connStatustext = (TextView) findViewById(R.id.status_text);

        configureButton = (Button) findViewById(R.id.per_configure_button);
        // With no device link, configure stays hidden until a connection or peripheral broadcast
        // makes it visible again.
        if (!BTService.isLmuConnected()) {
            configureButton.setVisibility(View.INVISIBLE);
            connStatustext.setText(getString(R.string.per_status_conn_no_device_connection));
        }

        configureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Hides configure, the failure button and Next so that no second test or summary
                // can start while the countdown runs; onTick or onFinish shows them again.
                configureButton.setVisibility(View.INVISIBLE);
                perConStatusFixButton.setVisibility(View.INVISIBLE);
                mOptionsMenu.getItem(1).setVisible(false);//disable background menu
                BTService.reconnect();

                testInProgress = true;

                // A result already known before the countdown, such as a connected TDI, is drawn
                // at once; otherwise the intro message waits for the first broadcast.
                if (peripheralTestPassed() || ((curPeripheral == 2 || curPeripheral == 3) && getPeripheralConnectionStatus()))
                    showPeripheralConnectionStatus(); //to make sure TDI100/150 specifics show up
                else
                    periConnStatusText = getString(R.string.per_status_conn_intro);

                // The set-peripheral command is sent only when the peripheral is not yet reported
                // connected and the test has not already passed.
                if (pushConfig()) {
                    if (!peripheralTestPassed()) {
                        configurePeripheral(curPeripheral);
                    }

                }

                // 120000 ms total with 1000 ms ticks, so the test gets about 120 ticks before
                // onFinish.
                perTestTimer = new CountDownTimer(120000, 1000) {

                    public void onTick(long millisUntilFinished) {

                        // Formats the remaining time as mm:ss; for example, 95000 ms gives 1
                        // minute and 95 - 60 = 35 seconds, so "01:35".
                        String sDuration = String.format(Locale.ROOT, "%02d:%02d",
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                        );

                        // On pass, the timer records the result and cancels itself on the first
                        // tick after the last flag turns true, so onFinish's failure branch never
                        // runs.
                        if (peripheralTestPassed()) {
                            connStatustext.setText(periConnStatusText);

                            configureButton.setVisibility(View.VISIBLE);
                            mOptionsMenu.getItem(1).setVisible(true);//enable background menu

                            testInProgress = false;
                            recordTestStatus();
                            cancel();
                            perTestTimer = null;
                        } else
                            connStatustext.setText(String.format("%s %s", periConnStatusText, sDuration));

                        // Re-queries the device only when 110 s down to 30 s remain and the
                        // remaining millisecond count is a multiple of 3.
                        if (millisUntilFinished <= 110000 && millisUntilFinished >= 30000 && (millisUntilFinished % 3 == 0))
                            checkPeripheralStatus();
                    }

                    public void onFinish() {

                        // testInProgress is still true here only if no tick saw a pass and no
                        // spinner change reset the test.
                        if (testInProgress) {
                            configureButton.setVisibility(View.VISIBLE);
                            perConStatusFixButton.setVisibility(View.VISIBLE);
                            mOptionsMenu.getItem(1).setVisible(true);//enable background menu
                            testInProgress = false;
                            perTestTimer = null;
                            recordTestStatus();

                            // Picks the first failing stage in order: device link, peripheral
                            // link, modem network, then the TDI LED and buzzer confirmations; the
                            // earlier checks win.
                            if (!BTService.isLmuConnected()) {
                                connStatustext.setText(getString(R.string.per_status_reconn_fail));
                            } else if ((curPeripheral == 5 || curPeripheral == 2 || curPeripheral == 3) && !getPeripheralConnectionStatus())
                                connStatustext.setText(getString(R.string.per_status_conn_fail));
                            else if (curPeripheral == 5 && !satelliteModemNwStatus())
                                connStatustext.setText(getString(R.string.per_status_nw_conn_fail));
                            else if ((curPeripheral == 2 || curPeripheral == 3) && (!tdiBuzzerTest || !tdiLedTest))
                                connStatustext.setText(getString(R.string.per_status_func_test_failed));
                        }
                    }

                };
                perTestTimer.start();
            }
        });

        //UI's
        perStatusLayout = (LinearLayout) findViewById(R.id.per_status_layout);
        imeiText = (TextView) findViewById(R.id.per_sn_read);
        imeiLayout = (RelativeLayout) findViewById(R.id.per_sn_layout);
        perConStatusImage = (ImageView) findViewById(R.id.per_status_ico);
        perConStatusLayout = (RelativeLayout) findViewById(R.id.per_conn_status_layout);
        perConStatusFixButton = (Button) findViewById(R.id.perFailButton);
        perConStatusFixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPeripheralFailure();
            }
        });

        perNwStatusImage = (ImageView) findViewById(R.id.per_conn_ico);
        perNwStatusLayout = (RelativeLayout) findViewById(R.id.per_nw_status_layout);
        perNwStatusFixButton = (Button) findViewById(R.id.perFailButton2);

        tdiLayout = (LinearLayout) findViewById(R.id.tdi_test_details);
        tdiTitleLayout = (RelativeLayout) findViewById(R.id.tdi_test_details_title);

        buzzerTestButton = (Button) findViewById(R.id.per_buzzer_btn);
        ledTestButton = (Button) findViewById(R.id.per_led_btn);

        ledTestChecked = (ImageView) findViewById(R.id.led_test_checked);
        ledTestUnChecked = (ImageView) findViewById(R.id.led_test_unchecked);

        buzzerTestChecked = (ImageView) findViewById(R.id.buzzer_test_checked);
        buzzerTestUnChecked = (ImageView) findViewById(R.id.buzzer_test_unchecked);

        // The unchecked image acts as the installer's confirmation that the LED was observed;
        // tapping it sets the flag that peripheralTestPassed needs for TDI models.
        ledTestUnChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ledTestUnChecked.setVisibility(View.GONE);
                ledTestChecked.setVisibility(View.VISIBLE);
                tdiLedTest = true;

            }
        });

        buzzerTestUnChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                buzzerTestUnChecked.setVisibility(View.GONE);
                buzzerTestChecked.setVisibility(View.VISIBLE);
                tdiBuzzerTest = true;

            }
        });

        // Each press sends the test command again and clears the earlier confirmation, so the
        // installer must confirm again after every run.
        buzzerTestButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                tdiBuzzerTest();
                buzzerTestUnChecked.setVisibility(View.VISIBLE);
                buzzerTestChecked.setVisibility(View.GONE);
            }
        });

        ledTestButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                tdiLEDTest();
                ledTestUnChecked.setVisibility(View.VISIBLE);
                ledTestChecked.setVisibility(View.GONE);
            }
        });

        // Work-order data is only carried through to SummaryActivity in showSummary; this screen
        // does not read it.
        mWorkOrder = this.getIntent().getStringExtra("workorder");
        mTaskNumber = this.getIntent().getStringExtra("tasknumber");
        mSensor = this.getIntent().getParcelableExtra("sensor");
        mGps = this.getIntent().getParcelableExtra("gps");
        mAsset = this.getIntent().getParcelableExtra("asset");
        mVehicle = this.getIntent().getParcelableExtra("vehicle");

        // Finish and scan-back actions close this screen, and this receiver is removed only in
        // onDestroy.
        finishReceiver = new FinishReceiver();
        registerAppReceiver(finishReceiver, new IntentFilter(ACTION_FINISH));
        registerAppReceiver(finishReceiver, new IntentFilter("ACTION_BACK_SN_SCAN"));

        // The peripheral and sensor receivers are registered here and again in onResume; onPause
        // removes them.
        periReceiver = new PeripheralReceiver();
        registerAppReceiver(periReceiver, new IntentFilter("com.welvavex.fsm.installer.peripheral_satModem.nwStatus.update"));
        registerAppReceiver(periReceiver, new IntentFilter("com.welvavex.fsm.installer.peripheral_test_update"));

        sensorChangeReceiver = new SensorChangeReceiver();
        registerAppReceiver(sensorChangeReceiver, new IntentFilter("com.welvavex.fsm.installer.LmuConnected"));
        registerAppReceiver(sensorChangeReceiver, new IntentFilter("com.welvavex.fsm.installer.LmuReconnectRequest"));
        registerAppReceiver(sensorChangeReceiver, new IntentFilter("ACTION_SENSOR_CONNECTION_FAILED"));
        registerAppReceiver(sensorChangeReceiver, new IntentFilter("ACTION_SENSOR_LOST_CONNECTION"));


    }

    /**
     * Registers with RECEIVER_NOT_EXPORTED, so only broadcasts from this app reach these
     * receivers.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Reacts to the device-link broadcasts; the whole body is wrapped so that any exception is
     * logged at info level and not thrown.
     */
    private final class SensorChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (intent.getAction().equals("com.welvavex.fsm.installer.LmuConnected")) {
                    mLog.info(String.format("sensorchange receiver:: INTENT_LMU_CONNECTED"));

                    // With "off" selected, a new device connection alone counts as a pass, because
                    // peripheralTestPassed accepts curPeripheral 0 with peripheralOff set.
                    if (curPeripheral == 0) {
                        peripheralOff = true;
                        showPeripheralConnectionStatus();
                    } else {
                        periConnStatusText = getString(R.string.per_status_reconnected);
                    }

                    // During a test the countdown owns the status line and shows
                    // periConnStatusText, so this message is written directly only when idle.
                    if (!testInProgress)
                        connStatustext.setText(getString(R.string.per_status_reconnected));

                }

                if (intent.getAction().equals("com.welvavex.fsm.installer.LmuReconnectRequest")) {
                    mLog.info(String.format("sensorchange receiver:: INTENT_LMU_RECONNECT_REQUEST"));
                    periConnStatusText = getString(R.string.per_status_conn_reconnect);
                }

                    if (intent.getAction().equals("ACTION_SENSOR_CONNECTION_FAILED")) {
                        mLog.info(String.format("sensorchange receiver:: ACTION_SENSOR_CONNECTION_FAILED"));

                        showConnectionFailureAlert(context);


                    }

                    if (intent.getAction().equals("ACTION_SENSOR_LOST_CONNECTION")) {

                        showConnectionDroppedAlert(context);
                    }
            } catch (Exception e) {
                mLog.info(String.format("SensorChangeReceiver:: exception %s", e.getMessage()));
            }
        }
    }

    //Spinner methods
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // The reset clears testInProgress and cancels any timer, so the !testInProgress checks
        // below depend only on the device link.
        resetTestResults();

        // Matched against the localized label, since the list's indexes shift with device support;
        // any unmatched entry, including "off", becomes 0.
        if (typeList.get(position).equals(getString(R.string.per_sat_modem))) //satellitemodem
        {
            curPeripheral = 5;
            if (BTService.isLmuConnected() && !testInProgress) {
                configureButton.setVisibility(View.INVISIBLE);
                getPeripheralInfo();
            }
        } else if (typeList.get(position).equals(getString(R.string.per_sat_tdi100))) //tdi100
        {
            curPeripheral = 2;
            if (BTService.isLmuConnected() && !testInProgress) {
                configureButton.setVisibility(View.INVISIBLE);
                getPeripheralInfo();
            }

        } else if (typeList.get(position).equals(getString(R.string.per_sat_tdi150))) //tdi150
        {
            curPeripheral = 3;
            if (BTService.isLmuConnected() && !testInProgress) {
                configureButton.setVisibility(View.INVISIBLE);
                getPeripheralInfo();
            }

        } else {
            curPeripheral = 0;
        }

        // Hides the results panels and clears the LED and buzzer check marks for the new choice.
        hidePeripheralConnectionStatus();

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    @Override
    protected void onResume() {
        // Registers the peripheral and sensor receivers again after onPause removed them.
        super.onResume();

        // FinishReceiver stays registered from onCreate to onDestroy.
        registerAppReceiver(periReceiver, new IntentFilter("com.welvavex.fsm.installer.peripheral_satModem.nwStatus.update"));
        registerAppReceiver(periReceiver, new IntentFilter("com.welvavex.fsm.installer.peripheral_test_update"));
        registerAppReceiver(sensorChangeReceiver, new IntentFilter("com.welvavex.fsm.installer.LmuConnected"));
        registerAppReceiver(sensorChangeReceiver, new IntentFilter("com.welvavex.fsm.installer.LmuReconnectRequest"));

        registerAppReceiver(sensorChangeReceiver, new IntentFilter("ACTION_SENSOR_CONNECTION_FAILED"));
        registerAppReceiver(sensorChangeReceiver, new IntentFilter("ACTION_SENSOR_LOST_CONNECTION"));

    }

    @Override
    protected void onPause() {

        super.onPause();
        try {
            // Only these two receivers are removed; finishReceiver stays active while paused.
            unregisterReceiver(periReceiver);
            unregisterReceiver(sensorChangeReceiver);

        } catch (Exception e) {
            mLog.error(String.format("Unregister failed: OnPause %s", e.toString()));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Cancels a running countdown so that no tick touches views after the activity is gone.
        if (perTestTimer != null) {
            perTestTimer.cancel();
            perTestTimer = null;
        }

        // After onPause has already run, the last two receivers are no longer registered, and
        // unregisterReceiver throws IllegalArgumentException. That exception is caught and logged
        // here.
        try {
            unregisterReceiver(finishReceiver);
            unregisterReceiver(sensorChangeReceiver);
            unregisterReceiver(periReceiver);

        } catch (Exception e) {
            // Logging the warning
            mLog.warn(String.format("Unregister failed: onDestroy %s", e.toString()));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * Menu.FIRST is 1, so Back has id 1 and Next id 2; the cases for FIRST+2 to FIRST+4 reach the
     * test helpers at the end of the class.
     */
    static final int BACK = Menu.FIRST;
    static final int NEXT = BACK + 1;


    @Override
    public boolean onCreateOptionsMenu(Menu menu){

        MenuItem item = menu.add(Menu.NONE, BACK, 1, R.string.back);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        MenuItem item1 = menu.add(Menu.NONE, NEXT, 2, R.string.next);
        item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // Kept so that the test code can hide or show the Next item by index.
        mOptionsMenu = menu;

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Back closes the screen without calling recordTestStatus.
            case BACK: {
                finish();
                break;
            }

            // Next moves on with whatever recordTestStatus last stored in InstallerStatus.
            case NEXT: {

                showSummary();
                break;
            }

            // Calls the test helpers that fake device or peripheral results through the same
            // broadcasts that the receivers handle.
            case Menu.FIRST + 2: {
                //test bluetooth connection
                testBtConnect(true);
                break;
            }
            case Menu.FIRST + 3: {
                //test peripheral connection
                testPeriConnect(true);
                break;

            }
            case Menu.FIRST + 4: {
                //test nw connection
                testNwConnect(true);
                break;

            }
        }


        // Every case still falls through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the outcome to the shared InstallerStatus, clearing status and SN first so that a
     * non-modem run leaves no stale serial.
     */
    void recordTestStatus() {
        mStatus.setPeripheralTestStatus("");
        mStatus.setPeripheralSN("");

        if (peripheralTestPassed())
            mStatus.setPeripheralTestStatus("PASS");
        else
            mStatus.setPeripheralTestStatus("FAIL");

        // The type is set for each case except "off" without a detected connection; there the
        // earlier type is kept.
        if (curPeripheral == 5) {
            mStatus.setPeripheralSN(peripheralData);
            mStatus.setPeripheralType(getResources().getString(R.string.per_sat_modem));
        } else if (curPeripheral == 2)
            mStatus.setPeripheralType(getResources().getString(R.string.per_sat_tdi100));
        else if (curPeripheral == 3)
            mStatus.setPeripheralType(getResources().getString(R.string.per_sat_tdi150));
        else if (curPeripheral == 0 && peripheralOff)
            mStatus.setPeripheralType(getResources().getString(R.string.per_off));


    }

    /**
     * Returns true when the peripheral is not yet reported connected, meaning a configure command
     * is still needed.
     */
    boolean pushConfig() {

        if (!getPeripheralConnectionStatus()) {
            return true;
        }

        return false;
    }

    /**
     * Returns all flags and text to the idle state and stops a running countdown. mOptionsMenu may
     * still be null here when the first selection comes before the menu exists.
     */
    void resetTestResults() {
        peripheralOff = false;
        periConnStatus = false;
        satelliteModemNwStatus = false;
        peripheralData = "";

        tdiLedTest = false;
        tdiBuzzerTest = false;
        testInProgress = false;
        curPeripheral = 0;
        periConnStatusText = "";

        if (perTestTimer != null) {
            perTestTimer.cancel();
            perTestTimer = null;
        }

        configureButton.setVisibility(View.VISIBLE);
        if (mOptionsMenu != null)
            mOptionsMenu.getItem(1).setVisible(true);
    }

    /**
     * Called from onTick; it re-requests only the first missing step, so a connected modem moves
     * on to the network query and a connected TDI sends nothing.
     */
    void checkPeripheralStatus() {
        byte currentPeripheral;

        if (!BTService.isLmuConnected())
            return;

        // Takes a local copy of curPeripheral, so the checks below all use one value.
        currentPeripheral = curPeripheral;

        if (currentPeripheral == 5) {

            if (!getPeripheralConnectionStatus()) {
                getPeripheralInfo();

            } else if (!satelliteModemNwStatus())
                getSatelliteModemNwStatus();
        } else if (currentPeripheral == 2 || currentPeripheral == 3) {

            if (!getPeripheralConnectionStatus()) {
                getPeripheralInfo();
            }

        }

    }

    /**
     * Pass rules: the modem needs both connection and network; TDI100/150 need connection and both
     * user confirmations; "off" needs a device connection event. Any other state fails.
     */
    boolean peripheralTestPassed() {

        if (curPeripheral == 5) {
            if (getPeripheralConnectionStatus() && satelliteModemNwStatus())
                return true;
        }
        if (curPeripheral == 2 || curPeripheral == 3) {
            if (getPeripheralConnectionStatus() && tdiBuzzerTest && tdiLedTest)
                return true;
        }
        if (curPeripheral == 0 && peripheralOff)
            return true;

        return false;
    }

    /**
     * Always resets the check images to unchecked, so a new selection shows no earlier
     * confirmations.
     */
    void hidePeripheralConnectionStatus() {
        perStatusLayout.setVisibility(View.GONE);
        tdiLayout.setVisibility(View.GONE);

        if (!BTService.isLmuConnected())
            connStatustext.setText(getString(R.string.per_status_conn_no_device_connection));
        else
            connStatustext.setText("");

        ledTestChecked.setVisibility(View.GONE);
        ledTestUnChecked.setVisibility(View.VISIBLE);
        buzzerTestChecked.setVisibility(View.GONE);
        buzzerTestUnChecked.setVisibility(View.VISIBLE);
    }

    /**
     * Redraws the results panels from the current flags, but only while a test is running.
     */
    void showPeripheralConnectionStatus() {

        if (testInProgress) {

            // For the modem, nothing is redrawn while the device link is down; the panels keep
            // their last state.
            if (curPeripheral == 5) {    //modem
                if (BTService.isLmuConnected()) {
                    perStatusLayout.setVisibility(View.VISIBLE);
                    imeiLayout.setVisibility(View.VISIBLE);
                    perConStatusLayout.setVisibility(View.VISIBLE);
                    tdiLayout.setVisibility(View.GONE);

                    // The network row appears only after the peripheral itself is connected;
                    // before that, only the red connection mark is shown.
                    if (getPeripheralConnectionStatus()) {
                        imeiText.setText(peripheralData);
                        perConStatusImage.setImageResource(R.drawable.green_round_check);

                        perNwStatusLayout.setVisibility(View.VISIBLE);
                        if (satelliteModemNwStatus()) {
                            perNwStatusImage.setImageResource(R.drawable.green_round_check);
                        } else {
                            perNwStatusImage.setImageResource(R.drawable.red_round_x);
                        }
                    } else {
                        perNwStatusLayout.setVisibility(View.GONE);
                        perConStatusImage.setImageResource(R.drawable.red_round_x);

                    }
                }

            } else if (curPeripheral == 2 || curPeripheral == 3) {   //tdi100/150
                perStatusLayout.setVisibility(View.VISIBLE);
                imeiLayout.setVisibility(View.GONE);
                perConStatusLayout.setVisibility(View.VISIBLE);
                perNwStatusLayout.setVisibility(View.GONE);
                // The LED and buzzer controls appear only once the TDI reports a connection, so
                // confirmations can't be given before that.
                if (getPeripheralConnectionStatus()) {

                    perConStatusImage.setImageResource(R.drawable.green_round_check);
                    tdiLayout.setVisibility(View.VISIBLE);
                } else {
                    perConStatusImage.setImageResource(R.drawable.red_round_x);
                    tdiLayout.setVisibility(View.GONE);
                }
            } else if (curPeripheral == 0) {
                perStatusLayout.setVisibility(View.GONE);
                tdiLayout.setVisibility(View.GONE);
                // For "off" only the message changes; no panel is shown.
                if (peripheralOff) {
                    periConnStatusText = getString(R.string.per_status_conn_per_off);


                }
            }
        }
    }

    boolean satelliteModemNwStatus() {
        return satelliteModemNwStatus;
    }

    boolean getPeripheralConnectionStatus() {
        return periConnStatus;
    }

    /**
     * Sends the type code as a byte extra, and only while the device link is up; otherwise the
     * call does nothing.
     */
    void configurePeripheral(byte type) {

        if (BTService.isLmuConnected()) {
            Intent i = new Intent("com.welvavex.fsm.installer.peripheral_set");
            i.putExtra("com.welvavex.fsm.installer.peripheral_set_type", type);
            this.sendBroadcast(i);
        }
    }

    /**
     * Asks for the connection state of the current peripheral; the answer comes back as a
     * peripheral_test_update broadcast to PeripheralReceiver.
     */
    void getPeripheralInfo() {
        if (BTService.isLmuConnected()) {
            Intent infoIntent = new Intent("com.welvavex.fsm.installer.peripheral_testConn");
            infoIntent.putExtra("com.welvavex.fsm.installer.peripheral_set_type", curPeripheral);
            this.sendBroadcast(infoIntent);
        }
    }

    /**
     * Carries no extras; the answer arrives as the nwStatus.update broadcast.
     */
    void getSatelliteModemNwStatus() {
        if (BTService.isLmuConnected()) {
            Intent nwIntent = new Intent("com.welvavex.fsm.installer.peripheral_satModem.nwStatus");
            this.sendBroadcast(nwIntent);
        }
    }

    //Tdi100/150 test
    void tdiLEDTest() {
        // Like the buzzer command below, it only asks the device to run the test; success is
        // recorded only when the installer taps the unchecked image.
        if (BTService.isLmuConnected()) {
            Intent i = new Intent("com.welvavex.fsm.installer.peripheral_testLED");
            i.putExtra("com.welvavex.fsm.installer.peripheral_set_type", curPeripheral);
            this.sendBroadcast(i);
        }
    }

    void tdiBuzzerTest() {
        if (BTService.isLmuConnected()) {
            Intent i = new Intent("com.welvavex.fsm.installer.peripheral_testBuzzer");
            i.putExtra("com.welvavex.fsm.installer.peripheral_set_type", curPeripheral);
            this.sendBroadcast(i);
        }
    }

    /**
     * Passes the same work-order extras on and finishes this activity before starting the summary,
     * so Back from the summary does not return here.
     */
    private void showSummary() {

        mLog.info("Type Status and Sn# " + mStatus.getPeripheralType() + " " + mStatus.getPeripheralTestStatus() + " " + mStatus.getPeripheralSN());

        try {
            Intent newIntent = new Intent(getApplicationContext(), SummaryActivity.class);

            newIntent.putExtra("workorder", mWorkOrder);
            newIntent.putExtra("tasknumber", mTaskNumber);
            newIntent.putExtra("sensor", mSensor);
            newIntent.putExtra("asset", mAsset);
            newIntent.putExtra("gps", mGps);
            newIntent.putExtra("vehicle", mVehicle);
            // Finishing before startActivity still lets the new activity start, because the intent
            // is built from the application context.
            finish();

            startActivity(newIntent);
        } catch (Exception e) {
            mLog.error(String.format("showSummary:: exception - %s", e.toString()));

        }
    }


    /**
     * Opens the shared failure screen with testType "Peripheral"; this activity stays open beneath
     * it.
     */
    private void showPeripheralFailure() {

        try {
            Intent newIntent = new Intent(getApplicationContext(), GPSFailActivity.class);
            newIntent.putExtra("testType", "Peripheral");
            startActivity(newIntent);

        } catch (Exception e) {
            mLog.error(String.format("showPeripheralFailure:: exception - %s", e.toString()));

        }
    }


    /************************Broadcast receivers ************************/


    private final class PeripheralReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Handles the connection answer: it stores the flag and version data, then, for the
            // modem, chains on to the network query on success.
            if (intent.getAction().equals("com.welvavex.fsm.installer.peripheral_test_update")) {

                Bundle extras = intent.getExtras();
                if (extras != null) {

                    if (extras.containsKey("com.welvavex.fsm.installer.peripheral_test_results")) {

                        // The extra is unboxed into the field; containsKey guards only against a
                        // missing key.
                        periConnStatus = (Boolean) extras.get("com.welvavex.fsm.installer.peripheral_test_results");

                        if (extras.containsKey("com.welvavex.fsm.installer.peripheral_test_results_version"))
                            peripheralData = (String) extras.get("com.welvavex.fsm.installer.peripheral_test_results_version");
                        else peripheralData = "";

                        mLog.info(String.format("PeripheralReceiver:: INTENT_PERI_CONN_UPDATE received: %b %s", periConnStatus, peripheralData));
                        // A failed result leaves periConnStatusText unchanged, so the previous
                        // message stays on screen.
                        if (periConnStatus) {
                            periConnStatusText = getString(R.string.per_status_conn_pass);

                            if (curPeripheral == 5)
                                getSatelliteModemNwStatus();
                        }

                        // When idle, it only shows configure again; during a test it redraws the
                        // panels.
                        if (!testInProgress)
                            configureButton.setVisibility(View.VISIBLE);
                        else
                            showPeripheralConnectionStatus();
                    }
                }
            } else if (intent.getAction().equals("com.welvavex.fsm.installer.peripheral_satModem.nwStatus.update")) {

                Bundle extras = intent.getExtras();
                if (extras != null) {
                    if (extras.containsKey("com.welvavex.fsm.installer.peripheral_nw_status")) {
                        // A false network status sets the "getting status" text, since onTick
                        // keeps re-querying until the window closes.
                        satelliteModemNwStatus = (Boolean) extras.get("com.welvavex.fsm.installer.peripheral_nw_status");
                        mLog.info(String.format("PeripheralReceiver:: INTENT_PERI_SAT_MODEM_NW_STATUS_UPDATE received: %b", satelliteModemNwStatus));
                        if (satelliteModemNwStatus) {
                            periConnStatusText = getString(R.string.per_status_nw_conn_pass);
                        } else {
                            periConnStatusText = getString(R.string.per_status_conn_get_status);
                        }
                        // Unlike the connection branch, this one redraws in both cases;
                        // showPeripheralConnectionStatus itself does nothing when idle.
                        if (!testInProgress)
                            configureButton.setVisibility(View.VISIBLE);

                        showPeripheralConnectionStatus();
                    }
                }
            }
        }
    }

    /**
     * Closes the screen on either of its two actions; other actions are ignored.
     */
    private final class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(ACTION_FINISH) || intent.getAction().equals("ACTION_BACK_SN_SCAN")) {

                finish();

            }
        }
    }

    /***************************** Test methods ***************************************/

    void testBtConnect(boolean state) {
        // Passes the flag to BTService to simulate the device link state.
        BTService.doTestLmuConnected(state);
    }

    /**
     * Sends a fake connection result with "testData" as the version, which PeripheralReceiver
     * handles like a real device reply.
     */
    void testPeriConnect(boolean state) {
        Intent i = new Intent("com.welvavex.fsm.installer.peripheral_test_update");
        i.putExtra("com.welvavex.fsm.installer.peripheral_test_results_version", "testData");
        i.putExtra("com.welvavex.fsm.installer.peripheral_test_results", state);
        this.sendBroadcast(i);

    }

    /**
     * Sends a fake modem network status through the same action that PeripheralReceiver handles.
     */
    void testNwConnect(boolean state) {
        Intent nw = new Intent("com.welvavex.fsm.installer.peripheral_satModem.nwStatus.update");
        nw.putExtra("com.welvavex.fsm.installer.peripheral_nw_status", state);
        this.sendBroadcast(nw);
    }

}
