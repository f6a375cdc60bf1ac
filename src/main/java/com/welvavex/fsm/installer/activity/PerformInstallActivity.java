package com.welvavex.fsm.installer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.welvavex.fsm.installereu.R;
import com.welvavex.oculus.core.mobile.sensor.to.Sensor;

import org.apache.log4j.Logger;

/**
 * Asks the installer to fit and power the sensor, then Next opens SensorDetailsActivity with the
 * work order, the task number and the sensor. It stays under the sensor screens and closes on
 * ACTION_BACK (Back from SensorDetailsActivity, which lands on the serial number again),
 * ACTION_FINISH and ACTION_BACK_SN_SCAN.
 */
public class PerformInstallActivity extends AppCompatActivity {
    Logger mLog = Logger.getLogger(PerformInstallActivity.class);

    static final int BACK = Menu.FIRST;
    static final int NEXT = Menu.FIRST + 1;

    private String mWorkOrder;
    private String mTaskNumber;
    private Sensor mSensor;
    private FinishReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLog.debug(String.format("PerformInstallActivity:: onCreate"));
        setContentView(R.layout.activity_perform_install);

        Toolbar toolBar = findViewById(R.id.trimbletoolbar);
        toolBar.setTitle(getString(R.string.perform_install_title));
        setSupportActionBar(toolBar);

        mWorkOrder = getIntent().getStringExtra("workorder");
        mTaskNumber = getIntent().getStringExtra("tasknumber");
        mSensor = getIntent().getParcelableExtra("sensor");

        finishReceiver = new FinishReceiver();
        IntentFilter filter = new IntentFilter("ACTION_BACK");
        filter.addAction("ACTION_FINISH");
        filter.addAction("ACTION_BACK_SN_SCAN");
        ContextCompat.registerReceiver(this, finishReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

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
                Intent intent = new Intent(getApplicationContext(), SensorDetailsActivity.class);
                intent.putExtra("workorder", mWorkOrder);
                intent.putExtra("tasknumber", mTaskNumber);
                intent.putExtra("sensor", mSensor);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private final class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
