/*
 * Runs the ignition (or engine) and vehicle-data test screen as a checklist of steps. Ticking a
 * step arms mGetIgnition, and the next ignition value that arrives through VDReceiver calls
 * nextStep. nextStep checks for the expected on or off state and reveals the following step, so
 * steps 0 to 4 alternate between ignition off and ignition on. Step 5 either passes at once in EV
 * mode or runs a CountDownTimer that polls vdTestPassed against the RPM, odometer and VIN values
 * the receivers collect, then offers Next, Retest or a cause-and-fix dialog. Results go into the
 * shared InstallerStatus singleton, and the step and any open alert are saved and replayed when
 * the activity is recreated.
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
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.common.ObscuredSharedPreferences;
import com.welvavex.fsm.installer.common.BTHelperBase;
import com.welvavex.fsm.installer.common.GPS;
import com.welvavex.fsm.installer.common.Help;
import com.welvavex.fsm.installer.common.InstallerStatus;
import com.welvavex.fsm.installereu.R;
import com.welvavex.oculus.core.mobile.sensor.to.Sensor;
import com.welvavex.oculus.core.mobile.vehicle.to.Vehicle;
import com.welvavex.oculus.fieldmaster.common.DialogHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * mStatus and the connection alert helpers used below are not declared in this class, so they come
 * from BTHelperBase.
 */
public class IgnitionStatusActivity extends BTHelperBase 
{
	Logger mLog = Logger.getLogger(IgnitionStatusActivity.class);

	Button mContinueButton;
	Button mIgnitionFailButton;    
	Button mVDFailButton;    
    Menu mOptionsMenu;

	TextView mIgnitionText;
	ProgressBar mProgress;
	TextView mIgnitionChecktext;
	TextView mIgnitionProgresstext;
	ImageView mIgnitionImage;

	LinearLayout ignStatusLayout;
	LinearLayout ignSenseLayout;
	LinearLayout step5Layout;
	//Step 1 dispaly items
	LinearLayout step1Layout;
	LinearLayout step0Layout;
	TextView step1Text;
	TextView step2Text;
	TextView step3Text;
	TextView step4Text;
	TextView step5Text;
	
	TextView step0Text;
	/**
	 * Written by the progress worker thread and read by the posted UI runnable. It cycles through
	 * 1 to 30, one step per second.
	 */
	int mProgressStatus = 0;
	ImageView step0UnChecked;
	ImageView step1UnChecked;
	ImageView step2UnChecked;
	ImageView step3UnChecked;
	ImageView step4UnChecked;
	
	ImageView step0Checked;
	ImageView step1Checked;
	ImageView step2Checked;
	ImageView step3Checked;
	ImageView step4Checked;
	
	/**
	 * Created during field initialisation, which happens on the thread that builds the activity,
	 * so the runnables posted from the progress thread run on the UI thread.
	 */
	Handler mHandler = new Handler();
	Thread mProgressThread;
	/**
	 * Arms the ignition check. The executeStepN methods set it when a step is ticked and the
	 * setStepN methods clear it, so VDReceiver only calls nextStep between a tick and the next
	 * step being shown.
	 */
	private boolean mGetIgnition;
	int i;
	LinearLayout installModeLayout;
	RadioGroup installModeRadioGroup;
	private boolean mIsIgnitionSensingWorking;
	
	private FinishReceiver finishReceiver;
	private FeatureReceiver featureReceiver;
	private VDStaticReceiver vdStaticReceiver;
	private VDReceiver vdParamsReceiver;
	SensorChangeReceiver sensorChangeReceiver;
	SensorConnectionErrorReceiver sensorConnectionErrorReceiver;

	Toolbar toolBar;
	/**
	 * Menu item ids. Ids 11 to 21 are also matched as literals in onOptionsItemSelected.
	 */
	static final int BACK = 1;
	static final int NEXT = 2;
	static final int HELP = 3;
	static final int SKIP = 4;
	static final int RETEST = 5;
	static final int MASTER_RESET = 6;
	static final int MASTER_RESET_ALL = 7;
	
	static final int VD_TIMER = 30000;
	/**
	 * Tick period of the VD read timer. Ten ticks of it (10000 ms) also form the grace period
	 * before onTick starts checking vdTestPassed.
	 */
	static final int VD_UPDATE_INTERVAL = 1000;
	
	private static final String ACTION_FINISH = "ACTION_FINISH";
	private boolean rebootRequested = false;
	/**
	 * Current checklist position, from 0 to 5. It is saved as a string in onSaveInstanceState and
	 * replayed in onCreate.
	 */
	private int mStepNumber = 0;
	
	/**
	 * A pass needs rpm of at least 200 and more than 2 RPM changes, so at least 3 distinct RPM
	 * readings.
	 */
	private static final int minRpmThreshold = 200;
	private static final int minRpmCount = 2;
	/**
	 * Counts how many times VDReceiver saw the RPM value change. It is reset only when step 5
	 * passes in onFinish.
	 */
	private int rpmChangeCount = 0;
	
	private static final int vdTestRetryMax = 2;
	/**
	 * Number of VD read attempts started by setStep5 outside EV mode. onFinish uses 1, 2 and 3 or
	 * more to pick the failure message and buttons, and Next allows a direct pass only below 3.
	 */
	private int vdTestRetryCnt = 0;
	/**
	 * Start of the first VD attempt in milliseconds. 0 means no attempt is being timed, which
	 * keeps stopAndUpdateVDTestDuration from adding twice.
	 */
	private long vdTestStartTime = 0l;
	
	// 0 = Standard, 1 = Non-ECU
	private byte mInstallMode = 2;
	private boolean mNoReboot;
	private boolean mJpodSelected;
	private boolean mVpodSelected;
	private String mAccountTid;
	private String mTaskNumber;
	private String mWorkOrder;
	private String mSelectedBusType;
	private Sensor mSensor;
	private GPS mGps;
	/**
	 * Which alert (ALERT1 to ALERT3) is open, saved with mIsAlertDisplayed so that onCreate can
	 * show it again after a restart.
	 */
	private int mAlert;
	private boolean mIsAlertDisplayed;
	private boolean mIsIgnitionOn;
	/**
	 * Set when the install mode radio changes. Step 0 then sends the new mode and a full master
	 * reset before moving on, and clears the flag again.
	 */
	Boolean modeChanged = false;
	private static final int ALERT1 = 1;
	private static final int ALERT2 = 2;
	private static final int ALERT3 = 3;
    private boolean mHasFixBeenSelected;

    /**
     * The running VD read countdown, or null. Every path that cancels or finishes it sets it back
     * to null, so a non-null value means a read is in progress.
     */
    CountDownTimer vdReadTimer = null;
	
	/**
	 * Latest values from VDReceiver and VDStaticReceiver that vdTestPassed reads. vin starts empty
	 * so that VDStaticReceiver stores only the first VIN it gets.
	 */
	private boolean ecuConnected = false;
	private int rpm = 0;
	private String vin = "";
	private static int indexSelection = 0;
	private boolean evMode = false;
	/**
	 * Loaded at the end of onCreate with "Americas" as the default. It picks the region-specific
	 * message for the second failed VD attempt.
	 */
	String region;
	
	/**
	 * Bundle keys for the state written in onSaveInstanceState and read back in onCreate.
	 */
	final static String ALERT_STATUS_VALUE = "alert";
	final static String ALERT_TYPE_VALUE = "type";
	final static String ALERT_MESSAGE_VALUE = "message";
	final static String IGNITION_STATUS_VALUE = "ignition";
	final static String STEP_STATUS_VALUE = "steps";
	final static String IGNITION_STATE_VALUE = "state";
	final static String MENU_STATE_VALUE = "menu";

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mLog.debug(String.format("IgnitionStatusActivity:: onCreate"));
			
		// Phones lock to portrait and tablets lock to landscape. Either way the sensor may still
		// flip the screen, which recreates the activity and goes through the saved-state path
		// below.
		if (!getResources().getBoolean(R.bool.is_tablet)) 
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		setContentView(R.layout.activity_ignition_status);
		mStatus = InstallerStatus.getInstance();

		toolBar = findViewById(R.id.trimbletoolbar);
		if (mStatus.getDeviceType().isAssetType())
		{
			toolBar.setTitle(getString(R.string.engine_test_title));
		}
		else
		{
			toolBar.setTitle(getString(R.string.ignition_test_title));
		}
		setSupportActionBar(toolBar);

		// Get ids that were passed out from the previous activity
		mWorkOrder = getIntent().getStringExtra("workorder");
		mTaskNumber = getIntent().getStringExtra("tasknumber");
		mSelectedBusType = getIntent().getStringExtra("bustype");
		mSensor = getIntent().getParcelableExtra("sensor");
		mGps = getIntent().getParcelableExtra("gps");
		mAccountTid = getIntent().getStringExtra("accountid");

		mIgnitionImage = (ImageView) findViewById(R.id.ignition_on_ico);
		mIgnitionText = (TextView) findViewById(R.id.ignition_on_view);
		mProgress = (ProgressBar) findViewById(R.id.progressBar);
		mIgnitionFailButton = (Button) findViewById(R.id.ignFailButton);
		mIgnitionChecktext = (TextView) findViewById(R.id.igntion_query_view);
		mIgnitionProgresstext = (TextView) findViewById(R.id.igntion_query_view);

