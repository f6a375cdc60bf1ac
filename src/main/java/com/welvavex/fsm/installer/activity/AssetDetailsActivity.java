/*
 * Android screen where an installer enters an asset's name, year, make, model, type and engine
 * hours, then has it saved on the server and linked to the sensor. Pressing Next runs
 * validateAssetDetails. If the engine hours were edited, a value is first broadcast to the
 * decoder, and VDReceiver waits for a matching reading before it calls saveAndPostAssetDetails.
 * That call creates or updates the asset through DelegateAssetAPI. Each server result comes back
 * as a broadcast to OculusServicesReceiver, which chains the sensor-to-asset association and then
 * opens the PTO status screen. Progress is shared through the InstallerStatus singleton and the
 * mAsset object, which the spinner and make listeners edit as selections change.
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
import android.text.Spanned;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.welvavex.fsm.installer.common.BTHelperBase;
import com.welvavex.fsm.installer.common.GPS;
import com.welvavex.fsm.installer.common.InstallerStatus;
import com.welvavex.fsm.installereu.R;
import com.welvavex.oculus.core.mobile.asset.DelegateAssetAPI;
import com.welvavex.oculus.core.mobile.asset.to.Asset;
import com.welvavex.oculus.core.mobile.asset.to.AssetModel;
import com.welvavex.oculus.core.mobile.asset.to.AssetType;
import com.welvavex.oculus.core.mobile.association.DelegateAssociationAPI;
import com.welvavex.oculus.core.mobile.association.to.Association;
import com.welvavex.oculus.core.mobile.make.to.Make;
import com.welvavex.oculus.core.mobile.sensor.to.Sensor;
import com.welvavex.oculus.fieldmaster.common.DialogHelper;

import java.text.DateFormat;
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
 * One instance listens to both spinners and to the make auto-complete list, and tells them apart
 * by view id or by callback. It also owns three broadcast receivers whose lifetimes follow
 * onCreate/onDestroy and onResume/onPause.
 */
