/*
 * Collects a work order and a task number, both forced to upper case as they are typed, and passes
 * them on as the "workorder" and "tasknumber" extras. The action bar offers Back, which closes the
 * screen, and Next, which opens SerialNumberActivity through showInstall. It also offers Help,
 * which opens the installation guide through the Help helper or shows an alert explaining why it
 * could not. A progress view is hidden on creation and only changed through showProgress. A
 * FinishReceiver registered in onCreate and unregistered in onDestroy closes the screen on an
 * ACTION_FINISH broadcast, the same action string TemplateActivity listens for.
 */
package com.welvavex.fsm.installer.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welvavex.fsm.installer.common.Help;
import com.welvavex.fsm.installereu.R;
import com.welvavex.oculus.fieldmaster.common.DialogHelper;

import org.apache.log4j.Logger;

public class WorkOrderActivity extends AppCompatActivity {

    Logger mLog = Logger.getLogger(WorkOrderActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLog.debug(String.format("WorkOrderActivity:: onCreate"));

        // Same orientation rule as the splash: phones are locked to sensor portrait, while tablets
        // may rotate.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        setContentView(R.layout.activity_workorder);

        toolBar = (Toolbar) findViewById(R.id.trimbletoolbar);
        toolBar.setTitle(getString(R.string.work_order));
        setSupportActionBar(toolBar);

        workOrderText = (EditText) findViewById(R.id.workorder);
        // AllCaps converts letters as they are entered, so the values read later are already upper
        // case.
        workOrderText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        taskNumberText = (EditText) findViewById(R.id.tasknumber);
        taskNumberText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        mProgressWorkorderSearch = findViewById(R.id.workorder_search_progress);
        // No search has started yet, so the progress view begins hidden.
        showProgress(false);

        finishReceiver = new FinishReceiver();
        registerReceiver(finishReceiver, new IntentFilter(ACTION_FINISH));
    }

    Button button = null;
    Toolbar toolBar;
    EditText workOrderText;
    EditText taskNumberText;
    private static final String ACTION_FINISH = "ACTION_FINISH";
    private FinishReceiver finishReceiver;

    /**
     * Menu item IDs created in onCreateOptionsMenu and matched in onOptionsItemSelected.
     */
    final static int BACK = 1;
    final static int NEXT = 2;
    final static int HELP = 3;

    View mProgressWorkorderSearch;

    private void showInstall() {

        try {

            Intent intent = new Intent(getApplicationContext(), SerialNumberActivity.class);

            // The text is read at the moment Next is chosen, so an empty field is passed on as an
            // empty string.
            mWorkOrder = workOrderText.getText().toString();
            intent.putExtra("workorder", mWorkOrder);

            mTaskNumber = taskNumberText.getText().toString();
            intent.putExtra("tasknumber", mTaskNumber);

            startActivity(intent);

        }
        catch (Exception ex)
        {
            // Failures are only logged; the user stays on this screen and sees no message.
            mLog.error(String.format("WorkOrderActivity:: showInstall: caught exception - %s", ex.toString()));
        }
    }

    String mWorkOrder;
    String mTaskNumber;
    private void showChooseSensor() {
        mWorkOrder = workOrderText.getText().toString();
        mTaskNumber = taskNumberText.getText().toString();

        try {
            // The %S conversion prints the work order upper-cased in the log.
            mLog.debug(String.format("WorkOrderActivity:: showChooseSensor: work order - %S", mWorkOrder));

            Intent intent = new Intent(getApplicationContext(), ChooseSensorActivity.class);

            intent.putExtra("workorder", mWorkOrder);
            intent.putExtra("tasknumber", mTaskNumber);

            startActivity(intent);


        } catch (Exception e) {
            mLog.error(String.format("showChooseSensor %s", e.getMessage()));
            e.printStackTrace();
        }
    }

    public void showProgress(boolean show) {
        // Guards against a layout without the progress view, where findViewById returned null.
        if(mProgressWorkorderSearch != null) {
            if (show) {
                mProgressWorkorderSearch.setVisibility(View.VISIBLE);
            }
            else
            {
                // INVISIBLE keeps the view's space in the layout, so the fields do not shift when
                // it appears.
                mProgressWorkorderSearch.setVisibility(View.INVISIBLE);
            }
        }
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(finishReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Back and Next sit on the action bar when there is room; Help always goes to the overflow
        // menu.
        menu.add(0, BACK, 1, R.string.back).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, NEXT, 2, R.string.next).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, HELP, 3, R.string.help).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // respond to menu item selection
        switch (item.getItemId()) {

            case BACK:

                finish();

                break;

            case NEXT:

                showInstall();
                break;

            case HELP:

                launchHelp();

                break;
        }

        // Handled items still reach the superclass after their action has run.
        return super.onOptionsItemSelected(item);
    }

    private void launchHelp() {
        // This is called from the menu callback on the UI thread, so the runnable runs at once
        // rather than being queued.
        WorkOrderActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Show help
                    Intent helpIntent = Help.getInstance().getHelpIntent("Installation Guide");
                    // A null intent means the guide was not found; an exception from startActivity
                    // is reported as no app being able to open it.
                    if (helpIntent != null) {
                        try {
                            startActivity(helpIntent);
                        } catch (Exception e) {
                            showHelpAlert(getString(R.string.help_app_not_installed));
                        }
                    } else {
                        showHelpAlert(getString(R.string.help_file_not_found));
                    }
                } catch (Exception e) {
                    // Any other failure, including one inside Help, is logged and shown as a
                    // simple alert built from the application context.
                    mLog.error(e.toString());
                    Context context = getApplicationContext();
                    DialogHelper.createSimpleAlertDialog(context, getString(R.string.dialog_alert), "file not found");
                }
            }
        });
    }

    private void showHelpAlert(String message) {
        AlertDialog.Builder builder = DialogHelper.createAlertDialog(this, getString(R.string.help_title),
                message);
        // The empty listener still gives the dialog an OK button, which closes the dialog when
        // pressed.
        builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    private final class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver's filter only lets ACTION_FINISH through, so the action is never null
            // here.
            if (intent.getAction().equals(ACTION_FINISH)) {
                finish();
            }
        }
    }

}
