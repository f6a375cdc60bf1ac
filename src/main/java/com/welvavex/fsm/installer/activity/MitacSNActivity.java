package com.welvavex.fsm.installer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welvavex.fsm.installereu.R;

import org.apache.log4j.Logger;

/**
 * Takes the serial number of the TDI being installed with the unit, then goes to the FML login
 * step with it ("mitac_sn"); Skip goes straight to the summary.
 */
public class MitacSNActivity extends AppCompatActivity {
    Logger mLog = Logger.getLogger(MitacSNActivity.class);
    static final int BACK = Menu.FIRST;
    static final int SKIP = Menu.FIRST + 1;
    static final int NEXT = Menu.FIRST + 2;
    private static final String ACTION_FINISH = "ACTION_FINISH";

    Toolbar toolBar;
    private EditText snText;
    private FinishReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLog.debug("MitacSNActivity:: onCreate");
        setContentView(R.layout.activity_mitac_sn);
        toolBar = (Toolbar) findViewById(R.id.trimbletoolbar);
        toolBar.setTitle(getString(R.string.mitac_sn_title));
        setSupportActionBar(toolBar);
        snText = (EditText) findViewById(R.id.mitac_sn_edit);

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
        menu.add(0, SKIP, SKIP, R.string.skip).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, NEXT, NEXT, R.string.next).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    /**
     * Starts the given step with the extras this screen received.
     */
    private Intent forward(Class<?> next) {
        Intent i = new Intent(getApplicationContext(), next);
        i.putExtras(getIntent());
        return i;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case NEXT:
                String sn = snText.getText().toString().trim();
                if (sn.isEmpty()) {
                    snText.setError(getString(R.string.mitac_sn_required));
                    break;
                }
                mLog.info("TDI serial number " + sn + ", FML login next");
                startActivity(forward(FMLLoginActivity.class).putExtra("mitac_sn", sn));
                break;
            case SKIP:
                mLog.info("TDI skipped, summary next");
                startActivity(forward(SummaryActivity.class));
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