public class AssetDetailsActivity extends BTHelperBase implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
	Logger mLog = Logger.getLogger(AssetDetailsActivity.class);
	private Sensor mSensor;
	private GPS mGps;
	private Asset mAsset;
	private String mSn = "";

	private String mAccountTid;
	private ArrayList<AssetModel> assetModelObjectList;
	private ArrayList<AssetType> assetTypeObjectList;
	/**
	 * Holds the engine hours shown when the screen opened; validateAssetDetails compares the field
	 * against it to decide whether a new value must be sent to the decoder.
	 */
	private String mEngineHours = "";
	/**
	 * Set true only by VDReceiver once a derived engine-hour set attempt ends, whether it matched
	 * or not; postSensorAssetAssociation reads it.
	 */
	private boolean mEngineHoursModified = false;

	EditText yearText;
	EditText nameText;
	TextView foundText;
	TextView snText;
	EditText makeText;
	private String curModel;
	private String curType;
	EditText modelText;
	AutoCompleteTextView autoCompView;
	EditText ehText;

	Spinner makeModelSpinner;
	Spinner typeSpinner;
	private String mWorkOrder;
	private String mTaskNumber;
	private String mErrorMessage = "";
	private Boolean mContInstall = false;
	/**
	 * mAlert records which dialog is open (ALERT2, ALERT4 or ALERT5) and mIsAlertDisplayed whether
	 * one is; both are saved in onSaveInstanceState so onCreate can show the same dialog again
	 * after recreation.
	 */
	private int mAlert;
	private boolean mIsAlertDisplayed;
	private static final String ALERT_STATUS_VALUE = "alert";
	private static final String ALERT_MESSAGE_VALUE = "message";
	private static final String ALERT_TYPE_VALUE = "type";
	private static final String ASSET_CONT_INSTALL = "ContAssetInstall";
	private static final String ASSET_DATA = "mAsset";

	
	/**
	 * Action string handed to DelegateAssetAPI and DelegateAssociationAPI; oculusReceiver listens
	 * on a filter for the same action, so the results of those calls arrive here.
	 */
	String RETURN_ACTION_OCULUS_SERVICES = "OCULUS_SERVICES";
	IntentFilter oculus_services_intent_filter = new IntentFilter(RETURN_ACTION_OCULUS_SERVICES);

	private static final String ACTION_FINISH = "ACTION_FINISH";
	
	private InstallerStatus mStatus;
	private Menu mOptionsMenu;
	/**
	 * Menu item ids handled in onOptionsItemSelected; offsets from Menu.FIRST keep them distinct.
	 */
	static final int BACK = Menu.FIRST;
	static final int NEXT = Menu.FIRST + 1;
	static final int HELP = Menu.FIRST + 2;
	private BroadcastReceiver finishReceiver;
	private OculusServicesReceiver oculusReceiver;
	private VDReceiver vdParamsReceiver;
	/**
	 * Time of the latest set broadcast; VDReceiver ignores readings that arrive within
	 * EH_UPDATE_TIMER of it.
	 */
	private long derivedEHSetTimestamp = 0;
	/**
	 * While true, saveAndPostAssetDetails returns at once and VDReceiver evaluates readings;
	 * VDReceiver clears it when the attempt ends.
	 */
	private boolean derivedEHOffsetSetInProgress = false;
	/**
	 * Counts set broadcasts in one attempt; VDReceiver allows a second send only while it is below
	 * 2.
	 */
	private int derivedEHSetTryCount = 0;
	private boolean derivedEHSetSuccess = false;
	/**
	 * Milliseconds (20 s). A network alert offers Continue only after more than one retry and once
	 * this much time has passed since the first retry.
	 */
	public static final long API_RETRY_HOLDOFF_TIME = 20000;
	Toolbar toolBar;
	/**
	 * Milliseconds (5 s) that must pass after a set broadcast before a reading is compared with
	 * the entered value.
	 */
	private static final long EH_UPDATE_TIMER = 5000;

	/**
	 * Label for the "not set" entry, which is always index 0 of modelList and typeList, so list
	 * index n matches object list index n - 1.
	 */
	String notSetString = "";
	ArrayList <String> modelList = new ArrayList<String>();
	ArrayList <String> typeList = new ArrayList<String>();
	private static final String RETRY_CNT = "Retry Cnt";
	private static final String RETRY_START_TIME = "Retry Start Time";
	/**
	 * Retry bookkeeping for the asset call; both are saved across recreation and cleared by
	 * resetRetryVariables before each fresh post.
	 */
	private long apiFirstRetryTime = 0;
	private int apiTryCnt = 0;
	/**
	 * Track the engine-hour prompts already shown, so a second press of Next passes the check that
	 * stopped the first one.
	 */
	private Boolean promptedForValidEH = false;
	private Boolean promptedForEHConfirmation = false;

	private static final String ERROR1_MESSAGE1 = "Equipment update failed - %s";
	private static final String ERROR_MESSAGE2 = " Please check network connectivity and Retry. Or Continue with the install test.";


    /**
     * Values for mAlert; the restore switch in onCreate maps ALERT2, ALERT4 and ALERT5 to their
     * dialog methods.
     */
    static final int ALERT2 = 2;
	static final int ALERT1 = 1;
	static final int ALERT4 = 4;
	static final int ALERT5 = 5;
	private static final String SUCCESS = "SUCCESS";
	private static final String FAILURE = "FAILURE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Phones are held in portrait; tablets may rotate, which is why the alert state is saved
		// and restored.
		if (!getResources().getBoolean(R.bool.is_tablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		setContentView(R.layout.activity_asset_details);
		toolBar =  findViewById(R.id.trimbletoolbar);
		toolBar.setTitle(getString(R.string.asset_title));
		setSupportActionBar(toolBar);
	    
		mStatus = InstallerStatus.getInstance();
		Intent intent = getIntent();
		mWorkOrder = intent.getStringExtra("workorder");
		mTaskNumber = intent.getStringExtra("tasknumber");
		mSensor = intent.getParcelableExtra("sensor");
		mGps = intent.getParcelableExtra("gps");
		// The intent must carry both "sensor" and "asset" parcelables, because their methods are
		// called here without a null check.
		mAccountTid = mSensor.getAccountTId();
		mAsset = (Asset) intent.getParcelableExtra("asset");
		assetModelObjectList = intent.getParcelableArrayListExtra("modelList");
		assetTypeObjectList = intent.getParcelableArrayListExtra("assettypelist");

		mSn = mAsset.getSn();
		foundText = (TextView)findViewById(R.id.found_text);
		nameText = (EditText)findViewById(R.id.asset_name);
		snText = (TextView)findViewById(R.id.asset_sn);
		yearText = (EditText)findViewById(R.id.year);
		makeModelSpinner = (Spinner)findViewById(R.id.asset_make);
		notSetString = getResources().getString(R.string.asset_not_set);
		// Add the "not set" entry as top member.
		modelList.add(notSetString);
		curModel = notSetString;
		// Builds the spinner labels in the same order as assetModelObjectList after the "not set"
		// entry; if several models share the asset's tId, the last one becomes curModel.
		if (assetModelObjectList != null) {
			for (int i = 0; i < assetModelObjectList.size(); i++) { 
				modelList.add(assetModelObjectList.get(i).getMdl()); 
				if (assetModelObjectList.get(i).gettId().equals(mAsset.getMdlTId())) {
					curModel = assetModelObjectList.get(i).getMdl();
				}
			}
		} 

		ArrayAdapter<String> modelAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_item, modelList);
		modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		makeModelSpinner.setAdapter(modelAdapter);
		makeModelSpinner.setOnItemSelectedListener(this);
		// Adding Equipment Make-Model information - END
		// Type  - START
		// Add the "not set" entry as top member.
		typeList.add(notSetString);
		curType = notSetString;
		// Same scheme as the model list: labels follow assetTypeObjectList after index 0, and
		// curType is the label whose tId matches the asset.
		if (assetTypeObjectList != null) {
			for (int i = 0; i < assetTypeObjectList.size(); i++) { 
				typeList.add(assetTypeObjectList.get(i).getType()); 
				if (assetTypeObjectList.get(i).gettId().equals(mAsset.getTypeTId())) {
					curType = assetTypeObjectList.get(i).getType();
				}
			}
		} 

		typeSpinner = (Spinner)findViewById(R.id.asset_type);
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_item, typeList);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		typeSpinner.setAdapter(typeAdapter);
		typeSpinner.setOnItemSelectedListener(this);
		// Adding Equipment Category Type information - END


		// Get a reference to the AutoCompleteTextView in the layout
		autoCompView = (AutoCompleteTextView) findViewById(R.id.brand_text);
		// Suggestions come from MakeAutoCompleteAdapter's filter; choosing one calls onItemClick,
		// which sets the brand and make code on mAsset.
		autoCompView.setAdapter(new MakeAutoCompleteAdapter(this, R.layout.list_item));
		autoCompView.setOnItemClickListener(this); 

		snText.setText(mAsset.getSn());
		// For an asset that was not found, only the serial number is shown and both spinners start
		// on "not set"; a found asset also fills year, name and brand.
		if (mStatus.getIsAssetFound() == false) {
			foundText.setText(getResources().getString(R.string.asset_not_found));
			makeModelSpinner.setSelection(0);
			typeSpinner.setSelection(0);
		} else {
			foundText.setText(getResources().getString(R.string.asset_found));
			yearText.setText(mAsset.getMdlYr());
			nameText.setText(mAsset.getName());
			autoCompView.setText(mAsset.getBrand());
			// indexOf returns -1 when curModel is absent and 0 when it is still "not set"; both
			// cases select index 0, while e.g. index 3 selects the fourth label.
			int index1 = modelList.indexOf(curModel);
			if (index1 > 0) {
				makeModelSpinner.setSelection(index1);
			} else {
				makeModelSpinner.setSelection(0);
			}
			int index2 = typeList.indexOf(curType);
			if (index2 > 0) {
				typeSpinner.setSelection(index2);
			} else {
				typeSpinner.setSelection(0);
			}
		}
		ehText = (EditText)findViewById(R.id.engine_hour_text);
		// Limits input to six whole digits and one decimal: "123456.7" can be typed, but a seventh
		// whole digit or a second decimal is refused.
		ehText.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(6,1) });

		// Prepopulate the engine hours from the bus when the source is BUS,
		// otherwise from a previously derived value, if any.
		if (mStatus.getEHSrc() != null) {
			// A BUS source uses the engine hours read from the bus; any other source uses a
			// previously derived value if one is stored, else the field stays empty.
			if ( mStatus.getEHSrc().equals("BUS")) {
				mEngineHours = mStatus.getEngineHours();
			}else if (!mStatus.getEngineHoursDerived().isEmpty()) {
				//Populate the text box with a previous derived value for the Engine hours.
				mEngineHours = mStatus.getEngineHoursDerived();
			}
		}
		ehText.setText(mEngineHours);

		mEngineHoursModified = false;
		// One receiver is registered for two actions; the single unregisterReceiver call in
		// onDestroy removes both filters.
		finishReceiver = new FinishReceiver();
		ContextCompat.registerReceiver(this, finishReceiver, new IntentFilter(ACTION_FINISH), ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(this, finishReceiver, new IntentFilter("ACTION_BACK_SN_SCAN"), ContextCompat.RECEIVER_NOT_EXPORTED);
		oculusReceiver = new OculusServicesReceiver();
		ContextCompat.registerReceiver(this, oculusReceiver, oculus_services_intent_filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		vdParamsReceiver = new VDReceiver();
		// Offline installs call openMakeDatabase here and closeMakeDatabase in onDestroy; while
		// offline, the make filter uses autoCompleteMakeOffline instead of autocompleteMake.
		if (isOfflineInstall()){
			openMakeDatabase();
		}
		// After recreation the saved asset replaces the one read from the intent, and whichever
		// dialog was open is shown again from mAlert.
		if(savedInstanceState != null){
			   mIsAlertDisplayed = savedInstanceState.getBoolean(ALERT_STATUS_VALUE);
			   mErrorMessage = savedInstanceState.getString(ALERT_MESSAGE_VALUE);
			   mAlert = savedInstanceState.getInt(ALERT_TYPE_VALUE);
			   apiTryCnt = savedInstanceState.getInt(RETRY_CNT);
			   apiFirstRetryTime = savedInstanceState.getLong(RETRY_START_TIME);
			   mAsset = savedInstanceState.getParcelable(ASSET_DATA);
			   mContInstall = savedInstanceState.getBoolean(ASSET_CONT_INSTALL);
			    if (mIsAlertDisplayed) {
				     switch (mAlert) {
				     case ALERT2:
				    	 showAssetErrorAlert(mContInstall);
				    	 break;
				     case ALERT4:
				    	 showSystemErrorAlert(mErrorMessage);
				    	 break;
				     case ALERT5:
				    	 showNetworkAlert();
				    	 break;
				     }	      
			   }
	   }

	}
	/**
	 * True for "Not Attempted" and "No Data Connection"; the second status is also set after a
	 * failed create or update, so later make lookups switch to the offline source.
	 */
	private Boolean isOfflineInstall() {
		if (mStatus.getAssetAPIStatus().equals("Not Attempted") || mStatus.getAssetAPIStatus().equals("No Data Connection")) {
		    return true;
		}
		else{
		    return false;
		}
	}
	
	@Override 
	   protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Every value restored in onCreate is written here under the same keys; keep both lists in
	    // step when adding state.
	    outState.putBoolean(ALERT_STATUS_VALUE, mIsAlertDisplayed);
	    outState.putString(ALERT_MESSAGE_VALUE, mErrorMessage);
	    outState.putInt(ALERT_TYPE_VALUE, mAlert);
	    outState.putInt(RETRY_CNT, apiTryCnt);
	    outState.putLong(RETRY_START_TIME, apiFirstRetryTime);
	    outState.putParcelable(ASSET_DATA, mAsset);
	    outState.putBoolean(ASSET_CONT_INSTALL, mContInstall);
	   }
	  
	@Override 
	   protected void onRestoreInstanceState(Bundle savedInstanceState) {         
	    super.onRestoreInstanceState(savedInstanceState);
	   
	   }
	
	
	
	   @Override
	    protected void onDestroy(){
	    	super.onDestroy();
	    	// Closes the make lookup opened for offline installs; oculusReceiver and
	    	// vdParamsReceiver are already unregistered in onPause.
	    	closeMakeDatabase();
	        unregisterReceiver(finishReceiver);
	    }
	public class DecimalDigitsInputFilter implements InputFilter {

		Pattern mPattern;

		public DecimalDigitsInputFilter(int digitsBeforeZero,int digitsAfterZero) {
			// With (6,1) the pattern becomes "[0-9]{0,6}+((\.[0-9]{0,1})?)||(\.)?". It accepts up
			// to six digits, optionally followed by "." and one digit, a bare ".", or an empty string.
			mPattern=Pattern.compile("[0-9]{0," + digitsBeforeZero + "}+((\\.[0-9]{0," + digitsAfterZero + "})?)||(\\.)?");
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// The match is done on the text the edit would produce. Returning "" drops the typed
			// input and returning null keeps it.
			String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
			// Example: typing "5" after "12.3" gives "12.35", which has two decimals, so "" is
			// returned and the field stays "12.3".
			Matcher matcher=mPattern.matcher(result);
			if(matcher!=null && !matcher.matches()){
				return "";
			}
			return null;
		}

	}

	////////////////////// Make / Model spinner
	  @Override
	  public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		   // Both spinners report here; the view id picks which mAsset fields change.
		   if(parentView.getId() == R.id.asset_make)	{
			   String selectedModel = parentView.getItemAtPosition(position).toString();
			   // Index 0 is "not set", so position n maps to assetModelObjectList.get(n - 1); e.g.
			   // position 3 takes the tId of the third model object.
			   if ( parentView.getSelectedItemPosition() > 0) {
				   mAsset.setMdl(selectedModel);
				   mAsset.setMdlTId(assetModelObjectList.get(position - 1).gettId());
			   } else {
				   // Choosing "not set" clears the model, its tId and the manufacturer.
				   mAsset.setMdl("");
				   mAsset.setMnf("");
				   mAsset.setMdlTId(""); 
			   } 
		   } else if (parentView.getId() == R.id.asset_type)	{
			   // Same offset as the model spinner: position n uses assetTypeObjectList.get(n - 1),
			   // and "not set" clears the type and its tId.
			   if ( parentView.getSelectedItemPosition() > 0) {
				   String selectedType = parentView.getItemAtPosition(position).toString();
				   mAsset.setType(selectedType);	
				   mAsset.setTypeTId(assetTypeObjectList.get(position - 1).gettId());
			   } else {
				   mAsset.setType("");	
				   mAsset.setTypeTId("");
			   }  

		   }
	}

	  
	  @Override
	  public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	  @Override
	  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		  String selectedMake = (String) parent.getItemAtPosition(position);
		  // The click position indexes makeList directly. The second branch runs only when
		  // makeList is null or empty and position is 0, and then stores the "unknown" label with
		  // an empty make code.
		  if (makeList != null && position < makeList.size()) {
			  Make make = makeList.get(position);
			  mAsset.setBrand(make.getName());
			  mAsset.setMakeCode(make.getCode());
		  } else if (position == 0) {
			  mAsset.setBrand(getResources().getString(R.string.unkown_text));	
			  mAsset.setMakeCode("");
		  }
		  // The manufacturer always mirrors whatever brand is now on mAsset.
		  mAsset.setMnf(mAsset.getBrand());
	  }
	  
	  @Override
	protected void onResume() {
	  	super.onResume();
		// Both receivers are active only while the screen is in the foreground; onPause
		// unregisters them, so API or decoder results that arrive while paused are not handled
		// here.
		ContextCompat.registerReceiver(this, oculusReceiver, oculus_services_intent_filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(this, vdParamsReceiver, new IntentFilter("com.welvavex.fsm.installer.vd_params"), ContextCompat.RECEIVER_NOT_EXPORTED);
	  }
	  
	  @Override
	protected void onPause() {
		  super.onPause();
		  unregisterReceiver(oculusReceiver);
		  unregisterReceiver(vdParamsReceiver);
	  }
	  
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	  	 MenuItem mi;
	 	mi = menu.add(0, BACK, 1, R.string.back); 
	 	mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	 	mi = menu.add(0, NEXT, 2, R.string.next); 
	 	mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	 	mi = menu.add(0, HELP, 3, R.string.help); 
	    mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	 	mOptionsMenu = menu;
	      return true;
	  }
	  
	  	void addNewEquipmentMakeModel() {
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.WelvavexDialog));
			LayoutInflater inflater = this.getLayoutInflater();
			View v = inflater.inflate(R.layout.asset_model_entry, null);
			builder.setView(v);

			final EditText modelText = (EditText) v.findViewById(R.id.make_edit);
			final EditText makeText = (EditText) v.findViewById(R.id.model_edit);
			makeModelSpinner.getSelectedItemPosition();

			builder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int button) {
					if (modelList.add(modelText.getText().toString() + " : " + makeText.getText().toString())) {
						int findIndex = modelList.indexOf(modelText.getText().toString() + " : " + makeText.getText().toString());
						makeModelSpinner.setSelection(findIndex);
					} 
				}

			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int button) {
					if (mAsset.getMdl().equals(notSetString)) {
						makeModelSpinner.setSelection(modelList.indexOf(mAsset.getMdl()));
					} else {
						makeModelSpinner.setSelection(modelList.indexOf(mAsset.getMnf() + " : " + mAsset.getMdl()));	
					}
				}

			});
			builder.setTitle(R.string.asset_new_model_title);
			builder.show();
		}
	  
	  	void addNewEquipmentType() {
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.WelvavexDialog));
			LayoutInflater inflater = this.getLayoutInflater();
			View v = inflater.inflate(R.layout.asset_type_entry, null);
			builder.setView(v);

			final EditText typeText = (EditText) v.findViewById(R.id.type_edit);

			builder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int button) {
					if (typeList.add(typeText.getText().toString())) {
						int findIndex = typeList.indexOf(typeText.getText().toString());
						typeSpinner.setSelection(findIndex);
					} 
				}

			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int button) {
					typeSpinner.setSelection(typeList.indexOf(mAsset.getType()));
				}

			});
			builder.setTitle(R.string.asset_new_model_title);
			builder.show();
		}
	  
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
		  // BACK closes only this screen; NEXT either starts the save flow or shows the current
		  // mErrorMessage in an alert with an Ok button.
		  switch (item.getItemId()) {
		  case BACK:
			  finish();
			  break;
		  case NEXT:
			  // Get Year, brand, Equipment make-model, 
			  //  equipment category type, and Name from entries.
			  
			  if (validateAssetDetails()) {
				  saveAndPostAssetDetails();
			  } else {
				  showAssetErrorAlert(false);
			  }
			  break; 
		  case HELP:
		  break;
		
		  default:
		  break;
		  }
		  return super.onOptionsItemSelected(item);
	  }
	
	private void showSummary() {
		try {
			Intent intent = new Intent(this.getApplicationContext(), SummaryActivity.class);
			
			intent.putExtra("workorder", mWorkOrder);
			intent.putExtra("tasknumber", mTaskNumber);
			intent.putExtra("sensor", mSensor);
			intent.putExtra("asset", mAsset);
			intent.putExtra("gps", mGps);
			finish();
			this.startActivity(intent);
			
		} catch (Exception e) {
			mLog.error(String.format("showSummary:: exception - %s",
					e.toString()));
		}
	}

	/**
	 * Every success, Continue and skip path leads here.
	 */
	private void showNextPage() {
		showPTOTest();

	}

	/**
	 * Unlike the other screen launchers, this one does not call finish, so this screen stays on
	 * the back stack until FinishReceiver gets ACTION_FINISH or ACTION_BACK_SN_SCAN.
	 */
	private void showPTOTest() {
		try {
			Intent intent = new Intent(this.getApplicationContext(), PtoStatusActivity.class);
			
			intent.putExtra("workorder", mWorkOrder);
			intent.putExtra("tasknumber", mTaskNumber);
			intent.putExtra("sensor", mSensor);
			intent.putExtra("asset", mAsset);
			intent.putExtra("gps", mGps);
			intent.putExtra("accountid", mAccountTid);
			this.startActivity(intent);
			
		} catch (Exception e) {
			mLog.error(String.format("showPTOTest:: exception - %s",
					e.toString()));
		}
	}

	private void showPeripheralTest() {
		try {
			Intent intent = new Intent(this.getApplicationContext(), PeripheralTestActivity.class);
			
			intent.putExtra("workorder", mWorkOrder);
			intent.putExtra("tasknumber", mTaskNumber);
			intent.putExtra("sensor", mSensor);
			intent.putExtra("asset", mAsset);
			intent.putExtra("gps", mGps);
			finish();
			this.startActivity(intent);
			
		} catch (Exception e) {
			mLog.error(String.format("showPeripheralTest:: exception - %s",
					e.toString()));
		}
	}
	
	/**
	 * Called before each fresh post so the Continue rule in showNetworkAlert counts only retries
	 * of the current attempt.
	 */
	private void resetRetryVariables() {
		apiFirstRetryTime = 0;
		apiTryCnt = 0;
	}

	/**
	 * True if any character falls outside letters, digits, hyphen, space, underscore, dot and
	 * ampersand; e.g. "Tractor #2" fails because of '#'.
	 */
	private boolean hasSpecialCharacter(String input) {
	    Pattern p = Pattern.compile("[^a-zA-Z0-9- _.&]");
	    Matcher m = p.matcher(input);
	    boolean b = m.find();

	    if (b)
	      return true;
	    else
	      return false;
	}
	
	/**
	 * Checks run in a fixed order and the first failure sets mErrorMessage and returns false. The
	 * engine-hour checks can fail once on purpose: with a non-BUS source and "100" entered, the
	 * first Next asks for confirmation, and the second press passes the check.
	 */
	private boolean validateAssetDetails() {
		// Check necessary details are valid.
		if (nameText.getText().toString().isEmpty()) {
			mErrorMessage = getResources().getString(R.string.asset_name_missing);
			nameText.requestFocus();
			return false;
		}
		
		// The brand on mAsset is set only by onItemClick, so typing a make without choosing a
		// suggestion leaves it empty here when the asset had no brand.
		if ((mAsset.getBrand() == null) || mAsset.getBrand().isEmpty() || (autoCompView.getText().toString().isEmpty())) {
			mErrorMessage = getResources().getString(R.string.asset_make_missing);
			return false;
		}
	
		if(hasSpecialCharacter(nameText.getText().toString())) {
			mErrorMessage = getResources().getString(R.string.asset_special_characters);
			nameText.requestFocus();
			return false;
		}
	
		if (yearText.getText().toString().isEmpty()) {
			mErrorMessage = getResources().getString(R.string.asset_year_missing);
			return false;
		} 
		int year;
		try {
			// Non-numeric text, or a number too large for an int, ends up in the catch block.
			year = Integer.parseInt(yearText.getText().toString());
		} catch(Exception e) {
			mErrorMessage = getResources().getString(R.string.asset_year_invalid);
			return false;
		}
	
		Calendar calendar = Calendar.getInstance();
		// The upper bound is next calendar year, so with current year Y the accepted range is 1990
		// through Y + 1.
		int maxYear = calendar.get(Calendar.YEAR);
		maxYear += 1;
		if ((year < 1990) || (year > maxYear)) { 
			mErrorMessage = getResources().getString(R.string.vehicle_year_range_invalid) + " 1990 and " + String.valueOf(maxYear);
			yearText.requestFocus();
			return false;
		}
		
		// The input filter accepts a bare ".", so it is treated here like an empty field.
		if (ehText.getText().toString().isEmpty() || ehText.getText().toString().equals(".")) {
			mErrorMessage = getResources().getString(R.string.engine_hour_offset_warning);
			promptedForValidEH = true;
			return false;
		} 

			if ((mStatus.getEHSrc() != null && mStatus.getEHSrc().equals("BUS"))
					|| promptedForValidEH.booleanValue() || promptedForEHConfirmation.booleanValue()) {
				// Valid Engine hours.
				if (!ehText.getText().toString().equals(mEngineHours)) {
					// Engine hours has been modified, set them in the decoder.
					derivedEHSetTryCount = 0;
					// Set before the broadcast so saveAndPostAssetDetails, called right after this
					// method returns true, waits for VDReceiver.
					derivedEHOffsetSetInProgress = true;
					DialogHelper.showProgressDialog(this,
							getResources().getString(R.string.asset_set_engine_hours));
					setDerivedEngineHours();
				}
			} else {
				// Engine hours not set in bus. Request user to accept.
				mErrorMessage = getResources().getString(R.string.engine_hour_offset_confirm);
				promptedForEHConfirmation = true;
				return false;
			}
		return true;
	}
	
	private void saveAndPostAssetDetails() {
		// Guards against posting before the decoder set finishes; VDReceiver clears the flag and
		// calls this method again.
		if (derivedEHOffsetSetInProgress == true){
			return;
		}
		// Save the entered asset details.
		saveAssetDetails();
		// Post data to server and go to next page
		if (!mStatus.getAssetAPIStatus().equals("Not Attempted")){
			resetRetryVariables();
			postAssetDetails();
		}else {
			mStatus.setS2aAssocAPIStatus("Not Attempted");
			showNextPage();
		}
		// Runs after either branch, so both vehicle statuses read "NA" even while the asset call
		// is still pending.
		mStatus.setVehicleAPIStatus("NA");
		mStatus.setS2VAssocAPIStatus("NA");
	}

	private void setDerivedEngineHours() {
	    // The timestamp opens VDReceiver's 5 s wait and the count limits the attempt to two sends;
	    // the field text is sent as typed, in hours.
	    derivedEHSetTimestamp = System.currentTimeMillis();
	    derivedEHSetTryCount++;
		Intent eh = new Intent("com.welvavex.fsm.installer.Set.engineHours");
		eh.putExtra("com.welvavex.fsm.installer.extra.change.eh",ehText.getText().toString());
        sendBroadcast(eh);
	}

	private void saveAssetDetails (){
		mAsset.setAccountTId(mSensor.getAccountTId());
		mAsset.setSn(snText.getText().toString());
		mAsset.setName(nameText.getText().toString());
		mAsset.setMdlYr(yearText.getText().toString());
	}

	/**
	 * Found assets are updated by their tId; others are created. Either result returns to
	 * OculusServicesReceiver under UPDATE_ASSET_TID or CREATE_ASSET.
	 */
	private void postAssetDetails () {
		if (mStatus.getIsAssetFound() == false) {
			DialogHelper.showProgressDialog(this,
					getResources().getString(R.string.asset_creating));
			mLog.info(String.format("postAssetDetails::  create new asset- %s", 
					mAsset.toString()));
			DelegateAssetAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).createAsset(mAccountTid, mAsset);	
		}else {
			DialogHelper.showProgressDialog(this,
					getResources().getString(R.string.asset_updating));
			mLog.info(String.format("postAssetDetails:: updating asset - %s", 
					mAsset.toString()));
			DelegateAssetAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).updateAsset(mAsset.gettId(), mAsset);	
		}

	}
	
	private String getCurrentDateTime() {
		// ISO-8601 style UTC timestamp with a literal 'Z', used for the association start date and
		// the offset date.
		TimeZone tz = TimeZone.getTimeZone("UTC");
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		df.setTimeZone(tz);
		String nowAsISO = df.format(new Date());
		return nowAsISO;
	}

	private void postSensorAssetAssociation() {
		mLog.info(String.format("postSensorAssetAssociation:: creating new association - name: %s, sensor: %s, asset: %s ", 
				mAsset.getName(), mSensor.gettId(), mAsset.gettId())); 
		DialogHelper.showProgressDialog(this,
				getResources().getString(R.string.asset_associating));
		// The sensor is the primary side and the asset the secondary side of an INSTALLED_IN link;
		// "?existing=end" is sent as the query string with the request.
		Association association = new Association();
		association.setAccountTId(mSensor.getAccountTId());
		association.setName(mAsset.getName());
		association.setType("INSTALLED_IN");
		association.setPmryTId(mSensor.gettId());
		association.setScdyTId(mAsset.gettId());
		association.setStartDt(getCurrentDateTime());
		association.setQueryParam("?existing=end");
		HashMap<String, String> prop = new HashMap<String, String>();
		prop.put("engineRunTimeSrc", mStatus.getEHSrc());
		// mEngineHoursModified becomes true only in VDReceiver, which also sets the source to
		// "DERIVED". So this branch runs when a set attempt ended without a matching reading, and
		// the offset is then sent in the association instead.
		if (mEngineHoursModified && mStatus.getEHSrc().equals("DERIVED") && (derivedEHSetSuccess == false)) {
			// Only derived engine hour change is allowed.
			Long ehinSecs  = (long) (3600 * (Double.parseDouble(mStatus.getEngineHoursDerived())));
			prop.put("engineRunTimeOffset", Long.toString(ehinSecs & 0xffffffffL));
			prop.put("engineRunTimeOffsetDt", getCurrentDateTime());
			prop.put("engineRunTimeOffsetConfigStatus", "INITIATED");
		} 
		association.setProp(prop);
		DelegateAssociationAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).createAssociation(association);
	}
	  
	private class MakeAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
		private ArrayList<String> resultList;
		public MakeAutoCompleteAdapter(Context context, int resource) {
			super(context, resource);
		}
		
		 @Override
		 public int getCount() {
		    // Reports zero items until the first filter result arrives, because resultList starts
		    // null.
		    return resultList != null ? resultList.size() : 0;
		 }
		 @Override
		 public String getItem(int position) {
			/* Falls back to the last item when the position is out of range. */
			 if (position < resultList.size()) 
			 	 return resultList.get(position);
			 mLog.error("Make get item " + position + "/" + resultList.size());
			 return resultList.get(resultList.size()-1);
		 }
				        
		 @Override
		 public Filter getFilter() {
			 Filter filter = new Filter() {
				     @Override
				     protected FilterResults performFiltering(CharSequence constraint) {
				         // A null constraint returns empty results with count 0; otherwise the
				         // lookup source follows isOfflineInstall at the moment the filter runs.
				         FilterResults filterResults = new FilterResults();
				         if (constraint != null) {
				          ArrayList<String> lookupList;
				          if (isOfflineInstall()){
				        	  lookupList = autoCompleteMakeOffline(constraint.toString());
				          }
				         else{
				        	 lookupList = autocompleteMake(constraint.toString());
				         }
				          // Assign the data to the FilterResults
				             filterResults.values = lookupList;
				             if (lookupList != null) 
				             	filterResults.count = lookupList.size();
				             else 
				            	 filterResults.count = 0;
				          mLog.info( "Make lookup Result for " + constraint.toString() + " " + filterResults.count);
				         }
				         return filterResults;
				     }
				            
				     @Override
				     protected void publishResults(CharSequence constraint, FilterResults results) {
				         // The list is replaced on every result; a zero count invalidates the
				         // dropdown instead of refreshing it.
				         if (results != null) {
				             resultList = (ArrayList<String>) results.values;
				         }
				         if (results != null && results.count > 0) {
				             notifyDataSetChanged();
				         } else {
				             notifyDataSetInvalidated();
				         }
				     }};
			 
				return filter;
		 }
	}
		
		