		step5Layout = (LinearLayout) findViewById(R.id.linearLayout5);
		ignStatusLayout = (LinearLayout) findViewById(R.id.ignition_status);
		ignSenseLayout = (LinearLayout) findViewById(R.id.ignition_sesning);

		vdParamsReceiver = new VDReceiver();
		mStepNumber = 1;
		mHasFixBeenSelected = false;
		step0Text = (TextView) findViewById(R.id.ignition_step0_text);
		step1Text = (TextView) findViewById(R.id.ignition_step1_text);
		// Each step has a text and a checkbox image, and both call the same executeStepN. That
		// method ignores the tap once the step's checked image is visible.
		step1Text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try
				{
					executeStep1();
				} 
				catch (Exception e) 
				{
					mLog.debug(String.format("Click on line 1 encountered error:  %s", e.toString()));
				}     		     			
			}
		});	
		step2Text = (TextView) findViewById(R.id.ignition_step2_text);
		step2Text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				executeStep2();
			}
		});
		step3Text = (TextView) findViewById(R.id.ignition_step3_text);
		step3Text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				executeStep3();
			}
		});
		step4Text = (TextView) findViewById(R.id.ignition_step4_text);
		step4Text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				executeStep4();
			}
		});		
		step5Text = (TextView) findViewById(R.id.ignition_step5_text);
		step1Checked = (ImageView) findViewById(R.id.ignition_step1_checked);
		step2Checked = (ImageView) findViewById(R.id.ignition_step2_checked);
		step3Checked = (ImageView) findViewById(R.id.ignition_step3_checked);
		step4Checked = (ImageView) findViewById(R.id.ignition_step4_checked);    	
		step1UnChecked = (ImageView) findViewById(R.id.ignition_step1_unchecked);
		step1UnChecked.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				try
				{
					executeStep1();
				} 
				catch (Exception e) 
				{
					mLog.debug(String.format("Click on line 1 encountered error:  %s", e.toString()));
				}     			
			}
		});
		step2UnChecked = (ImageView) findViewById(R.id.ignition_step2_unchecked);
		step2UnChecked.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				executeStep2();
			}
		});
		step3UnChecked = (ImageView) findViewById(R.id.ignition_step3_unchecked);
		step3UnChecked.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				executeStep3();
			}
		});
		step4UnChecked = (ImageView) findViewById(R.id.ignition_step4_unchecked);
		step4UnChecked.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				executeStep4();
			}
		});		
    	
		// VDReceiver compares incoming odometers with Long.parseLong(getBusOdometer()) and so on,
		// so these must hold numbers before the first report arrives. Engine hours start at "0" so
		// the first formatted value counts as a change.
		mProgressStatus = 0;
		mStatus.setBusOdometer("0");
		mStatus.setGpsOdometer("0");
		mStatus.setSpeedOdometer("0");
		mStatus.setOrigBusOdo("0");
		mStatus.setOrigGpsOdo("0");
		mStatus.setSpeedOdometer("0");
		mStatus.setEngineHours("0");
		mStatus.setEngineHoursDerived("0");
		mIsIgnitionSensingWorking = false;
		mIgnitionText.setText(getResources().getString(R.string.ignition_unknown));
		mIgnitionText.setVisibility(View.VISIBLE);        
		mIgnitionImage.setImageResource(R.drawable.red_round_x);
		mIgnitionImage.setVisibility(View.VISIBLE);
		mIgnitionFailButton.setVisibility(View.VISIBLE);
		mStatus.setIgnitionStatus(this.getResources().getString(R.string.ignition_unknown));

		i = 0;

		// finishReceiver is registered here for two actions and removed only in onDestroy, so
		// those broadcasts close the screen even while it is paused. The other receivers are
		// registered in onResume.
		finishReceiver = new FinishReceiver();
		registerReceiver(finishReceiver, new IntentFilter(ACTION_FINISH));
		registerReceiver(finishReceiver, new IntentFilter("ACTION_BACK_SN_SCAN"));
		vdStaticReceiver = new VDStaticReceiver();
		sensorConnectionErrorReceiver = new SensorConnectionErrorReceiver();
		featureReceiver = new FeatureReceiver();
		sensorChangeReceiver = new SensorChangeReceiver();

		mIgnitionFailButton = (Button) findViewById(R.id.ignFailButton);
		mIgnitionFailButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				mHasFixBeenSelected = true;
				showIgnitionFailInstructions();
			}
		});
		mVDFailButton = (Button) findViewById(R.id.vdFailButton);
		// The VD fail button also reveals Retest VD, which is menu index 2 by order value.
		// onCreateOptionsMenu must already have run when this is tapped.
		mVDFailButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				mHasFixBeenSelected = true;
                mOptionsMenu.getItem(2).setVisible(true);
				showVDFailInstructions();
			}
		});		
		step1Layout = (LinearLayout) findViewById(R.id.linearLayout);

		//Asset types and TVG675 get the install mode selection and step 0
		if (mStatus.getDeviceType().isAssetType() || mStatus.getDeviceType().getType().equals("TVG675"))
		{
			sendBroadcast(new Intent("com.welvavex.fsm.installer.feature_ecumode_get"));
			installModeLayout = (LinearLayout) findViewById(R.id.install_mode_layout);
			installModeLayout.setVisibility(View.VISIBLE);
			installModeRadioGroup = (RadioGroup)findViewById(R.id.radioGroup_install_mode);
			// Start on the first mode; the second stays locked until the feature response enables it
			installModeRadioGroup.check(installModeRadioGroup.getChildAt(0).getId());
			installModeRadioGroup.getChildAt(1).setClickable(false); //lock 3 wire button
			installModeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Maps the radio position to a mode. Position 0 gives mode 0, position 1 gives
					// mode 1, and position 2 gives mode 0 with evMode set. Any change restarts the
					// test at step 0 through resetVDTestData and flags modeChanged.
					int checkedPosition = installModeRadioGroup.indexOfChild(findViewById(checkedId));
					evMode = false;
					switch(checkedPosition){
						case 0:
							mInstallMode = 0;
							break;
						case 1:
							mInstallMode = 1;
							break;
						case 2:
                            mInstallMode = 0;
                            evMode = true;
							break;
					}
					resetVDTestData();
					modeChanged = true;
				}
			});

			step0Layout = (LinearLayout) findViewById(R.id.linearLayout0);
			step0Checked = (ImageView) findViewById(R.id.ignition_step0_checked);
			step0UnChecked = (ImageView) findViewById(R.id.ignition_step0_unchecked);
			step0UnChecked.setOnClickListener(new OnClickListener() 
	        {
				@Override
				public void onClick(View v) 
				{
					executeStep0();
				}
			});
			step0Text.setOnClickListener(new OnClickListener() 
	        {
				@Override
				public void onClick(View v) 
				{
					executeStep0();
				}
			});
			step0Layout.setVisibility(View.VISIBLE);
			step1Layout.setVisibility(View.GONE);
			mStepNumber = 0;
			
			if (mStatus.getDeviceType().isAssetType())
			{
				step0Text.setText(getResources().getString(R.string.ignition_step0));
				step1Text.setText(getResources().getString(R.string.engine_step1));
				step2Text.setText(getResources().getString(R.string.engine_step2));
				step3Text.setText(getResources().getString(R.string.engine_step3));
				step4Text.setText(getResources().getString(R.string.engine_step4));
				mIgnitionProgresstext.setText(getResources().getString(R.string.engine_checking));				
			}
		}

		mIsAlertDisplayed = false;
		// Restoring after a restart replays the executeStep/setStep pairs up to the saved step, so
		// the same rows are visible and ticked again. Steps 0 and 1 need no replay beyond the
		// defaults above.
		if (savedInstanceState != null)
		{
			try 
			{
				mStepNumber = Integer.parseInt(savedInstanceState.getCharSequence(STEP_STATUS_VALUE).toString());
				mIsAlertDisplayed = savedInstanceState.getBoolean(ALERT_STATUS_VALUE);
				mIsIgnitionOn = savedInstanceState.getBoolean(IGNITION_STATE_VALUE);
				mIsAlertDisplayed = savedInstanceState.getBoolean(ALERT_STATUS_VALUE);
				mAlert = savedInstanceState.getInt(ALERT_MESSAGE_VALUE);
				updateUI(mIsIgnitionOn);

				mStatus.setIgnitionStatus(savedInstanceState.getCharSequence(IGNITION_STATUS_VALUE).toString());
				switch (mStepNumber)
				{
					case 2:
					{
						executeStep1();
						setStep2();
					}
					break;

					case 3:
					{
						executeStep1();
						setStep2();
						executeStep2();
						setStep3();
					}
					break;

					case 4:
					{
						executeStep1();
						setStep2();
						executeStep2();
						setStep3();
						executeStep3();
						setStep4();
					}
					break;
					
					// Replaying step 5 calls setStep5 again. Outside EV mode that starts a fresh
					// VD read and increments vdTestRetryCnt.
					case 5:
					{
						executeStep1();
						setStep2();
						executeStep2();
						setStep3();
						executeStep3();
						setStep4();
						executeStep4();
						setStep5(evMode);
					}
					break;					
				}
	
				// The saved ignition status is restored first, and a saved "FAIL" puts the
				// ignition display back to unknown with the fail button showing.
				if (mStatus.getIgnitionStatus().equals("FAIL"))
				{
					resetFailMode();
				}							
			} 
			catch (Exception e) 
			{
				mLog.error(String.format("saveInstance error on orientation change - %s", e.toString()));
			}
			// A dialog that was open before the restart is shown again. ALERT1 is the
			// support-contact dialog and ALERT2 and ALERT3 are the sensor connection alerts.
			if (mIsAlertDisplayed == true)
			{
				mHasFixBeenSelected = true;
				switch (mAlert)
				{
				case ALERT1:
					showEnterSupportContactAlert();
					break;
				case ALERT2:
					showConnectionDroppedAlert(getApplicationContext());
					break;
				case ALERT3:
					showConnectionFailureAlert(getApplicationContext());
					break;
				}
			}
		}
		// Animates the progress bar once per second for as long as the activity lives. The thread
		// exits only when it is interrupted during a sleep, which onDestroy does.
		this.mProgressThread = new Thread(new Runnable()
		{
			public void run() 
			{
				mProgressStatus = 0;
				while (mProgressStatus < 31) 
				{
					mProgressStatus = doWork(mProgressStatus);
					// Put worker thread to sleep and allow UI updates
					try 
					{
						Thread.sleep(1000);
					} 
					catch (InterruptedException e) 
					{
						return;
					}

					// Update screen
					mHandler.post(new Runnable() 
					{
						public void run() 
						{
							mProgress.setProgress(mProgressStatus);
						}
					});  
					// At 30 the value is set to 1 and the thread sleeps an extra second, so the
					// bar shows 30 for about two seconds before doWork moves it on to 2.
					if (mProgressStatus >= 30)
					{
						try 
						{
							mProgressStatus = 1;
							Thread.sleep(1000);
						} catch (InterruptedException e) 
						{
							return;
						}
					}
				}
			}
		});
		mProgressThread.start();

        ObscuredSharedPreferences localPrefs = new ObscuredSharedPreferences(ApplicationContextProvider.getContext(),
                PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()));
        region = localPrefs.getString("REGION", "Americas");
	}
	
	// Advances the progress value, wrapping back to 1 after 30
	private int doWork(int i) 
	{
		if ((i + 1) > 30)
			return 1;
		else
			return ++i;
	}	
	
	/**
	 * Advances only when the reported ignition matches what the current step asks for. Step 0
	 * needs off, step 1 on, step 3 off and step 4 on, while step 2 advances on any report. A
	 * mismatch leaves the step and mGetIgnition as they are, so the next report is checked again.
	 */
	private void nextStep(boolean ignitionOn)
	{
		switch (mStepNumber)
		{
			case 0:
			{
				if (!ignitionOn)
				{
					// The mode setting and the full master reset are sent only here, with ignition
					// off, and only if the radio changed since the last send.
					if (modeChanged)
					{
						Intent intent = new Intent("com.welvavex.fsm.installer.feature_ecumode_set");
						intent.putExtra("com.welvavex.fsm.installer.feature_ecumode_setting", mInstallMode);
						sendBroadcast(intent);
						sendBroadcast(new Intent("com.welvavex.fsm.installer.vd_master_reset_All"));
						modeChanged = false;
					}					
					updateUI(ignitionOn);
					setStep1();
				}
			}
			break;
	
			case 1:
			{
				if (ignitionOn)
				{
					updateUI(ignitionOn);
					setStep2();
				}
			}
			break;
	
			case 2:
			{
				setStep3();
			}
			break;
			
			case 3:
			{
				if (!ignitionOn)
				{
					updateUI(ignitionOn);
					setStep4();
				}
			}
			break;	
			
			case 4:
			{
				if (ignitionOn)
				{
					updateUI(ignitionOn);
					// Only mode 1 skips the timed VD read. Modes 0 and 2 both go on to step 5.
					if (mInstallMode == 1)
					{
						completeNonEcuModeTest();
					}
					else
					{
						setStep5(evMode);
					}
				}							
			}
			break;
		}
	}
	
	/**
	 * Ticking a step shows its checked image and arms mGetIgnition. The visibility check makes
	 * repeated taps do nothing until setStepN shows the unchecked image again.
	 */
	private void executeStep0()
	{
		if (step0Checked.getVisibility() != View.VISIBLE)
		{
			mGetIgnition = true;
			step0UnChecked.setVisibility(View.GONE);
			step0Checked.setVisibility(View.VISIBLE);
		}	
	}
	
	private void executeStep1()
	{		
		if (step1Checked.getVisibility() != View.VISIBLE)
		{
			mGetIgnition = true;
			step1UnChecked.setVisibility(View.GONE);
			step1Checked.setVisibility(View.VISIBLE);
		}		    		     		
	}
	
	private void executeStep2()
	{
		if (step2Checked.getVisibility() != View.VISIBLE)
		{	
			mGetIgnition = true;
			step2UnChecked.setVisibility(View.GONE);
			step2Checked.setVisibility(View.VISIBLE); 
		}
	}
	
	/**
	 * Steps 3 and 4 first reset the ignition display to unknown and FAIL, so the status shows PASS
	 * again only after the next matching report reaches updateUI.
	 */
	private void executeStep3()
	{
		if (step3Checked.getVisibility() != View.VISIBLE)
		{
			resetFailMode();
			mGetIgnition = true;
			step3UnChecked.setVisibility(View.GONE);
			step3Checked.setVisibility(View.VISIBLE);
		}
	}	
	
	private void executeStep4()
	{
		if (step4Checked.getVisibility() != View.VISIBLE)
		{	
			resetFailMode();
			mGetIgnition = true;
			step4UnChecked.setVisibility(View.GONE);
			step4Checked.setVisibility(View.VISIBLE); 
		}
	}
	
	/**
	 * setStep1 runs first so that rows 1 to 4 are reset. Row 0 is then shown in place of row 1 and
	 * the step number is set back to 0.
	 */
	private void setStep0()
	{
		setStep1();
		step0Layout.setVisibility(View.VISIBLE);
		step1Layout.setVisibility(View.GONE);
		step0UnChecked.setVisibility(View.VISIBLE);
		step0Checked.setVisibility(View.GONE);
		mStepNumber = 0;
		mGetIgnition = false;
	}
	
	/**
	 * Hides steps 2 to 5, resets the ignition display to unknown with status FAIL, and hides the
	 * VD fail button. SensorChangeReceiver also calls it after a reconnect to start the test
	 * again.
	 */
	private void setStep1()
	{
		step1Layout.setVisibility(View.VISIBLE);
		step1UnChecked.setVisibility(View.VISIBLE);
		step1Checked.setVisibility(View.GONE);
		step2UnChecked.setVisibility(View.GONE);
		step2Checked.setVisibility(View.GONE);
		step3UnChecked.setVisibility(View.GONE);
		step3Checked.setVisibility(View.GONE);
		step4UnChecked.setVisibility(View.GONE);
		step4Checked.setVisibility(View.GONE);
		step2Text.setVisibility(View.INVISIBLE);
		step3Text.setVisibility(View.INVISIBLE);
		step4Text.setVisibility(View.INVISIBLE);
		step5Text.setVisibility(View.INVISIBLE);
		ignStatusLayout.setVisibility(View.VISIBLE);
		ignSenseLayout.setVisibility(View.VISIBLE);
		mIsIgnitionSensingWorking = false;
		mIgnitionText.setText(getResources().getString(R.string.ignition_unknown));
		mIgnitionImage.setImageResource(R.drawable.red_round_x);
		mIgnitionFailButton.setVisibility(View.VISIBLE);
		mStatus.setIgnitionStatus("FAIL");
        mVDFailButton.setVisibility(View.GONE);
		mStepNumber = 1;  		
		mGetIgnition = false;
	}	
	
	private void setStep2()
	{
		mGetIgnition = false;
        step2Text.setVisibility(View.VISIBLE);
        step2UnChecked.setVisibility(View.VISIBLE);
        mStepNumber = 2;
	}
	
	private void setStep3()
	{
		mGetIgnition = false;
		step3Text.setVisibility(View.VISIBLE);
		step3UnChecked.setVisibility(View.VISIBLE);
		mStepNumber = 3;
	}
	
	/**
	 * For the named device type, the step 4 text depends on the install mode, since mode 1
	 * finishes right after this step without a VD read.
	 */
	private void setStep4()
	{
		mGetIgnition = false;
		step4Text.setVisibility(View.VISIBLE);
		if ("TVG675".equals(mStatus.getDeviceType().getType()))
		{
			if (mInstallMode == 1)
				step4Text.setText(getResources().getString(R.string.ignition_step4_nonecu));
			else
				step4Text.setText(getResources().getString(R.string.ignition_step4));
		}
		step4UnChecked.setVisibility(View.VISIBLE);
		mStepNumber = 4;
	}

	/**
	 * For one device type the pass needs the RPM conditions, a non-empty bus or speed odometer
	 * string and a non-empty VIN. Other devices need the RPM conditions with the ECU reported
	 * connected. For example, rpm 650 with rpmChangeCount 3 passes the RPM part, while
	 * rpmChangeCount 2 does not.
	 */
	private boolean vdTestPassed()
	{
		if ("TVG670".equals(mStatus.getDeviceType().getType()))
		{
			if (rpm >= minRpmThreshold && rpmChangeCount > minRpmCount &&
				(!mStatus.getBusOdometer().isEmpty() || !mStatus.getSpeedOdometer().isEmpty()) &&
				!vin.isEmpty())
			{
				return true;
			}
		}
		else
		{
			if (ecuConnected && rpm >= minRpmThreshold && rpmChangeCount > minRpmCount)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Ends the test at step 4 without a VD read. Menu index 1 (Next) and index 4 (Master Reset)
	 * are shown, and the pass is recorded as VD status for asset devices or ignition status
	 * otherwise.
	 */
	private void completeNonEcuModeTest()
	{
		ignStatusLayout.setVisibility(View.GONE);
		ignSenseLayout.setVisibility(View.GONE);
		step5Layout.setVisibility(View.VISIBLE);
		step5Text.setVisibility(View.VISIBLE);
		if (mStatus.getDeviceType().isAssetType())
		{
			step5Text.setText(getString(R.string.non_ecu_engine_test_passed));
		}
		else
		{
			step5Text.setText(getString(R.string.non_ecu_ignition_test_passed));
		}
		mOptionsMenu.getItem(1).setVisible(true);
        mOptionsMenu.getItem(4).setVisible(true);
		if (mStatus.getDeviceType().isAssetType())
		{
			mStatus.setVdStatus("PASS");
		}
		else
		{
			mStatus.setIgnitionStatus("PASS");
		}
		mStatus.setVdInstallType("Non-ECU");
	}

	/**
	 * Shows the result row and sets the install type to "Standard", or to "EV" when evInstall is
	 * true. In EV mode the test passes at once; otherwise a timed VD read begins and counts as a
	 * new attempt.
	 */
	private void setStep5(Boolean evInstall)
	{
		mGetIgnition = false;
		mStepNumber = 5;
		ignStatusLayout.setVisibility(View.GONE);
		ignSenseLayout.setVisibility(View.GONE);
		step5Layout.setVisibility(View.VISIBLE);
		step5Text.setVisibility(View.VISIBLE);
		mVDFailButton.setVisibility(View.GONE);
		mStatus.setVdInstallType("Standard");
		if (mOptionsMenu != null)
		{
			mOptionsMenu.getItem(1).setVisible(false);
		}

		if(evInstall){
			mStatus.setVdInstallType("EV");
			if (mStatus.getDeviceType().isAssetType())
			{
				mStatus.setVdStatus("PASS");
				step5Text.setText(getString(R.string.non_ecu_engine_test_passed));
			}
			else
			{
				mStatus.setIgnitionStatus("PASS");
				step5Text.setText(getString(R.string.non_ecu_ignition_test_passed));
			}
			mOptionsMenu.getItem(1).setVisible(true);
			mOptionsMenu.getItem(4).setVisible(true);

		}
		else {
			incrementVDTestCount();
			recordVDTestStart();
			// The timer length comes from the device type. Integer division turns it into whole
			// minutes for the message, so 120000 ms gives 2 and 90000 ms gives 1.
			final long vdTimer = mStatus.getDeviceType().getVdTestTimer();
			final String message;
			if (mStatus.getDeviceType().isAssetType())
			{
				message = String.format(getString(R.string.engine_vddata_read), (vdTimer / 60000));
			}
			else
			{
				message = String.format(getString(R.string.ignition_vddata_read), (vdTimer / 60000));
			}
			vdReadTimer = new CountDownTimer(vdTimer, VD_UPDATE_INTERVAL) {
				// Refreshes the countdown text each second. For example, 95000 ms left is 1 minute
				// and 95 - 60 = 35 seconds, so it shows "01:35".
				@Override
				public void onTick(long millisUntilFinished) {
					String time = String.format(Locale.ROOT, "%02d:%02d",
							TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
							TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
									TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
					);

					step5Text.setText(String.format("%s %s", message, time));
					// Checks for a pass only after ten ticks have passed. With a 120000 ms timer,
					// the first check is at 110000 ms or less remaining.
					if ((millisUntilFinished <= (vdTimer - VD_UPDATE_INTERVAL * 10) && (vdTestPassed())))
					{
						if (mStatus.getDeviceType().isAssetType())
						{
							step5Text.setText(getString(R.string.engine_vddata_read_success));
						}
						else
						{
							step5Text.setText(getString(R.string.ignition_vddata_read_success));
						}
						// The status is set and the duration recorded only on the first pass, so a
						// retest that passes again does not add the duration a second time.
						// cancel() then stops the timer before onFinish can run.
						if (!"PASS".equals(mStatus.getVdStatus()))
						{
							mStatus.setVdStatus("PASS");
							stopAndUpdateVDTestDuration();
						}
						mOptionsMenu.getItem(1).setVisible(true);
						cancel();
						vdReadTimer = null;
					}
				}

				// Runs only if onTick never cancelled the timer. It uses the same 2 and 200 limits
				// as vdTestPassed but does not check the ECU, odometer or VIN values.
				@Override
				public void onFinish() {
					if(rpmChangeCount>2 && rpm>=200) {
						if (mStatus.getDeviceType().isAssetType())
						{
							step5Text.setText(getString(R.string.engine_vddata_read_success));
						}
						else
						{
							step5Text.setText(getString(R.string.ignition_vddata_read_success));
						}
						mStatus.setVdStatus("PASS");
						rpmChangeCount = 0;
						mOptionsMenu.getItem(1).setVisible(true);
					}
					else{
						// The failure response depends on the attempt number. Attempt 1 offers
						// Retest only for the named device type. Attempt 2 shows a region-specific
						// message and Retest. Attempt 3 or later shows both Next and Retest.
						if(vdTestRetryCnt == 1){
							step5Text.setText(getString(R.string.ignition_vddata_read_fail_try1));
							if("TVG675".equals(mStatus.getDeviceType().getType()))
								mOptionsMenu.getItem(2).setVisible(true);
						}
						else if (vdTestRetryCnt == 2) {
							if(region.equals("Americas"))
								step5Text.setText(getString((R.string.ignition_vddata_read_fail_try2)));
							else
								step5Text.setText(getString((R.string.ignition_vddata_read_fail_try2_eu)));

							//show retest button
							mOptionsMenu.getItem(2).setVisible(true);
						}
						else  {
							step5Text.setText(getString(R.string.ignition_vddata_read_fail_try3));

							//show next button
							mOptionsMenu.getItem(1).setVisible(true);
							//show retest button
							mOptionsMenu.getItem(2).setVisible(true);
						}
						mVDFailButton.setVisibility(View.VISIBLE);
						mStatus.setVdStatus("FAIL");
					}
					vdReadTimer = null;
				}
			}.start();
		}
	}

	/**
	 * Zeroes the local and shared attempt counts, returns the checklist to step 0 and stops any VD
	 * read in progress. The install mode radio calls it on each change.
	 */
	private void resetVDTestData()
	{
		vdTestRetryCnt = 0;
		mStatus.setVdTestCount(0);
		setStep0();
		if (vdReadTimer != null)
		{
			vdReadTimer.cancel();
			vdReadTimer = null;
		}
	}

	/**
	 * Puts the ignition display back to unknown with the fail button showing, and records ignition
	 * status FAIL until updateUI sees a matching report.
	 */
	private void resetFailMode()
	{
		mIsIgnitionSensingWorking = false;
		mIgnitionText.setText(getResources().getString(R.string.ignition_unknown));
		mIgnitionText.setVisibility(View.VISIBLE);        
		mIgnitionImage.setImageResource(R.drawable.red_round_x);
		mIgnitionImage.setVisibility(View.VISIBLE);
		mIgnitionFailButton.setVisibility(View.VISIBLE);
		mStatus.setIgnitionStatus("FAIL");    		
	}	

	private void showConfirmVIN() 
	{
		mProgressStatus = 100;

		try 
		{
			Intent intent = new Intent(getApplicationContext(), VINActivity.class);
			intent.putExtra("workorder", mWorkOrder);
			intent.putExtra("tasknumber", mTaskNumber);
			intent.putExtra("sensor", mSensor);
			intent.putExtra("gps", mGps);
			intent.putExtra("accountid", mAccountTid);
			startActivity(intent);
		} 
		catch (Exception e) 
		{
			mLog.error(String.format("showConfirmVIN:: exception - %s", e.toString()));
		}  
	}

	private void showHDCable() 
	{
		mProgressStatus = 100;

		try 
		{
			Intent intent = new Intent(this, HdCableActivity.class);
			intent.putExtra("workorder", mWorkOrder);
			intent.putExtra("tasknumber", mTaskNumber);
			intent.putExtra("sensor", mSensor);
			intent.putExtra("gps", mGps);
			intent.putExtra("accountid", mAccountTid);
			startActivity(intent);
		} catch (Exception e) 
		{
			mLog.error(String.format("showConfirmVIN:: exception - %s", e.toString()));
		}
	}	
	
	/**
	 * Both fail screens are started with the HELP request code.
	 */
	private void showIgnitionFailInstructions() 
	{
		try 
		{
			Intent intent = new Intent(getApplicationContext(), IgnitionFailActivity.class);
			startActivityForResult(intent, HELP);					
		} 
		catch (Exception e) 
		{
			mLog.error(String.format("showIgnitionFailInstructions:: exception - %s", e.toString()));
		}  			
	}

	private void showVDFailInstructions()
	{
		try
		{
			Intent intent = new Intent(getApplicationContext(), VDFailureActivity.class);
			startActivityForResult(intent, HELP);
		}
		catch (Exception e)
		{
			mLog.error(String.format("showVDFailInstructions:: exception - %s", e.toString()));
		}
	}
	    
    /**
     * Either state sets the green check, hides the fail button and records ignition status PASS.
     * Only the on or off wording differs, and it reads engine instead of ignition for asset
     * devices.
     */
    private void updateUI(boolean ignNew)
    {
        if (ignNew)
        {
        	if (mStatus.getDeviceType().isAssetType())
        	{
        		mIgnitionText.setText(getResources().getString(R.string.engine_on));
        	}
        	else
        	{
        		mIgnitionText.setText(getResources().getString(R.string.ignition_on));
        	}
            mIgnitionImage.setImageResource(R.drawable.green_round_check);
            mIgnitionFailButton.setVisibility(View.GONE);
            mStatus.setIgnitionStatus("PASS");
    		mIsIgnitionSensingWorking = true;
        }
        else 
        {	
        	if (mStatus.getDeviceType().isAssetType())
        	{
        		mIgnitionText.setText(getResources().getString(R.string.engine_off));
        	}
        	else
        	{
        		mIgnitionText.setText(getResources().getString(R.string.ignition_off));
        	}
                        
            mIgnitionImage.setImageResource(R.drawable.green_round_check);
            mIgnitionFailButton.setVisibility(View.GONE);
            mStatus.setIgnitionStatus("PASS");
    		mIsIgnitionSensingWorking = true;
        } 

		mIgnitionImage.setVisibility(View.VISIBLE);
    	mIgnitionText.setVisibility(View.VISIBLE);        
    }
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// The vehicle-data, feature and sensor receivers are active only between onResume and
		// onPause, so ignition reports that arrive while the screen is paused do not move the
		// checklist.
		registerReceiver(vdStaticReceiver, new IntentFilter("com.welvavex.fsm.installer.vd_static"));
		registerReceiver(vdParamsReceiver, new IntentFilter("com.welvavex.fsm.installer.vd_params"));
		registerReceiver(featureReceiver, new IntentFilter("com.welvavex.fsm.installer.feature_request_response"));
		registerReceiver(sensorConnectionErrorReceiver, new IntentFilter("ACTION_SENSOR_LOST_CONNECTION"));
		registerReceiver(sensorConnectionErrorReceiver, new IntentFilter("ACTION_SENSOR_CONNECTION_FAILED"));
		registerReceiver(sensorChangeReceiver, new IntentFilter("com.welvavex.fsm.installer.LmuConnected"));
		registerReceiver(sensorChangeReceiver, new IntentFilter("com.welvavex.fsm.installer.LmuReconnectRequest"));
		registerReceiver(sensorChangeReceiver, new IntentFilter("com.welvavex.fsm.installer.LmuConnectFailed"));
	}	

	@Override
	protected void onPause() {
		super.onPause();
		try 
		{
			// unregisterReceiver removes every filter a receiver was registered with, so a single
			// call is enough for the receivers registered more than once in onResume.
			unregisterReceiver(vdParamsReceiver);
			unregisterReceiver(vdStaticReceiver);
			unregisterReceiver(sensorConnectionErrorReceiver);
			unregisterReceiver(featureReceiver);
			unregisterReceiver(sensorChangeReceiver);
		} 
		catch (Exception e) 
		{
			mLog.error(String.format("Unregister failed: OnPause %s", e.toString()));   
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting the progress thread ends its loop at the next sleep. Cancelling the timer
		// stops callbacks that would touch views after destruction.
		this.mProgressThread.interrupt();
		if (vdReadTimer != null)
		{
			vdReadTimer.cancel();
			vdReadTimer = null;
		}
        unregisterReceiver(finishReceiver);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The step number is stored as a string and parsed with Integer.parseInt in onCreate. The
		// restore happens there rather than in onRestoreInstanceState.
		outState.putCharSequence(IGNITION_STATUS_VALUE, mStatus.getIgnitionStatus());
		outState.putCharSequence(STEP_STATUS_VALUE, Integer.toString(mStepNumber));
		outState.putBoolean(ALERT_STATUS_VALUE, mIsAlertDisplayed);
		outState.putBoolean(IGNITION_STATE_VALUE, mIsIgnitionOn);
		outState.putBoolean(ALERT_STATUS_VALUE, mIsAlertDisplayed);
		outState.putInt(ALERT_MESSAGE_VALUE, mAlert);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// The order values (1, 2, 4, 3, 5, 6) sort the items as Back, Next, Retest VD, Help,
		// Master Reset and Master Reset+Clear VIN. The getItem(n) calls elsewhere depend on those
		// positions.
		menu.add(Menu.NONE, BACK, 1, R.string.back).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); 
		menu.add(Menu.NONE, NEXT, 2, R.string.next).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); 
		menu.add(Menu.NONE, HELP, 4, R.string.help).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(Menu.NONE, RETEST, 3, "Retest VD").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, MASTER_RESET, 5, "Master Reset").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(Menu.NONE, MASTER_RESET_ALL, 6, "Master Reset+Clear VIN").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		// Kept so that the step and timer code can show or hide items by position later.
		mOptionsMenu = menu;
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		//These are the default states for the menu
		mOptionsMenu.getItem(0).setVisible(true);
        mOptionsMenu.getItem(1).setVisible(false);

        mOptionsMenu.getItem(2).setVisible(false); //hidden by default, shown by the retry logic

        return true;
	}    

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{		
		case BACK:      			
		{              
			// Any running attempt is added to the total VD test duration before the screen closes.
			stopAndUpdateVDTestDuration();
			finish();
		}
			break;				

		case NEXT:			
		case SKIP:
		{
			// Next goes straight on if the VD passed within fewer than 3 attempts, if the install
			// is not the standard type, or in EV mode. Anything else, such as a fail or a pass on
			// the third attempt, asks for a cause or fix first.
			if( (mStatus.getVdStatus().equals("PASS") && vdTestRetryCnt < 3)    //VD Passed
                || !mStatus.isStandardInstallType()
                || evMode )
            {
				handleNextOption();
			}
			else
			{
				showEnterSupportContactAlert();
			}
			mHasFixBeenSelected = true;
		}
			break;

		case HELP:
		{
			launchHelp();
			break;
		}
			
		case(RETEST):
		{
			// Retest hides its own item and runs step 5 again, which starts another timed attempt
			// unless EV mode is on.
			mOptionsMenu.getItem(2).setVisible(false);
			setStep5(evMode);

			break;
		}

		case (MASTER_RESET):
		{
			Intent intent = new Intent("com.welvavex.fsm.installer.vd_master_reset_AllExceptVIN");
			sendBroadcast(intent);
			break;
		}
		
		case(MASTER_RESET_ALL):
		{
			Intent intent = new Intent("com.welvavex.fsm.installer.vd_master_reset_All");
			sendBroadcast(intent);
			break;
		}
		
		case 11: // debug: test peripheral connection
		{
			Intent intent = new Intent("com.welvavex.fsm.installer.peripheral_testConn");
			sendBroadcast(intent);			
			break;
		}            

		case 12: // debug: test LED
		{
			Intent intent = new Intent("com.welvavex.fsm.installer.peripheral_testLED");
			sendBroadcast(intent);			
			break;
		}			

		case 13: // debug: test buzzer
		{
			Intent intent = new Intent("com.welvavex.fsm.installer.peripheral_testBuzzer");
			sendBroadcast(intent);			
			break;
		}

		case 14: // debug: ignition on
		{
			mIsIgnitionOn = true;
			nextStep(true);
			break;
		}

		case 15: // debug: ignition off
		{
			mIsIgnitionOn = false;
			nextStep(false);
			break;
		}

		case 16: // debug: force VD test pass values
		{
			// These values meet the RPM limits and give a non-empty VIN, so the next onTick after
			// the grace period passes.
			rpm = 600;
			rpmChangeCount = 4;
			vin = "12345678907654321";
			break;
		}
		case 17: // debug: USB API on
		{
			// Makes the second install mode selectable and selects it. This fires the radio
			// listener, which resets the test to step 0.
			installModeRadioGroup.getChildAt(1).setClickable(true);
			installModeRadioGroup.check(installModeRadioGroup.getChildAt(1).getId());

			break;
		}
		case 18: // debug: USB API trim
		{
			installModeRadioGroup.getChildAt(1).setClickable(true);
			installModeRadioGroup.check(installModeRadioGroup.getChildAt(0).getId());

			break;
		}
		case 19: // debug: USB API off
		{
			installModeRadioGroup.check(installModeRadioGroup.getChildAt(0).getId());
			installModeRadioGroup.getChildAt(1).setClickable(false);
			RadioButton rb = (RadioButton)installModeRadioGroup.getChildAt(1);
			rb.setText(getString(R.string.ignition_mode_3wire) + " (" + getString(R.string.not_supported_string) + ")") ;
			break;
		}
		case 20: // debug: sensor version
		{
			sendBroadcast(new Intent("com.welvavex.fsm.installer.sensor_version"));
			break;
		}
		case 21: // debug: configure ELD streaming
		{
			sendBroadcast(new Intent("com.welvavex.fsm.installer.eldstreaming.configure"));
			break;
		}

		default:
			break;        
		}

		return super.onOptionsItemSelected(item);
	}
	private void showTestSummary() {
    	Vehicle vehicle = new Vehicle();
		vehicle.setSn("12345678901234567");
		vehicle.setBusType("JPOD2");
		vehicle.setName("Tester's670");
		vehicle.setMdlYr("2018");
		vehicle.setMnf("Infinity");
		vehicle.setMdl("QX60");
		vehicle.setLic("678JXL");
    	
    	try
        {			
            Intent intent = new Intent(getApplicationContext(), SummaryActivity.class);
            intent.putExtra("workorder", mWorkOrder);
    		intent.putExtra("tasknumber",  mTaskNumber);         
    		intent.putExtra("sensor", mSensor);
    		intent.putExtra("vehicle", vehicle);
    		intent.putExtra("gps", mGps);
    		startActivity(intent);
        }
        catch (Exception e)
        {
        	mLog.error(String.format("showSummary:: exception - %s",e.toString()));
        }               		
    }

	/**
	 * Non-standard installs go to VIN confirmation. Standard installs first stop the duration
	 * timer, then go to the HD cable screen when a bus type is known or the device is an asset
	 * type, and to VIN confirmation otherwise.
	 */
	private void handleNextOption()
    {
    	//Non-standard installs go straight to VIN confirmation
		if (mStatus.isStandardInstallType() == false)
		{
			showConfirmVIN();
		}
		else
		{
			stopAndUpdateVDTestDuration();
			setVDTestExtraReason();
			//TVG675 takes the bus type reported by the sensor
			if (mStatus.getDeviceType().getType().equals("TVG675"))
        	{
        		mSelectedBusType = mStatus.getBusType();
        	}
				
			//known bus type or asset-type device: continue with the HD cable step
			if ((mSelectedBusType != null && !mSelectedBusType.isEmpty()) || mStatus.getDeviceType().isAssetType())
			{
                showHDCable();
			}
			//if we do not have the bus type info, go to vinactivity
			else
			{
				showConfirmVIN();
			}
		}
    }
	
	/**
	 * Counts the attempt both locally, for the retry logic, and in the shared status, for the
	 * summary.
	 */
	private void incrementVDTestCount()
	{
		vdTestRetryCnt++;
		mStatus.updateVdTestCount(1);
	}
	
	private void recordVDTestStart()
	{
		//Keep the first start time so the duration covers all test attempts
		if (vdTestStartTime == 0)
			vdTestStartTime = System.currentTimeMillis();
	}
	
	/**
	 * Adds the time since the first attempt began to the shared total and clears the start time.
	 * For example, a start 45000 ms ago adds 45000, and a second call then only logs.
	 */
	private void stopAndUpdateVDTestDuration()
	{
		if (vdTestStartTime > 0)
		{
	    	mStatus.updateVdTestDuration((System.currentTimeMillis() - vdTestStartTime));
	    	System.out.println(String.format("Cur VD test duration: %d, total duration: %d count %d", 
	    			(System.currentTimeMillis() - vdTestStartTime),
					mStatus.getVdTestTotalDuration(),
					mStatus.getVdTestCount()));
	    	vdTestStartTime = 0;
		}
		else
		{
			mLog.info("VD test not started");
		}
	}

    /**
     * Acts only when a customer agent name has been entered, which the support-contact dialog
     * stores before it calls handleNextOption. It passes an empty reason to the setter that
     * matches the current VD status.
     */
    private void setVDTestExtraReason()
    {
        if (mStatus.getVdStatus().equals("PASS") &&
                !mStatus.getCustomerAgent().isEmpty())
        {
            mStatus.setVdTestFixReason("");
        }
        else if (mStatus.getVdStatus().equals("FAIL") &&
                !mStatus.getCustomerAgent().isEmpty())
        {
            mStatus.setVdTestFailReason("");
        }
    }
	
	private void showInstall()
	{
		try 
		{
			Intent intent = new Intent(getApplicationContext(), PerformInstallActivity.class);
			intent.putExtra("workorder", mWorkOrder);
			intent.putExtra("sensor", mSensor);

			//Ensure that both activities are cleared from the top of the stack
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent); 
		} 
		catch (Exception e) 
		{
			mLog.error(String.format("SerialNumberActivity:: showInstall: exception - %s",e.toString()));
		} 	
	}	

	/**
	 * Help.getInstance() returns a null intent when it finds no guide, and startActivity throwing
	 * is reported as no viewer app installed. Both cases open a help alert.
	 */
	private void launchHelp()
	{
	    this.runOnUiThread(new Runnable()
	    {
	        @Override
	        public void run()
	        {
	        	try
	        	{
	        		Help help = Help.getInstance();
	        		Intent intent = help.getHelpIntent("Installation Guide");
	        		
	    	    	if (intent != null)
	    	    	{
			        	try
	        	    	{
	        				startActivity(intent);
			        	}
	        	    	catch (Exception e)
	        	    	{
	        				showHelpAlert(getString(R.string.help_app_not_installed));        				
	        	    	}
	    	    	}
	    	    	else
	    	    	{
	    	    		showHelpAlert(getString(R.string.help_file_not_found));
	    	    	}
	        	}
	        	catch (Exception e)
	        	{
	        		mLog.error(String.format("launchHelp %s", e.toString()));
	        		DialogHelper.createSimpleAlertDialog(getApplicationContext(), getString(R.string.dialog_alert), "file not found");	        		
	        	}
	        }
	    });	    
	}	
	
	private void showHelpAlert(String msg)
	{
		AlertDialog.Builder alertDialogBuilder = DialogHelper.createAlertDialog(this, getString(R.string.help_title), msg);				
		DialogInterface.OnClickListener dialogInterfaceListener = new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
			} 
		};
		alertDialogBuilder.setPositiveButton(getString(R.string.Ok), dialogInterfaceListener).show();
	}

	/**
	 * Collects causes for a failure, or fixes after a late pass, together with an agent name. The
	 * pass list is used only when the VD passed with more than 2 attempts. The dialog can continue
	 * to the next screen only when the agent name is filled in.
	 */
	private void showEnterSupportContactAlert() {

		mIsAlertDisplayed = true;
		mAlert = ALERT1;
		final String[] availableItems = {" Wrong VD Cable/Revisit required",
										" No power on the bus", " Don't know", " Other"};
		final String[] availableItemsSuccess = {" Remote firmware update", " VD cable replacement",
										" Recheck physical connection", " Sensor Reboot", " Other"};


		// Holds the indexes of the checked entries as Integer objects.
		// remove(Integer.valueOf(which)) removes that value, not the element at position which.
		final ArrayList itemsSelected = new ArrayList<>();
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.WelvavexDialog));
		if(mStatus.getVdStatus().equals("PASS") && vdTestRetryCnt > 2) {
			builder.setTitle(String.format("VD Passed after %d attempts. \nChoose possible fix applied", vdTestRetryCnt));
		}
		else {
			builder.setTitle("Choose possible cause for VD Failure");
		}

		LayoutInflater layoutinflater = this.getLayoutInflater();
		final View dialog_reason = layoutinflater.inflate(R.layout.vdtest_reason_agent, null);
		builder.setView(dialog_reason);

		final EditText otherReasonText = dialog_reason.findViewById(R.id.vd_test_reason);

		final EditText agentNameText = dialog_reason.findViewById(R.id.vd_test_agent_edit);

		final String[] selectedItems = (mStatus.getVdStatus().equals("PASS") && vdTestRetryCnt > 2) ? availableItemsSuccess : availableItems;

        builder.setMultiChoiceItems(selectedItems, null,
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						if (isChecked) {
							itemsSelected.add(which);
							// Choosing " Other" shows the free-text field, and that text is used
							// as the reason in place of the label.
							if(selectedItems[which].equals(" Other")) {
								otherReasonText.setVisibility(View.VISIBLE);
							}
						} else if (itemsSelected.contains(which)) {
							itemsSelected.remove(Integer.valueOf(which));
							if(selectedItems[which].equals(" Other")) {
								otherReasonText.setVisibility(View.GONE);
							}
						}
					}
				});

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Earlier reasons are cleared only if at least one entry is checked. Each checked
				// entry is then stored as a fix reason when the VD status is PASS, or as a fail
				// reason otherwise.
				mIsAlertDisplayed = false;
				if(itemsSelected.size() > 0) {
					mStatus.clearVdTestReason();
					for(int i=0; i<itemsSelected.size(); i++) {
						String selection;
						if (selectedItems[(int)itemsSelected.get(i)].equals(" Other")){
							selection = otherReasonText.getText().toString();
						}
						else
							selection = selectedItems[(int)itemsSelected.get(i)];

						if(mStatus.getVdStatus().equals("PASS"))
							mStatus.setVdTestFixReason(selection);
						else
							mStatus.setVdTestFailReason(selection);
					}
				}
				mLog.info("Agent Name: " + agentNameText.getText().toString() + " Fail Reason: "
						+ mStatus.getVdTestFailReason() + " Fix Reason: " + mStatus.getVdTestFixReason());
				// With an empty agent name the dialog closes without moving on, so the user must
				// press Next again.
				if(!agentNameText.getText().toString().isEmpty()) {
					mStatus.setCustomerAgent(agentNameText.getText().toString());
					handleNextOption();
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mIsAlertDisplayed = false;

			}
		});

		builder.show();
	}
	
    /**
     * Stores the static vehicle data the sensor reports in the shared status. statusChanged only
     * controls logging and the odometer and engine-hours source updates.
     */
    private final class VDStaticReceiver extends BroadcastReceiver
    {
		@Override
		public void onReceive(Context arg0, Intent intent) 
		{
            mLog.debug(String.format("VDStaticReceiver:: entering"));
			boolean statusChanged = false;
			
			try
			{
				if(intent.getAction().equals("com.welvavex.fsm.installer.vd_static"))
				{
					Bundle bundle = intent.getExtras();
					if (bundle != null)
					{
				        if (bundle.containsKey("com.welvavex.fsm.installer.vd_static.bustype"))
				        {       			
				        	String busType = (String) bundle.get("com.welvavex.fsm.installer.vd_static.bustype");
				        	if (busType != null)
				        	{
								if (busType.equals(mStatus.getBusType()) == false)
								{
									statusChanged = true;
								}
				        		if (!busType.isEmpty())
				        		{
				        			mStatus.setBusType(busType);
				        		}	
				        		else
				        		{
                                    mLog.info(String.format("VDStaticReceiver:: INTENT_VD_STATIC_BUSTYPE received - NULL"));
				        		}	
				        		if (statusChanged)
				        		{
				        			mLog.info(String.format("VDStaticReceiver:: INTENT_VD_STATIC_BUSTYPE received - %s", busType));
				        		}
				        	}
				        }
				        else
				        {
				        	mStatus.setBusType("VPOD2");
				        }
				        if (bundle.containsKey("com.welvavex.fsm.installer.vd_static.odosrc"))
				        {
				        	String odoSrc = (String) bundle.get("com.welvavex.fsm.installer.vd_static.odosrc");
				        	if (odoSrc != null)
				        	{
				        		if (odoSrc.equals(mStatus.getOdoSrc()) == false)
				        		{
				        			statusChanged = true;
				        		}
				        		// statusChanged may already be true from the bus type, and in that
				        		// case this value is stored even if it is unchanged. An empty
				        		// value is never stored.
				        		if (!odoSrc.isEmpty() && statusChanged == true)
				        		{
				        			mLog.info(String.format("VDStaticReceiver:: INTENT_VD_STATIC_ODOSRC received - %s", odoSrc));
				        			mStatus.setOdoSrc(odoSrc);
				        		}	        		
				        	}
				        }				     

						if (bundle.containsKey("com.welvavex.fsm.installer.vd_static.ehsrc")) {
							String ehSrc = (String) bundle.get("com.welvavex.fsm.installer.vd_static.ehsrc");
							if (ehSrc != null) {
								if (ehSrc.equals(mStatus.getEHSrc()) == false) {
									statusChanged = true;
								}
								if (!ehSrc.isEmpty() && statusChanged == true) {
									mLog.info(String.format("VDStaticReceiver:: INTENT_VD_STATIC_EHSRC received - %s", ehSrc));
									mStatus.setEHSrc(ehSrc);
								}
							}
						}
						if (bundle.containsKey("com.welvavex.fsm.installer.vd_static.value"))
						{
				        	String vinValue = (String) bundle.get("com.welvavex.fsm.installer.vd_static.value");
				        	if (vinValue != null)
				        	{
								// Only the first VIN is kept, and it is trimmed. vin is also what
								// vdTestPassed checks for emptiness.
								if (vin != null && vin.isEmpty())
								{
									// Don't update if we already have it
									vin = vinValue.trim();
									mStatus.setVin(vin);
									mLog.info(String.format("VDStaticReceiver:: INTENT_VD_STATIC_VALUE/VIN received - %s", vinValue));
								}
				        	}							
						}

						if (bundle.containsKey("com.welvavex.fsm.installer.vd_static.busVIN"))
						{
							String busvinValue = (String) bundle.get("com.welvavex.fsm.installer.vd_static.busVIN");
							if (busvinValue != null)
							{
								if (!mStatus.getBusVin().equals(busvinValue))
								{
									mStatus.setBusVin(busvinValue);
									mLog.info(String.format("VDStaticReceiver:: EXTRA_VD_STATIC_BUSVIN received - %s", busvinValue));
								}
							}
						}
						if (bundle.containsKey("com.welvavex.fsm.installer.vd_static.protocol"))
						{
							String protoValue = (String) bundle.get("com.welvavex.fsm.installer.vd_static.protocol");
							if (protoValue != null)
							{
								if (!mStatus.getVdProtocol().equals(protoValue))
								{
									mStatus.setVdProtocol(protoValue);
									mLog.info(String.format("VDStaticReceiver:: EXTRA_VD_STATIC_PROTO received - %s", protoValue));
								}
							}
						}
						if (bundle.containsKey("com.welvavex.fsm.installer.vd_static.odoMethod"))
						{
							String odoMethodValue = (String) bundle.get("com.welvavex.fsm.installer.vd_static.odoMethod");
							if (odoMethodValue != null)
							{
								if (!mStatus.getOdoMethodDec().equals(odoMethodValue))
								{
									mStatus.setOdoMethodDec(odoMethodValue);
									mLog.info(String.format("VDStaticReceiver:: EXTRA_VD_STATIC_ODO_METHOD received - %s", odoMethodValue));
								}
							}
						}
						if (bundle.containsKey("com.welvavex.fsm.installer.vd_static.ehMethod"))
						{
							String ehMethodValue = (String) bundle.get("com.welvavex.fsm.installer.vd_static.ehMethod");
							if (ehMethodValue != null)
							{
								if (!mStatus.getEhMethodDesc().equals(ehMethodValue))
								{
									mStatus.setEhMethodDesc(ehMethodValue);
									mLog.info(String.format("VDStaticReceiver:: EXTRA_VD_STATIC_EH_METHOD received - %s", ehMethodValue));
								}
							}
						}
						if (statusChanged == true)
						{
							mLog.info(String.format("VD Static Settings: Bus Type - %s; Odo Src - %s",
								mStatus.getBusType(), mStatus.getOdoSrc()));
						}
					}		   		
				}	
			}
			catch (Exception e)
			{
				mLog.error(String.format("VDStaticReceiver:: error receiving vd_staticd - %s", e.toString()));
			}				
		}    	
    }

    /**
     * Turns live vehicle-data broadcasts into local fields and shared status. The ignition value
     * drives nextStep while a step is armed, and RPM, ECU and odometers feed vdTestPassed. Any
     * exception, such as a value of an unexpected type, is logged and ends processing of that
     * broadcast.
     */
    private final class VDReceiver extends BroadcastReceiver
    {
		@Override
		public void onReceive(Context arg0, Intent intent) 
		{
            mLog.debug(String.format("VDReceiver:: entered"));
			boolean statusChanged = false;
			
			try
			{				
				if(intent.getAction().equals("com.welvavex.fsm.installer.vd_params"))
				{
					Bundle bundle = intent.getExtras();
					if (bundle != null)
					{
				        if (bundle.containsKey("com.welvavex.fsm.installer.vd_params.ignition_value"))
				        { 
							// mIsIgnitionOn is updated before nextStep, so it stays current for
							// onSaveInstanceState whether or not a step is armed.
							boolean curIgn = (boolean) bundle.get("com.welvavex.fsm.installer.vd_params.ignition_value");			
							if (mIsIgnitionOn != curIgn)
							{			
								statusChanged = true;
							}
							mIsIgnitionOn = curIgn;

							if (mGetIgnition == true)
							{
								nextStep(curIgn);
							}
							
					    	if (statusChanged)
							{
								mLog.info(String.format("VDReceiver:: INTENT_VD_PARAMS_IGNITION_VALUE - %s", Boolean.toString(mIsIgnitionOn)));
							}
				        }
				        
				        if (bundle.containsKey("com.welvavex.fsm.installer.vd_params.bus.odometer_value"))
				        { 
				        	// The mask keeps the low 32 bits and reads them as unsigned. For
				        	// example, a value of -1 becomes 4294967295.
				        	long curBusOdo = (long) bundle.get("com.welvavex.fsm.installer.vd_params.bus.odometer_value") & 0xFFFFFFFFL;
							if (Long.parseLong(mStatus.getBusOdometer()) != curBusOdo)
							{			
								statusChanged = true;
							}	
							mStatus.setBusOdometer(Long.toString(curBusOdo));
					    	if (statusChanged)
							{
								mLog.info(String.format("VDReceiver:: INTENT_VD_PARAMS_BUS_ODOMETER_VALUE - %s", mStatus.getBusOdometer()));
							}
				        }
				        
				        if (bundle.containsKey("com.welvavex.fsm.installer.vd_params.speed.odometer_value"))
				        { 
				        	long curSpeedOdo = (long) bundle.get("com.welvavex.fsm.installer.vd_params.speed.odometer_value") & 0xFFFFFFFFL;		            
							if (Long.parseLong(mStatus.getSpeedOdometer()) != curSpeedOdo)
							{
								statusChanged = true;
							}
				        	mStatus.setSpeedOdometer(Long.toString(curSpeedOdo));
					    	if (statusChanged)
							{
								mLog.info(String.format("VDReceiver:: INTENT_VD_PARAMS_SPEED_ODOMETER_VALUE - %s", mStatus.getSpeedOdometer()));
							}
				        }
				        				        
				        if (bundle.containsKey("com.welvavex.fsm.installer.vd_params.gps.odometer_value"))
				        { 
				        	long curGpsOdo = ((long) bundle.get("com.welvavex.fsm.installer.vd_params.gps.odometer_value")) & 0xFFFFFFFFL;
							if (Long.parseLong(mStatus.getGpsOdometer()) != curGpsOdo)
							{		
								statusChanged = true;
							}
				        	mStatus.setGpsOdometer(Long.toString(curGpsOdo));
					    	if (statusChanged)
							{
								mLog.info(String.format("VDReceiver:: INTENT_VD_PARAMS_GPS_ODOMETER_VALUE - %s", mStatus.getGpsOdometer()));
							}
				        }
				        				        
				        if (bundle.containsKey("com.welvavex.fsm.installer.vd_params.engine_value"))
				        { 
				        	boolean curEngine = (boolean) bundle.get("com.welvavex.fsm.installer.vd_params.engine_value");	
				        	if (ecuConnected != curEngine)
				        	{
			        			ecuConnected = curEngine;
			        			mLog.info(String.format("VDReceiver:: INTENT_VD_PARAMS_ENGINE_VALUE - %s", 
									Boolean.toString(ecuConnected)));							
				        	}
				        }					        
				        
				        if (bundle.containsKey("com.welvavex.fsm.installer.vd_params.rpm_value"))
				        {
				        	int curRpm = (int) bundle.get("com.welvavex.fsm.installer.vd_params.rpm_value");	
				        	// Only a different reading counts as a change, so a steady 650 RPM
				        	// counts once. If the counter ever wraps negative it is set back to 0.
				        	if (rpm != curRpm)
				        	{
				        		//If engine was off and is now running, print log entry
								if (rpm == 0 && curRpm > 0)
								{
				        			mLog.info(String.format("VDReceiver:: INTENT_VD_PARAMS_RPM_VALUE - %d", curRpm));
								}
				        		rpm = curRpm;
				        		rpmChangeCount++;
								// integer overflow
								if (rpmChangeCount < 0)
								{
									rpmChangeCount = 0;
								}
							}
				        }

						if (bundle.containsKey("com.welvavex.fsm.installer.eh.value")) {
							long curEHValue = (long) bundle.get("com.welvavex.fsm.installer.eh.value");
							// The raw count is divided by the device type's scale factor and
							// formatted to one decimal in the default locale. For example, 12345
							// with a factor of 10 gives "1234.5".
							String curEHSValue = String.format("%.1f", (double)curEHValue / (double)mStatus.getDeviceType().getBusEngineHoursScaleFactor());
							if (!mStatus.getEngineHours().equals(curEHSValue)) {
								statusChanged = true;
								mStatus.setEngineHours(curEHSValue);
								mLog.info(String.format("VDReceiver:: INTENT_VD_PARAMS_EH_VALUE - %s", mStatus.getEngineHours()));
							}
						}

						if (bundle.containsKey("com.welvavex.fsm.installer.eh_derived.value")) {
							long currEHDerivedValue = (long) bundle.get("com.welvavex.fsm.installer.eh_derived.value");
							// Derived hours arrive in minutes, so 90 becomes "1.5".
							String curEHDerivedStringValue = String.format("%.1f", (double)currEHDerivedValue / 60.0D); // Information comes in minutes
							if (!mStatus.getEngineHoursDerived().equals(curEHDerivedStringValue)) {
								statusChanged = true;
								mStatus.setEngineHoursDerived(curEHDerivedStringValue);
								mLog.info(String.format("VDReceiver:: INTENT_VD_PARAMS_EH_DERIVED_VALUE - %s", mStatus.getEngineHoursDerived()));
							}
						}

						if (bundle.containsKey("com.welvavex.fsm.installer.fuel.value")) {
							long curFuel = (long) bundle.get("com.welvavex.fsm.installer.fuel.value");
							if (mStatus.getFuel() != curFuel) {
								if (mStatus.getFuel() == 0 && curFuel > 0) {
									mLog.info(String.format("VDReceiver:: INTENT_FUEL_VALUE - %d", curFuel));
								}
								mStatus.setFuel(curFuel);
							}
						}

						if(statusChanged)
						{
							String ignStatus = "OFF";
							if (mIsIgnitionOn == true)
							{
								ignStatus = "ON";
							}
							mLog.info(String.format("VD Settings: Ignition - %s; Bus - %s; Speed - %s; GPS - %s",
								ignStatus, mStatus.getBusOdometer(), mStatus.getSpeedOdometer(), mStatus.getGpsOdometer()));
						}
					}
				}
			}
			catch (Exception e)
			{
				mLog.error(String.format("VDReceiver:: error receiving vd_params - %s", e.toString()));
			}			
		}
    }    
    
    /**
     * Closes the screen on either action, even while it is paused, because it stays registered
     * from onCreate to onDestroy.
     */
    private final class FinishReceiver extends BroadcastReceiver
    {
		@Override
		public void onReceive(Context arg0, Intent intent) 
		{
			if (intent.getAction().equals(ACTION_FINISH) ||
				intent.getAction().equals("ACTION_BACK_SN_SCAN")) 
			{
				finish();
			}
		}    	
    }  
    
	/**
	 * Handles the answer to the install-mode feature query sent in onCreate, for API 3 and feature
	 * type 0 only. A response of 1 unlocks and selects the second mode, 0 unlocks it but selects
	 * the first, and any other value selects the first mode and locks the second with a
	 * not-supported label.
	 */
	private final class FeatureReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context arg0, Intent intent)
		{
			mLog.info(String.format("FeatureReceiver:: entered"));
			try
			{
				if(intent.getAction().equals("com.welvavex.fsm.installer.feature_request_response"))
 				{
					Bundle bundle = intent.getExtras();
					if (bundle != null)
					{
						byte response = bundle.getByte("com.welvavex.fsm.installer.feature_response");
						byte api = bundle.getByte("com.welvavex.fsm.installer.feature_api");
						byte type = 0;
						if(bundle.containsKey("com.welvavex.fsm.installer.feature_type"))
						type =  bundle.getByte("com.welvavex.fsm.installer.feature_type");
						mLog.info(String.format("FeatureReceiver : INTENT_FEATURE_RESPONSE feature %d, API %d, response %d", type, api, response));
						if(api == 0x03 && type ==  0x00) {
							RadioButton autoRb = (RadioButton)installModeRadioGroup.getChildAt(1);
							installModeRadioGroup.getChildAt(1).setClickable(true);
							if (response == 1) //feature supported
							{
								// check() here fires the radio listener, so a response that
								// changes the selection also resets the test to step 0 and sets
								// modeChanged.
								installModeRadioGroup.check(installModeRadioGroup.getChildAt(1).getId());
							}
							else if (response == 0)
							{
								installModeRadioGroup.check(installModeRadioGroup.getChildAt(0).getId());
								autoRb.setText(getString(R.string.ignition_mode_3wire));
							}
							else //feature not supported
							{
								installModeRadioGroup.check(installModeRadioGroup.getChildAt(0).getId());
								installModeRadioGroup.getChildAt(1).setClickable(false);
								autoRb.setText(getString(R.string.ignition_mode_3wire)+ " (" + getString(R.string.not_supported_string)+ ")") ;
							}
						}
					}
				}
			}
			catch(Exception ex)
			{
				mLog.info(String.format("FeatureReceiver:: exception %s", ex.getMessage()));
			}
		}
	}

	/**
	 * A reconnect request or a failed connect marks a reboot as pending. The next successful
	 * connect then restarts the checklist at step 0 for asset devices or step 1 for others, and
	 * clears the flag.
	 */
	private final class SensorChangeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context arg0, Intent intent)
		{
			mLog.info(String.format("SensorChangeReceiver:: entered"));
			try
			{
				if(intent.getAction().equals("com.welvavex.fsm.installer.LmuConnected"))
				{
					mLog.info(String.format("sensorchange receiver:: INTENT_LMU_CONNECTED"));
					if(rebootRequested)
					{
						if (mStatus.getDeviceType().isAssetType())
						{
							setStep0();
						}
						else
						{
							setStep1();
						}
						rebootRequested = false;
					}
				}
				if(intent.getAction().equals("com.welvavex.fsm.installer.LmuReconnectRequest"))
				{
					mLog.info(String.format("sensorchange receiver:: INTENT_LMU_RECONNECT_REQUEST"));
					rebootRequested = true;
					mIgnitionFailButton.setVisibility(View.GONE);
					mVDFailButton.setVisibility(View.GONE);

				}
				if(intent.getAction().equals("com.welvavex.fsm.installer.LmuConnectFailed"))
				{
					mLog.info(String.format("sensorchange receiver:: INTENT_LMU_CONNECTFAILED"));
					rebootRequested = true;
				}
			}
			catch(Exception ex)
			{
				mLog.info(String.format("SensorChangeReceiver:: exception %s", ex.getMessage()));
			}
		}
	}

    /**
     * Records which connection alert is shown before showing it, so that onCreate can show the
     * same alert again after a restart.
     */
    private final class SensorConnectionErrorReceiver extends BroadcastReceiver
    {
		@Override
		public void onReceive(Context arg0, Intent intent) 
		{
            mLog.debug(String.format("SensorConnectionErrorReceiver:: entered"));

            if(intent.getAction().equals("ACTION_SENSOR_LOST_CONNECTION")) 
            {
            	mIsAlertDisplayed = true;
            	mAlert = ALERT2;
            	showConnectionDroppedAlert(arg0);
            }
            else if(intent.getAction().equals("ACTION_SENSOR_CONNECTION_FAILED")) 
            {
            	mIsAlertDisplayed = true;
            	mAlert = ALERT3;
            	showConnectionFailureAlert(arg0);
            }    
		}		
    }
}
