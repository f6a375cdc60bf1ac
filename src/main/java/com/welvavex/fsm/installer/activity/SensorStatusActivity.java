package com.welvavex.fsm.installer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.welvavex.fsm.installer.InstallerAppResource;
import com.welvavex.fsm.installer.common.BTHelperBase;
import com.welvavex.fsm.installer.common.GPS;
import com.welvavex.fsm.installer.common.InstallerStatus;
import com.welvavex.fsm.installer.services.BTService;
import com.welvavex.fsm.installereu.R;
import com.welvavex.oculus.core.mobile.sensor.to.Sensor;

import org.apache.log4j.Logger;

/**
 * Shows the sensor's link, GPS and cell status as the sensor reports them, and keeps them in
 * InstallerStatus (lmuStatus, gpsStatus, modemStatus, latitude, longitude, rssi). Without a GPS
 * fix the "GPS fail" button opens GPSFailActivity (request 3, the reboot path of BTHelperBase).
 * Next opens IgnitionStatusActivity with the last GPS reading.
 */
public class SensorStatusActivity extends BTHelperBase {
    Logger mLog = Logger.getLogger(SensorStatusActivity.class);

    static final int BACK = Menu.FIRST;
    static final int NEXT = Menu.FIRST + 1;

    private String mWorkOrder;
    private String mTaskNumber;
    private String mBusType;
    private Sensor mSensor;
    private String mAccountTid;
    private GPS mGps = new GPS(0, 0, 0, 0, 0, 0, 0);

    TextView lmuText;
    TextView gpsText;
    TextView cellText;
    Button gpsFailButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_status);

        Toolbar toolBar = findViewById(R.id.trimbletoolbar);
        toolBar.setTitle(getString(R.string.sensor_status_title));
        setSupportActionBar(toolBar);

        mWorkOrder = getIntent().getStringExtra("workorder");
        mTaskNumber = getIntent().getStringExtra("tasknumber");
        mBusType = getIntent().getStringExtra("bustype");
        mSensor = getIntent().getParcelableExtra("sensor");
        mAccountTid = getIntent().getStringExtra("accountid");
        mStatus = InstallerStatus.getInstance();

        lmuText = findViewById(R.id.lmu_status_text);
        gpsText = findViewById(R.id.gps_status_text);
        cellText = findViewById(R.id.cell_status_text);
        gpsFailButton = findViewById(R.id.gps_fail_button);
        gpsFailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), GPSFailActivity.class), 3);
            }
        });
        showLmuStatus(BTService.isLmuConnected());

        IntentFilter filter = new IntentFilter(InstallerAppResource.INTENT_GPS_RECEIVED_FROM_LMU);
        for (String action : new String[]{InstallerAppResource.INTENT_CELL_STATUS_RECEIVED_FROM_LMU,
                InstallerAppResource.INTENT_LMU_CONNECTED, InstallerAppResource.INTENT_LMU_RECONNECT_REQUEST,
                InstallerAppResource.ACTION_SENSOR_LOST_CONNECTION, InstallerAppResource.ACTION_SENSOR_CONNECTION_FAILED,
                InstallerAppResource.ACTION_FINISH, InstallerAppResource.ACTION_BACK_SN_SCAN}) {
            filter.addAction(action);
        }
        ContextCompat.registerReceiver(this, statusReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(statusReceiver);
    }

    private void showLmuStatus(boolean connected) {
        mStatus.setLmuStatus(connected ? InstallerStatus.PASS : InstallerStatus.FAIL);
        lmuText.setText(getString(connected ? R.string.sensor_status_lmu_pass : R.string.sensor_status_lmu_fail));
    }

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case InstallerAppResource.INTENT_GPS_RECEIVED_FROM_LMU:
                    GPS gps = intent.getParcelableExtra(InstallerAppResource.INTENT_GPS_VALUE);
                    boolean fix = intent.getIntExtra(InstallerAppResource.INTENT_GPS_FIXSTATUS_VALUE, 0) > 0;
                    mStatus.setGpsStatus(fix ? InstallerStatus.PASS : InstallerStatus.FAIL);
                    if (fix && gps != null) {
                        mGps = gps;
                        mStatus.setLatitude(Float.toString(gps.getLatitude()));
                        mStatus.setLongitude(Float.toString(gps.getLongitude()));
                        gpsText.setText(getString(R.string.sensor_status_gps_pass, gps.getLatitude(), gps.getLongitude(), gps.getSatellites()));
                    } else {
                        gpsText.setText(getString(R.string.sensor_status_gps_fail));
                    }
                    gpsFailButton.setVisibility(fix ? View.GONE : View.VISIBLE);
                    break;
                case InstallerAppResource.INTENT_CELL_STATUS_RECEIVED_FROM_LMU:
                    boolean registered = intent.getBooleanExtra(InstallerAppResource.INTENT_CELL_STATUS_VALUE, false);
                    int rssi = intent.getIntExtra(InstallerAppResource.INTENT_CELL_RSSI_VALUE, 0);
                    mStatus.setModemStatus(registered ? InstallerStatus.PASS : InstallerStatus.FAIL);
                    mStatus.setRssi(Integer.toString(rssi));
                    cellText.setText(getString(registered ? R.string.sensor_status_cell_pass : R.string.sensor_status_cell_fail, rssi));
                    break;
                case InstallerAppResource.INTENT_LMU_CONNECTED:
                    showLmuStatus(true);
                    break;
                case InstallerAppResource.INTENT_LMU_RECONNECT_REQUEST:
                    showLmuStatus(false);
                    break;
                case InstallerAppResource.ACTION_SENSOR_LOST_CONNECTION:
                    showLmuStatus(false);
                    // The screen in front shows the connection alerts.
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        showConnectionDroppedAlert(SensorStatusActivity.this);
                    }
                    break;
                case InstallerAppResource.ACTION_SENSOR_CONNECTION_FAILED:
                    showLmuStatus(false);
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        showConnectionFailureAlert(SensorStatusActivity.this);
                    }
                    break;
                default:
                    finish();
                    break;
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, BACK, 1, R.string.back).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, NEXT, 2, R.string.next).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case BACK:
                finish();
                break;
            case NEXT:
                Intent intent = new Intent(getApplicationContext(), IgnitionStatusActivity.class);
                intent.putExtra("workorder", mWorkOrder);
                intent.putExtra("tasknumber", mTaskNumber);
                intent.putExtra("bustype", mBusType);
                intent.putExtra("sensor", mSensor);
                intent.putExtra("gps", mGps);
                intent.putExtra("accountid", mAccountTid);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
