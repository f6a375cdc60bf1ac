/*
 * Runs an on-screen test of four PTO input switches on a connected device, and lets the user pick,
 * add, edit or delete the input definition profiles that label those switches. Switch states
 * arrive as broadcast bit words in SwitchesReceiver and are stored in switchStatus. Three chained
 * 30-second CountDownTimers poll that array and require the chosen switch to go on, then off, then
 * on again, and the outcome is recorded as PASS, FAIL or SKIP in the shared InstallerStatus.
 * Profile and association requests go out through DelegateProfileAPI and DelegateAssociationAPI
 * with the OCULUS_SERVICES action, and OculusServicesReceiver handles the results by their
 * METHOD_EXTRA code. showNextTest first saves any change of definition as an association and only
 * then moves on to the Mitac choice, the peripheral test or the summary, chosen by the device type
 * string.
 */
package com.welvavex.fsm.installer.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.welvavex.fsm.installer.InstallerAppResource;
import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.common.ObscuredSharedPreferences;
import com.welvavex.fsm.installer.common.BTHelperBase;
import com.welvavex.fsm.installer.common.GPS;
import com.welvavex.fsm.installer.common.InstallerStatus;
import com.welvavex.fsm.installer.services.BTService;
import com.welvavex.fsm.installereu.R;
import com.welvavex.oculus.core.mobile.asset.to.Asset;
import com.welvavex.oculus.core.mobile.association.DelegateAssociationAPI;
import com.welvavex.oculus.core.mobile.sensor.to.Sensor;
import com.welvavex.oculus.core.mobile.vehicle.to.Vehicle;
import com.welvavex.oculus.core.services.profile.DelegateProfileAPI;
import com.welvavex.oculus.core.services.profile.bean.InputDefinitionProfile;
import com.welvavex.oculus.fieldmaster.common.DialogHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Also acts as the item-selected listener for the input definition spinner, so spinner selections
 * arrive in onItemSelected below.
 */
public class PtoStatusActivity extends BTHelperBase implements AdapterView.OnItemSelectedListener {
    Logger mLog = Logger.getLogger(PtoStatusActivity.class);

    Toolbar toolBar;
    LinearLayout ptoRequest;
    RadioGroup yesNoRadioGroup;
    /**
     * Kept so the Mitac choice dialog built in showSelectMitacAlertDialog stays referenced after
     * it is shown.
     */
    private Dialog mitacDialog = null;


    /**
     * Four radio buttons, one per switch, in reverse order: child index 0 is switch 4 and child
     * index 3 is switch 1.
     */
    RadioGroup ptoSwitchRadioGroup;
    /**
     * Child 0 starts the three-step test for the chosen switch and child 1 records it as skipped.
     */
    RadioGroup ptoSkipOrTestRadioGroup;

    //views for test (step) screen
    LinearLayout ptoYesNoLayout;
    RelativeLayout skipOrTestLayout;
    RelativeLayout ptoTestStep1Layout;
    RelativeLayout ptoTestStep2Layout;
    RelativeLayout ptoTestStep3Layout;
    RelativeLayout ptoTestStatusLayout;

    ImageView step1CheckboxView;
    ImageView step2CheckboxView;
    ImageView step3CheckboxView;

    TextView timer1Text;
    TextView timer2Text;
    TextView timer3Text;
    ImageView ptoStatusImage;
    TextView ptoStatusText;

    /**
     * Held in fields so cancelTimers can stop whichever step timers have been started; a reference
     * stays set after its timer ends.
     */
    CountDownTimer ptoReadTimer1 = null;
    CountDownTimer ptoReadTimer2 = null;
    CountDownTimer ptoReadTimer3 = null;
    TextView yesNOText;

    /**
     * Live on/off state per switch, where index 0 is switch 1. Filled by SwitchesReceiver and
     * flipped by the Toggle menu item, and read by every step timer.
     */
    private boolean[] switchStatus = new boolean[4];
    /**
     * Choice in the Mitac dialog: 0 installs Mitac and 1 skips to the summary. It keeps its value
     * between dialog showings and is the dialog's initial checked item.
     */
    private int indexSelection = 0;
    /**
     * Zero-based index of the switch under test, derived from the radio child index as 3 minus
     * that index, so it is always in 0..3 once a switch has been picked.
     */
    private int switchIntest;

    /**
     * Set when a step's switch condition was met before its timer ran out, so that timer's
     * onFinish does not report a failure; hidePTOStepsWidgets clears all three.
     */
    private boolean step1Complete = false;
    private boolean step2Complete = false;
    private boolean step3Complete = false;

    /**
     * Menu.FIRST is 1, so these ids are 1, 2 and 3; the Toggle item uses the literal id 4 that
     * follows them.
     */
    static final int CONTINUE = Menu.FIRST;
    static final int NEXT = Menu.FIRST + 1;
    static final int RETEST = Menu.FIRST + 2;

    Spinner inputDefSpinner;
    ImageButton addBtn;
    ImageButton editBtn;
    ImageButton deleteBtn;
    /**
     * Spinner labels. Index 0 always holds the not-set placeholder, so the profile at list index n
     * appears at spinner position n + 1.
     */
    private ArrayList<String> mInputDefinitionNamesList = new ArrayList<>();
    /**
     * Profiles as returned by the last fetch; stays null until GET_INPUT_DEFINITION_BY_ACCOUNT
     * delivers a list.
     */
    private ArrayList<InputDefinitionProfile> mInputDefinitionList;
    ArrayAdapter inputDefAdapter;
    /**
     * Spinner position currently selected: -1 before the first selection, 0 for the placeholder,
     * otherwise one more than the index in mInputDefinitionList.
     */
    private int mSelectedInputDefinition = -1;
    /**
     * Profile the server reports as associated with the target, set by the fetch and by
     * association results. showNextTest compares it with the selection to decide whether an
     * association must be saved.
     */
    private InputDefinitionProfile mCurrentInputDefinition;
    private Sensor mSensor;
    private Vehicle mVehicle;
    private Asset mAsset;
    private GPS mGps;
    private String mWorkOrder;
    private String mTaskNumber;
    private String mAccountTid;
    LinearLayout inputDefLayout;
    String[] mRadioLabelArray;
    private BroadcastReceiver finishReceiver;

    private OculusServicesReceiver oculusReceiver;
    /**
     * Time of the first Retry in showNetworkAlert and the number of Retry presses, which together
     * decide when the Continue button is offered.
     */
    private long oculusApiFirstRetryTime = 0;
    private int oculusApiTryCnt = 0;
    /**
     * Action string passed to the API singletons and used as the receiver filter, tying their
     * requests to OculusServicesReceiver.
     */
    String RETURN_ACTION_OCULUS_SERVICES = "OCULUS_SERVICES";
    private String mErrorString;
    private boolean mIsAlertDisplayed;
    IntentFilter oculus_services_intent_filter = new IntentFilter(RETURN_ACTION_OCULUS_SERVICES);
    private static final String ACTION_FINISH = "ACTION_FINISH";
    private Menu mOptionsMenu;
    SensorChangeReceiver sensorChangeReceiver;
    private SwitchesReceiver switchReceiver;
    /**
     * Last raw switch word received; a broadcast carrying the same value is ignored, and it starts
     * at 0.
     */
    private short switchStatusWord;
    /**
     * Read from the obscured preferences in onCreate and compared with a profile's user id to
     * decide whether edit and delete are shown.
     */
    String mUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLog.debug(String.format("PtoStatusActivity:: onCreate"));
        // Phones are held in portrait and tablets in landscape, both following the sensor.
        if (!(getResources().getBoolean(R.bool.is_tablet)))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        mStatus = InstallerStatus.getInstance();


