/*
 * Shows the vehicle being installed against (VIN, plate, make, model, year), the device's odometer
 * reading in the chosen unit, editable engine hours and, on VSP-enabled standard installs, engine
 * size, fuel type and crank mode. NEXT validates these fields, broadcasts changed engine hours and
 * VSP values, and copies the fields into mSaveVehicle, which goes on to the odometer or PTO
 * screen. Vehicle and association API replies arrive at OculusServicesReceiver, whose switch
 * chains each reply to the next call. Device readings arrive through VDReceiver and
 * LMUAckReceiver. The open alert is tracked in mAlert and mErrorMessage and rebuilt after
 * recreation.
 */
package com.welvavex.fsm.installer.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.installer.common.BTHelperBase;
import com.welvavex.fsm.installer.common.GPS;
import com.welvavex.fsm.installer.common.Help;
import com.welvavex.fsm.installer.common.InstallerStatus;
import com.welvavex.fsm.installer.services.BTService;
import com.welvavex.fsm.installereu.R;
import com.welvavex.oculus.core.mobile.asset.to.AssetModel;
import com.welvavex.oculus.core.mobile.association.DelegateAssociationAPI;
import com.welvavex.oculus.core.mobile.association.to.Association;
import com.welvavex.oculus.core.mobile.make.to.Make;
import com.welvavex.oculus.core.mobile.sensor.to.Sensor;
import com.welvavex.oculus.core.mobile.vehicle.DelegateVehicleAPI;
import com.welvavex.oculus.core.mobile.vehicle.to.Vehicle;
import com.welvavex.oculus.core.mobile.vehicle.to.VehicleSearchParameters;
import com.welvavex.oculus.fieldmaster.common.DialogHelper;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Activity to display vehicle details and allow modification.
 */
