package com.welvavex.fsm.installer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welvavex.fsm.installereu.R;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Lists the sensors found nearby ("sensorlist", entries "name/MAC"). Tapping one returns its
 * name as "MESSAGE"; Back returns no data.
 */
public class SensorListActivity extends AppCompatActivity {
    Logger mLog = Logger.getLogger(SensorListActivity.class);

    static final int BACK = Menu.FIRST;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_list);

        Toolbar toolBar = findViewById(R.id.trimbletoolbar);
        toolBar.setTitle(getString(R.string.sensor_list_title));
        setSupportActionBar(toolBar);

        final ArrayList<String> sensors = getIntent().getStringArrayListExtra("sensorlist");
        ListView listView = findViewById(R.id.sensor_list);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_text_item, sensors));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = sensors.get(position).split("/")[0];
                mLog.info(String.format("SensorListActivity:: picked %s", name));
                setResult(RESULT_OK, new Intent().putExtra("MESSAGE", name));
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, BACK, 1, R.string.back).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == BACK) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