        // Created here but registered only in onResume, so switch updates are received only while
        // the activity is in the foreground.
        switchReceiver = new SwitchesReceiver();
        // Signals the start of the PTO test; onDestroy broadcasts the matching stop action.
        Intent startIntent = new Intent("com.welvavex.fsm.installer.start.ptotest");
        sendBroadcast(startIntent);
        finishReceiver = new FinishReceiver();
        // One receiver serves both actions and finishes the activity on either.
        registerAppReceiver(finishReceiver, new IntentFilter(ACTION_FINISH));
        registerAppReceiver(finishReceiver, new IntentFilter("ACTION_BACK_SN_SCAN"));

        oculusReceiver = new OculusServicesReceiver();
        registerAppReceiver(oculusReceiver, oculus_services_intent_filter);
        sensorChangeReceiver = new SensorChangeReceiver();
        registerAppReceiver(sensorChangeReceiver, new IntentFilter("com.welvavex.fsm.installer.LmuConnected"));
        registerAppReceiver(sensorChangeReceiver, new IntentFilter("ACTION_SENSOR_CONNECTION_FAILED"));
        registerAppReceiver(sensorChangeReceiver, new IntentFilter("ACTION_SENSOR_LOST_CONNECTION"));
        registerAppReceiver(sensorChangeReceiver, new IntentFilter("com.welvavex.fsm.installer.LmuReconnectRequest"));

        mWorkOrder = getIntent().getStringExtra("workorder");
        mTaskNumber = getIntent().getStringExtra("tasknumber");
        // The sensor extra must be present, because its account id is read on the next line and in
        // several API calls below.
        mSensor = getIntent().getParcelableExtra("sensor");
        mVehicle = getIntent().getParcelableExtra("vehicle");
        mAsset = getIntent().getParcelableExtra("asset");
        mGps = getIntent().getParcelableExtra("gps");
        mAccountTid = mSensor.getAccountTId();
        setContentView(R.layout.activity_pto_status);
        toolBar = (Toolbar) findViewById(R.id.trimbletoolbar);

        toolBar.setTitle(getString(R.string.pto_test_title));
        setSupportActionBar(toolBar);
        ptoYesNoLayout = findViewById(R.id.pto_test_yesno_layout);
        ptoRequest = findViewById(R.id.pto_request);
        inputDefLayout = findViewById(R.id.input_def_layout);
        skipOrTestLayout = findViewById(R.id.pto_test_skip_layout);

        ptoTestStep1Layout = findViewById(R.id.pto_step1_Layout);
        ptoTestStep2Layout = findViewById(R.id.pto_step2_Layout);
        ptoTestStep3Layout = findViewById(R.id.pto_step3_Layout);
        ptoTestStatusLayout = findViewById(R.id.pto_result_Layout);

        ptoRequest.setVisibility(View.GONE);

