/*
 * Lets the installer pick a device model from a radio group and then moves on to serial number
 * entry. When Next is chosen, chooseSensor turns the checked button's position into a device type
 * in the shared InstallerStatus and a model string on mSensor. showInstall then forwards the work
 * order, task number and that sensor to SerialNumberActivity, so the two calls must run in that
 * order. A training-choice dialog keeps the user's pick in the "mediaPreferences" store under
 * "MediaSelection". Help opens an installation guide through the Help singleton, and a finish
 * broadcast closes the screen.
 */
package com.welvavex.fsm.installer.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.installer.common.Help;
import com.welvavex.fsm.installer.common.InstallerStatus;
import com.welvavex.fsm.installer.common.PhotoCapture;
import com.welvavex.fsm.installereu.R;
import com.welvavex.oculus.core.mobile.sensor.to.Sensor;
import com.welvavex.oculus.fieldmaster.common.DialogHelper;
import com.welvavex.templatelibrary.to.TemplateInfo;

import org.apache.log4j.Logger;

/**
 * This activity lets the user choose the sensor type to install.
 *
 */
public class ChooseSensorActivity extends AppCompatActivity {

    // Activity request codes (used for onActivityResult)
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    /**
     * Menu item ids: BACK is Menu.FIRST, and NEXT and HELP follow at +1 and +2.
     */
    static final int NEXT = Menu.FIRST + 1;
    static final int HELP = Menu.FIRST + 2;
    static final int BACK = Menu.FIRST;

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final String DIRECTORY_HELP = "help";
    //storage
    public static final int EXTERNAL_STORAGE = 1;
    public static final int INTERNAL_STORAGE = 2;

    Logger mLog = Logger.getLogger(ChooseSensorActivity.class);
    private Sensor mSensor;
    private Uri fileUri;

    Toolbar toolBar;
    private String mWorkOrder;
    private String mTaskNumber;
    Button button = null;
    private TemplateInfo mTemplateInfo;
    private String mErrorString;
    RadioGroup radioGroup = null;

    private FinishReceiver finishReceiver;

    private static final String ACTION_FINISH = "ACTION_FINISH";

    private Dialog mediaDialog = null;
    private int indexSelection = 0;
    /**
     * Read while the activity object is being constructed, so ApplicationContextProvider must
     * already hold a context; both dialog listeners share the one editor below.
     */
    private SharedPreferences mediaPrefs = ApplicationContextProvider.getContext().getSharedPreferences("mediaPreferences", MODE_PRIVATE);
    private SharedPreferences.Editor mediaEditor = mediaPrefs.edit();

    /**
     * chooseSensor stores one of these full strings, bracketed part included, as the sensor model,
     * while the device type gets only the short prefix.
     */
    private final String TVG370 = "TVG370 (Valdelin LMU-3030)";
    private final String TVG850 = "TVG850 (Valdelin LMU-2750)";
    private final String TVG670 = "TVG670 (Valdelin LMU-4233)";
    private final String TVG675 = "TVG675 (Valdelin LMU-3640)";
    private final String TVG680 = "TVG680 (Valdelin TTU-3640)";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLog.debug(String.format("ChooseSensorActivity:: onCreate"));
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setContentView(R.layout.activity_choose_sensor);

        toolBar = (Toolbar) findViewById(R.id.trimbletoolbar);
        toolBar.setTitle(getString(R.string.choose_sendor_title));
        setSupportActionBar(toolBar);
        // Fields
        radioGroup = (RadioGroup) findViewById(R.id.sensor_radio_group);

        mWorkOrder = getIntent().getStringExtra("workorder");
        mTaskNumber = getIntent().getStringExtra("tasknumber");
        // A fresh Sensor per screen instance; only its model is filled in before it is forwarded.
        mSensor = new Sensor();

