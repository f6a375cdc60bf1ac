/*
 * Main menu screen. It shows the stored driver name and opens the installer ID, history,
 * pending-install and file-upload screens when their table rows are tapped. Its options menu
 * offers logout and an About dialog. onCreate builds the obscured preference reader and writer,
 * which initializeUIComponents and getVersion use, so both must exist before the UI is set up; it
 * also records the login status on the shared InstallerStatus singleton. Each resume unpairs
 * bonded Bluetooth devices whose name contains "670" and checks the fresh-login flag. Test helpers
 * load InstallerStatus with fixed sample data and open IgnitionStatusActivity directly.
 */
package com.welvavex.fsm.installer.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welvavex.fsm.installer.InstallerAppResource;
import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.common.FMAccountManager;
import com.welvavex.fsm.fieldmaster.service.common.ObscuredSharedPreferences;
import com.welvavex.fsm.installer.common.GPS;
import com.welvavex.fsm.installer.common.InstallerStatus;
import com.welvavex.fsm.installer.services.BTService;
import com.welvavex.fsm.installereu.R;
import com.welvavex.oculus.core.mobile.asset.to.Asset;
import com.welvavex.oculus.core.mobile.sensor.DelegateSensorAPI;
import com.welvavex.oculus.core.mobile.sensor.to.Sensor;
import com.welvavex.oculus.core.mobile.vehicle.to.Vehicle;
import com.welvavex.oculus.fieldmaster.activity.LoginActivity;
import com.welvavex.oculus.fieldmaster.common.DialogHelper;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class MainmenuActivity extends AppCompatActivity {
    /**
     * Item ids for the options menu; onOptionsItemSelected matches on these values.
     */
    final static int LOGOUT = 1;
    final static int SETTINGS = 2;
    final static int ABOUT = 3;
    final static int TEST_INSTALL_SUMMARY = 4;
    final static int TEST_VD_IGN_TEST = 5;
    final static int TEST_670 = 6;
    /**
     * Action string that onCreate wraps in mIntentFilter.
     */
    private static final String RETURN_ACTION =
            "com.welvavex.authentication.ActionResult";


    /**
     * Bundle key under which onSaveInstanceState stores mIsAlertDisplayed, so onCreate can reopen
     * the About dialog after the activity is recreated.
     */
    private static final String ALERT_STATUS_VALUE = "alert";
    /**
     * Static, so it keeps the last name read; each initializeUIComponents call overwrites it, with
     * "Unknown" when no name is stored.
     */
    private static String fullName = "";
    static String DRIVER_NAME_KEY = "DRIVER_NAME_KEY";


    /**
     * Shared singleton, assigned in onCreate only after initializeUIComponents. Row click
     * listeners read it at tap time, once onCreate has finished, and each test helper fetches it
     * again before filling it.
     */
    InstallerStatus mStatus;

    TextView personName;
    TableRow installRow;
    TableRow historyRow;
    TableRow settingsRow;
    TableRow swapRow;
    TableRow reinstallRow;
    TableRow repairRow;
    TableRow logoutRow;
    TableRow pendingRow;
    TableRow logUploadRow;
    /**
     * Stays null on a device without Bluetooth; initializeUIComponents and unpairAll both check
     * for that.
     */
    BluetoothAdapter mBluetoothAdapter;

    View view;
    /**
     * True from the moment showAboutDialog runs until its OK button is pressed; a recreated
     * activity reads it to show the dialog again.
     */
    boolean mIsAlertDisplayed;
    Logger mLog = Logger.getLogger(MainmenuActivity.class);
    /**
     * Writer and reader are two separate ObscuredSharedPreferences wrappers over the same default
     * preferences: getVersion writes through editor, and showAboutDialog and
     * initializeUIComponents read through prefs.
     */
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    IntentFilter mIntentFilter;
    Toolbar toolBar;

    /**
     * Called after the install row has set the install type. It logs that type and opens
     * InstallerIDActivity; any exception from logging or starting the activity is logged, and the
     * menu stays on screen.
     */
    private void showInstallerId() {
        Intent activity;
        try {
            mLog.info("Main Menu: Install Type: "+mStatus.getInstallType());

            activity = new Intent(getApplicationContext(), InstallerIDActivity.class);
            startActivity(activity);
        } catch (Exception err) {
            mLog.error(String.format("initializeUIComponents Template Activity %s", err.getMessage()));
            err.printStackTrace();
        }
    }

    /**
     * Same pattern as showInstallerId, but it opens TemplateActivity.
     */
    private void loadInspectionTemplate()
    {
        Intent activity;
        try {
            mLog.info("Main Menu: Install Type: "+mStatus.getInstallType());
            activity = new Intent(getApplicationContext(), TemplateActivity.class);
            startActivity(activity);
        } catch (Exception err) {
            mLog.error(String.format("initializeUIComponents Template Activity %s", err.getMessage()));
            err.printStackTrace();
        }
    }
    /**
     * Needs prefs and editor from onCreate, because it reads the driver name and calls getVersion.
     * It binds the rows, checks Bluetooth support, and asks for Bluetooth to be enabled when it is
     * off.
     */
    private void initializeUIComponents() {

        Intent activity;
        // Stores the version name and code first, so a later About dialog can read them.
        getVersion();
        personName = (TextView) findViewById(R.id.person_name_view);
        fullName = prefs.getString(DRIVER_NAME_KEY, "Unknown");
        personName.setText(fullName);
        view = findViewById(R.id.mainmenu);
        installRow = (TableRow) view.findViewById(R.id.install_tableRow);
        installRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The install type is set before navigating, so the log line in showInstallerId
                // records "New".
                mStatus.setInstallType("New");
                showInstallerId();
            }
        });
        historyRow = (TableRow) view.findViewById(R.id.history_tableRow);
        historyRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activity;
                try {
                activity = new Intent(getApplicationContext(), HistoryActivity.class);
                    startActivity(activity);
                } catch (Exception err) {
                    mLog.error(String.format("initializeUIComponents History Activity %s", err.getMessage()));
                    err.printStackTrace();
                }

            }
        });

        pendingRow = (TableRow) view.findViewById(R.id.pending_tableRow);
        pendingRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activity;
                try {
                    activity = new Intent(getApplicationContext(), PendingInstallActivity.class);
                    startActivity(activity);
                } catch (Exception err) {
                    mLog.error(String.format("initializeUIComponents PendingInstallActivity Activity %s", err.getMessage()));
                    err.printStackTrace();
                }
            }
        });

        logUploadRow = view.findViewById(R.id.fileUpload_tableRow);
        logUploadRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activity;
                try {
                    activity = new Intent(getApplicationContext(), FileUploadActivity.class);
                    startActivity(activity);
                } catch (Exception err) {
                    mLog.error(String.format("initializeUIComponents FileUploadActivity Activity %s", err.getMessage()));
                    err.printStackTrace();
                }
            }
        });

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Check for Bluetooth support in the first place:
        // the default adapter is null when Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            // The dialog only informs: its OK handler does nothing and the menu keeps working.
            // Touching outside is disabled, so the user must press OK.
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(("Bluetooth is not enabled on this device"));
            dialogBuilder.setMessage(("Please run on a device with Bluetooth"));
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            Dialog dlg = dialogBuilder.create();
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();

        }

        if (mBluetoothAdapter != null) {
            // When the adapter exists but is off, the system enable prompt opens; its answer comes
            // back in onActivityResult under REQUEST_ENABLE_BT.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, InstallerAppResource.REQUEST_ENABLE_BT);
            }
        }


    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Phones are held in portrait, flipping with the sensor; tablets may use any orientation.
        if (!this.getResources().getBoolean(R.bool.is_tablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setContentView(R.layout.fragment_main_menu);
        // Both wrappers are built before initializeUIComponents runs below, since that method
        // reads prefs and writes through editor.
        editor = new ObscuredSharedPreferences(
                ApplicationContextProvider.getContext(),
                PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext())).edit();
        prefs = new ObscuredSharedPreferences(
                ApplicationContextProvider.getContext(),
                PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()));

        mIntentFilter = new IntentFilter(RETURN_ACTION);

        toolBar = (Toolbar) findViewById(R.id.trimbletoolbar);
        toolBar.setTitle(getString(R.string.installer_app_title));
        setSupportActionBar(toolBar);

        initializeUIComponents();

        mStatus = InstallerStatus.getInstance();

        // A stored isLoggedIn of true forces "PASS". Otherwise the status comes from the launching
        // intent's LoginAPIStatus extra, which is null when the extra is absent.
        if(prefs.getBoolean("isLoggedIn",false)) {
            mStatus.setLoginStatus("PASS");
        }
        else {
            mStatus.setLoginStatus(getIntent().getStringExtra("LoginAPIStatus"));
        }
        mIsAlertDisplayed = false;
        // Only a recreated activity has a saved state, so the About dialog is reopened only when
        // it was open before the recreation.
        if (savedInstanceState != null) {
            mIsAlertDisplayed = savedInstanceState
                    .getBoolean(ALERT_STATUS_VALUE);

            if (mIsAlertDisplayed) {
                showAboutDialog();
            }
        }
        // Drops any Bluetooth connection held by BTService whenever the menu is created.
        BTService.disconnectBT();


    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // The third argument sets the display order, so the items show as Logout, Settings, About.
        menu.add(0, LOGOUT, 2, "Logout");
        menu.add(0, SETTINGS, 3, "Settings");
        menu.add(0, ABOUT, 4, "About");

        return true;
    }

    /**
     * Event Handling for Individual menu item selected Identify single menu
     * item by it's id
     */

    public boolean onOptionsItemSelected(MenuItem item) {

        // Every case breaks out of the switch, and the result of the superclass handler is
        // returned.
        switch (item.getItemId()) {

            case LOGOUT:
                // BTService is disconnected before Logout hands control to the login screen.
                System.out.println("Logout clicked");
                BTService.disconnectBT();
                Logout(this);
                break;
            case SETTINGS:
                break;
            case ABOUT:
                showAboutDialog();
                break;
            case TEST_INSTALL_SUMMARY:
                create680TestInstallAndShowSummary(true);
                break;
            case TEST_VD_IGN_TEST:
                createTestInstallAndStartVDTest(true);
                break;
            case TEST_670:
                create670InstallTest();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * Invoked when the called activity has finished execution, and returns a
     * result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
     /*
      * Filter the request codes so only the response to our own Bluetooth
      * enable request is processed
      */

        super.onActivityResult(requestCode, resultCode, intent);
        // Only the reply to the enable request is handled; a refusal shows nothing.
        if (requestCode == InstallerAppResource.REQUEST_ENABLE_BT) {

            if (resultCode == RESULT_OK) {
                // sendToast posts to the main looper, so the toast shows even when this result
                // arrives off the UI thread.
                sendToast("Bluetooth Enabled");
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects again after the superclass teardown, so leaving the menu also closes the
        // BTService link.
        BTService.disconnectBT();
        System.out.println("MainmenuActivity onDestroy");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, when mBluetoothAdapter has
        // just been set.
        unpairAll();
        checkTIDv4FreshLogin();
    }

    /**
     * Check the flag isTIDv4FreshLoginStatus, if this value is false, need to logout
     */
    private void checkTIDv4FreshLogin() {
        // A fresh wrapper is built for each check, so the flag is read as it is stored now. A
        // missing key counts as false and triggers the prompt.
        if (!new ObscuredSharedPreferences(
                ApplicationContextProvider.getContext(),
                PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext())).getBoolean("isTIDv4FreshLoginStatus", false)) {
            AlertDialog.Builder alertDialog = DialogHelper.createAlertDialog(this, getResources().getString(R.string.logout_title), getResources().getString(R.string.logout_msg));
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            MainmenuActivity.Logout(MainmenuActivity.this);
                            break;
                        default:
                            break;
                    }
                }
            };
            alertDialog.setPositiveButton(getString(R.string.ok), dialogClickListener);
            // The dialog cannot be cancelled and has one button, so the only way out of it is
            // Logout.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("MainmenuActivity onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        System.out.println("MainmenuActivity onRestart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("MainmenuActivity onStop");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves whether the About dialog is open; onCreate reads this value, and
        // onRestoreInstanceState only calls the superclass.
        outState.putBoolean(ALERT_STATUS_VALUE, mIsAlertDisplayed);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The superclass is not called, so the back key does nothing and the menu stays open.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Any failure while reading the package info is swallowed. The version keys then keep their
     * earlier values, or stay absent, and the About dialog shows "" and 0.
     */
    private void getVersion() {
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String version = pInfo.versionName;
            int code = pInfo.versionCode;
            editor.putString("version", version);
            editor.putInt("code", code);
            // commit writes the values synchronously, so they are stored before this method
            // returns.
            editor.commit();

        } catch (Exception e)
    {
        }

    }

    private void showAboutDialog() {


        // Set before the dialog is built, so a configuration change while it is open saves true.
        mIsAlertDisplayed = true;

        // Reads the values getVersion stored, with "" and 0 as defaults; the About text is
        // formatted from these two values.
        String version = prefs.getString("version", "");
        int code = prefs.getInt("code", 0);
        AlertDialog.Builder alertDialog = DialogHelper.createAlertDialog(this, getResources().getString(R.string.about_installer),
                String.format(getResources().getString(R.string.about), version, code));

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Only the positive button clears the flag; the dialog cannot be
                        // cancelled, so it has no other path.
                        mIsAlertDisplayed = false;
                        break;
                    default:
                        break;
                }
            }
        };

        alertDialog.setPositiveButton(getString(R.string.ok), dialogClickListener);
        alertDialog.setCancelable(false);

        alertDialog.show();
    }

    /**
     * Static, so the options menu and the forced-logout dialog in checkTIDv4FreshLogin share the
     * same sign-out steps.
     */
    public static void Logout(Context context) {

        // This writes through a plain default-preferences editor rather than the obscured wrapper
        // used in onCreate.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isLoggedIn", false);
        editor.commit();

        String activeUserName = FMAccountManager.getActiveAccount().name;

        System.out.println("activeUserName : " + activeUserName);

        // The account is removed from the account manager only when the active account has a name.
        if (activeUserName != null) {
            FMAccountManager.removeAccountFromAccountManager(activeUserName);

        }


        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK is needed because the given context need not be an activity; CLEAR_TOP closes
        // the activities above an existing login screen in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Runs on each resume and removes the bond of every paired device whose name contains "670". A
     * device with a null name is skipped.
     */
    public void unpairAll() {

        mLog.debug(String.format("unpairAll:: entered"));

        if (mBluetoothAdapter != null) {
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            // An empty bonded set skips the loop.
            if (pairedDevices.size() > 0) {
                mLog.debug(String.format("unPairAll:: paired devices = %d", pairedDevices.size()));
                List<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
                for (BluetoothDevice device : pairedDevices) {
                    String deviceName = device.getName();
                    if(deviceName != null && deviceName.contains("670")) {
                        mLog.debug(String.format("unPairAll:: unpairing device - %s", device.toString()));
                        try {
                            // removeBond is a hidden API, so it is called through reflection
                            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
                            // A failure on one device is logged, and the loop goes on to the
                            // remaining devices.
                            m.invoke(device, (Object[]) null);
                        } catch (Exception e) {
                            mLog.error(String.format("unpair fail for device - %s;  error - %s", device.toString(), e.getMessage()));
                        }
                    }


                }
            }
        }
    }

    /**
     * Works from any thread: the toast is built and shown in a runnable posted to the main looper.
     */
    private void sendToast(String str) {
        final String msg = str;
        Handler mHandler;
        mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Test helper. It resets InstallerStatus through testData, fills it and fixed sensor, vehicle
     * and asset objects with sample values, then opens IgnitionStatusActivity with those objects
     * as extras.
     */
    void create670InstallTest() {
        GPS gps;
        mStatus = InstallerStatus.getInstance();

        mStatus.testData();

        Sensor sensor = new Sensor();
        Vehicle vehicle = new Vehicle();
        Asset asset = new Asset();
        gps = new GPS(32.45f, -46.90f, 0.0, 0.0, 8, 0, 1);
        String timestamp = null;

        // The 'T' and 'Z' are quoted literals and the zone is forced to UTC, so the string has the
        // form yyyy-MM-ddTHH:mm:ssZ in UTC whatever the device zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        timestamp = dateFormat.format(date);

        // The install date is kept both as the formatted UTC string and as a Date object.
        mStatus.setInstallDate(timestamp);
        mStatus.setDate(new Date());

        sensor.settId("57168a46e4b05a70e9f8bf74");
        sensor.setSn("357042060270270");
        sensor.setImei("357042060270270");
        sensor.setMdl("TVG670");
        sensor.setMnf("ValdeLin");
        sensor.setAccountTId("545d0655e4b0a4640ec4ac51");

        vehicle.setSn("12345678901234567");
        vehicle.setBusType("JPOD2");
        vehicle.setName("Tester's670");
        vehicle.setMdlYr("2018");
        vehicle.setMnf("Infinity");
        vehicle.setMdl("QX60");
        vehicle.setLic("678JXL");

        asset.setName("JD-12345-Label");
        asset.setSn("JD-1234567");
        asset.setMdl("JD-Tractor");
        asset.setMnf("Jhon Deere");
        asset.setType("Tractor");
        asset.setMdlYr("2019");

        // Fixed values that mark each step as passed, so the next screen starts as if those steps
        // had succeeded.
        mStatus.setDeviceType("TVG670");
        mStatus.setMitacStatus("PASS");
        mStatus.setMitacSn("F123456-TDI600");
        mStatus.setVdStatus("PASS");
        mStatus.setEngineHours("100.5");
        mStatus.setEngineHoursDerived("200.5");
        mStatus.setEHSrc("DERIVED");
        mStatus.setVin("12345678901234567");

        try {
            Intent intent;

            // Any exception while building or starting the intent is only logged, and the menu
            // stays open.
            intent = new Intent(getApplicationContext(), IgnitionStatusActivity.class);
            intent.putExtra("workorder", "WO1");
            intent.putExtra("tasknumber", "Task1");
            intent.putExtra("sensor", sensor);
            intent.putExtra("vehicle", vehicle);
            intent.putExtra("asset", asset);
            intent.putExtra("gps", gps);
            startActivity(intent);

        } catch (Exception err) {
            mLog.error(String.format("showSummary:: exception - %s", err.toString()));
        }
    }

    /**
     * Like create670InstallTest, but with a TVG680 sensor and only an asset, with no vehicle
     * extra. The flag chooses the asset serial: true copies the VIN value into it, false uses a
     * label-style serial.
     */
    void create680TestInstallAndShowSummary(boolean setAssetSn) {


        GPS gps;

        mStatus = InstallerStatus.getInstance();
        mStatus.testData();
        Sensor sensor = new Sensor();
        Asset asset = new Asset();
        gps = new GPS(32.45f, -46.90f, 0.0, 0.0, 8, 0, 1);

        String timestamp = null;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        timestamp = dateFormat.format(date);

        mStatus.setInstallDate(timestamp);
        mStatus.setDate(new Date());

        // Create a test installation
        mStatus.setDeviceType("TVG680");
        // Sets the test timer on the device type just selected, so setDeviceType must come first;
        // the value passed is 10*1000 = 10000.
        mStatus.getDeviceType().setVdTestTimer(10*1000);

        mStatus.setInstallType("New");
        sensor.settId("trn:tts:or::fsm:101:SENSORS:aedeaee4-0d77-11ea-8e32-02599dd5266e");
        sensor.setSn("357766093816481");
        sensor.setImei("357766093816481");
        sensor.setMdl("TVG680");
        sensor.setMnf("ValdeLin");
        sensor.setAccountTId("545d0655e4b0a4640ec4ac51");

        // The VIN is set whatever the flag is; the true branch below writes the same value again
        // and copies it to the asset.
        mStatus.setVin("12345678901234566");

        if (setAssetSn)
        {
            asset.setSn("12345678901234566");
            mStatus.setVin("12345678901234566");
        }
        asset.setName("JD-12345-Label");
        // Only one of the two assignments to the asset serial runs for a given flag value.
        if (!setAssetSn) asset.setSn("JD-1234567");
        asset.setMdl("JD-Tractor");
        asset.setMnf("Jhon Deere");
        asset.setType("Tractor");
        asset.setMdlYr("2019");
        mStatus.setMitacStatus("PASS");
        mStatus.setMitacSn("F123456-TDI600");
        mStatus.setVdStatus("PASS");
        mStatus.setEngineHours("100.5");
        mStatus.setEngineHoursDerived("200.5");
        mStatus.setEHSrc("");

        try {
            Intent intent;

            intent = new Intent(getApplicationContext(), IgnitionStatusActivity.class);
            intent.putExtra("workorder", "WO1");
            intent.putExtra("tasknumber", "Task1");
            intent.putExtra("sensor", sensor);
            intent.putExtra("asset", asset);
            intent.putExtra("gps", gps);
            startActivity(intent);

        } catch (Exception err) {
            mLog.error(String.format("showSummary:: exception - %s", err.toString()));
        }
    }

    /**
     * Test helper for the TVG675 path: it marks the sensor API step as passed, optionally sets the
     * vehicle serial and VIN, and opens IgnitionStatusActivity with the bus type and account id as
     * separate extras.
     */
    private void createTestInstallAndStartVDTest(boolean setVehicleSn) {

        GPS gps;

        mStatus = InstallerStatus.getInstance();
        mStatus.testData();
        Sensor sensor = new Sensor();
        Vehicle vehicle = new Vehicle();
        gps = new GPS(32.45f, -46.90f, 0.0, 0.0, 8, 0, 1);

        String timestamp = null;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        timestamp = dateFormat.format(date);

        mStatus.setInstallDate(timestamp);
        mStatus.setDate(new Date());

        // Create a test installation
        mStatus.setSensorAPIStatus("PASS");
        mStatus.setDeviceType("TVG675");
        mStatus.getDeviceType().setVdTestTimer(10*1000);

        mStatus.setInstallType("New");
        sensor.settId("5b0dc29de4b0b58d9b87e819");
        sensor.setSn("353535093162285");
        sensor.setImei("353535093162285");
        sensor.setMdl("TVG675");
        sensor.setMnf("ValdeLin");
        sensor.setAccountTId("545d0655e4b0a4640ec4ac51");

        // When the flag is false, neither the vehicle serial nor the VIN is set here, so the VIN
        // keeps whatever testData left.
        if (setVehicleSn)
        {
            vehicle.setSn("12345678901234567");
            mStatus.setVin("12345678901234567");
        }
        vehicle.setBusType("JPOD2");
        vehicle.setName("Testers680");
        vehicle.setMdlYr("2018");
        vehicle.setMnf("Infinity");
        vehicle.setMdl("QX60");
        vehicle.setLic("678JXL");
        mStatus.setEHSrc("");
        mStatus.setOdoSrc("");
        mStatus.setMitacStatus("PASS");
        mStatus.setMitacSn("F123456-TDI600");

        try {
            Intent intent;

            // The lookup result is not used, but it runs inside the try before startActivity, so
            // an exception thrown here stops the screen from opening.
            DelegateSensorAPI.getInstance("OCULUS_SERVICES").getSensorBySno(sensor.getImei());

            intent = new Intent(getApplicationContext(), IgnitionStatusActivity.class);
            intent.putExtra("workorder", "WO1");
            intent.putExtra("tasknumber", "Task1");
            intent.putExtra("bustype", "JPOD2");
            intent.putExtra("sensor", sensor);
            intent.putExtra("accountid", sensor.getAccountTId());
            intent.putExtra("gps", gps);
            startActivity(intent);

        } catch (Exception err) {
            mLog.error(String.format("showIgnitionTest:: exception - %s", err.toString()));
        }
    }

    /**
     * Turns each pair of hex characters into one byte, high digit first: "1A" gives (1 << 4) + 10
     * = 26. An odd-length string throws at charAt(i + 1) on the last pair, and a non-hex character
     * counts as -1 from Character.digit.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Prints the coordinates from one fixed hex record, assembled in two ways. Bytes 4 to 7 give
     * the latitude and bytes 8 to 11 the longitude, each built least significant byte first and
     * divided by 10,000,000.
     */
    void gpsTest() {

        System.out.print("GPS test data new: ");
        String input = "10120118E860D61F03F8B2FE35320000000018015D8B075D5F000009B91003";

        byte[] binaryValues = hexStringToByteArray(input);



        // Each byte is widened to long and masked to its own 8-bit slot, so the four bytes form an
        // unsigned 32-bit value. For example, bytes 01 00 00 00 give 1, which prints as 1.0E-7.
        long llat = (0x000000FF & ((long) binaryValues[4])) + (0x0000FF00 & (((long) binaryValues[5]) << 8)) +
                (0x00FF0000 & (((long) binaryValues[6]) << 16)) + (0xFF000000 & (((long) binaryValues[7]) << 24));

        float flat = llat / 10000000.0f;

        long llon = (0x000000FF & ((long) binaryValues[8])) + (0x0000FF00 & (((long) binaryValues[9]) << 8)) +
                (0x00FF0000 & (((long) binaryValues[10]) << 16)) + (0xFF000000 & (((long) binaryValues[11]) << 24));

        float flon = llon / 10000000.0f;

        System.out.println(  "latitude...." + flat + " longitude...." + flon);


        System.out.print("GPS test data old: ");

        // Without masks, each byte is sign-extended before it is shifted and added. A byte of 0xFF
        // adds -1 in the lowest slot instead of 255, so the result matches the masked value only
        // when every byte is below 0x80.
        long llat1 = binaryValues[4]  + (binaryValues[5] << 8) +
                (binaryValues[6] << 16) + (binaryValues[7] << 24);

        float flat1 = llat1 / 10000000.0f;

        long llon1 = binaryValues[8]  + (binaryValues[9] << 8) +
                (binaryValues[10] << 16) + (binaryValues[11] << 24);

        float flon1 = llon1 / 10000000.0f;

        System.out.println(  "latitude...." + flat1 + " longitude...." + flon1);
    }

    /**
     * Opens PeripheralTestActivity with no extras.
     */
    void perTest() {

        Intent intent = new Intent(getApplicationContext(), PeripheralTestActivity.class);
        startActivity(intent);
    }

}