        yesNoRadioGroup = findViewById(R.id.radioGroup_test_yesno);
        // The yes/no choice is read by child position rather than by view id: 0 opens the
        // definition and switch area, 1 skips straight to the next test.
        yesNoRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int id = yesNoRadioGroup.indexOfChild(PtoStatusActivity.this.findViewById(checkedId));
                switch (id) {
                    case 0:
                        ptoYesNoLayout.setVisibility(View.GONE);
                        ptoRequest.setVisibility(View.VISIBLE);
                        inputDefLayout.setVisibility(View.VISIBLE);
                        // Fetching the profiles shows a progress dialog and fills the spinner when
                        // OculusServicesReceiver gets the result.
                        getInputDefinitions();
                        // Without a connected LMU no switch can be picked until
                        // SensorChangeReceiver reports a connection and re-enables the group.
                        if (! BTService.isLmuConnected())
                            disableSwitchRadioGroup();
                        // The menu may not have been created yet, so Continue is shown only when
                        // it exists.
                        if (mOptionsMenu != null) {
                            mOptionsMenu.getItem(0).setVisible(true);
                        }
                        break;
                    case 1:
                        showNextTest();
                        break;
                    default:
                        break;
                }
            }
        });
        yesNOText = findViewById(R.id.skip_test_view);
        ptoSwitchRadioGroup = findViewById(R.id.radioGroup_switches);
        ptoSwitchRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int id = ptoSwitchRadioGroup.indexOfChild(PtoStatusActivity.this.findViewById(checkedId));
                // Converts the reversed child order into a switch index; for example child 0 gives
                // 4 - 0 - 1 = 3, which is shown to the user as switch 4.
                switchIntest = 4 - id - 1;

                // Picking another switch discards any running step display and resets the step
                // flags before the skip-or-test question is shown.
                hidePTOStepsWidgets();

                skipOrTestLayout.setVisibility(View.VISIBLE);

                // The prompt shows the one-based switch number.
                yesNOText.setText(String.format(getString(R.string.pto_test_skip), (switchIntest + 1)));
                // While a test is in progress all menu items are hidden until a pass, fail or skip
                // shows them again.
                hideMenuItems();
            }
        });
        // Device type strings choose the label array used by setDefinedInputLabels. Types other
        // than these four leave mRadioLabelArray unset.
        if ((mStatus.getDeviceType().getType().equals("TVG675")) || (mStatus.getDeviceType().getType().equals("TVG685"))) {
            mRadioLabelArray = getResources().getStringArray(R.array.radioLabel_675);
            // On these types only the third button's text is replaced; the other buttons keep
            // their layout text.
            RadioButton button3 = (RadioButton) ptoSwitchRadioGroup.getChildAt(2);
            button3.setText(getString(R.string.pto_switch2_tvg675));
        } else if (mStatus.getDeviceType().getType().equals("TVG680")) {
            mRadioLabelArray = getResources().getStringArray(R.array.radioLabel_680);
            TextView skipi = (TextView) findViewById(R.id.skip_yesno_view);
            skipi.setText(getString(R.string.pto_yes_no_tvg680));
            TextView prompt = (TextView) findViewById(R.id.prompt_view);
            prompt.setText(getString(R.string.pto_prompt_tvg680));
            // On TVG680 all four buttons take their text from the label array, in child order.
            for (int x = 0; x < 4; x++) {
                RadioButton button = (RadioButton) ptoSwitchRadioGroup.getChildAt(x);
                button.setText(mRadioLabelArray[x]);
            }
        }else if (mStatus.getDeviceType().getType().equals("TVG670")) {
            mRadioLabelArray = getResources().getStringArray(R.array.radioLabel_670);
        }


        ptoSkipOrTestRadioGroup = (RadioGroup) findViewById(R.id.radioGroup_test_skip);
        ptoSkipOrTestRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // setPTOStatusSkipped calls clearCheck, which re-enters this listener with no
                // checked button; indexOfChild then returns -1 and only the default branch runs.
                int id = ptoSkipOrTestRadioGroup.indexOfChild(PtoStatusActivity.this.findViewById(checkedId));
                switch (id) {
                    case 0:
                        setupStep1();
                        break;
                    case 1:
                        setPTOStatusSkipped();
                        break;
                    default:
                        break;
                }
                // Runs for every branch, so the skip-or-test area stays shown even after
                // setPTOStatusSkipped hid it.
                skipOrTestLayout.setVisibility(View.VISIBLE);
            }
        });


        step1CheckboxView = (ImageView) findViewById(R.id.ptotest_step1_image);
        step2CheckboxView = (ImageView) findViewById(R.id.ptotest_step2_image);
        step3CheckboxView = (ImageView) findViewById(R.id.ptotest_step3_image);

        timer1Text = (TextView) findViewById(R.id.timer_step1_text);
        timer2Text = (TextView) findViewById(R.id.timer_step2_text);
        timer3Text = (TextView) findViewById(R.id.timer_step3_text);

        ptoStatusImage = (ImageView) findViewById(R.id.ptotest_pass_ico);
        ptoStatusText = (TextView) findViewById(R.id.ptotest_status);

        // The placeholder is added before the adapter is built so it always occupies spinner
        // position 0.
        mInputDefinitionNamesList.add(getResources().getString(R.string.asset_not_set));

        inputDefSpinner = findViewById(R.id.input_def_spinner);
        inputDefAdapter = new ArrayAdapter<>(this, R.layout.spinner_text_item, mInputDefinitionNamesList);
        inputDefAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        inputDefSpinner.setAdapter(inputDefAdapter);
        inputDefSpinner.setOnItemSelectedListener(this);
        // Selecting position 0 leads to onItemSelected with mSelectedInputDefinition set to 0.
        inputDefSpinner.setSelection(0);

        addBtn = (ImageButton) findViewById(R.id.ptotest_iodef_add);
        addBtn.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View clickedItem) {
                                          try {
                                              Intent intent = new Intent(getApplicationContext(), InputDefinitionActivity.class);
                                              // The result comes back in onActivityResult under
                                              // the add request code.
                                              startActivityForResult(intent, InstallerAppResource.INPUT_DEFINITION_ADD_CODE);
                                          } catch (Exception ex) {
                                              mLog.error(String.format("Add input def:: exception - %s", ex.toString()));
                                          }
                                      }
                                  }

        );

        addBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Shows a highlight background while the button is pressed and removes it on
                // release; returning false lets the click listener still receive the tap.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Drawable myimage = getResources().getDrawable(R.drawable.highlight);
                    addBtn.setBackground(myimage);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    addBtn.setBackground(null);
                }
                return false;
            }
        });
        editBtn = (ImageButton) findViewById(R.id.ptotest_iodef_edit);
        editBtn.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View clickedItem) {
                                           // Only a real profile can be edited; position 0 is the
                                           // placeholder and -1 means nothing selected yet.
                                           if (mSelectedInputDefinition > 0) {
                                               try {
                                                   Intent intent = new Intent(getApplicationContext(), InputDefinitionActivity.class);
                                                   // Spinner positions are one ahead of list indices
                                                   // because of the placeholder.
                                                   intent.putExtra("iodef_new_edit", (Parcelable) mInputDefinitionList.get(mSelectedInputDefinition - 1));
                                                   startActivityForResult(intent, InstallerAppResource.INPUT_DEFINITION_EDIT_CODE);
                                               } catch (Exception ex) {
                                                   mLog.error(String.format("Edit input def:: exception - %s", ex.toString()));
                                               }
                                           }
                                       }
                                   }

        );

        editBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Drawable myimage = getResources().getDrawable(R.drawable.highlight);
                    editBtn.setBackground(myimage);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    editBtn.setBackground(null);
                }
                return false;
            }
        });
        deleteBtn = (ImageButton) findViewById(R.id.ptotest_iodef_delete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View clickedItem) {
                                             // The confirm dialog itself checks that a real
                                             // profile is selected before deleting.
                                             showConfirmDeleteInputDefinitionAlert();
                                         }
                                     }

        );
        deleteBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Drawable myimage = getResources().getDrawable(R.drawable.highlight);
                    deleteBtn.setBackground(myimage);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    deleteBtn.setBackground(null);
                }
                return false;
            }
        });
        hidePTOStepsWidgets();
        // The user name is compared with profile user ids to decide who may edit or delete a
        // profile.
        ObscuredSharedPreferences mSharedPrefs = new ObscuredSharedPreferences(ApplicationContextProvider.getContext(), PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()));
        mUserName = mSharedPrefs.getString("userName", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These registrations pair with the unregistrations in onPause; the switch receiver is
        // registered only here.
        registerAppReceiver(oculusReceiver, oculus_services_intent_filter);
        registerAppReceiver(switchReceiver, new IntentFilter("com.welvavex.fsm.installer.switch-status"));
        registerAppReceiver(sensorChangeReceiver, new IntentFilter("com.welvavex.fsm.installer.LmuConnected"));
        registerAppReceiver(sensorChangeReceiver, new IntentFilter("com.welvavex.fsm.installer.LmuReconnectRequest"));
        registerAppReceiver(sensorChangeReceiver, new IntentFilter("ACTION_SENSOR_CONNECTION_FAILED"));
        registerAppReceiver(sensorChangeReceiver, new IntentFilter("ACTION_SENSOR_LOST_CONNECTION"));
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Receivers are registered as not exported, so only broadcasts from within this app reach
        // them.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // All three unregistrations share one try, so if the first throws the later ones are not
        // attempted.
        try {
            unregisterReceiver(oculusReceiver);
            unregisterReceiver(switchReceiver);
            unregisterReceiver(sensorChangeReceiver);
        } catch (Exception ex) {

            mLog.error(String.format("Unregister failed: OnPause %s", ex.toString()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running step timers so their callbacks do not touch the views of a destroyed
        // activity.
        cancelTimers();
        try {
            Intent stopIntent = new Intent("com.welvavex.fsm.installer.stop.ptotest");
            sendBroadcast(stopIntent);
            // the sensor receiver is usually already unregistered in onPause, so release this one first
            unregisterReceiver(finishReceiver);
            unregisterReceiver(sensorChangeReceiver);
        } catch (Exception ex) {
            mLog.error(String.format("Unregister failed: OnDestroy %s", ex.toString()));
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The four items are added in this order and the rest of the class reaches them by index:
        // 0 Continue, 1 Next, 2 Retest, 3 Toggle.
        menu.add(Menu.NONE, CONTINUE, Menu.FIRST, R.string.pto_continue)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        menu.add(Menu.NONE, NEXT, Menu.FIRST, R.string.next)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        menu.add(Menu.NONE, RETEST, Menu.FIRST, R.string.pto_retest)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Toggle uses id 4, which onOptionsItemSelected handles by flipping the stored state of
        // the switch under test.
        menu.add(0, 4, 1, "Toggle")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Kept so the show and hide helpers can change item visibility later; those helpers
        // require this method to have run.
        mOptionsMenu = menu;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the framework prepares the menu, visibility is reset to Next alone, whatever
        // the helpers set earlier.
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(true);
        menu.getItem(2).setVisible(false);
        menu.getItem(3).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        switch (menuitem.getItemId()) {
            case (CONTINUE):
                showContinuePtoTestAlert();
                break;
            case (NEXT):
                showNextTest();
                break;
            case (RETEST):
                retestInput();
                break;
            // Inverts the stored state of the current switch, which the step timers read as if a
            // switch broadcast had arrived.
            case 4:
                if (switchStatus[switchIntest])
                    switchStatus[switchIntest] = false;
                else
                    switchStatus[switchIntest] = true;
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(menuitem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Both request codes ignore a null result intent, as when the user leaves the
            // definition screen without saving.
            if (requestCode == InstallerAppResource.INPUT_DEFINITION_ADD_CODE) {
                if (data != null) {
                    InputDefinitionProfile idef = data.getParcelableExtra("iodef_modified");
                    // A new profile is stamped with the sensor's account id and this user's name
                    // before it is created.
                    idef.setAccountTId(mSensor.getAccountTId());
                    idef.setUserId(mUserName);
                    DialogHelper.showProgressDialog(this, getResources().getString(R.string.pto_iodef_creating_new));
                    // The result arrives as CREATE_INPUT_DEFINITION in OculusServicesReceiver,
                    // which hides the progress dialog.
                    DelegateProfileAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).createInputDefinition(idef);
                }
            }
            if (requestCode == InstallerAppResource.INPUT_DEFINITION_EDIT_CODE) {
                if (data != null) {
                    InputDefinitionProfile idef = data.getParcelableExtra("iodef_modified");
                    DialogHelper.showProgressDialog(this, getResources().getString(R.string.pto_iodef_update));
                    // An edited profile is sent as returned, without restamping account or user;
                    // the result arrives as UPDATE_INPUT_DEFINITION.
                    DelegateProfileAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).updateInputDefinition(idef);
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the input definition spinner is handled; a new selection resets any test in
        // progress, relabels the switches and makes them pickable again.
        if (parent.getId() == R.id.input_def_spinner) {
            mSelectedInputDefinition = position;
            clearTest();
            setDefinedInputLabels(mSelectedInputDefinition);
            enableSwitchRadioGroup();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Resets the whole test area and clears every stored switch result in InstallerStatus. It
     * needs the options menu to exist, because showMenusItems uses it.
     */
    private void clearTest() {

        ptoSkipOrTestRadioGroup.clearCheck();
        hidePTOStepsWidgets();
        skipOrTestLayout.setVisibility(View.GONE);
        showMenusItems();
        // Results already recorded for other switches are lost whenever the definition selection
        // changes.
        mStatus.clearSwitchStatus();

    }

    /**
     * Relabels the four switch buttons for the profile at spinner position selected, then shows
     * edit and delete only for profiles owned by the current user.
     */
    private void setDefinedInputLabels(int selected) {
        // With no fetched list, or a position past its end, the labels are left as they are.
        if ((mInputDefinitionList == null) || (selected - 1) >= mInputDefinitionList.size())
            ;
        else
            for (int x = 0; x < 4; x++) {
                RadioButton button = (RadioButton) ptoSwitchRadioGroup.getChildAt(x);
                button.setTextColor(Color.WHITE);
                button.setTypeface(Typeface.DEFAULT);
                if (selected > 0 && mInputDefinitionList != null && (selected - 1) < mInputDefinitionList.size()) {
                    // Child x shows switch 4 - x, so the profile's on/off labels are looked up by
                    // that one-based number; both labels must be non-empty or the base label alone
                    // is used.
                    if ((mInputDefinitionList.get(selected - 1).getOnLabel(4 - x) != null) && (!mInputDefinitionList.get(selected - 1).getOnLabel(4 - x).isEmpty()) && (mInputDefinitionList.get(selected - 1).getOffLabel(4 - x) != null) && (!mInputDefinitionList.get(selected - 1).getOffLabel(4 - x).isEmpty())) {
                        // For example a base label "In" with labels "On" and "Off" becomes "In
                        // :    On/Off".
                        button.setText(mRadioLabelArray[x] + "    :    " + mInputDefinitionList.get(selected - 1).getOnLabel(4 - x) + "/" + mInputDefinitionList.get(selected - 1).getOffLabel(4 - x));
                    } else
                        button.setText(mRadioLabelArray[x]);
                } else
                    button.setText(mRadioLabelArray[x]);
            }
        // Only the owner may edit or delete, judged by an exact match of the profile's user id
        // with the stored user name.
        if (selected > 0 && !mInputDefinitionList.get(selected - 1).getUserId().isEmpty() && mInputDefinitionList.get(selected - 1).getUserId().equals(mUserName)) {
            editBtn.setVisibility(View.VISIBLE);
            deleteBtn.setVisibility(View.VISIBLE);
        } else {
            editBtn.setVisibility(View.INVISIBLE);
            deleteBtn.setVisibility(View.INVISIBLE);
        }
    }

    private void showMenusItems() {
        // Shows Continue and Next and hides Toggle; Retest keeps whatever visibility it had.
        mOptionsMenu.getItem(0).setVisible(true);
        mOptionsMenu.getItem(1).setVisible(true);
        mOptionsMenu.getItem(3).setVisible(false);
    }

    private void hideMenuItems() {
        mOptionsMenu.getItem(0).setVisible(false);
        mOptionsMenu.getItem(1).setVisible(false);
        mOptionsMenu.getItem(2).setVisible(false);
        mOptionsMenu.getItem(3).setVisible(false);
    }

    /**
     * Shown after a failure so the same switch can be tested again; Toggle is left as it was.
     */
    private void showRetestMenuItems() {
        mOptionsMenu.getItem(0).setVisible(true);
        mOptionsMenu.getItem(1).setVisible(true);
        mOptionsMenu.getItem(2).setVisible(true);
    }

    /**
     * Uses setClickable on each child, so the group stays visible while taps are blocked or
     * allowed.
     */
    private void enableSwitchRadioGroup() {
        for (int x = 0; x < ptoSwitchRadioGroup.getChildCount(); x++) {
            RadioButton button = (RadioButton) ptoSwitchRadioGroup.getChildAt(x);
            button.setClickable(true);
        }
    }

    private void disableSwitchRadioGroup() {
        for (int x = 0; x < ptoSwitchRadioGroup.getChildCount(); x++) {
            RadioButton button = (RadioButton) ptoSwitchRadioGroup.getChildAt(x);
            button.setClickable(false);
        }
    }

    /**
     * Returns the step area to its starting state: every step layout hidden, click listeners
     * reinstalled and all completion flags cleared. The execute methods remove those listeners, so
     * this is what lets a step be started again.
     */
    private void hidePTOStepsWidgets() {
        skipOrTestLayout.setVisibility(View.GONE);
        ptoTestStep1Layout.setVisibility(View.GONE);
        ptoTestStep2Layout.setVisibility(View.GONE);
        ptoTestStep3Layout.setVisibility(View.GONE);
        ptoTestStatusLayout.setVisibility(View.GONE);
        step1CheckboxView.setImageResource(R.drawable.unchecked);
        step1CheckboxView.setImageResource(R.drawable.unchecked);
        step1CheckboxView.setImageResource(R.drawable.unchecked);
        step1CheckboxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    executeStep1();
                } catch (Exception ex) {
                    mLog.debug(String.format("Click on line 1 encountered error:  %s", ex.toString()));
                }
            }
        });
        step2CheckboxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    executeStep2();
                } catch (Exception ex) {
                    mLog.debug(String.format("Click on line 1 encountered error:  %s", ex.toString()));
                }

            }
        });

        step3CheckboxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    executeStep3();
                } catch (Exception ex) {
                    mLog.debug(String.format("Click on line 1 encountered error:  %s", ex.toString()));
                }
            }
        });
        step1Complete = false;
        step2Complete = false;
        step3Complete = false;
    }

    private void setupStep1() {
        step1CheckboxView.setImageResource(R.drawable.unchecked);
        ptoTestStep1Layout.setVisibility(View.VISIBLE);
        timer1Text.setVisibility(View.GONE);
        // The switch choice is locked while a test runs so switchIntest cannot change under the
        // timers.
        disableSwitchRadioGroup();
    }

    /**
     * Starts step 1 when its checkbox is tapped; the listener is removed so a second tap cannot
     * start a second timer.
     */
    private void executeStep1() {
        step1CheckboxView.setImageResource(R.drawable.checked);
        step1CheckboxView.setOnClickListener(null);
        timer1Text.setVisibility(View.VISIBLE);
        // Counts down 30 seconds with one tick per second and waits for the chosen switch to read
        // on.
        ptoReadTimer1 = new CountDownTimer(30000L, 1000) {

            public void onTick(long millisUntilFinished) {
                // Formats the remaining time as minutes and seconds, for example 25400 ms gives 0
                // minutes and 25 - 0 = 25 seconds, shown as 00:25.
                timer1Text.setText(String.format(Locale.ROOT, "%s %02d:%02d seconds", getString(R.string.ptotest_timer), TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                // The 29000 ms limit skips the first tick, which fires at once with about 30000 ms
                // left, so the switch must be on after at least one second.
                if ((millisUntilFinished <= 29000) && (switchStatus[switchIntest])) {
                    setupStep2();
                    step1Complete = true;
                    // Cancelling from inside onTick stops the timer before onFinish, so only a
                    // timeout reaches the failure check.
                    ptoReadTimer1.cancel();
                }
            }

            public void onFinish() {
                // Fails only if time ran out with the switch still off and the step never
                // completed.
                if ((switchStatus[switchIntest]) || (step1Complete))
                    ;
                else
                    setPTOStatusFailed();
            }
        }.start();

    }

    /**
     * Reveals step 2 and hides both timer texts; the step 2 timer starts when its checkbox is
     * tapped.
     */
    private void setupStep2() {
        step2CheckboxView.setImageResource(R.drawable.unchecked);
        ptoTestStep2Layout.setVisibility(View.VISIBLE);
        timer1Text.setVisibility(View.GONE);
        timer2Text.setVisibility(View.GONE);
    }

    private void executeStep2() {
        step2CheckboxView.setImageResource(R.drawable.checked);
        step2CheckboxView.setOnClickListener(null);
        timer2Text.setVisibility(View.VISIBLE);
        // Same 30-second timer as step 1, but this step waits for the switch to read off.
        ptoReadTimer2 = new CountDownTimer(30000L, 1000) {
            public void onTick(long millisUntilFinished) {
                timer2Text.setText(String.format(Locale.ROOT, "%s %02d:%02d seconds", getString(R.string.ptotest_timer), TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                // Step 2 completes once the switch is off after the first tick, then reveals step
                // 3.
                if ((millisUntilFinished <= 29000) && (!switchStatus[switchIntest])) {
                    setupStep3();
                    step2Complete = true;
                    ptoReadTimer2.cancel();
                }
            }

            public void onFinish() {
                if ((!switchStatus[switchIntest]) || (step2Complete))
                    ;
                else
                    setPTOStatusFailed();
            }
        }.start();
    }

    /**
     * Reveals step 3 with its timer text hidden until the checkbox is tapped.
     */
    private void setupStep3() {
        step3CheckboxView.setImageResource(R.drawable.unchecked);
        ptoTestStep3Layout.setVisibility(View.VISIBLE);
        timer2Text.setVisibility(View.GONE);
        timer3Text.setVisibility(View.GONE);
    }

    private void executeStep3() {
        step3CheckboxView.setImageResource(R.drawable.checked);
        step3CheckboxView.setOnClickListener(null);
        timer3Text.setVisibility(View.VISIBLE);
        // Final 30-second step, which waits for the switch to read on again.
        ptoReadTimer3 = new CountDownTimer(30000L, 1000) {
            public void onTick(long millisUntilFinished) {
                timer3Text.setText(String.format(Locale.ROOT, "%s %02d:%02d seconds", getString(R.string.ptotest_timer), TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                // Meeting the condition marks the switch as passed, so a full pass needs on, off
                // and on in that order.
                if ((millisUntilFinished <= 29000) && (switchStatus[switchIntest])) {
                    setPTOStatusPassed();
                    timer3Text.setVisibility(View.GONE);
                    step3Complete = true;
                    ptoReadTimer3.cancel();
                }
            }

            public void onFinish() {
                if ((switchStatus[switchIntest]) || (step3Complete))
                    ;
                else
                    setPTOStatusFailed();
            }
        }.start();
    }

    /**
     * Repeats the test for the same switch, starting again from step 1 without asking skip or
     * test.
     */
    private void retestInput() {
        hidePTOStepsWidgets();
        skipOrTestLayout.setVisibility(View.VISIBLE);
        yesNOText.setText(String.format(getString(R.string.pto_test_skip), (switchIntest + 1)));
        hideMenuItems();
        setupStep1();
    }


    /**
     * Each timer is cancelled only if it was ever created; cancelling one that already ended has
     * no further effect.
     */
    private void cancelTimers() {

        if (ptoReadTimer3 != null)
            ptoReadTimer3.cancel();
        if (ptoReadTimer2 != null)
            ptoReadTimer2.cancel();
        if (ptoReadTimer1 != null)
            ptoReadTimer1.cancel();
    }

    /**
     * Writes the stored result of the switch under test into its radio button text and colour. Any
     * earlier " (" suffix is removed first, so for example "A (Fail)" followed by a pass becomes
     * "A (Pass)".
     */
    private void updateSwitchTestRadioLabels() {

        if (switchIntest < 4) {
            // Maps the switch index back to its child position, the reverse of the mapping in the
            // switch listener.
            int i = 4 - switchIntest - 1;
            String textReplace = ((RadioButton) ptoSwitchRadioGroup.getChildAt(i)).getText().toString();
            if (textReplace.contains(" (")) {
                textReplace = textReplace.substring(0, textReplace.indexOf(" ("));
            }
            String status = mStatus.getSwitchStatus(switchIntest);
            RadioButton button = (RadioButton) ptoSwitchRadioGroup.getChildAt(i);
            button.setTextColor(Color.WHITE);
            button.setTypeface(Typeface.DEFAULT);
            // SKIP adds a plain suffix, PASS shows bold green and FAIL shows bold red; any other
            // status leaves the bare label in white.
            if (status.equals("SKIP"))
                textReplace += " (Skip)";
            else if (status.equals("PASS")) {
                textReplace += " (Pass)";
                button.setTextColor(Color.GREEN);
                button.setTypeface(Typeface.DEFAULT_BOLD);
            } else if (status.equals("FAIL")) {
                textReplace += " (Fail)";
                button.setTextColor(Color.RED);
                button.setTypeface(Typeface.DEFAULT_BOLD);
            }
            button.setText(textReplace);
        }
    }

    /**
     * Records SKIP for the current switch, stops any timers and returns the step area to its start
     * so another switch can be picked.
     */
    private void setPTOStatusSkipped() {
        cancelTimers();
        mStatus.setSwitchStatus(switchIntest, "SKIP");
        showMenusItems();
        updateSwitchTestRadioLabels();
        ptoSkipOrTestRadioGroup.clearCheck();
        hidePTOStepsWidgets();
    }

    /**
     * Shows the failure with the one-based switch number, records FAIL and offers Retest through
     * showRetestMenuItems.
     */
    private void setPTOStatusFailed() {
        ptoTestStatusLayout.setVisibility(View.VISIBLE);
        ptoStatusImage.setImageResource(R.drawable.red_round_x);
        ptoStatusText.setText(String.format(getString(R.string.pto_status_fail), (switchIntest + 1)));
        mStatus.setSwitchStatus(switchIntest, "FAIL");
        cancelTimers();
        showRetestMenuItems();
        updateSwitchTestRadioLabels();
    }

    /**
     * Shows the pass with the one-based switch number and records PASS, after which Continue and
     * Next are offered again.
     */
    private void setPTOStatusPassed() {
        ptoTestStatusLayout.setVisibility(View.VISIBLE);
        ptoStatusImage.setImageResource(R.drawable.green_round_check);
        ptoStatusText.setText(String.format(getString(R.string.pto_status_pass), (switchIntest + 1)));
        mStatus.setSwitchStatus(switchIntest, "PASS");
        cancelTimers();
        showMenusItems();
        updateSwitchTestRadioLabels();
    }

    /**
     * Asks whether to test another switch. Timers are cancelled first, so any step still running
     * is abandoned without a result.
     */
    private void showContinuePtoTestAlert() {
        cancelTimers();
        AlertDialog.Builder alert = DialogHelper.createAlertDialog(this,
                getResources().getString(R.string.pto_test_title), getResources().getString(R.string.pto_test_continue));

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                    // Yes clears the skip-or-test choice, unlocks the switch group and resets the
                    // steps; No moves on through showNextTest.
                    case DialogInterface.BUTTON_POSITIVE:
                        ptoSkipOrTestRadioGroup.clearCheck();
                        enableSwitchRadioGroup();
                        hidePTOStepsWidgets();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        showNextTest();
                        break;
                }
            }
        };
        alert.setPositiveButton(getString(R.string.yes), dialogClickListener);
        alert.setNegativeButton(getString(R.string.no), dialogClickListener);
        alert.setCancelable(false);
        alert.show();
    }

    private void showConfirmDeleteInputDefinitionAlert() {
        AlertDialog.Builder alert = DialogHelper.createAlertDialog(this,
                getResources().getString(R.string.pto_iodef_delete_alert), getResources().getString(R.string.pto_iodef_delete_confirm));

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Deletes only a real profile and passes its tId; the list is updated when
                        // DELETE_INPUT_DEFINITION comes back.
                        if (mSelectedInputDefinition > 0) {
                            DialogHelper.showProgressDialog(PtoStatusActivity.this, getResources().getString(R.string.pto_iodef_delete));
                            DelegateProfileAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).deleteInputDefinition(mInputDefinitionList.get(mSelectedInputDefinition - 1).gettId());
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        alert.setPositiveButton(getString(R.string.yes), dialogClickListener);
        alert.setNegativeButton(getString(R.string.no), dialogClickListener);
        alert.setCancelable(false);
        alert.show();
    }


    /**
     * Opens the peripheral test; vehicle and asset are added only when present.
     */
    private void showPeripheralTest() {
        try {
            Intent intent = new Intent(getApplicationContext(), PeripheralTestActivity.class);
            intent.putExtra("workorder", mWorkOrder);
            intent.putExtra("tasknumber", mTaskNumber);
            intent.putExtra("sensor", mSensor);
            if (mVehicle != null)
                intent.putExtra("vehicle", mVehicle);
            if (mAsset != null)
                intent.putExtra("asset", mAsset);
            intent.putExtra("gps", mGps);
            intent.putExtra("accountid", mAccountTid);
            startActivity(intent);
        } catch (Exception ex) {
            mLog.error(String.format("showPeripheralTest:: exception - %s", ex.toString()));
        }
    }

    /**
     * Opens the Mitac serial number screen; unlike the other launchers it always adds the vehicle
     * and never the asset.
     */
    private void showMitac() {
        try {
            Intent intent = new Intent(getApplicationContext(), MitacSNActivity.class);
            intent.putExtra("workorder", mWorkOrder);
            intent.putExtra("tasknumber", mTaskNumber);
            intent.putExtra("sensor", mSensor);
            intent.putExtra("vehicle", mVehicle);
            intent.putExtra("gps", mGps);
            intent.putExtra("accountid", mAccountTid);
            startActivity(intent);
        } catch (Exception ex) {
            mLog.error(String.format("showMitac:: exception - %s", ex.toString()));
        }
    }

    /**
     * Opens the summary with the job and device extras, without the account id.
     */
    private void showSummary() {
        try {

            Intent intent = new Intent(getApplicationContext(), SummaryActivity.class);
            intent.putExtra("workorder", mWorkOrder);
            intent.putExtra("tasknumber", mTaskNumber);
            intent.putExtra("sensor", mSensor);
            if (mVehicle != null)
                intent.putExtra("vehicle", mVehicle);
            if (mAsset != null)
                intent.putExtra("asset", mAsset);
            intent.putExtra("gps", mGps);
            startActivity(intent);
        } catch (Exception ex) {
            mLog.error(String.format("showSummary:: exception - %s", ex.toString()));
        }
    }

    /**
     * If either the selected profile or the associated one exists and they differ, the association
     * is saved first and this method returns. The association result handler calls it again after
     * updating mCurrentInputDefinition, so on the second call the two match, or both are null
     * after a failure, and the flow continues.
     */
    private void showNextTest() {
        String id = null;
        if (mSelectedInputDefinition > 0)
            id = mInputDefinitionList.get(mSelectedInputDefinition - 1).gettId();
        if (id != null || mCurrentInputDefinition != null) {
            if (id == null || mCurrentInputDefinition == null || !(id.equals(mCurrentInputDefinition.gettId()))) {
                createInputDefAssociation();
                return;
            }
        }
        // The next screen depends on the device type: TVG670 asks about Mitac, TVG675 and TVG685
        // go to the peripheral test, and every other type goes to the summary.
        if (mStatus.getDeviceType().getType().equals("TVG670"))
            showSelectMitacAlertDialog();
        else if (mStatus.getDeviceType().getType().equals("TVG685") || mStatus.getDeviceType().getType().equals("TVG675"))
            showPeripheralTest();
        else
            showSummary();

    }

    private void showSelectMitacAlertDialog() {

        Resources res = getResources();
        CharSequence title = res.getString(R.string.what_to_do_next);

        CharSequence[] items = new CharSequence[]{res.getString(R.string.install_mitac), res.getString(R.string.skip_mitac)};
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.WelvavexDialog));
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.select_install_mitac, null);

        builder.setView(view);
        builder.setTitle(res.getText(R.string.what_to_do_next));
        builder.setCancelable(false);
        builder.setPositiveButton(res.getText(R.string.proceed), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Orientation is released to follow the sensor before the next screen opens. A
                // choice of 0 installs Mitac and any other value goes to the summary.
                if (indexSelection != 0) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    showSummary();
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    showMitac();
                }
            }
        });
        // Only stores the choice; nothing happens until Proceed is pressed.
        builder.setSingleChoiceItems(items, indexSelection, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        indexSelection = 0;
                        break;
                    case 1:
                        indexSelection = 1;
                        break;
                }
            }
        });

        mitacDialog = builder.create();
        mitacDialog.show();
    }

    /**
     * Asks for the definitions that apply to the asset or the vehicle, depending on the device
     * type, and the target type string sent with it.
     */
    private void getInputDefinitions() {
        String id;
        String targetType;
        if (mStatus.getDeviceType().isAssetType()) {
            id = mAsset.gettId();
            targetType = "ASSET_INSTALL";
        } else {
            id = mStatus.getVehicleTid();
            targetType = "VEHICLE_INSTALL";
        }
        // Nothing is requested, and no progress dialog is shown, unless both the target id and the
        // account id are non-empty.
        if (id != null && !id.isEmpty() && mSensor.getAccountTId() != null && !mSensor.getAccountTId().isEmpty()) {
            DialogHelper.showProgressDialog(this, getResources().getString(R.string.pto_test_fetch_input_def));
            DelegateProfileAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).getInputDefinitions(targetType, id,mSensor.getAccountTId());
        }
    }

    /**
     * Returns the current time in UTC with the pattern year-month-day, a literal T,
     * hours:minutes:seconds and a literal Z.
     */
    private String getCurrentDateTime() {
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(timeZone);
        return sdf.format(new Date());
    }

    /**
     * Replaces the target's association: the old id comes from mCurrentInputDefinition and the new
     * one from the spinner selection, either of which may be null. The result arrives as
     * DELETE_AND_CREATE_ASSOCIATION.
     */
    private void createInputDefAssociation() {
        String oldTId = null;
        String newTId = null;
        String targetTId;
        if (mCurrentInputDefinition != null)
            oldTId = mCurrentInputDefinition.gettId();
        if (mSelectedInputDefinition > 0)
            newTId = mInputDefinitionList.get(mSelectedInputDefinition - 1).gettId();
        if (mStatus.getDeviceType().isAssetType())
            targetTId = mAsset.gettId();
        else
            targetTId = mStatus.getVehicleTid();
        DialogHelper.showProgressDialog(this, getResources().getString(R.string.pto_test_save_input_def));
        // The logged and sent name is the spinner label at the selection, which is the placeholder
        // text when position 0 is selected.
        mLog.info(String.format("Input definition Association:: name: %s, new profile : %s, cur profile: %s ", mInputDefinitionNamesList.get(mSelectedInputDefinition), newTId, oldTId));
        // The relation is stored with the type CONFIGURED_BY and the UTC time from
        // getCurrentDateTime.
        DelegateAssociationAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).deleteAndCreateNewAssociation(oldTId, mSensor.getAccountTId(), targetTId,
                newTId, mInputDefinitionNamesList.get(mSelectedInputDefinition),
                "CONFIGURED_BY", getCurrentDateTime());
    }

    /**
     * Shows mErrorString with a Retry button that repeats the definition fetch.
     */
    private void showNetworkAlert() {
        mIsAlertDisplayed = true;
        AlertDialog.Builder alert = DialogHelper.createAlertDialog(this, "Alert", mErrorString);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The first Retry records its time so the 20-second window below is
                        // measured from it.
                        if (oculusApiTryCnt == 0)
                            oculusApiFirstRetryTime = System.currentTimeMillis();
                        oculusApiTryCnt++;
                        DialogHelper.showProgressDialog(PtoStatusActivity.this, getResources().getString(R.string.asset_asset_fetch));
                        getInputDefinitions();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        alert.setCancelable(false);
        alert.setPositiveButton("Retry", dialogClickListener);
        // Continue appears only after at least two Retry presses and more than 20 seconds since
        // the first. For example, Retry at 0 s and 5 s followed by an alert at 25 s gives count 2
        // and 25 s elapsed, so Continue is shown.
        if ((oculusApiTryCnt > 1) && (System.currentTimeMillis() - oculusApiFirstRetryTime > 20000L)) {
            alert.setNegativeButton("Continue", dialogClickListener);
        }
        alert.show();
    }

    private final class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent)  {
            // Without braces the condition governs only the log line; finish runs for every
            // broadcast this receiver gets.
            if(intent.getAction().equals(ACTION_FINISH)||intent.getAction().equals("ACTION_BACK_SN_SCAN"))
                mLog.info("ACTION_FINISH received!!!");
            finish();
        }
    }

    private final class OculusServicesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // METHOD_EXTRA names which API call this broadcast answers, and ERROR_KEY, when
                // present, marks that call as failed.
                int status = extras.getInt("METHOD_EXTRA");
                String errorString = intent.getExtras().getString("ERROR_KEY", null);
                switch (status) {
                    // input definition created
                    case DelegateProfileAPI.BackgroundMethods.CREATE_INPUT_DEFINITION:
                        DialogHelper.hideProgressDialog();
                        try {
                            InputDefinitionProfile iprofile = (InputDefinitionProfile) extras.get("PROFILE_INPUT_PROFILES");
                            // A missing profile is treated the same as an error.
                            if (errorString != null || iprofile == null) {
                                mLog.error("Creating input definition failed!");
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.pto_iodef_create_fail), Toast.LENGTH_SHORT).show();
                            } else {
                                // Assumes the list was already fetched; the spinner then jumps to
                                // the new entry, which relabels the switches through
                                // onItemSelected.
                                mInputDefinitionList.add(iprofile);
                                mInputDefinitionNamesList.add(iprofile.getName());
                                inputDefAdapter.notifyDataSetChanged();
                                inputDefSpinner.setSelection(mInputDefinitionNamesList.size() - 1);
                            }
                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pto_iodef_create_fail), Toast.LENGTH_SHORT).show();
                            mLog.error(String.format("OculusServicesReceiver:: exception - %s", ex.toString()));
                        }
                        break;

                    // input definition updated
                    case DelegateProfileAPI.BackgroundMethods.UPDATE_INPUT_DEFINITION:
                        DialogHelper.hideProgressDialog();
                        try {
                            InputDefinitionProfile iprofile = (InputDefinitionProfile) extras.get("PROFILE_INPUT_PROFILES");
                            if (errorString != null || iprofile == null) {
                                mLog.error("Updating input definition failed!");
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.pto_iodef_update_fail), Toast.LENGTH_SHORT).show();
                            } else {
                                // The profile replaces its list slot at selection - 1 and its name
                                // replaces spinner position selection, keeping the placeholder
                                // offset.
                                mInputDefinitionList.set(mSelectedInputDefinition - 1, iprofile);
                                mInputDefinitionNamesList.set(mSelectedInputDefinition, iprofile.getName());
                                inputDefAdapter.notifyDataSetChanged();
                                setDefinedInputLabels(mSelectedInputDefinition);
                            }
                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pto_iodef_update_fail), Toast.LENGTH_SHORT).show();
                            mLog.error(String.format("OculusServicesReceiver:: exception - %s", ex.toString()));
                        }
                        break;

                    // input definition deleted
                    case DelegateProfileAPI.BackgroundMethods.DELETE_INPUT_DEFINITION:
                        DialogHelper.hideProgressDialog();
                        try {
                            // A false delete result is treated the same as an error.
                            Boolean result = extras.getBoolean("PROFILE_DELETE_RESULT");
                            if (errorString != null || result == false) {
                                mLog.error("Deleting input definition failed!");
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.pto_iodef_delete_fail), Toast.LENGTH_SHORT).show();
                            } else {
                                // The name is removed at the spinner position and the profile at
                                // one less, then the selection returns to the placeholder.
                                mInputDefinitionNamesList.remove(mSelectedInputDefinition);
                                mInputDefinitionList.remove(mSelectedInputDefinition - 1);
                                inputDefAdapter.notifyDataSetChanged();
                                inputDefSpinner.setSelection(0);
                            }
                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pto_iodef_delete_fail), Toast.LENGTH_SHORT).show();
                            mLog.error(String.format("OculusServicesReceiver:: exception - %s", ex.toString()));
                        }
                        break;

                    // association deleted and recreated
                    case DelegateAssociationAPI.BackgroundMethods.DELETE_AND_CREATE_ASSOCIATION:
                        DialogHelper.hideProgressDialog();
                        try {
                            Boolean updateStatus = extras.getBoolean("UPDATE_ASSOCIATION_RESULT");
                            // Uses the spinner's current position, not mSelectedInputDefinition,
                            // to pick the profile now associated.
                            int position = inputDefSpinner.getSelectedItemPosition();

                            if (errorString != null || updateStatus == false) {
                                // On failure both sides are cleared, so the repeated showNextTest
                                // finds nothing to associate and moves on.
                                mSelectedInputDefinition = 0;
                                mCurrentInputDefinition = null;
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.pto_test_fail_save_input_def), Toast.LENGTH_SHORT).show();
                            } else {
                                if (position > 0) {
                                    mCurrentInputDefinition = mInputDefinitionList.get(position - 1);
                                } else
                                    mCurrentInputDefinition = null;
                            }
                            mLog.info(String.format("DELETE_AND_CREATE_ASSOCIATION result : %s %s", Boolean.toString(updateStatus), mInputDefinitionNamesList.get(position)));
                        } catch (Exception ex) {
                            mSelectedInputDefinition = 0;
                            mCurrentInputDefinition = null;
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pto_test_fail_save_input_def), Toast.LENGTH_SHORT).show();
                            mLog.error(String.format("OculusServicesReceiver:: exception - %s", ex.toString()));
                        }
                        // The chosen definition name, or an empty string when there is none, is
                        // stored for later screens before the flow continues.
                        if (mCurrentInputDefinition != null) {
                            mStatus.setSwitchDefinition(mCurrentInputDefinition.getName());
                        } else
                            mStatus.setSwitchDefinition("");
                        showNextTest();
                        break;

                    // input definitions fetched
                    case DelegateProfileAPI.BackgroundMethods.GET_INPUT_DEFINITION_BY_ACCOUNT:
                        DialogHelper.hideProgressDialog();
                        try {
                            // The list and the current association are replaced together; the
                            // names are appended after whatever the spinner already holds.
                            mInputDefinitionList = (ArrayList<InputDefinitionProfile>) extras.get("PROFILE_RESPONSE_ACCT_INPUT_PROFILES");
                            mCurrentInputDefinition = (InputDefinitionProfile) extras.get("PROFILE_RESPONSE_PARAM_IODEF");
                            if (errorString != null) {
                                mLog.error("Get input definition failed!");
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.pto_test_fail_get_input_def), Toast.LENGTH_SHORT).show();
                            } else if (mInputDefinitionList != null) {
                                for (int x = 0; x < mInputDefinitionList.size(); x++) {
                                    mInputDefinitionNamesList.add(mInputDefinitionList.get(x).getName());
                                    inputDefAdapter.notifyDataSetChanged();
                                    // When a fetched profile matches the current association, the
                                    // spinner selects it at x + 1, which triggers onItemSelected.
                                    if ((mCurrentInputDefinition != null) && (mInputDefinitionList.get(x).gettId().equals(mCurrentInputDefinition.gettId()))) {
                                        inputDefSpinner.setSelection(x + 1);
                                    }
                                }
                                // The add button is made visible only after a successful fetch,
                                // which is when mInputDefinitionList exists for a later create.
                                addBtn.setVisibility(View.VISIBLE);
                            }
                            if (mCurrentInputDefinition != null)
                                mStatus.setSwitchDefinition(mCurrentInputDefinition.getName());
                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pto_test_fail_get_input_def), Toast.LENGTH_SHORT).show();
                            mLog.error(String.format("OculusServicesReceiver:: exception - %s", ex.toString()));
                        }
                        break;
                }
            }
        }
    }

    private final class SensorChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent)  {
            try {
            // LmuConnected unlocks the switch group and a reconnect request locks it; the two
            // failure actions show alerts.
            if (intent.getAction().equals("com.welvavex.fsm.installer.LmuConnected")) {
                mLog.info(String.format("sensorchange receiver:: INTENT_LMU_CONNECTED"));
                enableSwitchRadioGroup();
            }
            if (intent.getAction().equals("com.welvavex.fsm.installer.LmuReconnectRequest")) {
                mLog.info(String.format("sensorchange receiver:: INTENT_LMU_RECONNECT_REQUEST"));
                disableSwitchRadioGroup();
            }
            if (intent.getAction().equals("ACTION_SENSOR_CONNECTION_FAILED")) {
                mLog.info(String.format("sensorchange receiver:: ACTION_SENSOR_CONNECTION_FAILED"));
                showConnectionFailureAlert(context);
            }
            if (intent.getAction().equals("ACTION_SENSOR_LOST_CONNECTION")) {
                showConnectionDroppedAlert(context);
            }
        } catch (Exception ex) {
            mLog.info(String.format("SensorChangeReceiver:: exception %s", ex.getMessage()));
        }
        }
    }

    private final class SwitchesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mLog.debug(String.format("SwitchesReceiver:: entered"));
            if (intent.getAction().equals("com.welvavex.fsm.installer.switch-status")) {
                Bundle extras = intent.getExtras();
                // The switch word arrives as a boxed short under this extra key; broadcasts
                // without it are ignored.
                if (extras != null && extras.containsKey("com.welvavex.fsm.installer.pto-switch.value")) {
                    short ptoswitch = (Short) extras.get("com.welvavex.fsm.installer.pto-switch.value");
                    if (ptoswitch != switchStatusWord) {
                        mLog.info(String.format("SwitchesReceiver:: INTENT_SWITCH_STATUS_VALUE changed: 0X%X, 0X%X 0X%X", switchStatusWord, ptoswitch,
                                (switchStatusWord&(1<<switchIntest+1))));
                        switchStatusWord = ptoswitch;
                        int i;
                        // Only the low eight bits are kept. For example 0x0A has bits 1 and 3 set,
                        // which makes switches 0 and 2 on and switches 1 and 3 off.
                        byte switchStatusByte = (byte) switchStatusWord;

                        // switch i is reported in bit i + 1
                        for (i = 0; i < 4; i++)
                            if ((switchStatusByte & (1 << (i + 1))) == 0)
                                switchStatus[i] = false;
                            else
                                switchStatus[i] = true;
                    }
                }
            }
        }
    }
}