//////////////////////////////////////////// Oculus Services Receiver  ////oculusReceiver////////////////////////////
    private final class OculusServicesReceiver extends BroadcastReceiver {
     
        @Override
        public void onReceive(Context context, Intent intent) {
        	mLog.debug(String.format("OculusServicesReceiver:: entering"));
    		Bundle bundle = intent.getExtras();
    		if (bundle != null) {
    			// METHOD_EXTRA says which API call finished; ERROR_KEY is only logged, and the
    			// outcome is judged from the result value.
    			int method = bundle.getInt("METHOD_EXTRA");
    			String errorStr = intent.getExtras().getString("ERROR_KEY", null);
    			mLog.info(String.format("OculusServicesReceiver::error %s method %d", errorStr, method));
    			switch (method) {
    			
    			// Asset update result
    			case DelegateAssetAPI.BackgroundMethods.UPDATE_ASSET_TID:
    				try {
    					String assetUpdateStatus = (String)bundle.get("ASSET_UPDATION_STATUS");
    					if (errorStr != null) {
    						mLog.error(String.format("VEHICLE_UPDATION_STATUS error string: %s", errorStr));
    					}
    					DialogHelper.hideProgressDialog();
    					// Only the exact string "SUCCESS" counts; success chains straight into the
    					// association call.
    					if ((assetUpdateStatus != null) && assetUpdateStatus.equals(SUCCESS)) {
    						mLog.debug(String.format("OculusServicesReceiver:: ASSET_UPDATION_STATUS received - status: %s", assetUpdateStatus));
    						mStatus.setAssetAPIStatus("PASS");
    						postSensorAssetAssociation();
    					} else {
    						mLog.info(String.format("OculusServicesReceiver:: ASSET_UPDATION_STATUS received - null"));
    						mErrorMessage = getResources().getString(R.string.asset_update_fail);
    						mStatus.setAssetAPIStatus("No Data Connection");
    						// Picks the message: at least one retry made and more than 20 s since
    						// the first gives the update-failed text; otherwise, e.g. on the first
    						// failure with apiTryCnt 0, the server-not-reachable text is shown.
    						if (((System.currentTimeMillis() - apiFirstRetryTime) > API_RETRY_HOLDOFF_TIME)
    			    				&& apiTryCnt > 0) {
    							mErrorMessage = getResources().getString(R.string.asset_update_fail);
    						} else {
    							mErrorMessage = getResources().getString(R.string.SERVER_NOT_REACHABLE_INSTALL);
    						}
    						showNetworkAlert();
    					}
    				} catch (Exception e){
    					mLog.error(String.format("UPDATE_ASSET_TID %s", e.getMessage()));
    					e.printStackTrace();
    					DialogHelper.hideProgressDialog();
    					// An exception puts the message into the asset status and shows the
    					// Retry/Continue system alert; there Retry only closes the dialog, and
    					// Continue goes to the next page.
    					mErrorMessage = getResources().getString(R.string.asset_update_fail)+ " " + e.getMessage();
    					mStatus.setAssetAPIStatus(mErrorMessage);
    					showSystemErrorAlert(mErrorMessage);
    				}
    				break;
    			// Asset creation result
    			case DelegateAssetAPI.BackgroundMethods.CREATE_ASSET:
    				try { 
    					String assetCreationStatus = (String)bundle.get("ASSET_CREATION_STATUS"); 
    					if (errorStr != null) {
    						mLog.error(String.format("ASSET_CREATION_STATUS error string: %s", errorStr));
    					}
    					DialogHelper.hideProgressDialog();
    					// Any non-null result is taken as the new asset's tId and stored on
    					// mAsset, so the association can reference it.
    					if (assetCreationStatus != null) {
    						mLog.debug(String.format("OculusServicesReceiver:: ASSET_CREATION_STATUS received - tID: %s", assetCreationStatus));
    						mStatus.setAssetAPIStatus("PASS");
    						// store Asset Id.
    						mAsset.settId(assetCreationStatus);
    	  					postSensorAssetAssociation();
    					}
    					else {
    						mLog.info(String.format("OculusServicesReceiver:: ASSET_CREATION_STATUS received - null"));
    						mErrorMessage = getResources().getString(R.string.asset_creation_fail);
    						mStatus.setAssetAPIStatus("No Data Connection");
    						// Same message choice as in the update case, driven by apiTryCnt and
    						// the time since the first retry.
    						if (((System.currentTimeMillis() - apiFirstRetryTime) > API_RETRY_HOLDOFF_TIME)
    			    				&& apiTryCnt > 0) {
    							mErrorMessage = getResources().getString(R.string.asset_creation_fail);
    						} else {
    							mErrorMessage = getResources().getString(R.string.SERVER_NOT_REACHABLE_INSTALL);
    						}
    						showNetworkAlert();
    					}
    				} catch (Exception e) {
	   					DialogHelper.hideProgressDialog();
    					mLog.error(String.format("CREATE_ASSET %s", e.getMessage()));
    					e.printStackTrace();
    					mErrorMessage = getResources().getString(R.string.asset_creation_fail)+ " " + e.getMessage();
    					mStatus.setAssetAPIStatus(mErrorMessage);
    					showSystemErrorAlert(mErrorMessage);
    				} 
    				break;
    				// Association creation result
    				case DelegateAssociationAPI.BackgroundMethods.CREATE_ASSOCIATION:
	   					try { 
	   						String association = (String)bundle.get("CREATE_ASSOCIATION_RESULT");
	   						if (errorStr != null) {
	   							mLog.error(String.format("CREATE_ASSOCIATION_RESULT error string: %s", errorStr));
	   						}
	   						DialogHelper.hideProgressDialog();
		   					// A non-null result is the association tId; it is stored, and the flow
		   					// moves to the next page.
		   					if (association != null) {
		   						mLog.debug(String.format("OculusServicesReceiver:: CREATE_ASSOCIATION_RESULT received - %s", association));
		   						// move to next activity
		   						mStatus.setAssociationTid(association);
		   						mStatus.setS2aAssocAPIStatus("PASS");
		   						showNextPage();
		   					} else {
		   						mLog.info(String.format("OculusServicesReceiver:: CREATE_ASSOCIATION_RESULT received - null"));
		   						mErrorMessage = getResources().getString(R.string.asset_association_fail);
		   						// A null result puts the failure message in the association status
		   						// and shows an alert whose Continue button still moves on.
		   						mStatus.setS2aAssocAPIStatus(mErrorMessage);
		   						showAssetErrorAlert(true);
		   					}
    					} catch (Exception e) {
    						mLog.error(String.format("CREATE_ASSOCIATION %s", e.getMessage()));
    						DialogHelper.hideProgressDialog();
    						e.printStackTrace();
    						mErrorMessage = getResources().getString(R.string.asset_association_fail)+ " " + e.getMessage();
    						mStatus.setS2aAssocAPIStatus(mErrorMessage);
    						showSystemErrorAlert(mErrorMessage);
    					} 
    				break;
    			default:
    					break;
    			}
    		}
    	}
    }
	
	/**
	 * Retry records the first retry time, counts the attempt and posts again without resetting the
	 * counters. Continue skips to the next page.
	 */
	private void showNetworkAlert() {
		  mIsAlertDisplayed = true;
		  mAlert = ALERT5;

	    	AlertDialog.Builder builder = DialogHelper.createAlertDialog(this,"Alert", mErrorMessage);

	    	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int button) {
	    		mIsAlertDisplayed = false;
	    		switch (button){
	    		case DialogInterface.BUTTON_POSITIVE:
	    			if (apiTryCnt == 0) {
			    		apiFirstRetryTime = System.currentTimeMillis();
	    			}
	    			apiTryCnt++;
	    			DialogHelper.showProgressDialog(AssetDetailsActivity.this,
	    					getResources().getString(R.string.asset_associating));
	    			postAssetDetails();
	    			break;
	    		case DialogInterface.BUTTON_NEGATIVE:  
	    			showNextPage();
	    			break;
	    		}
	    		}
	    	};

	    builder.setCancelable(false);
	    builder.setPositiveButton("Retry", listener);
	    // Example: after the first failure apiTryCnt is 0 and only Retry shows; once two retries
	    // have been made and more than 20 s have passed since the first, Continue is offered too.
	    if ((apiTryCnt > 1) && (System.currentTimeMillis() - apiFirstRetryTime > API_RETRY_HOLDOFF_TIME)) {
	    	builder.setNegativeButton("Continue", listener); 
	    }
	    builder.show();
	}

	/**
	 * With contInstall true the single button reads Continue and advances; with false it reads Ok
	 * and only closes the dialog, leaving the user on this screen to fix input.
	 */
	private void showAssetErrorAlert(final Boolean contInstall) {
		mIsAlertDisplayed = true;
		mAlert = ALERT2;
		mContInstall = contInstall;
	    AlertDialog.Builder builder = DialogHelper.createAlertDialog(this,"Alert", mErrorMessage);

	    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	    	@Override
	    	public void onClick(DialogInterface dialog, int button) {
	    		switch (button){
	    		case DialogInterface.BUTTON_POSITIVE:  
	    			mIsAlertDisplayed = false;
	    			if (contInstall) {
	        			showNextPage();
	        		}
	    			break;
	    		}
	    	}
        };
        builder.setCancelable(false);
        if (contInstall) {
        	builder.setPositiveButton(getString(R.string.Continue), listener).show();
        }
        else {
        	builder.setPositiveButton(getString(R.string.Ok), listener).show();
        }
	}
	

	private void showSystemErrorAlert(final String msg) {
		mIsAlertDisplayed = true;
		mAlert = ALERT4; 
	    // ERROR_MESSAGE2 is appended to every system error message.
	    AlertDialog.Builder builder = DialogHelper.createAlertDialog(this,"Alert",msg
					+ ERROR_MESSAGE2);

	    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	    	@Override
	    	public void onClick(DialogInterface dialog, int button) {  
	    		mIsAlertDisplayed = false;
	    		switch (button){
	    		case DialogInterface.BUTTON_NEGATIVE:
    				showNextPage();                               
    				break;
	    		}
	    	}
        };
        builder.setCancelable(false);
        builder.setPositiveButton("Retry", listener);
        builder.setNegativeButton("Continue", listener);
        builder.show();
	}
		
	/////////////////////////////////////// Finish Receiver  /////////////////////////////////
	private final class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Both actions close this screen; the check matches the two filters registered in
        	// onCreate.
        	if(intent.getAction().equals(ACTION_FINISH)||intent.getAction().equals("ACTION_BACK_SN_SCAN")){
        		finish();
        	}
        }
		
	}
	
	/////////////////// VD params Receiver  =============================================
    private final class VDReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
	    	String dEHActivityName = intent.getAction();
	    	if (dEHActivityName.equals("com.welvavex.fsm.installer.vd_params") ) {
	  			Bundle ehBundle = intent.getExtras();	
	    		if (ehBundle != null) {
	    			// Readings are evaluated only during a set attempt started by
	    			// validateAssetDetails; at other times the broadcast is dropped.
	    			if (derivedEHOffsetSetInProgress == true){
	    				if (ehBundle.containsKey("com.welvavex.fsm.installer.eh_derived.value")) {
	    					// The reading is multiplied by 60 so it can be compared with eEH,
	    					// which is in seconds.
	    					long dEH = (Long) ehBundle.get("com.welvavex.fsm.installer.eh_derived.value");
	    					dEH *= 60;
	    					// Entered hours become seconds with the same 32-bit mask used for the
	    					// association offset, e.g. "100.0" gives 360000.
	    					long eEH = (long)(Double.parseDouble(ehText.getText().toString()) * 3600);
	    					eEH = eEH & 0xffffffffL;

	    					mLog.info(String.format("VDReceiver:: Der Hours %d Entered hours %d", dEH, eEH));

	    					// Readings within 5 s of the last set are ignored; a later one decides
	    					// the outcome.
	    					if ((System.currentTimeMillis() - derivedEHSetTimestamp) > EH_UPDATE_TIMER) {
		    					// A difference of up to 60 counts as a match: entered 100.0 gives
		    					// 360000, and a reading of 5999 gives 359940, exactly 60 apart,
		    					// which passes.
		    					if (Math.abs(dEH - eEH ) <= 60) {
		    						// Common EH set success case
		    						mLog.info("VDReceiver:: EH Set success - post asset details");
		    						mEngineHoursModified = true;
		    						mStatus.setEHSrc("DERIVED");
		    						mStatus.setEngineHoursDerived(ehText.getText().toString());
		    						derivedEHOffsetSetInProgress = false;
		    						derivedEHSetSuccess = true;
	    							DialogHelper.hideProgressDialog();
	    							saveAndPostAssetDetails();
		    					} else{ 
		    						// The first send made the count 1, so one mismatch triggers a
		    						// second send, and a mismatch after that ends the attempt; at
		    						// most two sends are made.
		    						if (derivedEHSetTryCount < 2) {
		    							// Retry Set EH one more time
		    							mLog.info("VDReceiver:: EH Set Retry");
										setDerivedEngineHours();
		    						}else {
		    							// Set EH failed; post the asset details anyway.
		    							mLog.info("VDReceiver:: EH Set failed - post asset details anyways");
			    						// The failure path marks the same state as success, except
			    						// derivedEHSetSuccess stays false, so the association
			    						// carries the engine-hour offset properties.
			    						mEngineHoursModified = true;
			    						mStatus.setEHSrc("DERIVED");
			    						mStatus.setEngineHoursDerived(ehText.getText().toString());
			    						derivedEHOffsetSetInProgress = false;
			    						derivedEHSetSuccess = false;
		    							DialogHelper.hideProgressDialog();
		    							saveAndPostAssetDetails();
		    						
		    						}
		    					}
	    					}
	    				}
	    			}
	    		}
	    	}
        }
    }
}
