/*
 * Lets the installer type or scan a sensor serial number, checks it, and passes it on to
 * PerformInstallActivity. The scan button starts ScanDeviceActivity for a result, and
 * onActivityResult writes the returned text into the field and checks it at once. The Next menu
 * item checks the field again and either moves on or shows an alert. validateScan leaves the alert
 * message in mErrorString, and showSnErrorAlert reads it from there. The alert's open flag and
 * message are saved with the instance state, so the alert reappears after a rotation. An
 * ACTION_FINISH broadcast closes the screen while it is alive.
 */
package com.welvavex.fsm.installer.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welvavex.fsm.installer.common.Help;
import com.welvavex.fsm.installer.common.InstallerStatus;
import com.welvavex.fsm.installereu.R;
import com.welvavex.oculus.core.mobile.sensor.to.Sensor;
import com.welvavex.oculus.fieldmaster.common.DialogHelper;

import org.apache.log4j.Logger;

public class SerialNumberActivity extends AppCompatActivity {

    //Start trimbletoolbar
    Toolbar toolBar;
    //End trimbletoolbar

    Logger mLog = Logger.getLogger(SerialNumberActivity.class);

    /**
     * Taken from the "workorder" and "tasknumber" extras and passed on unchanged under the same
     * keys in showInstall.
     */
    private String mWorkOrder;
    private String mTaskNumber;

    /**
     * Holds the serial number. validateScan trims it in place and showInstall reads it, so both
     * see the same text.
     */
    EditText snText;
    View mProgressSNSearch;

    // Install progression
    private Sensor mSensor;
    private InstallerStatus mStatus;
    /**
     * Message shown by showSnErrorAlert. validateScan overwrites it on each failure, so a check
     * must run before the alert is shown. It is saved and restored with the alert flag.
     */
    private String mErrorString = "";
    /**
     * True from the moment the error alert opens until its OK button is pressed.
     * onSaveInstanceState stores it so that onCreate can reopen the alert after the activity is
     * recreated.
     */
    private boolean mIsAlertDisplayed;
    /**
     * Bundle keys, shared by onSaveInstanceState and the restore block in onCreate.
     */
    static final String ALERT_STATUS_VALUE = "alert";
    static final String ALERT_MESSAGE_VALUE = "message";

    Button button = null;

    // Actionbar menu items
    static final int BACK = 1;
    /**
     * Menu item ids. onCreateOptionsMenu also uses these values for the item order, and
     * onOptionsItemSelected switches on them.
     */
    static final int NEXT = 2;
    static final int HELP = 3;

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it lives exactly as
     * long as this activity instance.
     */
    private FinishReceiver finishReceiver;
    private static final String ACTION_FINISH = "ACTION_FINISH";


    /**
     * Request code for the scan activity. onActivityResult ignores results that carry any other
     * code.
     */
    private final static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private Uri fileUri;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int EXTERNAL_STORAGE = 1;
    public static final int INTERNAL_STORAGE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLog.debug(String.format("SerialNumberActivity:: onCreate"));
        
        // Force portrait mode on handsets
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        // Tablets keep the orientation the system picks. Handsets are held in portrait, either way
        // up.
        if (!isTablet) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        setContentView(R.layout.activity_serial_number);

        //--Start trimbletoolbar--
        // Find the toolbar view inside the inflated layout
        toolBar = findViewById(R.id.trimbletoolbar);
        // Set the title
        toolBar.setTitle(getString(R.string.sensor_serial_title));
        setSupportActionBar(toolBar);
        //--End trimbletoolbar--

        button = (Button) findViewById(R.id.snScanButton);

        mProgressSNSearch = findViewById(R.id.sn_search_progress);
        // The progress view starts hidden. INVISIBLE keeps its space in the layout.
        showProgress(false);

