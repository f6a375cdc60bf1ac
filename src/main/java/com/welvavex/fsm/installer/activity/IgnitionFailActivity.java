package com.welvavex.fsm.installer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welvavex.fsm.installereu.R;

/**
 * What to check when the ignition is not seen. Back and Next return no data; "Reboot sensor"
 * returns REBOOT = "Y", on which the caller reboots the sensor.
 */
public class IgnitionFailActivity extends AppCompatActivity {
    static final int BACK = Menu.FIRST;
    static final int NEXT = Menu.FIRST + 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_advice);

        Toolbar toolBar = findViewById(R.id.trimbletoolbar);
        toolBar.setTitle(getString(getAdviceTitle()));
        setSupportActionBar(toolBar);
        ((TextView) findViewById(R.id.advice_text)).setText(getAdviceText());

        Button rebootButton = findViewById(R.id.advice_reboot_button);
        rebootButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("REBOOT", "Y"));
                finish();
            }
        });
    }

    protected int getAdviceTitle() {
        return R.string.ignition_fail_title;
    }

    protected int getAdviceText() {
        return R.string.ignition_fail_text;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, BACK, BACK, R.string.back).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, NEXT, NEXT, R.string.next).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == BACK || item.getItemId() == NEXT) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
