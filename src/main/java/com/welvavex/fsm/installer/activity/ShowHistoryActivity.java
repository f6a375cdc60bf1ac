/*
 * Shows the result screen of an install, reading almost everything from the shared InstallerStatus
 * singleton and the vehicle, sensor and asset extras. All the work happens once in onCreate. It
 * sets a pass or fail icon for each diagnostic test and shows either asset or vehicle details
 * depending on the device type and whether an asset was passed. It also fills in the sensor
 * identifiers, the peripheral result, the test code, the location and the install time. The only
 * menu action, Finish, clears the shared status and closes the screen, and onDestroy also clears
 * it whenever the activity is finishing.
 */
package com.welvavex.fsm.installer.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welvavex.fsm.installer.common.GPS;
import com.welvavex.fsm.installer.common.InstallProperties;
import com.welvavex.fsm.installer.common.InstallerStatus;
import com.welvavex.fsm.installereu.R;
import com.welvavex.oculus.core.mobile.asset.to.Asset;
import com.welvavex.oculus.core.mobile.events.to.PVTData;
import com.welvavex.oculus.core.mobile.events.to.v3.AppFamily;
import com.welvavex.oculus.core.mobile.events.to.v3.AppFamilyData;
import com.welvavex.oculus.core.mobile.events.to.v3.EventData;
import com.welvavex.oculus.core.mobile.events.to.v4.EventRequest;
import com.welvavex.oculus.core.mobile.sensor.to.Sensor;
import com.welvavex.oculus.core.mobile.vehicle.to.Vehicle;
import com.welvavex.oculus.fieldmaster.common.DialogHelper;