        snText = (EditText) findViewById(R.id.sn);
        // The AllCaps filter converts letters to upper case as text enters the field.
        snText.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        Intent intent = getIntent();
        mWorkOrder = intent.getStringExtra("workorder");
        mTaskNumber = intent.getStringExtra("tasknumber");

        // A new Sensor is made each time the screen is created, with its model set here.
        // showInstall fills in its IMEI and serial number just before it is sent on.
        mSensor = new Sensor();
        mSensor.setMdl("");

        // Shared singleton that later screens also read. validateScan stores an accepted serial
        // number in it.
        mStatus = InstallerStatus.getInstance();

        mIsAlertDisplayed = false;

        // Only present after recreation. The message is restored before the alert is rebuilt, so
        // the alert shows the same text as before.
        if (savedInstanceState != null) {
            mIsAlertDisplayed = savedInstanceState.getBoolean(ALERT_STATUS_VALUE);
            mErrorString = savedInstanceState.getString(ALERT_MESSAGE_VALUE);
            if (mIsAlertDisplayed) {
                showSnErrorAlert();
            }
        }

        // Call the scan Activity
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scanSerialNumber();
            }
        });

        // Receiver for the "Finish" broadcast
        finishReceiver = new FinishReceiver();
        // Must stay paired with the unregisterReceiver call in onDestroy.
        registerReceiver(finishReceiver, new IntentFilter(ACTION_FINISH));
    }

    private void scanSerialNumber() {
        try {
            // The result comes back through onActivityResult under
            // CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE. If the launch throws, the error is logged and
            // its message shown as a toast.
            Intent intent = new Intent(this, ScanDeviceActivity.class);
            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }catch (Exception e) {
            mLog.error(String.format("SerialNumberActivity:: scanSerialNumber: exception - %s", e.toString()));
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void showInstall() {
        // The same field text becomes both the IMEI and the serial number. ShowHistoryActivity
        // later shows the IMEI as the sensor serial.
        mSensor.setImei(snText.getText().toString());
        mSensor.setSn(snText.getText().toString());
        try {
            // Failures here are only logged, so the user stays on this screen with no message.
            Intent i = new Intent(getApplicationContext(), PerformInstallActivity.class);
            i.putExtra("workorder", mWorkOrder);
            i.putExtra("tasknumber", mTaskNumber);
            i.putExtra("sensor", mSensor);
            startActivity(i);
        } catch (Exception e) {
            mLog.error(String.format("SerialNumberActivity:: showInstall: exception - %s", e.toString()));
        }
    }

    private boolean validateScan() {
        // The trimmed value is written back, so the empty check, the length check and the stored
        // value all use the same text.
        snText.setText(snText.getText().toString().trim());

        // Empty
        if (snText.getText().toString().isEmpty()) {
            mErrorString = getResources().getString(R.string.sensor_sn_missing);
            return false;
        }
        // Bad sensor serial number
        else {
            int snLength = snText.getText().length();

            // Only the length is checked, not the characters. For example, " 123456789012345 "
            // trims to 15 characters and passes, while a 13-character or 16-character entry gets
            // the invalid message.
            if ((snLength != 15) && (snLength != 14)) {
                mErrorString = getResources().getString(R.string.sensor_sn_invalid);
                return false;
            }
        }

        // Reached only when both checks pass, so InstallerStatus holds only serial numbers of
        // length 14 or 15.
        mStatus.setSensorSn(snText.getText().toString());
        return true;
    }

    /**
     * The null check guards calls made before the view is looked up. Hiding uses INVISIBLE, which
     * keeps the view's space in the layout.
     */
    public void showProgress(boolean show) {
        if (mProgressSNSearch != null) {
            if (show)
                mProgressSNSearch.setVisibility(View.VISIBLE);
            else
                mProgressSNSearch.setVisibility(View.INVISIBLE);
        }
    }

    private void showSnErrorAlert() {
        // The flag is set before the dialog opens, so a state save while it is showing records it.
        mIsAlertDisplayed = true;
        AlertDialog.Builder builder = DialogHelper.createAlertDialog(this, "Alert", mErrorString);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIsAlertDisplayed = false;
            }
        };

        // Not cancelable, so Back or an outside touch can't close it without going through the
        // listener that clears the flag.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.Ok),dialogClickListener).show();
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
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only handles the scan request when it returns RESULT_OK. A cancelled scan leaves the
        // field as it was.
        if(requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                try {
                    String mResult = intent.getStringExtra("scan_result");
                    if (mResult != null) {
                        // The scanned text replaces anything typed and is checked at once. A valid
                        // scan shows nothing and waits for Next.
                        snText.setText(mResult);
                        // Show an alert if the scanned SN is not valid
                        if (!validateScan()) {
                            showSnErrorAlert();
                        }
                    } else {
                        // handle null
                        System.out.println("scan result is null");
                        mLog.debug(String.format("SerialNumberActivity:: onActivityResult: result is null"));
                    }

                } catch (Exception e) {
                    // Any exception while reading the result, such as a missing intent, is only
                    // logged.
                    mLog.error(String.format("SerialNumberActivity:: onActivityResult: error - %s", e.toString()));
                }
            }
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stores the flag and message under the keys that onCreate reads back.
        outState.putBoolean(ALERT_STATUS_VALUE, mIsAlertDisplayed);
        outState.putString(ALERT_MESSAGE_VALUE, mErrorString);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Back and Next always sit in the toolbar, and Help stays in the overflow menu.
        MenuItem back = menu.add(0, BACK, 1, R.string.back); {
            back.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        MenuItem next = menu.add(0, NEXT, 2, R.string.next); {
            next.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        MenuItem help = menu.add(0, HELP, 3, R.string.help); {
            help.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        switch(id)
        {
            case BACK:
                this.finish();
                break;

            case NEXT:
                // The field is checked on every Next press, so text edited by hand after a scan is
                // checked again before it is sent on.
                if (validateScan()) {
                    showInstall();
                } else {
                    showSnErrorAlert();
                }
                break;
            case HELP:
                launchHelp();
            default:
                break;

        }
        // Each selection, handled or not, still returns the superclass result.
        return super.onOptionsItemSelected(menuItem);
    }

    private void launchHelp(){
        // Posts the work to the UI thread because it may start an activity or show a dialog.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    //get the help intent, for a given topic
                    Help help = Help.getInstance();
                    // Asks for the help content for a fixed topic. A null intent shows the
                    // file-not-found alert, and an intent that fails to start shows the
                    // app-not-installed alert.
                    Intent summaryIntent = help.getHelpIntent("Installation Guide");
                    if(summaryIntent != null) {
                        try {
                            startActivity(summaryIntent);
                        } catch (Exception e) {
                            showHelpAlert(getString(R.string.help_app_not_installed));
                        }
                    } else {
                        showHelpAlert(getString(R.string.help_file_not_found));
                    }
                } catch (Exception e) {
                    // Any other failure is logged and handed to DialogHelper's simple alert built
                    // on the application context.
                    mLog.error(e.toString());
                    DialogHelper.createSimpleAlertDialog(getApplicationContext(), getString(R.string.dialog_alert), "file not found");
                }
            }
        });
    }

    private void showHelpAlert(String message) {
        AlertDialog.Builder builder = DialogHelper.createAlertDialog(this, getString(R.string.help_title), message);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // We don't need to do anything except close the dialog.
            }
        };
        // Not cancelable, so only the OK button, which just closes the dialog, dismisses it.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.Ok),dialogClickListener).show();
    }

    private final class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent)  {
            String action = intent.getAction();
            // The receiver is registered only for ACTION_FINISH. This check closes the screen only
            // on that action.
            if(action.equals(ACTION_FINISH)) {
                // Close this activity on the finish broadcast
                finish();
            }
        }
    }

}