public class VehicleDetailsActivity extends BTHelperBase implements AdapterView.OnItemSelectedListener,
	AdapterView.OnItemClickListener
{
	/**
	 * Static, so one value is shared by every instance of this activity. Validation failures and
	 * failed association creation set it true, and then the OK button of the vehicle error alert
	 * keeps the user on this screen instead of opening the odometer step.
	 */
	private static boolean mCannotContinue = false;
	/**
	 * Static text shown by most alerts. It is saved in onSaveInstanceState and read back in
	 * onCreate, so a reshown alert carries the same message.
	 */
	private static String mErrorMessage;
	private static final int STATE_OF_CHARGE_MIN = 0;
	private static final int STATE_OF_CHARGE_MAX = 100;
	Logger mLog = Logger.getLogger(VehicleDetailsActivity.class);
	/**
	 * mVehicleTid receives the tId returned when a new vehicle is created.
	 */
	private String mSn = "", mVin = "", mVehicleTid = "", mSensorTid = "";
	/**
	 * Set once NEXT sends a changed engine-hour value to the device; it decides whether the
	 * association carries an engine run-time offset.
	 */
	private boolean mEngineHoursModified = false;

	private boolean mIgnitionOn;
	EditText vinText;
	EditText yearText;
	ArrayList<String> modelList = new ArrayList<String>();
	String notSetString = "";

	EditText modelSpinner;
	EditText makeView;
	EditText licensePlateText;

	// Installer private member variables
	private InstallerStatus mStatus;
	/**
	 * Sensor from the intent; its account and tId feed every vehicle search and association
	 * request.
	 */
	private Sensor mSensor;
	/**
	 * Vehicle from the intent, replaced by the VIN lookup result when one is found; its tId
	 * becomes the secondary of the new association.
	 */
	private Vehicle mVehicle;
	private GPS mGps;
	/**
	 * Values entered on this screen; they are sent to the vehicle API, passed to the next screens
	 * and kept across recreation.
	 */
	private Vehicle mSaveVehicle;
	/**
	 * Existing associations found for the vehicle side and the sensor side; the
	 * ASSOCIATION_TERMINATE handler compares the reply's TID with these to pick the next step.
	 */
	private Association mVehicleAssociation;
	private Association mSensorAssociation;
	private ArrayList<Vehicle> mVehicleList;
	private String mWorkOrder;
	private String mTaskNumber;
	private String mAccountTid;
	// type=INSTALLED_IN
	private String mAssociationTid;
	/**
	 * Name of the model whose tId matches the vehicle's model tId, or the not-set text when none
	 * matches.
	 */
	private String curModel;
	// Position of the checked unit radio button: 0 = miles, 1 = km.
	private int mPos;

	/**
	 * Which restorable dialog is open, so onCreate can reshow it: ALERT1 vehicle failure, ALERT2
	 * vehicle error, ALERT3 odometer prompt, ALERT4 system error, ALERT5 network retry.
	 */
	private int mAlert;
	static final int ALERT1 = 1;
	static final int ALERT2 = 2;
	static final int ALERT3 = 3;
	static final int ALERT4 = 4;
	static final int ALERT5 = 5;

	/**
	 * Tell the GET_ASSOCIATION reply handler which query it answers: the vehicle-side query or the
	 * sensor-side query.
	 */
	private boolean mCheckingVehicleAssociations;
	private boolean mCheckingSensorAssociations;
	private ProgressDialog dialog;

	/**
	 * Item ids for the options menu; onOptionsItemSelected switches on them.
	 */
	static final int BACK = 1;
	static final int NEXT = 2;
	static final int HELP = 3;

	EditText odometerText;
	EditText ehText;
	EditText rpmText;
	private EditText engineSizeText;
	RelativeLayout rpmLayout;

	private BroadcastReceiver finishReceiver;

	private LMUAckReceiver lmuAckReceiver;

	/**
	 * API method id to repeat when Retry is pressed in the network alert; saved across recreation.
	 */
	private int methodId;

	private boolean mIsPostVehicle;
	private boolean mIsPutVehicle;
	private static int indexSelection;
	// Toolbar
	Toolbar toolBar;
	private String mUom;
	/**
	 * List from the latest GET_ASSOCIATION reply; a null list means the queried side has no
	 * association.
	 */
	private ArrayList<Association> mAssociationList;
	private int mAssociationListCount;
	/**
	 * True while one of the restorable dialogs is open; each of their button handlers clears it.
	 */
	private boolean mIsAlertDisplayed;
	ProgressBar progressBar;
	private RadioGroup crankModeGroup;
	private RadioGroup fuelTypeGroup;
	private ArrayList<AssetModel> vehicleModelObjectList;

	/**
	 * Odometer readings in meters, each masked to an unsigned 32-bit value; mOdometerInMeters is
	 * the one picked by the status's odometer source.
	 */
	private Long mOdometerInMeters;
	private Long mBusOdometerInMeters;
	private Long mGpsOdometerInMeters;
	private Long mSpeedOdometerInMeters;
	/**
	 * Odometer in the current unit after the last unit toggle; null until a toggle converts it.
	 */
	private Long mOdometer;

	private OculusServicesReceiver oculusReceiver;
	private VDReceiver vdParamsReceiver;
	/**
	 * Unit preference, read in onCreate under the key uom and rewritten by the unit toggle.
	 */
	private SharedPreferences unitPrefs = ApplicationContextProvider.getContext()
		.getSharedPreferences("unitPreferences", Context.MODE_PRIVATE);
	private SharedPreferences.Editor uomEditor = unitPrefs.edit();
	/**
	 * Bundle keys for the state kept across recreation.
	 */
	private static final String VEHICLE_DATA = "mSaveVehcile";
	private static final String ERROR_TEMPLATE = "Sensor Vehicle Association failed. Error - %s \n";
	private static final String ERROR_TEMPLATE2 = " Please check network connectivity and Retry. Or Continue with the install test.";
	private static final String ALERT_STATUS_VALUE = "alert";
	private static final String ALERT_MESSAGE_VALUE = "message";
	private static final String ALERT_TYPE_VALUE = "type";
	private static final String ALERT_METHOD_ID = "Method ID";
	public static final String FAILURE = "FAILURE";
	private static final String SUCCESS = "SUCCESS";
	static final String MILES = "miles";
	static final String KM = "km";
	private static final String RETRY_CNT = "Retry Cnt";
	private static final String RETRY_START_TIME = "Retry Start Time";
	private static final String ACTION_FINISH = "ACTION_FINISH";

	private Dialog mitacDialog = null;
	RadioButton milesRadioButton;
	RadioButton kmRadioButton;
	RadioGroup radioGroup;
	private boolean mIsOdometerChangeRequested;

	// Intent filter for Oculus services responses.
	String RETURN_ACTION_OCULUS_SERVICES = "OCULUS_SERVICES";
	/**
	 * Matches the reply broadcasts of the vehicle and association APIs, whose instances are
	 * fetched with this same action string.
	 */
	IntentFilter oc_intent_filter = new IntentFilter(RETURN_ACTION_OCULUS_SERVICES);
	/**
	 * Retry bookkeeping for vehicle lookups: when the first Retry was pressed and how many presses
	 * followed; showNetworkAlert uses both to decide when to offer Continue.
	 */
	private long vehicleApiFirstRetryTime = 0;
	private int vehicleApiTryCnt = 0;
	// Max name limit for Vehicle name and vehicle labels in oculus services
	private static final int NAME_LIMIT_ELD = 10;
	private static final int NAME_LIMIT = 30;
	/**
	 * VSP values last reported by the device; these defaults hold until a vsp_params_update
	 * broadcast replaces them, and setVSPParams compares the screen against them.
	 */
	private int mEngineSize = 2000;
	private int mFuelFactor = 1000;
	private int mFuelType = 0;
	private int mTurbo = 2;
	private int mCrankMode = 0;
	/**
	 * Cleared after the first RPM reading so the VSP parameters are requested from the device only
	 * once per screen.
	 */
	private boolean vspReadPending = true;
	/**
	 * Flags for the engine-hour prompts in validateVehicleDetails; once a confirmation prompt has
	 * been shown, a second NEXT with unchanged hours goes through.
	 */
	private Boolean promptedForValidEH = false;
	private Boolean promptedForEHConfirmation = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mLog.debug(String.format("VehicleDetailsActivity:: onCreate"));
		// Phones are held in portrait; tablets keep free rotation.
		if (!getResources().getBoolean(R.bool.is_tablet))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		setContentView(R.layout.activity_vehicle_details);

		// Setup toolbar
		toolBar = (Toolbar) findViewById(R.id.trimbletoolbar);
		toolBar.setTitle(getString(R.string.vehicle_title));
		setSupportActionBar(toolBar);

		// Defaults to miles when no unit has been saved yet.
		mUom = unitPrefs.getString("uom", MILES);

		// Get details from persistence layer.
		mStatus = InstallerStatus.getInstance();

		mWorkOrder = getIntent().getStringExtra("workorder");
		mTaskNumber = getIntent().getStringExtra("tasknumber");
		mSensor = getIntent().getParcelableExtra("sensor");
		mVehicle = getIntent().getParcelableExtra("vehicle");
		mGps = getIntent().getParcelableExtra("gps");
		// The intent must carry the sensor and vehicle extras; both are dereferenced below without
		// null checks.
		mAccountTid = mSensor.getAccountTId();

		vehicleModelObjectList = getIntent().getParcelableArrayListExtra("vehiclemodellist");


		// The not-set entry comes first and is the fallback model name when no model tId matches.
		notSetString = getResources().getString(R.string.asset_not_set);
		modelList.add(notSetString);
		curModel = notSetString;
		if(vehicleModelObjectList != null) {
			for (int i = 0; i < vehicleModelObjectList.size(); i++) {
				modelList.add(vehicleModelObjectList.get(i).getMdl());
				// Compares each model's tId with the vehicle's model tId; with several matches the
				// last one wins.
				if(vehicleModelObjectList.get(i).gettId().equals(mVehicle.getMdlTId())){
					curModel = vehicleModelObjectList.get(i).getMdl();
				}
			}
		}
		modelSpinner = (EditText) findViewById(R.id.model_spinner);

		mVin = mVehicle.getSn();
		rpmText = (EditText) findViewById(R.id.rpm);
		vinText = (EditText) findViewById(R.id.vin);
		// Set all uppercase
		vinText.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
		licensePlateText = (EditText) findViewById(R.id.license_plate);
		// Set all uppercase
		licensePlateText.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
		makeView = (EditText) findViewById(R.id.make);
		// Set all uppercase
		makeView.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
		yearText = (EditText) findViewById(R.id.year);

		odometerText = (EditText) findViewById(R.id.odometer);
		milesRadioButton = (RadioButton) findViewById(R.id.radio_miles);
		kmRadioButton = (RadioButton) findViewById(R.id.radio_km);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup_units);
		// Any stored unit other than miles, ignoring case, selects km. The check state is set
		// before the listener is attached, so it neither converts the reading nor rewrites the
		// preference.
		if(mUom.equalsIgnoreCase("miles"))
		{
			milesRadioButton.setChecked(true);
			kmRadioButton.setChecked(false);
		}
		else
		{
			kmRadioButton.setChecked(true);
			milesRadioButton.setChecked(false);
		}
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mPos = radioGroup.indexOfChild(findViewById(checkedId));
				// Conversion runs only when the unit really changes, and always from the meter
				// reading rather than the shown text, so toggling back and forth adds no rounding
				// error. Example: 16093 m shows as 10 miles and as 16 km.
				switch (mPos) {
					case 0:
						if (mUom.equals(KM))
						{
							// user clicked miles when current is km
							mUom = MILES;
							mOdometer = (mOdometerInMeters == null) ? null : convertMetersToMiles(mOdometerInMeters);
							// commit writes the preference synchronously before the handler
							// returns.
							uomEditor.putString("uom", MILES);
							uomEditor.commit();
						}
						break;
					case 1:
						if (mUom.equals(MILES))
						{
							// user clicked km when current is miles
							mUom = KM;
							mOdometer = (mOdometerInMeters == null) ? null : convertMetersToKilometers(mOdometerInMeters);
							uomEditor.putString("uom", KM);
							uomEditor.commit();
						}
						break;
					default:
						break;
				}
				// A null mOdometer, meaning no meter reading was ever converted, leaves the field
				// text as it was.
				if (mOdometer != null)
				{
					odometerText.setText(Long.toString(mOdometer));
				}
			}
		});

		// The VIN and RPM fields are display-only.
		vinText.setTextIsSelectable(false);
		vinText.setFocusable(false);
		vinText.setEnabled(false);
		vinText.setCursorVisible(false);

		rpmText.setTextIsSelectable(false);
		rpmText.setFocusable(false);
		rpmText.setEnabled(false);
		rpmText.setCursorVisible(false);

		// With no vehicle found only the VIN is filled, and the installer enters the other fields;
		// a found vehicle prefills plate, make and year.
		if (!mStatus.getIsVehicleFound())
		{
			vinText.setText(mVehicle.getSn());
			licensePlateText.setText("");
			modelSpinner.setText("");
			makeView.setText("");
			yearText.setText("");

		}
		else
		{
			vinText.setText(mVehicle.getSn());
			licensePlateText.setText(mVehicle.getLic());
			modelSpinner.setText("");
			makeView.setText(mVehicle.getBrand());
			yearText.setText(mVehicle.getMdlYr());
		}
		// Re-derives mUom from the radio state so it holds exactly MILES or KM, which the toggle
		// listener compares with equals.
		if (milesRadioButton.isChecked())
		{
			mUom = MILES;
		}
		else
		{
			mUom = KM;
		}

		// Each reading is parsed from its status string and masked to the low 32 bits, so a parsed
		// -1 becomes 4294967295; null or empty gives 0, and non-numeric text throws
		// NumberFormatException.
		if (mStatus.getBusOdometer() != null && !mStatus.getBusOdometer().equals(""))
		{
			mBusOdometerInMeters = Long.parseLong(mStatus.getBusOdometer()) & 0xffffffffL;
		}
		else
		{
			mBusOdometerInMeters = 0L;
		}

		if (mStatus.getSpeedOdometer() != null && !mStatus.getSpeedOdometer().equals(""))
		{
			mSpeedOdometerInMeters = Long.parseLong(mStatus.getSpeedOdometer()) & 0xffffffffL;
		}
		else
		{
			mSpeedOdometerInMeters = 0L;
		}

		if (mStatus.getGpsOdometer() != null && !mStatus.getGpsOdometer().equals(""))
		{
			mGpsOdometerInMeters = Long.parseLong(mStatus.getGpsOdometer()) & 0xffffffffL;
		}
		else
		{
			mGpsOdometerInMeters = 0L;
		}

		// Without an odometer source the field keeps its layout text; an unknown source shows 0.
		if (mStatus.getOdoSrc() != null)
		{
			mOdometerInMeters = 0L;
			switch (mStatus.getOdoSrc())
			{
				case "BUS":
					mOdometerInMeters = mBusOdometerInMeters;
					break;
				case "GPS":
					mOdometerInMeters = mGpsOdometerInMeters;
					break;
				case "SPEED":
					mOdometerInMeters = mSpeedOdometerInMeters;
					break;
				default:
					mOdometerInMeters = 0L;
			}


			// Odometer is in meters; show it in the selected unit.
			if (mUom.equals(MILES))
			{
				odometerText.setText(Long.toString(convertMetersToMiles(mOdometerInMeters)));
			}
			else
			// km
			{
				odometerText.setText(Long.toString(convertMetersToKilometers(mOdometerInMeters)));
			}
		}

		// The odometer cannot be edited here; only the unit toggle changes what it shows.
		odometerText.setFocusable(false);
		odometerText.setFocusableInTouchMode(false);
		odometerText.setClickable(false);
		// Engine hours
		ehText = (EditText) findViewById(R.id.engine_hour_text);
		// Allows up to six digits before the point and one after, for example 123456.7.
		ehText.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(6, 1)});
		ehText.setText(mStatus.getCurrentEngineHours());
		mEngineHoursModified = false;

		// VSP views are bound only for VSP-enabled standard installs; otherwise engineSizeText and
		// both radio groups stay null.
		if(mStatus.getDeviceType().isVspEnabled() && mStatus.isStandardInstallType())
		{
			RelativeLayout rl = (RelativeLayout)findViewById(R.id.vsp_layout);
			rl.setVisibility(View.VISIBLE);
			engineSizeText = (EditText)findViewById(R.id.engine_size_text);
			engineSizeText.setText(Integer.toString(mEngineSize));
			fuelTypeGroup = (RadioGroup) findViewById(R.id.radioGroup_fueltype);
			crankModeGroup = (RadioGroup) findViewById(R.id.radioGroup_crankmode);

		}

		// Non-standard installs hide the RPM row, and VDReceiver skips RPM updates for them.
		if(!mStatus.isStandardInstallType())
		{
			rpmLayout = (RelativeLayout)findViewById(R.id.rpm_layout);
			rpmLayout.setVisibility(View.GONE);

		}


		// Fresh holder for the entered values; when state is restored below it is replaced by the
		// saved copy.
		if (mSaveVehicle == null)
		{
			mSaveVehicle = new Vehicle();
		}

		// The local make database backs offline make lookups and is closed in onDestroy.
		if (isOfflineInstall())
		{
			openMakeDatabase();
		}

		// Restores the alert, retry and vehicle state written by onSaveInstanceState, then reshows
		// whichever dialog was open when the activity went away.
		if (savedInstanceState != null)
		{
			// Read flags for alerts.
			mIsAlertDisplayed = savedInstanceState.getBoolean(ALERT_STATUS_VALUE);
			mErrorMessage = savedInstanceState.getString(ALERT_MESSAGE_VALUE);
			mAlert = savedInstanceState.getInt(ALERT_TYPE_VALUE);
			methodId = savedInstanceState.getInt(ALERT_METHOD_ID);
			vehicleApiTryCnt = savedInstanceState.getInt(RETRY_CNT);
			vehicleApiFirstRetryTime = savedInstanceState.getLong(RETRY_START_TIME);
			mSaveVehicle = savedInstanceState.getParcelable(VEHICLE_DATA);
			// Show again the alert that was displayed.
			if (mIsAlertDisplayed)
			{
				switch (mAlert)
				{
					case ALERT1:
						showVehicleFailAlert();
						break;
					case ALERT2:
						showVehicleErrorAlert();
						break;
					case ALERT3:
						showChangeOdometerAlertDialog();
						break;
					case ALERT4:
						showSystemErrorAlert(mErrorMessage);
						break;
					case ALERT5:
						showNetworkAlert(methodId);
						break;
					default:
						break;
				}
			}
		}
		// This receiver lives from onCreate to onDestroy, so the screen closes on these broadcasts
		// even while paused; the other three receivers are registered only between onResume and
		// onPause.
		finishReceiver = new FinishReceiver();
		ContextCompat.registerReceiver(this, finishReceiver, new IntentFilter(ACTION_FINISH),
			ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(this, finishReceiver, new IntentFilter("ACTION_BACK_SN_SCAN"),
			ContextCompat.RECEIVER_NOT_EXPORTED);
		oculusReceiver = new OculusServicesReceiver();
		vdParamsReceiver = new VDReceiver();
		lmuAckReceiver = new LMUAckReceiver();
	}

	// Offline when the vehicle API was not attempted or had no data connection.
	private Boolean isOfflineInstall()
	{
		Boolean offline = false;

		// Not Attempted or No Data Connection counts as offline. The vehicle lookup error paths
		// set No Data Connection, which switches make autocompletion to the local database.
		if (mStatus.getVehicleAPIStatus().equals("Not Attempted") ||
			mStatus.getVehicleAPIStatus().equals("No Data Connection"))
		{
			offline = true;
		}
		return offline;
	}

	private void getVSPParams() {
		// Broadcasts a read request for the VSP parameters; VDReceiver applies any
		// vsp_params_update broadcast that arrives.
		Intent vspIntent = new Intent("com.welvavex.fsm.installer.vsp_params_read");
		sendBroadcast(vspIntent);
	}

	private void setVSPParams()
	{
		// Throws NumberFormatException for a non-numeric engine size; validateVehicleDetails
		// checks the size before calling here.
		int es = Integer.parseInt(engineSizeText.getText().toString());
		int rb = fuelTypeGroup.getCheckedRadioButtonId();
		RadioButton fuelRadioButton = (RadioButton)findViewById(rb);
		// Fuel type and crank mode are the positions of the checked buttons within their groups.
		int ft = fuelTypeGroup.indexOfChild(fuelRadioButton);
		int crb = crankModeGroup.getCheckedRadioButtonId();
		RadioButton crankRadioButton = (RadioButton)findViewById(crb);
		int cm = crankModeGroup.indexOfChild(crankRadioButton);

		
		// Broadcasts only when engine size, fuel type or crank mode differs from the device's last
		// values; fuel factor and turbo are resent unchanged. The sent values are also stored in
		// the installer status.
		if(((es != mEngineSize) | (ft != mFuelType))
			| (cm != mCrankMode) )
		{
			mLog.info(String.format("VSP parameter changed engine size %d -> %d, fuel type %d -> %d" +
				" cm: %d->%d", mEngineSize, es, mFuelType, ft, mCrankMode, cm));
			Intent vspIntent = new Intent("com.welvavex.fsm.installer.vsp_params");
			vspIntent.putExtra("com.welvavex.fsm.installer.vsp_enginesize", es);
			vspIntent.putExtra("com.welvavex.fsm.installer.vsp_fueltype", ft);
			vspIntent.putExtra("com.welvavex.fsm.installer.vsp_fuelfactor", mFuelFactor);
			vspIntent.putExtra("com.welvavex.fsm.installer.vsp_turbo", mTurbo);
			vspIntent.putExtra("com.welvavex.fsm.installer.vsp_crankmode", cm);
			sendBroadcast(vspIntent);
			mStatus.setEngineSize(es);
			mStatus.setCrankMode(cm);
			mStatus.setFuelType(ft);
		}
	}

	private void updateVSPUI()
	{
		try
		{
			// Pushes the device's last VSP values into the views; any exception is logged and
			// stops the remaining updates.
			engineSizeText.setText(String.format("%d", mEngineSize));
			//read checked of fuel
			int crb = fuelTypeGroup.getCheckedRadioButtonId();
			RadioButton crankRadioButton = (RadioButton)findViewById(crb);
			int c = fuelTypeGroup.indexOfChild(crankRadioButton);
			// A fuel type of 5 or more selects the fifth button, at index 4.
			if(c != mFuelType)
			{
				crankRadioButton.setChecked(false);
				if(mFuelType < 5)
				{
					RadioButton fuelRadioButton =
						(RadioButton)fuelTypeGroup.getChildAt(mFuelType);
					fuelRadioButton.setChecked(true);
				}
				else
				{
					RadioButton fuelRadioButton =
						(RadioButton)fuelTypeGroup.getChildAt(4);
					fuelRadioButton.setChecked(true);
				}
			}

			crb = crankModeGroup.getCheckedRadioButtonId();
			crankRadioButton = (RadioButton)findViewById(crb);
			c = crankModeGroup.indexOfChild(crankRadioButton);
			// Crank mode 1 selects the second button; any other value selects the first.
			if(c != mCrankMode)
			{
				crankRadioButton.setChecked(false);
				if(mCrankMode == 1)
				{
					RadioButton crankUpModeRadioButton =
						(RadioButton)crankModeGroup.getChildAt(1);
					crankUpModeRadioButton.setChecked(true);
				}
				else
				{
					RadioButton crankDownModeRadioButton =
						(RadioButton)crankModeGroup.getChildAt(0);
					crankDownModeRadioButton.setChecked(true);
				}
			}
		} catch (Exception e)
		{
			mLog.error(String.format("Update VSP UI %s", e.getMessage()));
		}
	}

	// Helper functions.

	private int rpmDetails = 0;

	private void resetRpm(int rpm_value)
	{
		// rpmDetails keeps the latest RPM value; NEXT reads it for EV installs.
		rpmDetails = rpm_value;
		rpmText.setText(Integer.toString(rpm_value));
	}

	private void showOdometer()
	{
		try
		{
			// Passes mSaveVehicle, holding the values entered here, together with the work order,
			// task number, sensor, GPS and account id.
			Intent odometerIntent = new Intent(getApplicationContext(), OdometerActivity.class);
			// Pass to sensor and vehicle activities.
			odometerIntent.putExtra("workorder", mWorkOrder);
			odometerIntent.putExtra("tasknumber", mTaskNumber);
			odometerIntent.putExtra("sensor", mSensor);
			odometerIntent.putExtra("vehicle", mSaveVehicle);
			odometerIntent.putExtra("gps", mGps);
			odometerIntent.putExtra("accountid", mAccountTid);
			// Start Odometers.
			startActivity(odometerIntent);

		}
		catch (Exception e)
		{
			mLog.error(String.format("showOdometer:: exception - %s", e.toString()));
		}

	}

	private void showMitac()
	{

		try
		{
			// Starts MitacSNActivity with the same six extras as showOdometer; a failure is only
			// logged.
			Intent mitacIntent = new Intent(getApplicationContext(), MitacSNActivity.class);
			// Pass to sensor and vehicle activities.
			mitacIntent.putExtra("workorder", mWorkOrder);
			mitacIntent.putExtra("tasknumber", mTaskNumber);
			mitacIntent.putExtra("sensor", mSensor);
			mitacIntent.putExtra("vehicle", mSaveVehicle);
			mitacIntent.putExtra("gps", mGps);
			mitacIntent.putExtra("accountid", mAccountTid);
			// Start Mitac.
			startActivity(mitacIntent);

		}
		catch (Exception e)
		{
			mLog.error(String.format("showMitac:: exception - %s", e.toString()));
		}

	}

	private String getCurrentDateTime()
	{
		TimeZone timeZone = TimeZone.getTimeZone("UTC");
		// Formats the current time in UTC as yyyy-MM-dd'T'HH:mm:ss with a literal Z; used for
		// association start dates, query times and offset dates.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		formatter.setTimeZone(timeZone);
		Date today = new Date();
		return formatter.format(today);
	}

	// Oculus services API calls.

	// Get vehicle info by VIN.
	private void getVehicleByVIN()
	{
		// Make call.
		mLog.info(String.format("getVehicleByVIN:: - %s", mVehicle.getSn()));
		// The result is handled in the GET_VEHICLE_VIN case of OculusServicesReceiver, which goes
		// on to getVehicleListByName.
		DelegateVehicleAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).getVehicleInfoByVin(mVehicle.getSn());
	}

	private void getVehicleListByName()
	{
		// Search for vehicle
		VehicleSearchParameters searchParameters = new VehicleSearchParameters();

		// Searches the sensor's account with an empty name; the GET_VEHICLE case of
		// OculusServicesReceiver then creates or updates the vehicle.
		searchParameters.setAccountTId(mSensor.getAccountTId());
		searchParameters.setName("");
		DelegateVehicleAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).getVehicle(searchParameters);
	}

	private void saveVehicleInfo()
	{
		// Copies the screen fields into mSaveVehicle; name, class, description, model tId and tId
		// are cleared.
		mSaveVehicle.setName("");
		mSaveVehicle.setSn(vinText.getText().toString());
		if (mSaveVehicle.getBrand()== null || mSaveVehicle.getBrand().isEmpty()) {
			if(mVehicle.getBrand() == null || mVehicle.getBrand().isEmpty()){
				mSaveVehicle.setMnf(getResources().getString(R.string.unkown_text));
			}else{
				mSaveVehicle.setMnf(mVehicle.getBrand());
			}
		} else {
			mSaveVehicle.setMnf(mSaveVehicle.getBrand());
		}
		mSaveVehicle.setMdlYr(yearText.getText().toString());
		mSaveVehicle.setMdl(modelSpinner.getText().toString());
		mSaveVehicle.setMdlTId("");
		mSaveVehicle.setLic(licensePlateText.getText().toString());
		// Brand, make code and manufacturer all take the make field's text, replacing the values
		// onItemClick set from the chosen make.
		mSaveVehicle.setBrand(makeView.getText().toString());
		mSaveVehicle.setMakeCode(makeView.getText().toString());
		mSaveVehicle.setMnf(makeView.getText().toString());
		// The bus type comes from the installer status, not from a screen field.
		mSaveVehicle.setBusType(mStatus.getBusType());
		mSaveVehicle.setCls("");
		mSaveVehicle.setDesc("");
		mSaveVehicle.settId("");

	}

	private void postVehicleDetails()
	{
		// A found vehicle is updated under its stored tId; otherwise a new one is created in the
		// sensor's account. The CREATE_VEHICLE and UPDATE_VEHICLE_TID replies each post the
		// association on success.
		if (!mStatus.getIsVehicleFound())
		{
			// POST - vehicle
			mLog.info(String.format("postVehicleDetails::  create new vehicle- %s", mSaveVehicle.toString()));
			DelegateVehicleAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).createVehicle(mAccountTid, mSaveVehicle);
		}
		else
		{
			// PUT - vehicle/{vehicleTId}
			mLog.info(String.format("postVehicleDetails:: updating vehicle - %s", mSaveVehicle.toString()));
			DelegateVehicleAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).updateVehicle(mStatus.getVehicleTid(),
			mSaveVehicle);
		}
	}

	private void postSensorVehicleAssociation()
	{
		mLog.info(String.format("postSensorVehicleAssociation:: creating new association - name: %s, sensor: %s, vehicle: %s ",
		mVehicle.getName(), mSensor.gettId(), mVehicle.gettId()));
		// POST - associations
		Association association = new Association();
		// The sensor is the primary and the vehicle the secondary of an INSTALLED_IN association
		// that starts now; mVehicle must already carry its tId from creation or the VIN lookup.
		association.setAccountTId(mSensor.getAccountTId());
		association.setName(mVehicle.getName());
		association.setDescr(mVehicle.getDesc());
		association.setType("INSTALLED_IN");
		// Set primary - sensor tid
		association.setPmryTId(mSensor.gettId());
		// Set scondary - vehicle tid (just created or retrieved)
		association.setScdyTId(mVehicle.gettId());
		association.setStartDt(getCurrentDateTime());
		association.setLifeState("ACTV");
		// End existing association
		association.setQueryParam("?existing=end");
		HashMap<String, String> props = new HashMap<String, String>();
		// Unknown or unset odometer sources are reported as BUS.
		if ("BUS".equals(mStatus.getOdoSrc()))
		{
			props.put("odoSource", "BUS");
		}
		else if ("SPEED".equals(mStatus.getOdoSrc()))
		{
			props.put("odoSource", "SPEED");
		}
		else if ("GPS".equals(mStatus.getOdoSrc()))
		{
			props.put("odoSource", "GPS");
		}
		else
		{
			props.put("odoSource", "BUS");
		}
		// engineRunTimeSrc is always sent; the three offset fields are added only when the
		// installer changed the hours and the source is DERIVED.
		props.put("engineRunTimeSrc", mStatus.getEHSrc());
		// Example offset: derived hours 12.5 give 12.5 × 3600 = 45000 seconds; the cast drops
		// fractions of a second and the mask keeps the low 32 bits.
		if (mEngineHoursModified && mStatus.getEHSrc().equals("DERIVED"))
		{
			// Offset in seconds.
			props.put("engineRunTimeOffset", Long
			.toString(((long) (Double.parseDouble(mStatus.getEngineHoursDerived()) * 3600.0)) & 0xffffffffL));
			props.put("engineRunTimeOffsetDt", getCurrentDateTime());
			props.put("engineRunTimeOffsetConfigStatus", "DELIVERED");
		}
		props.put("fuelAvailability", "true");
		association.setProp(props);
		// The CREATE_ASSOCIATION reply stores the new association tId and moves on to the odometer
		// step.
		DelegateAssociationAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).createAssociation(association);
	}

	private void getExistingSensorAssociation(boolean newVehicle)
	{
		// A new vehicle is queried only by sensor. An existing vehicle is queried by vehicle
		// first, and the reply handler then queries the sensor side.
		if (newVehicle)
		{
			// New assocations
			mLog.info(String.format("getExistingSensorAssociation:: New vehicle By Sensor Tid - sensor: %s, vehicle: %s ",
			mSensor.gettId(), mVehicle.gettId()));
			mIsPostVehicle = true;
			mCheckingSensorAssociations = true;
			mCheckingVehicleAssociations = false;
			getSensorAssociationBySensor();
		}
		else
		{
			// Edited assocations
			mLog.info(String.format("getExistingSensorAssociation:: Existing vehicle By Vehicle Tid - sensor: %s, vehicle: %s ",
			mSensor.gettId(), mVehicle.gettId()));
			mIsPutVehicle = true;
			mCheckingVehicleAssociations = true;
			mCheckingSensorAssociations = false;
			getSensorAssociationByVehicle();
		}
	}

	private void getSensorAssociationBySensor()
	{
		// The flags are set before the request so the GET_ASSOCIATION reply is handled as the
		// sensor-side stage, which decides whether to update, terminate or create.
		mCheckingSensorAssociations = true;
		mCheckingVehicleAssociations = false;

		Association association = new Association();
		association.setPmryTId(mSensor.gettId());
		association.setScdyTId(null);
		association.setAccountTId(mSensor.getAccountTId());
		association.setType("INSTALLED_IN");
		DelegateAssociationAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).getAssociation(association, getCurrentDateTime());
	}

	private void getSensorAssociationByVehicle()
	{
		// Marks the reply as the vehicle-side stage, which expects exactly one association and
		// then queries the sensor side.
		mCheckingVehicleAssociations = true;
		mCheckingSensorAssociations = false;

		Association association = new Association();
		association.setScdyTId(mVehicle.gettId());
		association.setPmryTId(null);
		association.setAccountTId(mSensor.getAccountTId());
		association.setType("INSTALLED_IN");
		DelegateAssociationAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).getAssociation(association, getCurrentDateTime());
	}

	private void deleteAssociation(String associationTid)
	{
		mLog.info(String.format("deleteAssociation:: By Association Tid %s ", associationTid));
		DelegateAssociationAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).deleteAssocaition(associationTid);
	}

	private void terminateAssociation(Association association)
	{
		// Ends the association as of now; the ASSOCIATION_TERMINATE reply carries its TID, which
		// decides the next step.
		mLog.info(String.format("terminateAssociation:: By Association %s ", association.toString()));
		DelegateAssociationAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).terminateAssociation(association.gettId(),
		getCurrentDateTime());
	}

	private void updateAssociation(Association association)
	{
		// A null prop map is replaced by an empty one attached to the association, so the
		// engine-hour props can be written into it.
		HashMap<String, String> props = association.getProp();
		if (props == null)
		{
			props = new HashMap<String, String>();
			association.setProp(props);
		}

		// Update the engine hour props when modified or when the source changed.
		if (mEngineHoursModified
				|| ((props.get("engineRunTimeSrc") != null)
				&& (!props.get("engineRunTimeSrc").equals(mStatus.getEHSrc()))))
		{
			props.put("engineRunTimeSrc", mStatus.getEHSrc());
			// For DERIVED the offset is the derived hours in seconds, as in
			// postSensorVehicleAssociation; any other source sends an empty offset.
			if (mStatus.getEHSrc().equals("DERIVED"))
			{
				props.put("engineRunTimeOffset",Long
						.toString(((long) (Double.parseDouble(mStatus.getEngineHoursDerived()) * 3600.0)) & 0xffffffffL));
			}
			else  // ODO or BUS
			{
				props.put("engineRunTimeOffset","");
			}
			mLog.info(String.format("updateAssociation :: %s and eh prop %s", association.toString(), mStatus.getEHSrc()));
			DelegateAssociationAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).updateAssociationProp(association);
		}
		else
		{
			mLog.info(String.format("updateAssociation:: By Association %s ", association.toString()));
			// Otherwise only the name and start date are passed, with null for the remaining
			// parameters.
			DelegateAssociationAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).updateAssociation(association.gettId(),
			association.getName(), null, null, null, null, association.getStartDt(), null, null);
		}

	}

	// Helpers to convert units
	/**
	 * Set text of odometer to miles.
	 */
	private void setOdometerToMiles()
	{
		// Reads the shown value as kilometres, turns it into meters and then into rounded miles;
		// for example 100 becomes 100000 m and then 62.
		Long miles = convertMetersToMiles(Long.valueOf(Long.parseLong(odometerText.getText().toString())) * 1000L);
		odometerText.setText(Long.toString(miles));
	}

	private void setOdometerToKilometers()
	{
		// Reads the shown value as whole miles and converts at 1609.344 meters per mile before
		// rounding to kilometres; 10 becomes 16093 m and then 16. Decimal or empty text throws
		// NumberFormatException.
		double km = Integer.parseInt(odometerText.getText().toString());
		Long kilometers = convertMetersToKilometers(Double.valueOf(km*1609.344).longValue());
		odometerText.setText(Long.toString(kilometers));

	}

	private Long convertMetersToKilometers(Long odometerValue)
	{
		Long kilometers = 0L;
		// Adding 0.5 before truncating rounds half up for non-negative input: 12499 m gives 12.999
		// and so 12, while 12500 m gives 13. A null argument throws on unboxing.
		double ret = (0.001 * (double) (odometerValue) + 0.5);
		kilometers = Double.valueOf(ret).longValue();
		return kilometers;
	}

	private Long convertMetersToMiles(Long odometerValue)
	{
		Long miles = 0L;
		// Same half-up rounding at 0.00062137119 miles per meter: 1609 m gives 0.99979 + 0.5, so
		// 1, and 804 m gives 0.49958 + 0.5, so 0.
		double ret = (0.00062137119 * (double) (odometerValue) + 0.5);
		miles = Double.valueOf(ret).longValue();
		return miles;
	}

	public static String convertToUTF8(String s)
	{
		String out = null;
		try
		{
			// Encodes to UTF-8 bytes and reads them back as ISO-8859-1, so every byte becomes one
			// char: é turns into the two chars Ã©. Returns null if a charset is unsupported; a
			// null argument throws.
			out = new String(s.getBytes("UTF-8"), "ISO-8859-1");
		}
		catch (UnsupportedEncodingException e)
		{
			return null;
		}
		return out;
	}

	private boolean validateVin()
	{
		boolean isValid = false;
		String vinCheckText = vinText.getText().toString();
		// Number of chars
		if (vinCheckText.isEmpty())
		{
			mErrorMessage = getResources().getString(R.string.vehicle_vin_missing);
		}
		else if (vinText.getText().toString().length() != 17)
		{
			mErrorMessage = getResources().getString(R.string.vehicle_vin_length_invalid);
		}
		// and contains Q,O, I characters.
		else if ((vinText.getText().toString().toUpperCase().contains("Q")) ||
			(vinText.getText().toString().toUpperCase().contains("O")) ||
				(vinText.getText().toString().toUpperCase().contains("I")))
		{
			mErrorMessage = getResources().getString(R.string.vehicle_vin_invalid_chars);
		}
		else
		{
			isValid = true;
		}
		return isValid;
	}

	private boolean validateVehicleNameString(String name) {
		boolean booleanFlag = false;
		// Returns true for an empty name and whenever find locates one character outside the
		// allowed set; ELD customers get the narrower set of letters and digits.
		if (name.isEmpty()) {
			return true;
		}
		Pattern pattern = null;
		Matcher matcher = null;
		// Find any character outside the allowed set
		if(mStatus.isEldCustomer()) {
			pattern = Pattern.compile("[^a-zA-Z0-9]");
		} else {
		pattern = Pattern.compile("[^a-zA-Z0-9-_]");
		}
		matcher = pattern.matcher(name);
		booleanFlag = matcher.find();
		if (booleanFlag) {
			return true;
		}
		return false;
	}

	private boolean validateVehicleDetails()
	{
		// Checks the fields in order and stops at the first failure, leaving its text in
		// mErrorMessage for the vehicle error alert that NEXT shows.
		boolean isValid = false;
		// Model not empty
		String modCheckText = modelSpinner.getText().toString();
		if (modCheckText.isEmpty())
		{
			mErrorMessage = "Please enter Model";
		}
		// License not empty.
		else if (licensePlateText.getText().toString().isEmpty())
		{
			mErrorMessage = getResources().getString(R.string.vehicle_license_missing);
		}
		// Brand not empty?
		else if (makeView.getText().toString().isEmpty())
		{
			mErrorMessage = "Please enter Vehicle Make";
		}
		// Year not empty.
		else if (yearText.getText().toString().isEmpty())
		{
			mErrorMessage = getResources().getString(R.string.vehicle_year_missing);
		}
		// Convert to number.
		else
		{
			int vinYear, maxYear;

			try
			{
				// A non-numeric year sets the invalid-year message and returns false.
				vinYear = Integer.parseInt(yearText.getText().toString());
			}
			catch (Exception e)
			{
				mErrorMessage = getResources().getString(R.string.vehicle_year_invalid);
				return isValid;
			}
			// Current year + 1 year.
			maxYear = Calendar.getInstance().get(Calendar.YEAR) + 1;

			// 1990 through current year +1 year
			if ((vinYear < 1990) || (vinYear > maxYear))
			{
				mErrorMessage = getResources().getString(R.string.vehicle_year_range_invalid) + " 1990 and " +
					String.valueOf(maxYear);
			}
			else
			{

				// Rejects an engine-hour field that is empty while the status value is empty too,
				// or that holds only a point, which the input filter lets through.
				if((ehText.getText().toString().equals(mStatus.getCurrentEngineHours()) &&
					(ehText.getText().toString().isEmpty())) || ehText.getText().toString().equals("."))
				{
					mErrorMessage = getResources().getString(R.string.engine_hour_offset_warning);
					promptedForValidEH=true;
					return false;
				}
				// Changed hours are broadcast to the device, marked modified and stored as DERIVED
				// hours with the typed value, which later feeds the association offset;
				// LMUAckReceiver handles the acknowledgement.
				if (!ehText.getText().toString().equals(mStatus.getCurrentEngineHours()))
				{
					Intent engineHourIntent = new Intent("com.welvavex.fsm.installer.Set.engineHours");
					engineHourIntent.putExtra("com.welvavex.fsm.installer.extra.change.eh", ehText.getText().toString());
					sendBroadcast(engineHourIntent);
					mEngineHoursModified = true;
					mStatus.setEHSrc("DERIVED");
					mStatus.setEngineHoursDerived(ehText.getText().toString());
				}
				else if (mStatus.isEVInstallType() && !promptedForEHConfirmation)
				{
					// For EV installs with unchanged hours the first NEXT only shows a
					// confirmation text; the flag lets the second NEXT through.
					mErrorMessage = getResources().getString(R.string.ev_soc_confirm);
					promptedForEHConfirmation =true;
					return false;
				}
				else if((mStatus.getEHSrc()==null || !mStatus.getEHSrc().equals("BUS"))
					&& (promptedForValidEH==false) && (promptedForEHConfirmation==false))
				{
					// Unchanged hours from a source other than BUS get one confirmation prompt
					// unless another prompt was shown already; the next NEXT passes.
					mErrorMessage = getResources().getString(R.string.engine_hour_offset_confirm);
					promptedForEHConfirmation = true;
					return false;
				}
				if(mStatus.getDeviceType().isVspEnabled())
				{
					try {
						// Parsing comes before the range check, so an empty field lands in the
						// NumberFormatException branch with the same warning. Valid sizes run from
						// 600 to 15000.
						int engineSizeValue = Integer.parseInt(engineSizeText.getText().toString());
						if (engineSizeText.getText().toString().isEmpty() || (engineSizeValue < 600) ||
						(engineSizeValue > 15000)) {
							mErrorMessage = getResources().getString(R.string.engine_size_warning);
							return false;
						}
						// Only a size in range reaches setVSPParams, which broadcasts values that
						// changed.
						setVSPParams();

					} catch (NumberFormatException e)
					{
						mErrorMessage = getResources().getString(R.string.engine_size_warning);
						return false;
					} catch (Exception e)
					{
						// Any exception other than a parse failure is only logged and does not
						// fail validation.
						mLog.error(String.format("Validate VSP %s", e.getMessage()));
					}
				}
				isValid = true;
			}
		}
		return isValid;
	}

	private void showVehicleFailAlert()
	{
		mIsAlertDisplayed = true;
		mAlert = ALERT1;
		// The network hint is appended to whatever message is already set, unless it is already there.
		if (!String.valueOf(mErrorMessage).endsWith(ERROR_TEMPLATE2))
		{
			// The message is stored with the hint, so reshowing this alert after recreation does
			// not append it twice; a null message becomes the text null.
			mErrorMessage = mErrorMessage + ERROR_TEMPLATE2;
		}
		// Retry only closes the dialog and leaves the user on this screen; Continue goes to the
		// odometer step. The dialog cannot be cancelled, so one button must be pressed.
		AlertDialog.Builder aBuilder = DialogHelper.createAlertDialog(this, "Alert", mErrorMessage);
		// Retry or continue.

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@SuppressWarnings("synthetic-access")
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				mIsAlertDisplayed = false;
				switch (which)
				{

					case DialogInterface.BUTTON_NEGATIVE:
						showChangeOdometerAlertDialog();
						break;
				}
			}
		};
		aBuilder.setCancelable(false);
		aBuilder.setPositiveButton("Retry", listener);
		aBuilder.setNegativeButton("Continue", listener);
		aBuilder.show();
	}

	private void showVehicleErrorAlert()
	{
		mIsAlertDisplayed = true;
		mAlert = ALERT2;
		AlertDialog.Builder aBuilder = DialogHelper.createAlertDialog(this, "Alert", mErrorMessage);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@SuppressWarnings("synthetic-access")
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				mIsAlertDisplayed = false;
				// Just one button.
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
						// OK moves to the odometer step only when mCannotContinue is false;
						// validation failures set it, so the user stays to correct the fields.
						if (mCannotContinue == false)
						{
							showChangeOdometerAlertDialog();
						}
						break;
					default:
						break;
				}
			}
		};

		aBuilder.setCancelable(false);
		aBuilder.setPositiveButton(getString(R.string.Ok), listener).show();
	}

	private void showPTOTest()
	{
		try
		{
			// Starts PtoStatusActivity with the same extras as showOdometer, including
			// mSaveVehicle.
			Intent odometerIntent = new Intent(getApplicationContext(), PtoStatusActivity.class);
			// Pass to sensor and vehicle activities.
			odometerIntent.putExtra("workorder", mWorkOrder);
			odometerIntent.putExtra("tasknumber", mTaskNumber);
			odometerIntent.putExtra("sensor", mSensor);
			odometerIntent.putExtra("vehicle", mSaveVehicle);
			odometerIntent.putExtra("gps", mGps);
			odometerIntent.putExtra("accountid", mAccountTid);
			startActivity(odometerIntent);
		}
		catch (Exception e)
		{
			mLog.error(String.format("showPTOTest:: exception - %s", e.toString()));
		}
	}

	private void showChangeOdometerAlertDialog()
	{
		mIsAlertDisplayed = true;
		mAlert = ALERT3;
		// Reaching this step ends any vehicle-lookup retry sequence, so a later network alert
		// starts counting afresh.
		resetRetryVariables();
		// Only ELD customers with a BUS odometer source are asked; Yes opens the PTO test and No
		// the odometer screen. Everyone else goes straight to the odometer screen, and the flag is
		// cleared so nothing is reshown.
		if (mStatus.isEldCustomer() && "BUS".equals(mStatus.getOdoSrc()))
		{
			AlertDialog.Builder aBuilder = DialogHelper.createAlertDialog(this,
			getResources().getString(R.string.vehicle_odometer_change_prompt),
			getResources().getString(R.string.vehicle_odometer_change_alert));
			// Yes or No

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
			{
				@SuppressWarnings("synthetic-access")
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					mIsAlertDisplayed = false;
					switch (which)
					{
						case DialogInterface.BUTTON_POSITIVE:
							showPTOTest();
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							showOdometer();
							break;
						default:
							break;
					}
				}
			};
			aBuilder.setPositiveButton(getString(R.string.yes), listener);
			aBuilder.setNegativeButton(getString(R.string.no), listener);
			aBuilder.setCancelable(false);
			aBuilder.show();
		}
		else
		{
			mIsAlertDisplayed = false;
			showOdometer();
		}
	}

	private void showSystemErrorAlert(String message)
	{
		mIsAlertDisplayed = true;
		// The network hint is added to the shown text only, not stored, so reshowing from the
		// saved mErrorMessage does not repeat it.
		mAlert = ALERT4;
		// Warn of System error and stay on same screen.
		AlertDialog.Builder aBuilder = DialogHelper.createAlertDialog(this, "Alert", message + ERROR_TEMPLATE2);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@SuppressWarnings("synthetic-access")
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				mIsAlertDisplayed = false;
				// Retry closes the dialog and stays here; Continue records the error as the
				// association status and moves to the odometer step.
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						mStatus.setS2VAssocAPIStatus(mErrorMessage);
						showChangeOdometerAlertDialog();
						break;
					default:
						break;
				}
			}
		};
		aBuilder.setCancelable(false);
		aBuilder.setPositiveButton("Retry", listener);
		aBuilder.setNegativeButton("Continue", listener);

		aBuilder.show();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Receivers registered here are removed in onPause, so API replies and device readings
		// that arrive while paused do not reach this screen. vdParamsReceiver has two filters, and
		// its single unregister removes both.
		ContextCompat.registerReceiver(this, oculusReceiver, oc_intent_filter,
			ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(this, lmuAckReceiver, new IntentFilter("com.welvavex.fsm.installer.ack"),
			ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(this, vdParamsReceiver, new IntentFilter("com.welvavex.fsm.installer.vd_params"),
			ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(this, vdParamsReceiver,
			new IntentFilter("com.welvavex.fsm.installer.vsp_params_update"), ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		unregisterReceiver(vdParamsReceiver);
		unregisterReceiver(oculusReceiver);
		unregisterReceiver(lmuAckReceiver);
	}

	@Override
	protected void onStop()
	{
		super.onStop();

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		closeMakeDatabase();
		// Matches the registration of both finish actions in onCreate.
		unregisterReceiver(this.finishReceiver);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves what onCreate needs to reshow the open alert, keep the retry timing and keep the
		// entered vehicle values.
		outState.putBoolean(ALERT_STATUS_VALUE, mIsAlertDisplayed);
		outState.putString(ALERT_MESSAGE_VALUE, mErrorMessage);
		outState.putInt(ALERT_TYPE_VALUE, mAlert);
		outState.putInt(ALERT_METHOD_ID, methodId);
		outState.putInt(RETRY_CNT, vehicleApiTryCnt);
		outState.putLong(RETRY_START_TIME, vehicleApiFirstRetryTime);
		outState.putParcelable(VEHICLE_DATA, mSaveVehicle);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Back and Next show in the toolbar when there is room; Help stays in the overflow menu.
		menu.add(0, BACK, 1, R.string.back).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, NEXT, 2, R.string.next).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, HELP, 3, R.string.help).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case BACK:
				// Back closes the screen without sending anything.
				finish();
				break;
			case NEXT:
				// Nothing else happens until validation passes; a failure sets mCannotContinue so
				// the error alert's OK keeps the user here.
				if (validateVehicleDetails())
				{
					BTService.reconnect();
					saveVehicleInfo();
					// For EV installs an RPM value from 1 to 100 sets VdStatus to PASS.
					if (mStatus.isEVInstallType())
					{
						if((rpmDetails >0) && (rpmDetails <=100) ) {
							mStatus.setVdStatus("PASS");
						}
					}
					mCannotContinue = false;

					// Locks the screen to the family of its current orientation, landscape or
					// portrait with sensor flipping, for the rest of this screen's life.
					if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					}
					else{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					}
					// Clearing the stored associations means terminate replies from an earlier
					// attempt no longer match either of them.
					mVehicleAssociation = null;
					mSensorAssociation = null;
					showChangeOdometerAlertDialog();
				}
				else
				{
					mCannotContinue = true;
					showVehicleErrorAlert();
				}
				break;
			case HELP:
				launchHelp();
				break;
			case Menu.FIRST + 3:
				mStatus.setEldCustomer(false);
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	// Retry.
	private void showNetworkAlert(int methodId)
	{
		mIsAlertDisplayed = true;
		mAlert = ALERT5;
		// Stores the method id so Retry repeats the same lookup and so it can be saved across
		// recreation.
		this.methodId = methodId;
		AlertDialog.Builder aBuilder = DialogHelper.createAlertDialog(this, "Alert", mErrorMessage);
		// Retry or continue.

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@SuppressWarnings("synthetic-access")
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				mIsAlertDisplayed = false;
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
						// The first Retry starts the clock; each press adds one to the count and
						// repeats the call under a progress dialog.
						if (vehicleApiTryCnt == 0)
						{
							vehicleApiFirstRetryTime = System.currentTimeMillis();
						}
						vehicleApiTryCnt += 1;
						DialogHelper.showProgressDialog(VehicleDetailsActivity.this,
						getResources().getString(R.string.vehicle_associating));

						// 605 = get vehicle, 603 = get vehicle by VIN
						if (VehicleDetailsActivity.this.methodId == DelegateVehicleAPI.BackgroundMethods.GET_VEHICLE)
						{
							getVehicleListByName();
						}
						else if (VehicleDetailsActivity.this.methodId == DelegateVehicleAPI.BackgroundMethods.GET_VEHICLE_VIN)
						{
							getVehicleByVIN();
						}
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						showChangeOdometerAlertDialog();
						break;
				}
			}
		};

		aBuilder.setCancelable(false);
		aBuilder.setPositiveButton("Retry", listener);
		// Continue appears only after at least two Retry presses and more than 20 seconds since
		// the first. Example: Retry at 0 s fails, Retry at 25 s fails, so the count is 2 with 25 s
		// elapsed and Continue is offered.
		if (vehicleApiTryCnt > 1)
		{
			// Allow to continue after retrying for more than 20 seconds.
			if ((System.currentTimeMillis() - vehicleApiFirstRetryTime) > 20000L)
			{
				aBuilder.setNegativeButton("Continue", listener);
			}
		}
		aBuilder.show();
	}

	private void resetRetryVariables()
	{
		vehicleApiFirstRetryTime = 0;
		vehicleApiTryCnt = 0;
	}

	private void launchHelp()
	{
		// Runs on the UI thread. A null help intent shows the file-not-found message, and a
		// failure to start it shows the app-not-installed message.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Intent helpTest = Help.getInstance().getHelpIntent("Installation Guide");
					if (helpTest != null)
					{
						try
						{
							startActivity(helpTest);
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
					mLog.error(e.toString());
					// Any other exception shows a simple alert built on the application context.
					DialogHelper.createSimpleAlertDialog(getApplicationContext(),
					getString(R.string.dialog_alert), "file not found");
				}
			}
		});
	}

	private void showHelpAlert(String message)
	{
		AlertDialog.Builder dialog = DialogHelper.createAlertDialog(this, getString(R.string.help_title), message);
		// The listener is empty; the button closes the dialog by itself.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Just one button.
			}
		};
		dialog.setCancelable(false);
		dialog.setPositiveButton(getString(R.string.Ok), listener).show();
	}

	/**
	 * Input filter that accepts an edit only when the whole resulting text matches the pattern.
	 */
	public class DecimalDigitsInputFilter implements InputFilter {

		Pattern mPattern;

		public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
			// For (6, 1) the pattern becomes [0-9]{0,6}+((\.[0-9]{0,1})?)||(\.)?, so the integer
			// part allows at most six digits and the fraction one.
			mPattern = Pattern.compile("[0-9]{0," + digitsBeforeZero + "}+((\\.[0-9]{0," + digitsAfterZero + "})?)||(\\.)?");
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

			// Matches the text the edit would produce. Returning "" drops the typed characters,
			// and returning null keeps them as typed.
			String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
			Matcher matcher=mPattern.matcher(result);
			// Example with (6, 1): after 12. typing 5 gives 12.5, which matches; another 5 gives
			// 12.55, which does not, so that 5 is dropped.
			if(!matcher.matches())
				return "";
			return null;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int position, long arg3) {
		String item = (String) parentView.getItemAtPosition(position);
		// A position inside makeList copies that make's name and code into mSaveVehicle. Position
		// 0 reaches the unknown branch only when makeList is null or empty, and the brand then
		// becomes the unknown text with an empty code.
		if((makeList != null) && (position < makeList.size())) {
			Make makeObj = makeList.get(position);
			mSaveVehicle.setBrand(makeObj.getName());
			mSaveVehicle.setMakeCode(makeObj.getCode());
			mSaveVehicle.setMnf(makeObj.getName());
		}
		else if(position == 0){
			mSaveVehicle.setBrand(getResources().getString(R.string.unkown_text));
			mSaveVehicle.setMakeCode("");
		}
	}

	/**
	 * Always false, so the GET_VEHICLE reply always goes on to postVehicleDetails.
	 */
	private boolean checkExistingVehicleLabel(){
		return false;
	}
	// Don't use these.
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	private class MakeAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
		/**
		 * Last published lookup results; null until the first filter run.
		 */
		private ArrayList<String> resultList;

		public MakeAutoCompleteAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public int getCount() {
			// No results yet counts as zero rows.
			return resultList != null ? resultList.size() : 0;
		}

		@Override
		public String getItem(int index) {
			// An index past the end returns the last item and logs the index and size.
			if (index < resultList.size()) {
				return resultList.get(index);
			} else
			{
				mLog.error("Make look up get item " + index + "/" + resultList.size());
				return resultList.get(resultList.size() - 1);
			}
		}

		@Override
		public Filter getFilter() {
			Filter filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults filterResults = new FilterResults();
					if (constraint != null) {
						// Retrieve the autocomplete results.
						ArrayList<String> lookupList;
						if (isOfflineInstall()) {
							lookupList = autoCompleteMakeOffline(constraint.toString());
						} else {
							lookupList = autocompleteMake(constraint.toString());
						}
						// Assign the data to the FilterResults
						filterResults.values = lookupList;
						if (lookupList != null) {
							filterResults.count = lookupList.size();
						} else {
							filterResults.count = 0;
						}
						mLog.info("Make lookup Result for " + constraint.toString() + " " + filterResults.count);
					}
					return filterResults;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Runs on the UI thread; results with rows refresh the list, and zero rows
					// invalidate it.
					if (results != null) {
						resultList = (ArrayList<String>) results.values;
					}
					if (results != null && results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
			return filter;
		}
	}

	private final class LMUAckReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			mLog.debug(String.format("LMUAckReceiver:: entered"));
			// A true acknowledgement sets DERIVED as the engine-hour source; false sets the
			// failure text and shows the vehicle error alert.
			if (intent.getAction().equals("com.welvavex.fsm.installer.ack"))
			{
				Bundle extras = intent.getExtras();
				if (extras != null)
				{
					if (extras.containsKey("com.welvavex.fsm.installer.ack.value"))
					{
						boolean update = (boolean) extras.get("com.welvavex.fsm.installer.ack.value");

						if (update)
						{
							mStatus.setEHSrc("DERIVED");
						}
						else
						{
							mErrorMessage = getResources().getString(R.string.vehicle_eh_set_fail);
							mLog.error(String.format("LMUAckReceiver:: Failed to set Engine hours %s", ehText.getText().toString()));
							showVehicleErrorAlert();
						}
					}
				}

			}
		}
	}

	private final class VDReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			mLog.debug(String.format("VDReceiver:: entered"));
			if (intent.getAction().equals("com.welvavex.fsm.installer.vd_params"))
			{
				Bundle extras = intent.getExtras();
				if (extras != null)
				{
					// Ignition state comes with RPM
					if (extras.containsKey("com.welvavex.fsm.installer.vd_params.ignition_value"))
					{
						mIgnitionOn = (boolean) extras.get("com.welvavex.fsm.installer.vd_params.ignition_value");
						mLog.debug(String.format("VDReceiver:: INTENT_VD_PARAMS_IGNITION_VALUE - ignition status received"));

					}
					// Retrieve extra.
					if (extras.containsKey("com.welvavex.fsm.installer.vd_params.rpm_value"))
					{
						int rpm = (int) extras.get("com.welvavex.fsm.installer.vd_params.rpm_value");
						// RPM is shown only for standard installs; on a VSP-enabled device the
						// first RPM reading also triggers the single VSP read.
						if (mStatus.isStandardInstallType())
						{
							resetRpm(rpm);
							if(mStatus.getDeviceType().isVspEnabled() && vspReadPending)
							{
								getVSPParams();
								vspReadPending = false;
							}
							mLog.debug(String.format("VDReceiver:: INTENT_VD_PARAMS_RPM_VALUE - %d", rpm));
						}
					}
				}

				if (extras != null)
				{
					// Retrieve EH.
					if (extras.containsKey("com.welvavex.fsm.installer.eh.value"))
					{
						// The bus value is divided by the device type's scale factor and shown
						// with one decimal. Field and status change only when the formatted text
						// differs, so a repeated reading does not overwrite what the installer
						// typed.
						long eh = (long) extras.get("com.welvavex.fsm.installer.eh.value");
						String busEh = String.format("%.1f",
							(double) eh / mStatus.getDeviceType().getBusEngineHoursScaleFactor());
						if (!mStatus.getEngineHours().equals(busEh))
						{
							mStatus.setEngineHours(busEh);
							ehText.setText(busEh);
							mLog.info(String.format("VDReceiver:: INTENT_VD_PARAMS_EH_VALUE - %s",
							mStatus.getEngineHours()));
						}
					}
					// When one intent carries both values, a changed derived value is written
					// after the bus value and is the one shown.
					if (extras.containsKey("com.welvavex.fsm.installer.eh_derived.value"))
					{
						// Derived engine hours are in minutes.
						long ehDerived = (long) extras.get("com.welvavex.fsm.installer.eh_derived.value");
						// Example: 750 minutes give 750 / 60 = 12.5, formatted as 12.5.
						String derivedEh = String.format("%.1f", (double) ehDerived / 60.0);
						if (!mStatus.getEngineHoursDerived().equals(derivedEh))
						{
							mStatus.setEngineHoursDerived(derivedEh);
							ehText.setText(derivedEh);
							mLog.info(String.format("VDReceiver:: INTENT_VD_PARAMS_EH_DERIVED_VALUE - %s",
							mStatus.getEngineHoursDerived()));
						}
					}

				}


			}
			// A VSP update replaces only the values present, then pushes all of them to the views
			// through updateVSPUI.
			if (intent.getAction().equals("com.welvavex.fsm.installer.vsp_params_update"))
			{
				Bundle extras = intent.getExtras();
				if (extras != null)
				{
					if (extras.containsKey("com.welvavex.fsm.installer.vsp_enginesize"))
					{
						mEngineSize = extras.getInt("com.welvavex.fsm.installer.vsp_enginesize");
					}
					if (extras.containsKey("com.welvavex.fsm.installer.vsp_fuelfactor"))
					{
						mFuelFactor = extras.getInt("com.welvavex.fsm.installer.vsp_fuelfactor");
					}
					if (extras.containsKey("com.welvavex.fsm.installer.vsp_fueltype"))
					{
						mFuelType = extras.getInt("com.welvavex.fsm.installer.vsp_fueltype");
					}
					if (extras.containsKey("com.welvavex.fsm.installer.vsp_turbo"))
					{
						mTurbo = extras.getInt("com.welvavex.fsm.installer.vsp_turbo");
					}
					if (extras.containsKey("com.welvavex.fsm.installer.vsp_crankmode"))
					{
						mCrankMode = extras.getInt("com.welvavex.fsm.installer.vsp_crankmode");
					}
					updateVSPUI();
					mLog.info(String.format("VDReceiver:: INTENT_VSP_PARAMS_UPDATE - es:%d ft:%d cm:%d t:%d ff:%d",
						mEngineSize, mFuelType, mCrankMode, mTurbo, mFuelFactor));
				}
			}
		}
		}

	// Receives the Oculus services API responses.
	private final class OculusServicesReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			mLog.debug(String.format("OculusServicesReceiver:: entering"));
			Bundle extras = intent.getExtras();
			if (extras != null)
			{
				// METHOD_EXTRA names the API call being answered; getInt gives 0 when the key is
				// absent.
				int method = extras.getInt("METHOD_EXTRA");
				String result = null;
				Bundle bundle = intent.getExtras();
				// Error.
				String error = bundle.getString("ERROR_KEY", null);
				mLog.info(String.format("OculusServicesReceiver::error %s method %d", error, method));

				switch (method)
				{
					case DelegateVehicleAPI.BackgroundMethods.CREATE_VEHICLE: // create vehicle
						System.out.println("Installer get vehicle broadcast receiverCREATE_VEHICLE");
						try
						{
							// Log the Status value in log file
							result = (String) bundle.get("VEHICLE_CREATION_STATUS");
							if (error != null)
							{
								mLog.error(String.format("VEHICLE_CREATION_STATUS error string: %s", error));
							}

							// A non-null result is the new vehicle's tId; it is stored on mVehicle
							// and in the status so the association can reference it, and
							// association creation follows at once.
							if (result != null)
							{
								// Update the vehicle's tId in the SaveVehicle Object and InstallerStatus.
								mLog.debug(String.format("OculusServicesReceiver:: VEHICLE_CREATION_STATUS received - tID: %s", result));
								mIsPostVehicle = true;
								mIsPutVehicle = false;
								mVehicleTid = result;
								mVehicle.settId(mVehicleTid);
								mStatus.setVehicleTid(mVehicle.gettId());
								mStatus.setVehicleAPIStatus("PASS");
								postSensorVehicleAssociation();
							}
							else
							{
								mLog.info(String.format("OculusServicesReceiver:: VEHICLE_CREATION_STATUS received - null"));
								mErrorMessage = getResources().getString(R.string.vehicle_creation_fail);
								DialogHelper.hideProgressDialog();
								mStatus.setVehicleAPIStatus(mErrorMessage);
								showVehicleFailAlert();
							}
						}
						catch (Exception e)
						{
							mLog.error(String.format("CREATE_VEHICLE %s", e.getMessage()));
							e.printStackTrace();
							DialogHelper.hideProgressDialog();
							mErrorMessage = String.format(ERROR_TEMPLATE, e.getMessage());
							mStatus.setVehicleAPIStatus(mErrorMessage);
							showSystemErrorAlert(mErrorMessage);
						}
						break;
					case DelegateVehicleAPI.BackgroundMethods.UPDATE_VEHICLE_TID: // update vehicle
						System.out.println("Installer get vehicle broadcast receiver UPDATE_VEHICLE_TID");
						try
						{
							// Log the Status value in log file
							result = (String) bundle.get("VEHICLE_UPDATION_STATUS");
							if (error != null)
							{
								mLog.error(String.format("VEHICLE_UPDATION_STATUS error string: %s", error));
							}

							if (result != null)
							{
								mLog.debug(String.format("OculusServicesReceiver:: VEHICLE_UPDATION_STATUS received - status: %s", result));

								// Only the exact text SUCCESS counts; any other status takes the
								// failure path.
								if (result.equals(SUCCESS))
								{
									mIsPutVehicle = true;
									mIsPostVehicle = false;
									mStatus.setVehicleAPIStatus("PASS");
									postSensorVehicleAssociation();
								}
								else
								{
									mErrorMessage = getResources().getString(R.string.vehicle_update_fail);
									DialogHelper.hideProgressDialog();
									mStatus.setVehicleAPIStatus(mErrorMessage);
									showVehicleFailAlert();
								}
							}
							else
							{
								mLog.info(String.format("OculusServicesReceiver:: VEHICLE_UPDATION_STATUS received - null"));
								mErrorMessage = getResources().getString(R.string.vehicle_update_fail);
								DialogHelper.hideProgressDialog();
								mStatus.setVehicleAPIStatus(mErrorMessage);
								showVehicleFailAlert();
							}
						}
						catch (Exception e)
						{
							mLog.error(String.format("UPDATE_VEHICLE_TID %s", e.getMessage()));
							e.printStackTrace();
							DialogHelper.hideProgressDialog();
							mErrorMessage = String.format(ERROR_TEMPLATE, e.getMessage());
							mStatus.setVehicleAPIStatus(mErrorMessage);
							showSystemErrorAlert(mErrorMessage);
						}
						break;
					case DelegateAssociationAPI.BackgroundMethods.CREATE_ASSOCIATION: // create association
						System.out.println("Installer get vehicle broadcast receiver CREATE_ASSOCIATION");
						try
						{
							// Log the Status value in log file
							result = (String) bundle.get("CREATE_ASSOCIATION_RESULT");
							if (error != null)
							{
								mLog.error(String.format("CREATE_ASSOCIATION_RESULT error string: %s", error));
							}
							// The progress dialog is hidden before either outcome, since
							// association creation ends the chain of remote calls.
							DialogHelper.hideProgressDialog();
							if (result != null)
							{
								mLog.debug(String.format("OculusServicesReceiver:: CREATE_ASSOCIATION_RESULT received - %s", result));
								// UUID
								mAssociationTid = result;
								mStatus.setAssociationTid(mAssociationTid);
								mStatus.setS2VAssocAPIStatus("PASS");
								// Allow to continue
								showChangeOdometerAlertDialog();
							}
							else
							{
								mLog.info(String.format("OculusServicesReceiver:: CREATE_ASSOCIATION_RESULT received - null"));
								mErrorMessage = getResources().getString(R.string.vehicle_association_fail);
								mCannotContinue = true;
								mStatus.setS2VAssocAPIStatus(mErrorMessage);
								showVehicleFailAlert();
							}
						}
						catch (Exception e)
						{
							mLog.error(String.format("CREATE_ASSOCIATION %s", e.getMessage()));
							e.printStackTrace();
							DialogHelper.hideProgressDialog();
							mErrorMessage = String.format(ERROR_TEMPLATE, e.getMessage());
							showSystemErrorAlert(mErrorMessage);
							mStatus.setS2VAssocAPIStatus(mErrorMessage);
						}
						break;
					case DelegateAssociationAPI.BackgroundMethods.UPDATE_ASSOCIATION: // update association
					case DelegateAssociationAPI.BackgroundMethods.UPDATE_ASSOCIATION_PROP: // update association prop
						// UPDATE_ASSOCIATION returns the result string directly;
						// UPDATE_ASSOCIATION_PROP returns a Boolean and, when true, the tId under
						// a second key. A false flag leaves result null and takes the failure
						// branch.
						System.out.println("Installer get vehicle broadcast receiver UPDATE_ASSOCIATION");
						try
						{
							// Log the Status value in log file

							if (method == DelegateAssociationAPI.BackgroundMethods.UPDATE_ASSOCIATION)
							{
								result = (String) bundle.get("UPDATE_ASSOCIATION_RESULT");
							}
							else if (((Boolean) bundle.get("UPDATE_ASSOCIATION_RESULT")))
							{
								result = (String) bundle.get("UPDATE_ASSOCIATION_RESULT_TID");
							}
							if (error != null)
							{
								mLog.error(String.format("UPDATE_ASSOCIATION_RESULT error string: %s", error));
							}
							if (result != null)
							{
								mLog.debug(String.format("OculusServicesReceiver:: UPDATE_ASSOCIATION_RESULT received - %s", result));
								mAssociationTid = result;
								mStatus.setAssociationTid(mAssociationTid);
								DialogHelper.hideProgressDialog();
								mStatus.setS2VAssocAPIStatus("PASS");
								// Allow to continue
								showChangeOdometerAlertDialog();
							}
							else
							{
								mLog.info(String.format("OculusServicesReceiver:: UPDATE_ASSOCIATION_RESULT received - null"));
								mErrorMessage = getResources().getString(R.string.vehicle_association_fail);
								DialogHelper.hideProgressDialog();
								// This failure uses the vehicle error alert, whose OK moves on
								// unless mCannotContinue is set.
								showVehicleErrorAlert();
							}
						}
						catch (Exception e)
						{
							mLog.error(String.format("UPDATE_ASSOCIATION/PROP %s", e.getMessage()));
							e.printStackTrace();
							DialogHelper.hideProgressDialog();
							mErrorMessage = String.format(ERROR_TEMPLATE, e.getMessage());
							showSystemErrorAlert(mErrorMessage);
						}
						break;
					case DelegateAssociationAPI.BackgroundMethods.ASSOCIATION_TERMINATE: // terminate association
						try
						{
							// Ending the vehicle's association is followed by ending the sensor's,
							// if one was found, or else by creating the new one; ending the
							// sensor's association is followed by creation. Example: with vehicle
							// association V and a different sensor association S, V ends, then S,
							// then the new one is posted.
							result = (String) bundle.get("ASSOCIATION_TERMINATE_RESPONSE_OBJECT");
							String tid = extras.getString("TID");

							if (result.equals(SUCCESS))
							{
								mLog.info(String.format("OculusServicesReceiver:: ASSOCIATION_TERMINATE on %s", tid));
								if ((mVehicleAssociation != null) && (tid.equals(mVehicleAssociation.gettId())))
								{
									if (mSensorAssociation != null)
									{
										terminateAssociation(mSensorAssociation);
									}
									else
									{
										postSensorVehicleAssociation();
									}
								}
								if ((mSensorAssociation != null) && (tid.equals(mSensorAssociation.gettId())))
								{
									postSensorVehicleAssociation();
								}
							}
							else
							{
								mLog.error(String.format("OculusServicesReceiver:: ASSOCIATION_TERMINATE for %s failed", tid));
								mErrorMessage = "Failed to end previous Vehicle or Sensor Association!";
								DialogHelper.hideProgressDialog();
								showVehicleFailAlert();
							}

						}
						catch (Exception e)
						{
							mLog.error(String.format("ASSOCIATION_TERMINATE %s", e.getMessage()));
							e.printStackTrace();
							DialogHelper.hideProgressDialog();
							mErrorMessage = String.format(ERROR_TEMPLATE, e.getMessage());
							showSystemErrorAlert(mErrorMessage);
						}

						break;
					case DelegateAssociationAPI.BackgroundMethods.GET_ASSOCIATION: // get association
						try
						{
							// mCheckingVehicleAssociations tells which stage this reply answers; a
							// null list means the queried side has no association.
							mAssociationList = (ArrayList<Association>) bundle
								.get("ASSOCIATION_RESPONSE_AS_LIST");

							if (mCheckingVehicleAssociations)
							{
								if (mAssociationList != null)
								{
									mLog.debug(String.format("OculusServicesReceiver:: GET_ASSOCIATION sensor/vehicle assoc list %d",
									mAssociationList.size()));
									// The vehicle side must have exactly one association; a list
									// of any other size fails with the multiple-sensors message.
									// With one, it is kept and the sensor side is queried next.
									if ((mAssociationList.size() == 1))
									{
										// Get first item
										mVehicleAssociation = mAssociationList.get(0);
										// Another call back to get sensor association.
										getSensorAssociationBySensor();

									}
									else
									{
										mErrorMessage = "Vehicle is associated with multiple sensors.";
										DialogHelper.hideProgressDialog();
										showVehicleFailAlert();
									}
								}
								else
								{
									// Vehicle is not associated. Getsensor associations.
									getSensorAssociationBySensor();
								}

							}
							else
							{
								if (mAssociationList != null)
								{
									mLog.debug(String.format("OculusServicesReceiver:: GET_ASSOCIATION sensor/vehicle assoc list %d",
									mAssociationList.size()));
									// On the sensor side one association is kept and any other
									// size fails; the break leaves the switch so no further call
									// is made.
									if (mAssociationList.size() == 1)
									{
										mSensorAssociation = mAssociationList.get(0);
									}
									else
									{
										mErrorMessage = "Sensor is associated with multiple vehicles.";
										DialogHelper.hideProgressDialog();
										showVehicleFailAlert();
										break;
									}
								}

								// Both found for the same sensor and vehicle: update it. Both
								// found but different: end the vehicle's first. Only one found:
								// end it. None: create at once. Each termination leads on to
								// creation through the ASSOCIATION_TERMINATE case.
								if ((mVehicleAssociation != null) || (mSensorAssociation != null))
								{

									if ((mVehicleAssociation != null) && (mSensorAssociation != null))
									{
										if (mVehicleAssociation.getPmryTId().equals(mSensorAssociation.getPmryTId())
												&& (mVehicleAssociation.getScdyTId().equals(mSensorAssociation.getScdyTId())))
										{
											// Same sensor and vehicle: update the existing association.
											updateAssociation(mVehicleAssociation);
										}
										else
										{
											// Scenario - sensor and vehicle exist but different ones.
											terminateAssociation(mVehicleAssociation);
										}
									}
									else if (mVehicleAssociation != null)
									{
										// Terminate the vehicle association.
										terminateAssociation(mVehicleAssociation);
									}
									else
									{
										terminateAssociation(mSensorAssociation);
									}

								}
								else
								// Create association if neither vehicle nor sensor is associated.
								{
									postSensorVehicleAssociation();
								}
							}
						}
						catch (Exception e)
						{
							mLog.error(String.format("GET_ASSOCIATION %s", e.getMessage()));
							e.printStackTrace();
							DialogHelper.hideProgressDialog();
							// Construct error message
							mErrorMessage = String.format(ERROR_TEMPLATE, e.getMessage());
							showSystemErrorAlert(mErrorMessage);
						}

						break;
					case DelegateVehicleAPI.BackgroundMethods.GET_VEHICLE_VIN: // get vehicle by VIN
						try
						{
							// Vehicle-found is cleared first so it reflects only this reply.
							Vehicle vehicle = (Vehicle) bundle.get("VEHICLE_RESPONSE_OBJECT");
							// Set not found
							mStatus.setIsVehicleFound(false);
							// With no error, a returned vehicle replaces mVehicle and its tId is
							// stored; either way the retries are reset and the account's vehicle
							// list is fetched next.
							if (error == null)
							{
								// Got vehicle info.
								if (vehicle != null)
								{
									mVehicle = vehicle;
									mLog.info(String.format("OculusServicesReceiver:: VEHICLE_RESPONSE_OBJECT received - %s",
									mVehicle.toString()));
									mStatus.setIsVehicleFound(true);
									mStatus.setVehicleTid(mVehicle.gettId());

								}
								else
								{
									mLog.info(String.format("OculusServicesReceiver:: VEHICLE_RESPONSE_OBJECT received - null"));
								}
								resetRetryVariables();
								getVehicleListByName();
							}

							else
							{
								// On error the API status becomes No Data Connection, which also
								// makes isOfflineInstall true. The _CONT message is chosen once at
								// least one Retry was made and over 20 seconds have passed since
								// the first, and Retry repeats the VIN lookup.
								DialogHelper.hideProgressDialog();
								mLog.error("GET_VEHICLE_VIN error: " + error);
								mStatus.setVehicleAPIStatus("No Data Connection");
								if ((System.currentTimeMillis() - vehicleApiFirstRetryTime) > 20000L &&
									(vehicleApiTryCnt > 0))

								{
									// Retrying for more than 20 sec.
									mErrorMessage = getResources().getString(R.string.SERVER_NOT_REACHABLE_INSTALL_CONT);
								}
								else
								{
									mErrorMessage = getResources().getString(R.string.SERVER_NOT_REACHABLE_INSTALL);
								}

								showNetworkAlert(method);
							}
						}
						catch (Exception e)
						{
							DialogHelper.hideProgressDialog();
							mLog.error(String.format("OculusServicesReceiver:: GET_VEHICLE_VIN exception - %s", e.toString()));
							mErrorMessage = String.format(ERROR_TEMPLATE, e.getMessage());
							mStatus.setVehicleAPIStatus(mErrorMessage);
							showSystemErrorAlert(mErrorMessage);

						}
						break;
					case DelegateVehicleAPI.BackgroundMethods.GET_VEHICLE: // get vehicle
						System.out.println("Installer get vehicle broadcast receiver GET_VEHICLE");
						try
						{
							// The vehicle list is read under the association list key.
							mVehicleList = (ArrayList<Vehicle>) bundle.get("ASSOCIATION_RESPONSE_AS_LIST");
							if (error != null)
							{
								mLog.error(String.format("VEHICLE_RESPONSE_AS_LIST error string: %s", error));
							}
							// A list, even with an error, or a null list without error leads to
							// postVehicleDetails; only a null list with an error shows an alert.
							if (mVehicleList != null)
							{
								mLog.debug(String.format("OculusServicesReceiver:: VEHICLE_RESPONSE_AS_LIST received - count: %d",
								mVehicleList.size()));
								if (checkExistingVehicleLabel()) {
									DialogHelper.hideProgressDialog();
									showVehicleErrorAlert();
								}
								else {
									postVehicleDetails();
								}
							}
							else
							{
								mLog.debug(String.format("OculusServicesReceiver:: VEHICLE_RESPONSE_AS_LIST received - null"));
								if (error == null)
								{
									postVehicleDetails();
								}
								else
								{
									DialogHelper.hideProgressDialog();
									mLog.error("GET_VEHICLE error: " + error);
									mStatus.setVehicleAPIStatus("No Data Connection");
									// After more than 20 seconds of retries the failure alert is
									// shown with Continue available at once; before that the
									// network alert offers Retry for this same call.
									if ((System.currentTimeMillis() - vehicleApiFirstRetryTime) > 20000L &&
										(vehicleApiTryCnt > 0))

									{
										// Retrying for more than 20 sec.
										mErrorMessage = getResources().getString(R.string.vehicle_association_fail);
										mStatus.setVehicleAPIStatus(mErrorMessage);
										showVehicleFailAlert();
									}
									else
									{
										mErrorMessage = getResources().getString(R.string.SERVER_NOT_REACHABLE_INSTALL);
										showNetworkAlert(method);
									}
								}
							}
						}
						catch (Exception e)
						{
							mLog.error(String.format("GET_VEHICLE %s", e.getMessage()));
							e.printStackTrace();
							DialogHelper.hideProgressDialog();
							mErrorMessage = String.format(ERROR_TEMPLATE, e.getMessage());
							mStatus.setVehicleAPIStatus(mErrorMessage);
							showSystemErrorAlert(mErrorMessage);
						}
					default:
						// unregistered action
						break;
				}
			}
		}
	}

	private final class FinishReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only the log depends on the action; finish runs for every broadcast this receiver
			// gets, which through its two filters means either action.
			if ((intent.getAction().equals("ACTION_FINISH") ||
				intent.getAction().equals("ACTION_BACK_SN_SCAN")))
			{
				mLog.info("ACTION_FINISH received!!!");
			}

			finish();

		}
	}

}
