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
import com.welvavex.oculus.core.services.profile.bean.InputDefinitionProfile;

import org.apache.log4j.Logger;

/**
 * Adds or edits an input definition: a name and the on/off labels of inputs 1 to 4. An edit gets
 * the definition in "iodef_new_edit" and keeps its tId. Next returns it in "iodef_modified"; Back
 * returns no data.
 */
public class InputDefinitionActivity extends AppCompatActivity {
    Logger mLog = Logger.getLogger(InputDefinitionActivity.class);
    static final int BACK = Menu.FIRST;
    static final int NEXT = Menu.FIRST + 1;
    private static final String ACTION_FINISH = "ACTION_FINISH";
    private static final int[] ON_IDS = {R.id.iodef_input1_on, R.id.iodef_input2_on, R.id.iodef_input3_on, R.id.iodef_input4_on};
    private static final int[] OFF_IDS = {R.id.iodef_input1_off, R.id.iodef_input2_off, R.id.iodef_input3_off, R.id.iodef_input4_off};

    Toolbar toolBar;
    private EditText nameText;
    private InputDefinitionProfile mProfile;
    private FinishReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLog.debug("InputDefinitionActivity:: onCreate");
        setContentView(R.layout.activity_input_definition);
        mProfile = getIntent().getParcelableExtra("iodef_new_edit");
        toolBar = (Toolbar) findViewById(R.id.trimbletoolbar);
        toolBar.setTitle(getString(mProfile == null ? R.string.input_definition_title_add : R.string.input_definition_title_edit));
        setSupportActionBar(toolBar);
        if (mProfile == null) {
            mProfile = new InputDefinitionProfile();
        }

        nameText = (EditText) findViewById(R.id.iodef_name);
        nameText.setText(mProfile.getName());
        for (int i = 0; i < 4; i++) {
            EditText on = (EditText) findViewById(ON_IDS[i]);
            EditText off = (EditText) findViewById(OFF_IDS[i]);
            on.setHint(getString(R.string.input_definition_on_hint, i + 1));
            off.setHint(getString(R.string.input_definition_off_hint, i + 1));
            on.setText(mProfile.getOnLabel(i + 1));
            off.setText(mProfile.getOffLabel(i + 1));
        }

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

    /**
     * Hands the definition back with what was typed; a definition needs a name.
     */
    private void returnDefinition() {
        String name = nameText.getText().toString().trim();
        if (name.isEmpty()) {
            nameText.setError(getString(R.string.input_definition_name_required));
            return;
        }
        mProfile.setName(name);
        for (int i = 0; i < 4; i++) {
            mProfile.setInput(i + 1, ((EditText) findViewById(ON_IDS[i])).getText().toString().trim(),
                    ((EditText) findViewById(OFF_IDS[i])).getText().toString().trim());
        }
        mLog.info("Input definition: " + mProfile.getInputDefinitionString());
        setResult(RESULT_OK, new Intent().putExtra("iodef_modified", mProfile));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case NEXT:
                returnDefinition();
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