        this.finishReceiver = new FinishReceiver();
        registerReceiver(this.finishReceiver, new IntentFilter(ACTION_FINISH));
    }

    private void getPhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to this URI instead of returning a
        // thumbnail; the URI is kept in fileUri.
        fileUri = PhotoCapture.getOutputMediaFileUri(MEDIA_TYPE_IMAGE, EXTERNAL_STORAGE); // create a file to save the image
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name
        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    private void chooseSensor() {
        // With nothing checked this is -1; findViewById then returns null and indexOfChild gives
        // -1, which falls to the default case.
        int selectedId = radioGroup.getCheckedRadioButtonId();
        int index = 0;
        // find the radiobutton by returned id
        View radioButton = radioGroup.findViewById(selectedId);
        index = radioGroup.indexOfChild(radioButton);
        InstallerStatus status = InstallerStatus.getInstance();
        String mdlName = TVG670;
        // Position 2 gives TVG680 and position 1 gives TVG675. Any other value, such as 0 or -1,
        // gives TVG670 for the device type and, through the initial mdlName, for the model.
        switch (index) {
            case 2:
                status.setDeviceType("TVG680");
                mdlName = TVG680;
                break;
            case 1:
                status.setDeviceType("TVG675");
                mdlName = TVG675;
                break;
            default :
                status.setDeviceType("TVG670");
                break;
        }
        try {
            // A failure here is only logged; the device type is already set and navigation
            // continues.
            mSensor.setMdl(mdlName);
        } catch (Exception e) {
            mLog.error(String.format("ChooseSensorActivity:: chooseSensor: caught esception - %s", e.toString()));
        }
    }

    private void selectNextStep() {
        // To show an option to play videos for training
        showSelectTrainingAlertDialog();
    }

    private void showInstall() {
        try {
            // Work order and task number keep the keys this screen read, and the sensor goes under
            // "sensor"; a failure is logged and the user stays here.
            Intent i = new Intent(getApplicationContext(), SerialNumberActivity.class);
            i.putExtra("workorder", mWorkOrder);
            i.putExtra("tasknumber", mTaskNumber);
            i.putExtra("sensor", mSensor);
            startActivity(i);
        } catch (Exception e) {
            mLog.error(String.format("ChooseSensorActivity:: showInstall: caught esception - %s", e.toString()));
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

    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(this.finishReceiver);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        //add back and next
        menu.add(0, BACK, BACK, R.string.back).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, NEXT, NEXT, R.string.next).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        //add help
        menu.add(0, HELP, NEXT, R.string.help).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case BACK:
                finish();
                break;

            case NEXT:
                // returns the "chosen" sensor
                chooseSensor();
                // show serial number entry
                showInstall();
                break;

            case HELP:
                launchHelp();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Camera image callback
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    private final class FinishReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(ACTION_FINISH))
            {
                finish();
            }
        }
    }

    // To show an option to play videos for training
    private void showSelectTrainingAlertDialog() {

        // Reset on every show, then overwritten from the stored preference below.
        indexSelection = 0;
        Resources res = getResources();
        String mediaDialogTitle = res.getString(R.string.what_to_do_next); //"What to do next?";
        CharSequence[] mediaOption = {res.getString(R.string.install_videos), res.getString(R.string.install_docs), res.getString(R.string.skip_training)};

        AlertDialog.Builder mediaBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.WelvavexDialog));
        LayoutInflater inflater = getLayoutInflater();
        mediaBuilder.setView(inflater.inflate(R.layout.select_install_media, null));
        mediaBuilder.setTitle(res.getText(R.string.what_to_do_next));
        // Back presses and outside taps do not close the dialog, so Proceed, the only button set,
        // is the way out.
        mediaBuilder.setCancelable(false);

        // A stored "video", "docs" or "no_training" preselects row 0, 1 or 2, and any other stored
        // text leaves row 0. With nothing stored yet, "no_training" is written and row 0 stays
        // preselected.
        String selection = mediaPrefs.getString("MediaSelection", null);
        if (selection != null) {
            if (selection.equals("video"))
                indexSelection = 0;
            else if (selection.equals("docs"))
                indexSelection = 1;
            else if (selection.equals("no_training"))
                indexSelection = 2;
        }  else {
            mediaEditor.putString("MediaSelection", "no_training");
            // commit writes synchronously and returns whether the write succeeded.
            mediaEditor.commit();
        }

        mediaBuilder.setPositiveButton(res.getText(R.string.proceed), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The pick is saved again on Proceed. Only row 2, or any other index, goes on to
                // serial number entry; video and docs just close the dialog from here.
                switch (indexSelection) {
                    case 0:
                        mediaEditor.putString("MediaSelection", "video");
                        break;
                    case 1:
                        mediaEditor.putString("MediaSelection", "docs");
                        break;
                    case 2:
                    default:
                        mediaEditor.putString("MediaSelection", "no_training");
                        showInstall();
                }
                mediaEditor.commit();
            }
        });

        mediaBuilder.setSingleChoiceItems(mediaOption, indexSelection, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Each tap saves the pick at once and updates indexSelection, which Proceed then
                // reads.
                indexSelection = which;
                switch (which) {
                    case 0:
                        mediaEditor.putString("MediaSelection", "video");
                        mediaEditor.commit();
                        break;
                    case 1:
                        mediaEditor.putString("MediaSelection", "docs");
                        mediaEditor.commit();
                        break;
                    case 2:
                        mediaEditor.putString("MediaSelection", "no_training");
                        mediaEditor.commit();
                        break;
                    default:
                }
            }
        });

        mediaDialog = mediaBuilder.create();

        mediaDialog.show();

    }

    private void launchHelp() {

        // Called from the menu handler on the UI thread, so runOnUiThread runs the task
        // immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Help help = Help.getInstance();
                    // A null intent means no guide was found. If startActivity fails, for example
                    // because no app can open the guide, the not-installed message is shown. Any
                    // other error is logged and reported through DialogHelper.
                    Intent intent = help.getHelpIntent("Installation Guide");

                    if(intent != null) {
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            String displayMessage = getString(R.string.help_app_not_installed);
                            showHelpAlert(displayMessage);
                        }
                    } else
                    {
                        // No help file found
                        String displayMessage = getString(R.string.help_file_not_found);
                        showHelpAlert(displayMessage);
                    }

                } catch (Exception e) {
                    mLog.error(e.toString());
                    DialogHelper.createSimpleAlertDialog(getApplicationContext(), getString(R.string.dialog_alert), "file not found");
                }
            }
        });
    }

    private void showHelpAlert(String displayMessage) {
        AlertDialog.Builder builder = DialogHelper.createAlertDialog(this, getString(R.string.help_title), displayMessage);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do Nothing
            }
        };

        // The OK listener does nothing; the dialog button dismisses the dialog on its own.
        builder.setPositiveButton(getString(R.string.Ok), listener);
        builder.show();
    }

}
