package com.welvavex.fsm.installer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welvavex.fsm.installer.common.InstallerStatus;
import com.welvavex.fsm.installereu.R;

import org.apache.log4j.Logger;

/**
 * The technician reports whether the TDI ("mitac_sn") works after the FML login. The status goes
 * into InstallerStatus, as the TDI's and as the peripheral's that the summary shows, then the
 * summary follows.
 */
public class MitacStatusActivity extends AppCompatActivity {
    Logger mLog = Logger.getLogger(MitacStatusActivity.class);
    static final int BACK = Menu.FIRST;
    static final int NEXT = Menu.FIRST + 1;
    private static final String ACTION_FINISH = "ACTION_FINISH";

    Toolbar toolBar;
    private RadioGroup statusGroup;
    private String mSn;
    private FinishReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLog.debug("MitacStatusActivity:: onCreate");
        setContentView(R.layout.activity_mitac_status);
        toolBar = (Toolbar) findViewById(R.id.trimbletoolbar);
        toolBar.setTitle(getString(R.string.mitac_status_title));
        setSupportActionBar(toolBar);
        mSn = getIntent().getStringExtra("mitac_sn");
        ((TextView) findViewById(R.id.mitac_status_sn)).setText(mSn);
        statusGroup = (RadioGroup) findViewById(R.id.mitac_status_group);

        finishReceiver = new FinishReceiver();
        registerReceiver(finishReceiver, new IntentFilter(ACTION_FINISH));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, BACK, BACK, R.string.back).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, NEXT, NEXT, R.string.next).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    private void showSummary() {
        int checked = statusGroup.getCheckedRadioButtonId();
        if (checked == -1) {
            Toast.makeText(this, R.string.mitac_status_choose, Toast.LENGTH_SHORT).show();
            return;
        }
        String status = checked == R.id.mitac_status_pass ? InstallerStatus.PASS : InstallerStatus.FAIL;
        mLog.info("TDI " + mSn + ": " + status);
        InstallerStatus mStatus = InstallerStatus.getInstance();
        mStatus.setMitacSn(mSn);
        mStatus.setMitacStatus(status);
        mStatus.setPeripheralType(getString(R.string.mitac_peripheral_type));
        mStatus.setPeripheralSN(mSn);
        mStatus.setPeripheralTestStatus(status);

        // workorder, tasknumber, sensor, vehicle and gps go on to the summary
        Intent i = new Intent(getApplicationContext(), SummaryActivity.class).putExtras(getIntent());
        i.removeExtra("mitac_sn");
        startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case NEXT:
                showSummary();
                break;
            case BACK:
                finish();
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