import java.text.DateFormat;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ShowHistoryActivity extends AppCompatActivity
{
    //Start trimbletoolbar
    Toolbar toolBar;
    //End trimbletoolbar

    Logger mLog = Logger.getLogger(SummaryActivity.class);

    // Service call stuff
    private InstallerStatus mStatus;

    // Asset Stuff
    private Asset mAsset;
    /**
     * Read from the "installerID" extra.
     */
    String mInstallerID;

    // Vehicle stuff
    private Vehicle mVehicle;
    private Double mLat;
    private Double mLon;
    private Double[] mCoord;
    private Map<String, Object> mAfl;
    private AppFamilyData mAfd;
    private AppFamily mAf;
    private Map<String, Object> mEventData;
    private EventRequest mEventRequest;
    private List<EventData> mEventDatas;
    private PVTData mPvtd;

    // Sensor Stuff
    private GPS mGps;
    private Sensor mSensor;
    private String mWorkOrder;
    private String mTaskNumber;
    private InstallProperties ip;
    private String errorEncountered;
    // Layout items
    private boolean mIsAlertDisplayed;


    private static final String ACTION_FINISH = "ACTION_FINISH";


    // Diagnostic Image items
    private ImageView cellPassFail;
    private ImageView gpsPassFail;
    private ImageView ignPassFail;
    private ImageView vdPassFail;
    private ImageView switchPassFail;

    // Text items
    private TextView nameText;
    private TextView vinText;
    private TextView licensePlateText;
    private TextView makeText;
    private TextView yearText;
    private TextView modelText;
    private TextView sensorModelText;
    private TextView sensorSnText;
    private TextView mitacSNText;
    TextView mitacTitleText;

    private TextView locationText;
    private TextView dateText;
    private TextView timeText;
    private TextView testCodeText;

    // Actionbar menu items
    static final int BACK = 1;
    /**
     * The only id handled in onOptionsItemSelected, and the only menu item created.
     */
    static final int FINISH = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLog.debug(String.format("ShowHistoryActivity:: onCreate"));

        // Force portrait mode on handsets
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        // Same orientation rule as the other install screens: handsets are held in portrait and
        // tablets are left free.
        if (!isTablet) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }


        setContentView(R.layout.activity_summary);

        //--Start trimbletoolbar--
        // Find the toolbar view inside the inflated layout
        toolBar = findViewById(R.id.trimbletoolbar);
        // Set the title
        toolBar.setTitle(getString(R.string.summary_title));
        setSupportActionBar(toolBar);
        //--End trimbletoolbar--


        mStatus = InstallerStatus.getInstance();

        // mSensor is read below without a null check, and mVehicle is read whenever the asset
        // branch is not taken, so callers must supply these extras.
        Intent intent = getIntent();

        mWorkOrder = intent.getStringExtra("workorder");
        mTaskNumber = intent.getStringExtra("tasknumber");
        mVehicle = (Vehicle) intent.getParcelableExtra("vehicle");
        mGps = (GPS) intent.getParcelableExtra("gps");
        mSensor = (Sensor) intent.getParcelableExtra("sensor");
        mInstallerID = intent.getStringExtra("installerID");
        mAsset = (Asset) intent.getParcelableExtra("asset");

        // Diagnostic Image items
        cellPassFail = (ImageView) findViewById(R.id.summary_cell_ico);
        gpsPassFail = (ImageView) findViewById(R.id.summary_gps_ico);
        ignPassFail = (ImageView) findViewById(R.id.summary_ignition_ico);
        vdPassFail = (ImageView) findViewById(R.id.summary_vd_ico);

        // Text items
        nameText = (TextView) findViewById(R.id.summary_veh_data_name);
        vinText = (TextView) findViewById(R.id.summary_veh_data_vin);
        licensePlateText = (TextView) findViewById(R.id.summary_veh_data_license);
        makeText = (TextView) findViewById(R.id.summary_veh_data_make);
        yearText = (TextView) findViewById(R.id.summary_veh_data_year);
        modelText = (TextView) findViewById(R.id.summary_veh_data_model);
        sensorModelText = (TextView) findViewById(R.id.summary_lmu_mdl);
        sensorSnText = (TextView) findViewById(R.id.summary_lmu_sn);
        mitacSNText = (TextView) findViewById(R.id.summary_mitac_sn);

        locationText = (TextView) findViewById(R.id.summary_location_view);
        dateText = (TextView) findViewById(R.id.summary_veh_date_view);
        timeText = (TextView) findViewById(R.id.summary_veh_time_view);
        testCodeText = (TextView) findViewById(R.id.summary_test_code_text);

        // Each status counts as a pass only if it is non-null and exactly "PASS". For example,
        // null, "FAIL" or "pass" all show the red X.
        if ((mStatus.getModemStatus() != null) && (mStatus.getModemStatus().equals("PASS")))
        {
            cellPassFail.setImageResource(R.drawable.green_round_check);
        }
        else
        {
            cellPassFail.setImageResource(R.drawable.red_round_x);
        }

        if ((mStatus.getGpsStatus() != null) && (mStatus.getGpsStatus().equals("PASS")))
        {
            gpsPassFail.setImageResource(R.drawable.green_round_check);
        }
        else
        {
            gpsPassFail.setImageResource(R.drawable.red_round_x);
        }

        if ((mStatus.getIgnitionStatus() != null) && (mStatus.getIgnitionStatus().equals("PASS")))
        {
            ignPassFail.setImageResource(R.drawable.green_round_check);
        }
        else
        {
            ignPassFail.setImageResource(R.drawable.red_round_x);
        }

        if ((mStatus.getVdStatus() != null) && (mStatus.getVdStatus().equals("PASS")))
        {
            vdPassFail.setImageResource(R.drawable.green_round_check);
        }
        else
        {
            vdPassFail.setImageResource(R.drawable.red_round_x);
        }

        TextView ignitionText = (TextView)findViewById(R.id.summary_ignition_view);
        RelativeLayout vdTestLayout = (RelativeLayout)findViewById(R.id.vd_test_layout);

        // Both conditions must hold. An asset device type without an "asset" extra falls into the
        // vehicle branch and reads mVehicle instead.
        if ((mAsset != null) && (mStatus.getDeviceType().isAssetType())) {
            // Set engine test results
            if ((mStatus.getVdStatus() != null) && (mStatus.getVdStatus().equals("PASS"))) {
                // For assets, the ignition icon is overwritten with the VD status, and the row is
                // relabelled as the engine test.
                ignPassFail.setImageResource(R.drawable.green_round_check);
            } else {
                ignPassFail.setImageResource(R.drawable.red_round_x);
            }
            // A standard install shows only the engine-test label. Any other install type adds the
            // 3-wire mode text after a space.
            if (mStatus.isStandardInstallType()) {
                ignitionText.setText(getResources().getString(R.string.summary_engine_test));
            } else {
                ignitionText.setText(getResources().getString(R.string.summary_engine_test) + " " + getResources().getString(R.string.ignition_mode_3wire));
            }

            // Set asset info
            TextView assetDataTitle = (TextView) findViewById(R.id.summary_veh_data_view);
            assetDataTitle.setText(getResources().getString(R.string.summary_asset_data));
            // This is the same view as vdTestLayout. INVISIBLE hides it but keeps its space.
            RelativeLayout diagnosticsDataView = (RelativeLayout) findViewById(R.id.vd_test_layout);
            diagnosticsDataView.setVisibility(View.INVISIBLE);
            // Asset values reuse the vehicle rows: the serial number goes in the VIN row and the
            // type in the licence-plate row.
            nameText.setText(mAsset.getName());
            vinText.setText(mAsset.getSn());
            licensePlateText.setText(mAsset.getType());
            makeText.setText(mAsset.getMnf());
            modelText.setText(mAsset.getMdl());
            yearText.setText(mAsset.getMdlYr());
        }
        else {
            // Only non-standard installs change the ignition label to 3-wire and hide the VD test
            // layout. Standard installs keep the layout's own text.
            if (!mStatus.isStandardInstallType()) {
                ignitionText.setText(getResources().getString(R.string.summary_ignition) + " " + getResources().getString(R.string.ignition_mode_3wire));
                vdTestLayout.setVisibility(View.INVISIBLE);
            }

            nameText.setText(mVehicle.getName());
            vinText.setText(mVehicle.getSn());
            licensePlateText.setText(mVehicle.getLic());
            makeText.setText(mVehicle.getMnf());
            modelText.setText(mVehicle.getMdl());
            yearText.setText(mVehicle.getMdlYr());
        }

        // Shows the IMEI as the sensor serial. SerialNumberActivity sets the IMEI and the serial
        // number from the same entered text.
        sensorSnText.setText(mSensor.getImei());
        sensorModelText.setText(mSensor.getMdl());

        // Get Peripheral status
        mitacSNText = (TextView)findViewById(R.id.summary_mitac_sn);
        mitacTitleText = (TextView)findViewById(R.id.summary_mitac_view);
        RelativeLayout mitacLayout = (RelativeLayout)findViewById(R.id.summary_mitac_layout);
        // Three cases. The per_off string shows "disabled" with no serial. Any other non-empty
        // type becomes the title, with the serial number and test status joined by a space, or the
        // status alone when there is no serial. A missing or empty type is handled in the else
        // branch.
        if ((mStatus.getPeripheralType() != null) && (!mStatus.getPeripheralType().isEmpty())) {
            if(mStatus.getPeripheralType().equals(getResources().getString(R.string.per_off))) {
                mitacTitleText.setText(getString(R.string.peripheral_test_disabled));
                mitacSNText.setText("");
            }
            else {
                mitacTitleText.setText(mStatus.getPeripheralType());
                if ((mStatus.getPeripheralSN() != null) && (!mStatus.getPeripheralSN().isEmpty())) {
                    // For example, serial "A1" with status "PASS" shows "A1 PASS".
                    mitacSNText.setText(mStatus.getPeripheralSN() + " " + mStatus.getPeripheralTestStatus());
                } else {
                    mitacSNText.setText(mStatus.getPeripheralTestStatus());
                }
            }
        } else {
            // With no peripheral type, a TVG680 device hides the whole row with GONE, which also
            // removes its space. Other devices show the skipped-test label.
            if (mStatus.getDeviceType().getType().equals("TVG680")) {
                // No peripheral on TVG680, so hide that part
                mitacLayout.setVisibility(View.GONE);

            } else {
                mitacTitleText.setText(getResources().getString(R.string.peripheral_test_skip));
                mitacSNText.setText("");
            }
        }

        // Asset devices show only the test code. All others append the customer support agent
        // after a run of spaces on the same line.
        if(mStatus.getDeviceType().isAssetType()) {
            testCodeText.setText(mStatus.getTestCode());
        }
        else {
            String csa = String.format("          Customer Support Agent : %s", mStatus.getCustomerAgent());
            testCodeText.setText(mStatus.getTestCode() + csa);
        }

        // check if switch test was performed
        boolean switch_performed = mStatus.switchTestPerformed();
        // The switch row is made visible only when a switch test ran. Otherwise it keeps the
        // visibility set in the layout.
        if(switch_performed) {
            ((RelativeLayout) findViewById(R.id.sw_status_layout)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.sw_status_view)).setText(mStatus.getSwitchStatusString());
        }

        // The latitude and longitude are placed into the summary_coordinates format string in that
        // order.
        locationText.setText(String.format(getResources().getString(R.string.summary_coordinates), mStatus.getLatitude(),mStatus.getLongitude()));

        // Both strings come from the same stored Date, using the default locale's date and time
        // formats.
        String date = DateFormat.getDateInstance().format(mStatus.getDate());
        String time = DateFormat.getTimeInstance().format(mStatus.getDate());
        dateText.setText(date);
        timeText.setText(time);

        // Builds a multi-line status text. It starts with the login and sensor API results, then
        // adds two lines for asset or vehicle depending on the device type, and ends with the
        // install packet result, giving five lines in all.
        errorEncountered = "Login Status : " + mStatus.getLoginAPIStatus() + "\nSensor API Status : " + mStatus.getSensorAPIStatus();
        if (mStatus.getDeviceType().isAssetType()) {
            errorEncountered = errorEncountered + "\nAsset API Status :  " + mStatus.getAssetAPIStatus() + "\nSensor-Asset Assoc Status: " + mStatus.getS2aAssocAPIStatus();
        } else {
            errorEncountered = errorEncountered + "\nVehicle API Status :  " + mStatus.getVehicleAPIStatus() + "\nSensor-Vehicle Assoc Status: " + mStatus.getS2VAssocAPIStatus();
        }

        errorEncountered = errorEncountered + "\nInstall Packet Sent Status: " + mStatus.getSummaryAPIStatus();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clearing when the screen closes means nothing opened after it sees this install's
        // status. A screen made again after a rotation still reads it.
        if (isFinishing()) mStatus.clearInstallerStatus();
        super.onDestroy();
    }


    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Finish is the only item created, and it always sits in the toolbar.
        MenuItem finish = menu.add(0, FINISH, 2, R.string.finish); {
            finish.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        switch(id)
        {

            case FINISH:
                // Clears the shared status before closing, so no screen that reads InstallerStatus
                // afterwards sees this install's results.
                mStatus.clearInstallerStatus();
                finish();
                break;

            default:
                break;

        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void showInspectionMissingAlert() {
        // Sets the flag and shows a non-cancelable alert about missing inspection data, whose OK
        // button only closes it.
        mIsAlertDisplayed = true;
        AlertDialog.Builder builder = DialogHelper.createAlertDialog(this, getResources().getString(R.string.log_upload_alert), getResources().getString(R.string.no_inspection_data));
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               // Nothing to do here just close the window
            }
        };

        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.Ok), dialogClickListener).show();
    }

}
