/*
 * Shows the odometer readings reported by a connected unit and lets the installer either keep them
 * or write a new odometer value. When a new value is written, the code then checks it by reading
 * it back from the unit. Bus, speed and GPS readings arrive as broadcasts. They are stored in
 * meters, masked to 32 bits, and shown in miles or kilometers according to a saved unit
 * preference. Writing goes out as a set broadcast, and its acknowledgement starts, when the
 * installer status allows, a sensor-to-vehicle association lookup and property update through
 * DelegateAssociationAPI, followed by a read-back that is compared with the value entered.
 * Ignition state gates the write and the read unless the device type is TVG675. The open dialog is
 * recorded so it can be shown again after the activity is recreated.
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
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.installer.common.BTHelperBase;
import com.welvavex.fsm.installer.common.GPS;
import com.welvavex.fsm.installer.common.Help;
import com.welvavex.fsm.installer.common.InstallerStatus;
import com.welvavex.fsm.installer.services.BTService;
import com.welvavex.fsm.installereu.R;
import com.welvavex.oculus.core.mobile.association.DelegateAssociationAPI;
import com.welvavex.oculus.core.mobile.association.to.Association;
import com.welvavex.oculus.core.mobile.sensor.to.Sensor;
import com.welvavex.oculus.core.mobile.vehicle.to.Vehicle;
import com.welvavex.oculus.fieldmaster.common.DialogHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class OdometerActivity extends BTHelperBase
{

	Logger mLog = Logger.getLogger(OdometerActivity.class);
	Menu mMenu;
	Toolbar toolBar;
	/**
	 * The unit preference is stored under key "uom" in a private "unitPreferences" file. onCreate
	 * reads it, defaulting to miles, and the unit radio listener rewrites it, so the next visit
	 * opens in the last unit chosen.
	 */
	private SharedPreferences unitPrefs = ApplicationContextProvider.getContext().getSharedPreferences("unitPreferences", Context.MODE_PRIVATE);
	/**
	 * One editor is reused for every unit change. Each put is followed by commit, which writes the
	 * preference synchronously.
	 */
	private SharedPreferences.Editor uomEditor  = unitPrefs.edit();
	
	private Dialog mitacDialog = null;
	/**
	 * Only one of the two read-back confirmation dialogs is kept on screen: showing either one
	 * cancels the other if it has been created.
	 */
	private AlertDialog confirmDialog1 = null;
	private AlertDialog confirmDialog2 = null;
	
	private Sensor mSensor;
	private Association mAssociation;
	private Vehicle mVehicle;
	private GPS mGps;
	private String mWorkOrder;
	private String mTaskNumber;
	private String mAccountTid;
	private String mAssociationTid;
	private Vehicle mSaveVehicle;
	
	RadioGroup uomRadioGroup;
	RadioGroup odoRadioGroup;
	
	RadioButton busRadioButton;
	RadioButton speedRadioButton;
	RadioButton milesRadioButton;
	RadioButton kmRadioButton;
	
	Button acceptCurOdoBtn;
	Button acceptNewOdoBtn;
	
	EditText newOdometerText;
	
	TextView gpsOdoText;
	
	/**
	 * Together with mAlert, this records which dialog is currently open. onSaveInstanceState
	 * stores both, and onCreate reopens the same dialog after recreation. Most dialog click
	 * handlers clear the flag when a button is pressed.
	 */
	private boolean mIsAlertDisplayed;
	private boolean mAckValue;
	/**
	 * Holds "BUS", "SPEED" or "GPS". It is set by the odometer radio group, by the stored
	 * installer source in onCreate, or by acceptNewOdometer, and it is copied into the
	 * association's odoSource property.
	 */
	private String mOdometerSource;
	/**
	 * Scratch value shared by both radio listeners: the index of the checked button within its
	 * group, which selects the switch branch.
	 */
	private int mPos;
	private String[] mOdoSourceList;
	/**
	 * One of the ALERT codes below, naming the dialog last shown so it can be rebuilt from saved
	 * state.
	 */
	private int mAlert;
	private String mUom;
	private int mCurOdometer;
	private int mCurOdometerInMeters;

	/**
	 * Readings are kept in meters after masking; the radio labels and text view show them
	 * converted to the current unit. The speed field is also overwritten by the read-back that
	 * follows a write.
	 */
	private Long mBusOdometerInMeters;
	private Long mSpeedOdometerInMeters;
	private Long mGpsOdometerInMeters;
	
	/**
	 * Meters value to write, filled by validateOdometerEntry from the typed text. setOdometer
	 * sends it, and showConfirmOdometerDialog compares it against the read-back.
	 */
	private Long mNewOdometerInMeters;
	/**
	 * The same kind of value in the display unit, used when rewriting the entry box on a unit
	 * change and in the read-back confirmation messages.
	 */
	private Long mNewOdometer;
    /**
     * Starts true and is updated from the ignition extra of vd_params broadcasts. setOdometer
     * needs it false and getOdometer needs it true, unless mIgnoreIgnitionCheck is set.
     */
    private boolean mIgnitionOn;
	/**
	 * True between a read request and the first accepted reading; OdoReceiver ignores readings
	 * while it is false.
	 */
	private boolean mWaitingForNewOdometer;
	
	private static final String SUCCESS = "SUCCESS";
	public static final String FAILURE = "FAILURE";
	
	/**
	 * Keeps only the low 32 bits of a reading, so readings are treated as unsigned 32-bit meter
	 * counts; for example a value that arrives as -1 becomes 4294967295.
	 */
	private static final long ODOMETER_MASK = 0xFFFFFFFFl;
	/**
	 * Static, so it is shared by every instance of this activity in the process. It carries the
	 * text for whichever alert is shown next and is saved with the instance state.
	 */
	private static String mErrorMessage;
	private static int indexSelection;
	static final String MILES = "miles";
	static final String KM = "km";
	private static final String ALERT_STATUS_VALUE = "alert";
	private static final String ALERT_MESSAGE_VALUE = "message";
	private static final String ALERT_TYPE_VALUE = "type";
	private static final String NEW_ODO_VALUE = "newodo";
	/**
	 * Filled with an exception message by the association result handlers; showSystemErrorAlert
	 * appends ERROR_TEMPLATE2 to whatever text it is given.
	 */
	private static final String ERROR_TEMPLATE = "Odometer Update failed. Error - %s";
	private static final String ERROR_TEMPLATE2 = "\nPlease check network connectivity and Retry. Or Continue with physical install.";
	
	/**
	 * Codes for the dialog to restore: 1 change-odometer prompt, 2 odometer error, 3 reopen the
	 * PTO screen, 4 prompt before reading back, 5 read-back confirmation, 6 system error with
	 * Retry/Continue.
	 */
	static final int ALERT1      = 1;
	static final int ALERT2      = 2;
	static final int ALERT3      = 3;
	static final int ALERT4      = 4;
	static final int ALERT5      = 5;
	static final int ALERT6      = 6;
	
	// Menu item ids
	static final int SKIP = 1;
	/**
	 * SKIP goes straight to the PTO status screen, NEXT runs the same path as the accept-new
	 * button, and HELP opens the help file.
	 */
	static final int NEXT = 2;
	static final int HELP = 3;
	
    SensorChangeReceiver sensorChangeReceiver;
	 
	 /** Action when finish() should be called in child activities */
	 private static final String ACTION_FINISH = "ACTION_FINISH";
    
 	private OculusServicesReceiver oculusReceiver;
 	/**
 	 * The action name passed to DelegateAssociationAPI.getInstance, and also the only action in
 	 * the filter oculusReceiver is registered with; the receiver picks its handler from
 	 * METHOD_EXTRA.
 	 */
 	String RETURN_ACTION_OCULUS_SERVICES = "OCULUS_SERVICES";
    IntentFilter oculus_services_intent_filter = new IntentFilter(RETURN_ACTION_OCULUS_SERVICES);
	
	private ArrayList<Association> mAssociationList;
	
	private InstallerStatus mStatus;
	
	private BroadcastReceiver finishReceiver;
		
	private VDReceiver vdParamsReceiver;
	private OdoReceiver odoParamsReceiver;
	/**
	 * Set in onCreate for TVG675 devices. It skips both ignition guards, and after the association
	 * steps the read-back starts directly instead of through a confirmation prompt.
	 */
	private boolean mIgnoreIgnitionCheck = false;
 	
	/**
	 * Counts read requests since the last write. Each getOdometer request increments it;
	 * setOdometer and the reconfirm button reset it to zero.
	 */
	private int mGetOdometerRetryCount;
	 
	@Override
	  protected void onCreate(Bundle savedInstanceState)
	    {
		    super.onCreate(savedInstanceState);
	        mLog.debug(String.format("OdometerActivity:: onCreate"));
	        // Phones are held to the portrait pair of orientations and tablets to the landscape
	        // pair; the sensor can still flip the screen within that pair.
	        if( ! getResources().getBoolean(R.bool.is_tablet))
	          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	        else
	          this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	        
	        setContentView(R.layout.activity_odometer);
			toolBar = (Toolbar) findViewById(R.id.trimbletoolbar);
			toolBar.setTitle(getString(R.string.odometer_title));
			setSupportActionBar(toolBar);

	    	// Falls back to miles when no unit has been stored yet.
	    	mUom = unitPrefs.getString("uom",MILES);

			// Clears the original and new values in the shared installer status so nothing from an
			// earlier pass survives. The originals are filled in again further down, once the
			// readings have been restored.
			mStatus = InstallerStatus.getInstance();
			mStatus.setOrigOdoSrc("");
			mStatus.setOrigBusOdo("");
			mStatus.setOrigSpdOdo("");
			mStatus.setNewSpdOdo("");
			mStatus.setNewOdoSrc("");
			
			if (mStatus.getDeviceType().getType().equals("TVG675"))
				mIgnoreIgnitionCheck = true;
			
	        // The ignition is assumed on until a vd_params broadcast reports otherwise.
	        mIgnitionOn = true;
	        
	        mWaitingForNewOdometer = false;
			mWorkOrder = getIntent().getStringExtra("workorder");
			mTaskNumber = getIntent().getStringExtra("tasknumber");

			mSensor = (Sensor)getIntent().getParcelableExtra("sensor");
	        mVehicle = (Vehicle)getIntent().getParcelableExtra("vehicle");
	        mGps = (GPS)getIntent().getParcelableExtra("gps");
			// The sensor extra is dereferenced immediately, so the intent must carry "sensor".
			mAccountTid = mSensor.getAccountTId();
	        acceptCurOdoBtn = (Button)findViewById(R.id.acceptCurOdo);
			acceptNewOdoBtn = (Button)findViewById(R.id.acceptNewOdo);
			newOdometerText = (EditText)findViewById(R.id.odo_new_value);

			// Six digits allow up to 999999 miles, about 1,609,342,390 meters; kilometers get one
			// extra digit because a kilometer is shorter than a mile.
			if(mUom.equals(MILES))
				setEditTextMaxLength(6);
			else
				setEditTextMaxLength(7);

			
			// Touching the entry box checks the speed radio, and through the odometer listener
			// that sets the source to SPEED; it also asks for the soft keyboard. Returning false
			// lets the EditText still handle the touch itself, placing focus and the cursor.
			newOdometerText.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						speedRadioButton.setChecked(true);
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				        return false;}
						});
			
			// Any change to the typed value reveals the accept-new button; only onTextChanged does
			// anything.
			newOdometerText.addTextChangedListener(new TextWatcher() {
    			            		    	
    		    	@Override
    		    	public void onTextChanged(CharSequence s, int start, int before, int count) {
    		    			
    		    			if(acceptNewOdoBtn.getVisibility() != View.VISIBLE)
    		    				acceptNewOdoBtn.setVisibility(View.VISIBLE);
    		    		}

    		    	@Override
    		    	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
    		    	}    		    	
    		    	@Override
    		    	public void afterTextChanged(Editable s) {}
    		    });
    			            		            	
			        		        /**
    		       Accept current odometer button was clicked
    		        */
    		       acceptCurOdoBtn.setOnClickListener(new View.OnClickListener() {
    		           @Override
    		           public void onClick(View v) {
    		                   
    		           		// Accepting the current reading writes nothing to the unit and goes
    		           		// straight to the PTO status screen.
    		           		showPTOTest();
    		                                           
    		                                   }

    		               });
    		       
    		       acceptNewOdoBtn.setOnClickListener(new View.OnClickListener() {
      		           @Override
      		           public void onClick(View v) {
      		        	   acceptNewOdometer();
      		                                }
      		               });


		    		        			 uomRadioGroup = (RadioGroup) findViewById(R.id.radioGroup_units);
		    		        			 odoRadioGroup = (RadioGroup) findViewById(R.id.radioGroup_odometer);

		    		        			 busRadioButton = (RadioButton) findViewById(R.id.radio_bus);
		    		        			 speedRadioButton = (RadioButton) findViewById(R.id.radio_speed);
		    		        			 gpsOdoText = (TextView) findViewById(R.id.odo_select_text);
		    		        			 // For non-standard installs the bus/speed choice is
		    		        			 // hidden. A single GPS reading is shown in gpsOdoText
		    		        			 // instead, and the label switches to the generic wording.
		    		        			 if(!mStatus.isStandardInstallType()) {
		    		        				 odoRadioGroup.setVisibility(View.INVISIBLE);
		    		        				 TextView text = (TextView) findViewById(R.id.odo_value_text);
		    		        				 text.setText(getResources().getString(R.string.odometer_new_generic));
		    		        			 }

		    		        			 milesRadioButton = (RadioButton) findViewById(R.id.radio_miles);
		    		        			 kmRadioButton = (RadioButton) findViewById(R.id.radio_km);

		    				    		// Index 0 switches to miles and index 1 to kilometers.
		    				    		// Each branch runs only when the unit really changes,
		    				    		// guarded by mUom, so the setChecked calls later in
		    				    		// onCreate that match the stored unit convert nothing. The
		    				    		// readings are redrawn from meters, and any typed value is
		    				    		// converted through meters into the new unit.
		    				    		uomRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		    			    		    	    		  
		    			    	    		 @Override
		    			    	    		 public void onCheckedChanged(RadioGroup group, int checkedId) {
		    			    	    			
		    			    	    			// Get the Position on the just selected
		    			    	    			// check button

		    			    	    			
		    			    	    			mPos = uomRadioGroup.indexOfChild(findViewById(checkedId));
		    			    	    			switch(mPos)
		    			    	    			{
		    			    	    			
		    			    	    			case 0:
		    			    	    					if(mUom.equalsIgnoreCase(KM)) {
		    			    	    						mUom = MILES;

		    			    	    						if(mStatus.isStandardInstallType()) {
		    			    	    							busRadioButton.setText(Long.toString(convertMetersToMiles(mBusOdometerInMeters)));
		    			    	    							speedRadioButton.setText(Long.toString(convertMetersToMiles(mSpeedOdometerInMeters)));
		    			    	    						}
		    			    	    						else
		    			    	    							gpsOdoText.setText(Long.toString(convertMetersToMiles(mGpsOdometerInMeters)));

		    			    	    							// Example: a typed "100" in kilometers becomes
		    			    	    							// 100000 meters, then 62.137 + 0.5 truncates to 62
		    			    	    							// miles.
		    			    	    							if (!newOdometerText.getText().toString().isEmpty() &&
		    			    	    								!newOdometerText.getText().toString().equals("")) {
		    			    	    								mNewOdometerInMeters = convertKilometersToMeters(Long.parseLong(newOdometerText.getText().toString()));
		    			    	    								mNewOdometer = convertMetersToMiles(mNewOdometerInMeters);
		    			    	    								// The limit is set before the text is written, so
		    			    	    								// the converted text is held to the new unit's
		    			    	    								// length.
		    			    	    								setEditTextMaxLength(6);
		    			    	    								newOdometerText.setText(Long.toString(mNewOdometer));
		    			    	    							}

		    			    	    							// The new unit is persisted so it is used on the
		    			    	    							// next visit.
		    			    	    							uomEditor.putString("uom", MILES);
		    			    	    							uomEditor.commit();

		    			    	    							}
		    			    	    					break;
		    			    	    					
		    			    	    			  case 1:
		    			    	    				   if(mUom.equalsIgnoreCase(MILES)) {    
		    			    	    					   	mUom = KM;
		    			    	    					   	if(mStatus.isStandardInstallType()) {
		    			    	    					   		busRadioButton.setText(Long.toString(convertMetersToKilometers(mBusOdometerInMeters)));
		    			    	    					   		speedRadioButton.setText(Long.toString(convertMetersToKilometers(mSpeedOdometerInMeters)));
		    			    	    					   		}
		    			    	    					   	else
		    			    	    					   		gpsOdoText.setText(Long.toString(convertMetersToKilometers(mGpsOdometerInMeters)));

		    			    	    									// Example: a typed "62" in miles becomes 99779
		    			    	    									// meters, then 99.779 + 0.5 truncates to 100
		    			    	    									// kilometers, which reverses the earlier conversion.
		    			    	    									if (!newOdometerText.getText().toString().isEmpty() &&
		    			    	    											!newOdometerText.getText().toString().equals("")) {
		    			    	    										mNewOdometerInMeters = convertMilesToMeters(Long.parseLong(newOdometerText.getText().toString()));
		    			    	    										mNewOdometer = convertMetersToKilometers(mNewOdometerInMeters);
		    			    	    										setEditTextMaxLength(7);
		    			    	    										newOdometerText.setText(Long.toString(mNewOdometer));
		    			    	    							}

		    			    	    									uomEditor.putString("uom", KM);
		    			    	    									uomEditor.commit();

		    			    	    									}
		    			    	    						break;
		    			    	    				   }
		    			    	    			
		    			    	    		 }
		    			    	    	});

				    		// Selecting bus clears any typed value and hides the keyboard.
				    		// Selecting speed only records the source; the typed value is kept.
				    		odoRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				    			@Override
				    			public void onCheckedChanged(RadioGroup group, int checkedId) {

				    				mPos = odoRadioGroup.indexOfChild(findViewById(checkedId));
				    				switch(mPos)
			    	    			{

			    	    			  case 0:
			    	    					mOdometerSource = "BUS";
			    	    					newOdometerText.setText("");
			    	    					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	    	    						break;

			    	    			  case 1:
			    	    				   
										mOdometerSource = "SPEED";
			    	    					break;

			    	    			}
				    				
				    			}
				    		});

		    		        //Restore the odometer values kept in the installer status

								if(mStatus.getBusOdometer() != null && !mStatus.getBusOdometer().equals(""))
									mBusOdometerInMeters = Long.parseLong(mStatus.getBusOdometer()) & ODOMETER_MASK;
								else
									mBusOdometerInMeters = 0L;

								// As with the bus value, a stored speed or GPS reading is parsed
								// and masked, and missing or empty strings become 0. These fields
								// must be filled before the unit radios are checked below, because
								// that check can fire the unit listener, which converts them.
								if(mStatus.getSpeedOdometer() != null && !mStatus.getSpeedOdometer().equals(""))
									mSpeedOdometerInMeters = Long.parseLong(mStatus.getSpeedOdometer()) & ODOMETER_MASK;
								else
									mSpeedOdometerInMeters = 0L;

								if(mStatus.getGpsOdometer() != null && !mStatus.getGpsOdometer().equals(""))
									mGpsOdometerInMeters = Long.parseLong(mStatus.getGpsOdometer()) & ODOMETER_MASK;
								else
									mGpsOdometerInMeters = 0L;

					            // The stored unit is compared case-insensitively, and checking the
					            // matching radio fires the unit listener, whose mUom guard skips
					            // any conversion.
					            if (mUom.equalsIgnoreCase("miles")) {

					                milesRadioButton.setChecked(true);
					                kmRadioButton.setChecked(false);

					            } else {

					                kmRadioButton.setChecked(true);
					                milesRadioButton.setChecked(false);
					            }
					            
					            // Normalizes mUom from the radio state. A stored "Miles" becomes
					            // "miles", and any stored value that is not miles ends up as "km".
					            if (milesRadioButton.isChecked())
					            	mUom = "miles";
					            else
					            	mUom = "km";

					            
					            // Non-standard installs show only the GPS reading, in the chosen
					            // unit.
					            if(!mStatus.isStandardInstallType())
								{
									if (mUom.equals(KM))
										gpsOdoText.setText(Long.toString(convertMetersToKilometers(mGpsOdometerInMeters)));
									else
										gpsOdoText.setText(Long.toString(convertMetersToMiles(mGpsOdometerInMeters)));
								}
		    		              

		    		              // Restores the source from installer status. BUS and SPEED check
		    		              // their radio, which also fires the odometer listener; GPS only
		    		              // sets the field; any other value falls back to BUS. With no
		    		              // stored source nothing is selected, mOdometerSource stays null,
		    		              // and the radio labels are not filled here.
		    		              if (mStatus.getOdoSrc() != null)
		    		              {
		    		              switch (mStatus.getOdoSrc())
		    		              {
		    		              case "BUS" :
		    		            	  busRadioButton.setChecked(true);
		    		            	  mOdometerSource = "BUS";
		    		            	  break;
		    		              case "SPEED" :
		    		            	  speedRadioButton.setChecked(true);
		    		            	  mOdometerSource = "SPEED";
		    		            	  break;
		    		              case "GPS" :
		    		            	  mOdometerSource = "GPS";
		    		            	  break;
		    		            default :
		    		            	busRadioButton.setChecked(true);
		    		            	mOdometerSource = "BUS";
		    		              }  

		    		              // The radio labels show the bus and speed readings converted to
		    		              // the chosen unit.
		    		              if (mUom.equals("miles")) {

		    		                  busRadioButton.setText(Long.toString(convertMetersToMiles(mBusOdometerInMeters))); 
		    		                  speedRadioButton.setText(Long.toString(convertMetersToMiles(mSpeedOdometerInMeters))); 

		    		              } else {

		    		                  busRadioButton.setText(Long.toString(convertMetersToKilometers(mBusOdometerInMeters)));
		    		                  speedRadioButton.setText(Long.toString(convertMetersToKilometers(mSpeedOdometerInMeters)));    
		    		              }
								}

				    		        				
		    		         
				// Records the starting readings in meters and the starting source, after
				// restoration, so they reflect what the unit reported before any write.
				mStatus.setOrigBusOdo(Long.toString(mBusOdometerInMeters));
				mStatus.setOrigSpdOdo(Long.toString(mSpeedOdometerInMeters));
				mStatus.setOrigGpsOdo(Long.toString(mGpsOdometerInMeters));
				mStatus.setOrigOdoSrc(mOdometerSource);
				
			      // Runs only after recreation: restores the typed value and reopens whichever
			      // dialog was open.
			      if (savedInstanceState != null) {

						String newOdoText="";

						try
						{
							// When no value was saved, getCharSequence returns null and toString
							// throws. The exception is caught and logged, and the entry box stays
							// empty.
							newOdoText = savedInstanceState.getCharSequence(NEW_ODO_VALUE).toString();
						} catch (Exception e)
						{
						mLog.error(String.format("NEW_ODO_VALUE %s ", e.getMessage()));
						}
						if ( !(newOdoText == null) && !newOdoText.isEmpty())
							newOdometerText.setText(newOdoText);

						mIsAlertDisplayed = savedInstanceState.getBoolean(ALERT_STATUS_VALUE);
						mErrorMessage = savedInstanceState.getString(ALERT_MESSAGE_VALUE);
						mAlert = savedInstanceState.getInt(ALERT_TYPE_VALUE);

						// Reopens the dialog recorded by mAlert using the saved message. ALERT3
						// reopens the PTO screen rather than a dialog.
						if (mIsAlertDisplayed) {
							switch (mAlert) {
								case ALERT1:
									showChangeOdometerAlertDialog();
									break;

								case ALERT2:
									showOdometerErrorAlert();
									break;

								case ALERT3:
									showPTOTest();
									break;

								case ALERT4:
									showConfirmOdometerChangeAlert();
									break;

								case ALERT5:
									mWaitingForNewOdometer = true;
									mLog.debug(String.format("showConfirmOdometerDialog shown from SAVEDINSTANCESTATE"));
									showConfirmOdometerDialog();
									break;

								case ALERT6:
									showSystemErrorAlert(mErrorMessage);
									break;
							}
						}
			      }
			      
			      // The finish receiver listens on two actions and stays registered until
			      // onDestroy.
			      finishReceiver =  new FinishReceiver();
			      registerAppReceiver(finishReceiver, new IntentFilter(ACTION_FINISH));
			      registerAppReceiver(finishReceiver, new IntentFilter("ACTION_BACK_SN_SCAN"));
			      
			      // The parameter and association receivers are created here but registered in
			      // onResume. The odometer receiver is registered only while a read-back is
			      // pending.
			      vdParamsReceiver = new VDReceiver();
			      odoParamsReceiver = new OdoReceiver();
			      
			      oculusReceiver = new OculusServicesReceiver();
				  
			      // Connection events are registered for the whole lifetime of the activity,
			      // starting here.
			      sensorChangeReceiver = new SensorChangeReceiver();
		    	  registerAppReceiver(sensorChangeReceiver, new IntentFilter("com.welvavex.fsm.installer.LmuConnected"));
		    	  registerAppReceiver(sensorChangeReceiver, new IntentFilter("ACTION_SENSOR_LOST_CONNECTION"));
		    	  registerAppReceiver(sensorChangeReceiver, new IntentFilter("ACTION_SENSOR_CONNECTION_FAILED"));
		    	  registerAppReceiver(sensorChangeReceiver, new IntentFilter("com.welvavex.fsm.installer.LmuReconnectRequest"));
		  }

	 /**
	  * Every registration here is not exported, so only broadcasts from this app reach these
	  * receivers.
	  */
	 private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		    ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
	 
	 /**
	  * Replaces all filters on the entry box with a single length filter.
	  */
	 public void setEditTextMaxLength(int length) {
		    
		    InputFilter[] FilterArray = new InputFilter[1];
		    FilterArray[0] = new InputFilter.LengthFilter(length);
		    newOdometerText.setFilters(FilterArray);
		}
	 
 /**
  * When the ignition is off and the check applies, this shows the ALERT4 prompt again instead of
  * reading. Otherwise it shows a toast, waits, registers OdoReceiver, marks the read as pending,
  * counts the attempt and broadcasts a get request. The reading comes back through OdoReceiver.
  */
 private void getOdometer() {

	if(mIgnitionOn == false && !mIgnoreIgnitionCheck) {
		mErrorMessage = getResources().getString(R.string.odometer_confirm);
		showConfirmOdometerChangeAlert();
	}
	else {
		try
		    {
			 Toast.makeText(getApplicationContext(), getResources().getString(R.string.odometer_updating), Toast.LENGTH_LONG).show();
			   // Sleeps the calling thread for three seconds; from click handlers and receivers
			   // that is the main thread. Any exception from the toast or the sleep is swallowed.
			   Thread.sleep(3000);
		    } catch(Exception e)
		    {
		    	
		    }
		    
		 // The receiver is registered before the request is sent so the reply is not missed.
		 registerAppReceiver(odoParamsReceiver, new IntentFilter("com.welvavex.fsm.installer.vd_odometer"));
		 mWaitingForNewOdometer = true;
		 mGetOdometerRetryCount++;
		 Intent btMsg = new Intent("com.welvavex.fsm.installer.odometer.get");
		 btMsg.putExtra("com.welvavex.fsm.installer.extra.confirm.odo", "");
		 sendBroadcast(btMsg);
	}
 }
	 
/**
 * Writing requires the ignition off. If it is still on, the ALERT1 prompt is reopened with an
 * ignition message. Otherwise the retry count is reset, the new source and meters value are stored
 * in installer status, and the value is broadcast as a decimal string. The acknowledgement arrives
 * at VDReceiver.
 */
private void setOdometer() {
		    	
            
	if (mIgnitionOn && !mIgnoreIgnitionCheck) {
		mErrorMessage = getResources().getString(R.string.vehicle_odometer_ignition_not_off);
		showChangeOdometerAlertDialog();
	}
	else {
			mGetOdometerRetryCount = 0;

			if(mStatus.isStandardInstallType())
				mStatus.setNewOdoSrc("SPEED");
			else
				mStatus.setNewOdoSrc("GPS");
			mStatus.setNewSpdOdo(Long.toString(mNewOdometerInMeters));
   	  	    mLog.info(String.format("attempting to set odometer to - %s - meters", Long.toString(mNewOdometerInMeters)));

	    	 Intent btMsg = new Intent("com.welvavex.fsm.installer.odometer.set");
	    	 btMsg.putExtra("com.welvavex.fsm.installer.extra.change.odo", Long.toString(mNewOdometerInMeters));
	    	 sendBroadcast(btMsg);
	     	}
	    }

/**
 * Looks up the INSTALLED_IN association with the sensor tid as primary and the vehicle tid as
 * secondary, as of the current UTC time. The progress dialog stays up until a result handler in
 * OculusServicesReceiver hides it.
 */
private void getAssociation() {
      mLog.debug(String.format("getExistingAssociation:: By Association Tid : %s", mStatus.getAssociationTid()));

      // Holds the screen within its current orientation pair while the asynchronous lookup runs.
      if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
          else
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

      DialogHelper.showProgressDialog(OdometerActivity.this,getResources().getString(R.string.odometer_updating));
      Association association = new Association();
      association.setPmryTId(mSensor.gettId());
      association.setScdyTId(mStatus.getVehicleTid());
      association.setAccountTId(mSensor.getAccountTId());
      association.setType("INSTALLED_IN");

      DelegateAssociationAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).getAssociation(association,getCurrentDateTime());
        }

/**
 * Reuses the association's property map, or creates and attaches one. odoSource is written only
 * for the three known source names, and fuelAvailability is always set to "true". The installer
 * status gets the source before the asynchronous update reports back.
 */
private void updateAssociation(Association association) {
 	   
     	  mLog.debug(String.format("updateAssociation:: By Association Tid %s, cur tid %s", association.gettId(), mStatus.getAssociationTid()));
	      HashMap<String,String> prop = association.getProp();
	      
	      if(prop == null) {
	    	  prop = new HashMap<String, String>();
	    	  association.setProp(prop);
	      }
	      if(mOdometerSource.equals("SPEED"))
    	  	  prop.put("odoSource", "SPEED");
	      else if(mOdometerSource.equals("GPS"))
	    	  prop.put("odoSource", "GPS");
	      else if(mOdometerSource.equals("BUS"))
	    	  prop.put("odoSource", "BUS");

	      prop.put("fuelAvailability", "true");

	      mStatus.setOdoSrc(mOdometerSource);

	      DelegateAssociationAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).updateAssociationProp(association);
	   
}

/**
 * Builds a new active INSTALLED_IN association named and described after the vehicle, starting
 * now, with the same two properties that updateAssociation writes. Its result arrives as
 * CREATE_ASSOCIATION.
 */
private void postSensorVehicleAssociation() {
 	  
   	  mLog.debug(String.format("postSensorVehicleAssociation:: creating new association - name: %s, sensor: %s, vehicle: %s ",mVehicle.getName(), mSensor.gettId(), mVehicle.gettId()));
       
	  Association association = new Association();	  
      
      association.setName(mVehicle.getName());
      association.setDescr(mVehicle.getDesc());
      association.setType("INSTALLED_IN");
      association.setPmryTId(mSensor.gettId());
      association.setScdyTId(mStatus.getVehicleTid());
      association.setStartDt(getCurrentDateTime());
      association.setLifeState("ACTV");
      
      HashMap<String,String> prop = new HashMap<String, String>();
      
      if(mOdometerSource.equals("SPEED"))
  	  	  prop.put("odoSource", "SPEED");
      else if(mOdometerSource.equals("GPS"))
    	  prop.put("odoSource", "GPS");
      else if(mOdometerSource.equals("BUS"))
    	  prop.put("odoSource", "BUS");
      
      prop.put("fuelAvailability", "true");
      
      association.setProp(prop);
       
	  DelegateAssociationAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).createAssociation(association);
    
	}
	    
/**
 * Deletes by tid; the DELETE_ASSOCIATION result recreates the association when the delete
 * succeeded.
 */
private void deleteAssociation(Association association) {
  	  	   
	  mLog.debug(String.format("deleteAssociation:: By Association Tid %s ", association.gettId().toString()));
	  DelegateAssociationAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).deleteAssocaition(association.gettId());
    
	}
	
    /**
     * Rounds half up by adding 0.5 before truncating: 123456 m gives 123.956, which becomes 123
     * km, while 123500 m gives 124 km.
     */
    private Long convertMetersToKilometers(Long meters) {
    	
    	Long kilometers = 0L;

    	kilometers = Double.valueOf(((double)meters * 0.001) + 0.5).longValue();
    	
    	return kilometers;
    }
    	    
	/**
	 * Uses the same rounding: 160934 m × 0.00062137119 is about 99.99999, plus 0.5 truncates to
	 * 100 miles.
	 */
	private Long convertMetersToMiles(Long meters) {
		
    	Long miles = 0L;
    	
    	miles = Double.valueOf(((double)meters * 0.00062137119) + 0.5).longValue();
    	
    	return miles;
    }
	
	/**
	 * Truncates instead of rounding, then masks: 100 miles × 1609.344 = 160934.4, which becomes
	 * 160934 m.
	 */
	private Long convertMilesToMeters(Long miles) {
		
    	Long meters = 0L;

		meters = Double.valueOf(((double)miles * 1609.344)).longValue() & ODOMETER_MASK ;

    	
    	return meters;
    }
	
	/**
	 * Exact multiplication, then masking: 123 km becomes 123000 m.
	 */
	private Long convertKilometersToMeters(Long kilometers) {
		
    	Long meters = 0L;

		meters = (kilometers * 1000) & ODOMETER_MASK;

    	
    	return meters;
    }
	
	 /**
	  * Produces a UTC timestamp in the pattern yyyy-MM-dd'T'HH:mm:ss'Z', using a new formatter on
	  * each call.
	  */
	 private String getCurrentDateTime() {

	        final TimeZone utc = TimeZone.getTimeZone("UTC");
	        final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	        sdf.setTimeZone(utc);
	        final Date date = new Date();
	        return sdf.format(date);
	    }

/**
 * An empty entry sets the error text and returns false. Otherwise the text is read in the current
 * unit and converted to meters in mNewOdometerInMeters for setOdometer and the later comparison.
 */
private boolean validateOdometerEntry() {
	
	if (newOdometerText.getText().toString().isEmpty() || newOdometerText.getText().toString().equals("")) {
		
		mErrorMessage = getResources().getString(R.string.vehicle_odometer_error);
		return false;
	} else {
		if(mUom.equals("miles"))
			mNewOdometerInMeters = convertMilesToMeters(Long.parseLong(newOdometerText.getText().toString()));
		else
			mNewOdometerInMeters = convertKilometersToMeters(Long.parseLong(newOdometerText.getText().toString()));
		return true;
	}
}

/**
 * Shows the ALERT1 prompt and broadcasts an ignition request so VDReceiver can refresh mIgnitionOn
 * before OK is pressed. OK calls setOdometer, which reopens this dialog if the ignition is still
 * on; Cancel just closes it.
 */
private void showChangeOdometerAlertDialog() {

    mIsAlertDisplayed = true;
    mAlert = ALERT1;
    sendBroadcast(new Intent("com.welvavex.fsm.installer.Get.ignition"));
    AlertDialog.Builder builder =  DialogHelper.createAlertDialog(this, "Alert", mErrorMessage);

       DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        	
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	
    	        mIsAlertDisplayed = false;
            	
                switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                	setOdometer();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                }
            }
        };

        builder.setPositiveButton(getString(R.string.ok), dialogClickListener);
        builder.setNegativeButton(getString(R.string.cancel), dialogClickListener);
        builder.setCancelable(false);
        builder.show();
   }

/**
 * Shows the ALERT4 prompt. Its only button, OK, calls getOdometer, which reopens this prompt while
 * the ignition is off and the check applies.
 */
private void showConfirmOdometerChangeAlert() {

    mIsAlertDisplayed = true;
    mAlert = ALERT4;
    sendBroadcast(new Intent("com.welvavex.fsm.installer.Get.ignition"));
    AlertDialog.Builder builder =  DialogHelper.createAlertDialog(this, "Alert", mErrorMessage);

       DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        	
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	
    	        mIsAlertDisplayed = false;
            	
                switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                	getOdometer();
                    break;

                }
            }
        };

        builder.setPositiveButton(getString(R.string.ok), dialogClickListener);
        builder.setCancelable(false);
        builder.show();
   }

/**
 * Stops listening for readings, then compares the read-back with the value written. A match shows
 * a confirmation that leads to the PTO screen. A mismatch retries the read, and after the retries
 * are used up offers start over, proceed or reconfirm.
 */
private void showConfirmOdometerDialog() {

    mIsAlertDisplayed = true;
    mAlert = ALERT5;
    
    unregisterReceiver(odoParamsReceiver);
	mWaitingForNewOdometer = false;

    // mNewOdometer is overwritten with the read-back in the display unit, and that is the number
    // the messages show.
    if(mUom.equals("miles"))
    	mNewOdometer = convertMetersToMiles(mSpeedOdometerInMeters);
    else
    	mNewOdometer = convertMetersToKilometers(mSpeedOdometerInMeters);

    mLog.info(String.format("showConfirmOdometerDialog - odometer value entered %s, odometer value from LMU %s",Long.toString(mNewOdometerInMeters), Long.toString(mSpeedOdometerInMeters)));
    
    // The comparison is exact in meters: entering 100 miles writes 160934 m, and the read-back
    // must be exactly 160934.
    if(mSpeedOdometerInMeters.longValue() ==  mNewOdometerInMeters.longValue()) {
    	
    	String message;
    	
    	message = String.format(getResources().getString(R.string.odometer_new_speed),Long.toString(mNewOdometer),mUom);

	    AlertDialog.Builder builder =  DialogHelper.createAlertDialog(this, "Confirm", message);

	       DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	        	
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	
	    	        mIsAlertDisplayed = false;
	            	
	                switch (which){
	                    case DialogInterface.BUTTON_POSITIVE:
	                    	showPTOTest();
	                        break;
	                }
	        	}
	        };
	        
	        builder.setCancelable(false);
	        builder.setPositiveButton(getString(R.string.Ok), dialogClickListener);
	    	confirmDialog1 = builder.create();
	    	if(confirmDialog2 != null) 
	    		confirmDialog2.cancel();
	    	confirmDialog1.show();
			}
    else{
    	
    	// setOdometer resets the count to 0 and each read adds 1. Mismatches after reads 1, 2 and
    	// 3 read again, and a mismatch on read 4 shows the dialog.
    	if(mGetOdometerRetryCount < 4)
    		try
    		{
    			getOdometer();
    		} catch(Exception e) {
    			mLog.error(String.format("Sleep exception thrown - %s", e.toString())); }
    	else {
    	String message;
    	
    	message = String.format(getResources().getString(R.string.odometer_wrong_speed),Long.toString(mNewOdometer),mUom);

	    AlertDialog.Builder builder =  DialogHelper.createAlertDialog(this, "Confirm", message);

	       DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	        	
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	
	    	        mIsAlertDisplayed = false;
	            	
	                // Start over has no branch, so it only dismisses the dialog and leaves the
	                // installer on this screen. Reconfirm resets the count, allowing four more
	                // reads; proceed goes to the PTO screen.
	                switch (which){
	                    case DialogInterface.BUTTON_NEUTRAL:
		                	mGetOdometerRetryCount = 0;
	                        getOdometer();
	                    	break;
	                    	
	                    case DialogInterface.BUTTON_NEGATIVE:
	                    	showPTOTest();
	                    	break;
	                }
	        	}
	        };
	        
	        builder.setPositiveButton(getString(R.string.start_over), dialogClickListener);
	        builder.setNegativeButton(getString(R.string.proceed), dialogClickListener);
	        builder.setNeutralButton(getString(R.string.reconfirm), dialogClickListener);
	        builder.setCancelable(false);
	    	confirmDialog2 = builder.create();
	    	if(confirmDialog1 != null) 
	    		confirmDialog1.cancel();
	    	confirmDialog2.show();
    	}
			}
        }
          
/**
 * Shows the ALERT2 alert with the current error text; OK only clears the displayed flag.
 */
private void showOdometerErrorAlert() {
	
    mIsAlertDisplayed = true;
    mAlert = ALERT2;
    	
    AlertDialog.Builder builder =  DialogHelper.createAlertDialog(this, "Odometer Error Alert", mErrorMessage);

       DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        	
        @Override
        public void onClick(DialogInterface dialog, int which) {
            	
            mIsAlertDisplayed = false;
        }
    };
        
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.Ok), dialogClickListener).show();
   }

   /**
    * Shows the ALERT6 alert and records the message in installer status. Retry, the positive
    * button, finishes this activity; Continue goes to the PTO screen.
    */
   private void showSystemErrorAlert(String errorMessage) {

	  mIsAlertDisplayed = true;
	  mAlert = ALERT6;
	  mStatus.setS2VAssocAPIStatus(errorMessage);
	  AlertDialog.Builder builder =  DialogHelper.createAlertDialog(
			  OdometerActivity
		      .this, "Alert", errorMessage + ERROR_TEMPLATE2);

	  DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	  	
	  	@Override
	      public void onClick(DialogInterface dialog, int which) {
	          	
	      	    switch (which){
	              case DialogInterface.BUTTON_NEGATIVE:                	
		              	showPTOTest();
		                  break;

	              case DialogInterface.BUTTON_POSITIVE:    
	              	finish();
	                  break;
	      	    }
	      	}
	  };
	      
	      builder.setCancelable(false);
	      builder.setPositiveButton("Retry", dialogClickListener);
	      builder.setNegativeButton("Continue", dialogClickListener);
	      builder.show();
	 }

 /**
  * Opens the serial-number screen with the same extras the PTO screen receives; failures to start
  * it are logged.
  */
 private void showMitac() {
	    	
	         try {
	    	 
	        	 Intent intent = new Intent(getApplicationContext(), MitacSNActivity.class);
	        	 intent.putExtra("workorder", mWorkOrder); //Required parameters
	        	 intent.putExtra("tasknumber", mTaskNumber);
	        	 intent.putExtra("sensor", mSensor);
	        	 intent.putExtra("vehicle", mVehicle);
	        	 intent.putExtra("gps", mGps);
	        	 intent.putExtra("accountid", mAccountTid);
	        	 
	         startActivity(intent);
	        
	        }catch(Exception e)
	        {
	 	       mLog.error(String.format("showMitac:: exception - %s", e.toString()));           	
	        }
	      }
		    		
 /**
  * Opens the PTO status screen with the work order, task, sensor, vehicle, GPS and account extras.
  * This activity is not finished, so it stays on the back stack.
  */
 private void showPTOTest() {
	    	
	         try {
	        	 
		        	 Intent intent = new Intent(getApplicationContext(), PtoStatusActivity.class);
		        	 intent.putExtra("workorder", mWorkOrder); //Required parameters
		        	 intent.putExtra("tasknumber", mTaskNumber);
		        	 intent.putExtra("sensor", mSensor);
		        	 intent.putExtra("vehicle", mVehicle);
		        	 intent.putExtra("gps", mGps);
		        	 intent.putExtra("accountid", mAccountTid);
		        	 
		         startActivity(intent);
	        
	        }catch(Exception e)
	        {
	 	       mLog.error(String.format("showPTOTest:: exception - %s", e.toString()));           	
	        }
	      }

 
 /**
  * Shows the options item at index 1 when the unit connects and hides it on a reconnect request.
  * Failure and lost-connection events go to the base class alerts. Any exception is logged at info
  * level.
  */
 private final class SensorChangeReceiver extends BroadcastReceiver {
		 
		@Override
		public void onReceive(Context context, Intent intent) {
			
			
		try{	
	        if(intent.getAction().equals("com.welvavex.fsm.installer.LmuConnected")) {
	    		mLog.info(String.format("sensorchange receiver:: INTENT_LMU_CONNECTED"));
	    		if( mMenu != null)
    				mMenu.getItem(1).setVisible(true);
	        }
	    	if(intent.getAction().equals("com.welvavex.fsm.installer.LmuReconnectRequest")) {
	    		mLog.info(String.format("sensorchange receiver:: INTENT_LMU_RECONNECT_REQUEST"));
	    		if( mMenu != null)
	    			mMenu.getItem(1).setVisible(false);	    		
	       }
	    	
	    	if (intent.getAction().equals("ACTION_SENSOR_CONNECTION_FAILED"))  {
	    		
	    		mLog.info(String.format("sensorchange receiver:: ACTION_SENSOR_CONNECTION_FAILED"));
	    		showConnectionFailureAlert(context);

	    	}
                      
        	if(intent.getAction().equals("ACTION_SENSOR_LOST_CONNECTION"))
           		showConnectionDroppedAlert(context);
	         	
		}catch(Exception e)
		{
	       mLog.info(String.format("SensorChangeReceiver:: exception %s", e.getMessage()));           	
		}
		}
	}    	

 /**
  * Accepts a reading only while a read is pending and the speed key is present. Non-standard
  * installs then take the GPS value instead. Either value lands in mSpeedOdometerInMeters, so the
  * comparison uses one field.
  */
 private final class OdoReceiver extends BroadcastReceiver
 {
     @Override
     public void onReceive(Context context, Intent intent)
     {
       mLog.debug(String.format("OdoReceiver:: entered"));

       if(intent.getAction().equals("com.welvavex.fsm.installer.vd_odometer")) {
     	  
     	Bundle extras = intent.getExtras();     	
     	 	
     	 if(extras != null) {
     		 
     		 if (mWaitingForNewOdometer) {
     		 if (extras.containsKey("com.welvavex.fsm.installer.vd_params.speed.odometer_value")) {
                if (!mStatus.isStandardInstallType())
				{
					mSpeedOdometerInMeters = (Long) extras.get("com.welvavex.fsm.installer.vd_params.gps.odometer_value") & ODOMETER_MASK;
				}
                else
				mSpeedOdometerInMeters = (Long)extras.get("com.welvavex.fsm.installer.vd_params.speed.odometer_value") & ODOMETER_MASK;
				// Clearing the flag here means a second reading broadcast cannot open a second
				// confirmation.
				mWaitingForNewOdometer = false;

				mLog.info(String.format("OdoReceiver:: INTENT_VD_PARAMS_SPEED_ODOMETER_VALUE odo meters - %s", Long.toString(mSpeedOdometerInMeters)));

     			showConfirmOdometerDialog();
     		    }
     		}
   	      }
       }
     }
 }
 
 /**
  * Handles two actions: vd_params, carrying ignition and odometer readings, and ack, carrying the
  * result of a write.
  */
 private final class VDReceiver extends BroadcastReceiver
  {
	     @Override
	     public void onReceive(Context context, Intent intent)
	     {
	       mLog.debug(String.format("VDReceiver:: entered"));

     	if(intent.getAction().equals("com.welvavex.fsm.installer.vd_params")) {
     	  
	      	Bundle extras = intent.getExtras();
	      	
	      	if(extras != null) {
	      		if (extras.containsKey("com.welvavex.fsm.installer.vd_params.ignition_value")) {
	      			// This is the value the ignition guards in setOdometer and getOdometer test.
	      			mIgnitionOn = (boolean) extras.get("com.welvavex.fsm.installer.vd_params.ignition_value");
	      			mLog.debug(String.format("VDReceiver:: INTENT_VD_PARAMS_IGNITION_VALUE - ignition status received"));
	      		}
	      	
	      		if (extras.containsKey("com.welvavex.fsm.installer.vd_params.bus.odometer_value")) {
  				
	      			// Each bus or speed reading also relabels its radio in the current unit; GPS
	      			// readings are stored without updating gpsOdoText.
	      			mBusOdometerInMeters = (Long)extras.get("com.welvavex.fsm.installer.vd_params.bus.odometer_value") & ODOMETER_MASK;

	      			if (mUom.equals("miles"))
	      				busRadioButton.setText(Long.toString(convertMetersToMiles(mBusOdometerInMeters)));
	      			else
	      				busRadioButton.setText(Long.toString(convertMetersToKilometers(mBusOdometerInMeters)));
	      			mLog.debug(String.format("VDReceiver:: INTENT_VD_PARAMS_BUS_ODOMETER_VALUE - bus odo status received"));
	      		}

	      		if (extras.containsKey("com.welvavex.fsm.installer.vd_params.speed.odometer_value")) {
  				
  				mSpeedOdometerInMeters = (Long)extras.get("com.welvavex.fsm.installer.vd_params.speed.odometer_value") & ODOMETER_MASK;

  				if (mUom.equals("miles"))
  				speedRadioButton.setText(Long.toString(convertMetersToMiles(mSpeedOdometerInMeters)));
  				else
  				speedRadioButton.setText(Long.toString(convertMetersToKilometers(mSpeedOdometerInMeters)));
  				mLog.debug(String.format("VDReceiver:: INTENT_VD_PARAMS_SPEED_ODOMETER_VALUE - speed odo status received"));
	      		}

				if (extras.containsKey("com.welvavex.fsm.installer.vd_params.gps.odometer_value")) {
					mGpsOdometerInMeters = (Long) extras.get("com.welvavex.fsm.installer.vd_params.gps.odometer_value") & ODOMETER_MASK;
					mLog.debug(String.format("VDReceiver:: INTENT_VD_PARAMS_GPS_ODOMETER_VALUE - GPS odo status received"));
				}
			}
   	      }

     	// A true acknowledgement continues the flow; a false one shows the odometer error alert.
     	if(intent.getAction().equals("com.welvavex.fsm.installer.ack")) {
         	  
          	Bundle extras = intent.getExtras();
          	
          	if(extras != null) {
          		
              	if (extras.containsKey("com.welvavex.fsm.installer.ack.value")) {
              		mAckValue = (boolean)extras.get("com.welvavex.fsm.installer.ack.value");
              	    mLog.info(String.format("VDReceiver:: INTENT_ACK_VALUE - odometer status received - %s", Boolean.toString(mAckValue)));

              	    if (mAckValue) {

						// The newly written meters value replaces the speed or GPS odometer in
						// installer status, depending on the install type.
						if(mStatus.isStandardInstallType())
	              	    	mStatus.setSpeedOdometer(Long.toString(mNewOdometerInMeters));
						else
							mStatus.setGpsOdometer(Long.toString(mNewOdometerInMeters));

              	    	// When the installer status allows it, the association steps run first.
              	    	// Otherwise they are skipped and the read-back starts, directly for TVG675
              	    	// or through the ALERT4 prompt.
              	    	if (mStatus.continueNormalInstall()) {
              	    		getAssociation();
              	    		}
              	    	else {
						  	if (mIgnoreIgnitionCheck) {
							  	getOdometer();
						  	}
							else {
								mErrorMessage = getResources().getString(R.string.odometer_confirm);
								showConfirmOdometerChangeAlert();
							}
						}
              	    	}
              	    	else {             	    		
              	    		mErrorMessage = getResources().getString(R.string.odometer_set_fail);
		              	    mLog.info(String.format("VDReceiver:: INTENT_ACK_VALUE - odometer status received - %b", mAckValue));
		              	    showOdometerErrorAlert();
              	    	}
                }
             }
           }
	     }
    }

 /**
  * Dispatches association results on METHOD_EXTRA and logs ERROR_KEY. Every failure or exception
  * path hides the progress dialog and shows an alert.
  */
 private final class OculusServicesReceiver extends BroadcastReceiver {
		
	    @Override
	    public void onReceive(Context context, Intent intent) {
   
	       mLog.debug(String.format("OculusServicesReceiver:: entering"));            	   
	       Bundle extras = intent.getExtras();          
	       if(extras == null) return;
	       int api_call = extras.getInt("METHOD_EXTRA");
	       String error = intent.getExtras().getString("ERROR_KEY", null);
	           
	       mLog.info(String.format("error %s method %d", error, api_call));
           
           switch (api_call) {
           // A successful delete is followed by creating the association again.
           case DelegateAssociationAPI.BackgroundMethods.DELETE_ASSOCIATION: // delete association
           		 System.out.println("Installer get vehicle broadcast receiver DELETE_ASSOCIATION");      		
       	        try {
           			 boolean deleted = (Boolean)extras.get("DELETE_ASSOCIATION_RESULT");
           			 mLog.debug(String.format("OculusServicesReceiver:: DELETE_ASSOCIATION_RESULT received value %b", deleted));
					 if (deleted) {
		              	 postSensorVehicleAssociation();
					 }
					 else {
      		        	 mErrorMessage = "Odometer Update failed! Fail to update Sensor vehicle associations!. Contact Support!";
						 DialogHelper.hideProgressDialog();
						 showOdometerErrorAlert();
      		         }		
       	        } catch (Exception e) {
       	        	 mLog.error(String.format("DELETE_ASSOCIATION %s", e.getMessage()));
	 	        	 e.printStackTrace();
	 	        	 DialogHelper.hideProgressDialog();
                     showSystemErrorAlert(String.format(ERROR_TEMPLATE, e.getMessage()));
       	        }
      		 break;
           // A created association's tid is kept locally and in installer status. The read-back
           // then starts, directly for TVG675 or through the ALERT4 prompt.
           case DelegateAssociationAPI.BackgroundMethods.CREATE_ASSOCIATION: // create association
      		 System.out.println("Installer get vehicle broadcast receiver CREATE_ASSOCIATION");      		
       	        try {
              	   String associationId = (String)extras.get("CREATE_ASSOCIATION_RESULT");
              	   if (error != null)
              	       mLog.error(String.format("CREATE_ASSOCIATION_RESULT error string: %s", error));
           			if(associationId != null) {
           				mLog.debug(String.format("OculusServicesReceiver:: CREATE_ASSOCIATION_RESULT received - %s", associationId));
              	 		mAssociationTid = associationId;
           			mStatus.setAssociationTid(associationId);
           			DialogHelper.hideProgressDialog();
					if (mIgnoreIgnitionCheck) {
		              		mErrorMessage = getResources().getString(R.string.odometer_confirm_ignore_ignition);
		              		getOdometer();
					}
					else {
						mErrorMessage = getResources().getString(R.string.odometer_confirm);
						showConfirmOdometerChangeAlert();
					}
           			}
           			else {
             	         mLog.info(String.format("OculusServicesReceiver:: CREATE_ASSOCIATION_RESULT received - null"));
             	         mErrorMessage = getResources().getString(R.string.association_fail);
      		 	          DialogHelper.hideProgressDialog();
      		              showOdometerErrorAlert();
      		         }		
       	        } catch (Exception e) {
       	        	 mLog.error(String.format("CREATE_ASSOCIATION %s", e.getMessage()));
	 	        	 e.printStackTrace();
	 	        	 DialogHelper.hideProgressDialog();
                     showSystemErrorAlert(String.format(ERROR_TEMPLATE, e.getMessage()));
       	        }
      		 break;
           // After a successful property update, the flow moves on to the read-back, the same way
           // as after creation.
           case DelegateAssociationAPI.BackgroundMethods.UPDATE_ASSOCIATION_PROP: // update association properties
  	         try {
   		    	 Boolean bRet = (Boolean)extras.get("UPDATE_ASSOCIATION_RESULT");
			   	 if (error != null)
          	       mLog.error(String.format("UPDATE_ASSOCIATION_RESULT error string: %s", error));
			   	 
			     if(bRet) {
			           mLog.debug(String.format("OculusServicesReceiver:: UPDATE_ASSOCIATION_RESULT success"));
			           DialogHelper.hideProgressDialog();

			           if (mIgnoreIgnitionCheck) {
						   mErrorMessage = getResources().getString(R.string.odometer_confirm_ignore_ignition);
						   getOdometer();
					   }
					   else {
						   mErrorMessage = getResources().getString(R.string.odometer_confirm);
						   showConfirmOdometerChangeAlert();
					   }
		          }
		          else {
		                  mErrorMessage = "Failed to update odometer properties!";
		               	  mLog.error(String.format("Update Vehicle/Sensor association failed/setting odometer- %s", mVehicle.getSn()));
                          DialogHelper.hideProgressDialog();
                          showSystemErrorAlert(mErrorMessage);
                          break;
		          }
			   	 
  	         }catch(Exception e)
  	         {
  	        	 mLog.error(String.format("UPDATE_ASSOCIATION_PROP %s", e.getMessage()));
 	        	 e.printStackTrace();
 	        	 DialogHelper.hideProgressDialog();
                 showSystemErrorAlert(String.format(ERROR_TEMPLATE, e.getMessage()));
              }
         break;   
           
           // Exactly one matching association is updated; zero or several show a system error.
           case DelegateAssociationAPI.BackgroundMethods.GET_ASSOCIATION: // get association
   	        try {
   	        
                mAssociationList = (ArrayList<Association>) extras.get("ASSOCIATION_RESPONSE_AS_LIST");
                 if(mAssociationList != null && mAssociationList.size() == 1) {

						 updateAssociation(mAssociationList.get(0));
         	     	       
         	    	 }
                 else {
             		mErrorMessage = "Odometer Update failed! Multiple or no sensor vehicle associations found!";
              	 DialogHelper.hideProgressDialog();
            	   showSystemErrorAlert(mErrorMessage);
                   
                 }
         
   	      }catch(Exception e) {
   	        	 mLog.error(String.format("GET_ASSOCIATION %s", e.getMessage()));
  	        	 e.printStackTrace();
				 DialogHelper.hideProgressDialog();

			  showSystemErrorAlert(String.format(ERROR_TEMPLATE, e.getMessage()));
   	      }
      
       break;
           
           
           // An existing association is deleted, then recreated by the delete handler; when none
           // is returned, one is created directly.
           case DelegateAssociationAPI.BackgroundMethods.GET_ASSOCIATION_BY_TID: // get association by tid
        	   
          System.out.println("Installer get vehicle broadcast receiver GET_ASSOCIATION_BY_TID");      		
  	        try {
         	        	   mAssociation = (Association) extras.get("ASSOCIATION_RESPONSE_OBJECT");
         	        	   if(mAssociation != null) {
         	        		  mLog.debug(String.format("OculusServicesReceiver:: GET_ASSOCIATION association object received - Tid = %s", mAssociation.gettId()));
         	        	      deleteAssociation(mAssociation);
         	        	   	}
         	        	   else
						   	postSensorVehicleAssociation();
  	        } catch (Exception e) {
  	        	mLog.error(String.format("GET_ASSOCIATION_BY_TID %s", e.getMessage()));
  	        	e.printStackTrace();
 	        	DialogHelper.hideProgressDialog();
                showSystemErrorAlert(String.format(ERROR_TEMPLATE, e.getMessage()));
  	        }
         
          break;
           
           }
  	      }
      }
 
 
		/**
		 * Either action closes this screen.
		 */
		private final class FinishReceiver extends BroadcastReceiver {
			
			   @Override
			   public void onReceive(Context context, Intent intent) {
				   
			       if (intent.getAction().equals(ACTION_FINISH) || intent.getAction().equals("ACTION_BACK_SN_SCAN"))
			         { 
			           finish();
			         }
			    	}
		}
	
	     
    /**
     * These registrations pair with the unregistrations in onPause.
     */
    @Override
    protected void onResume()
      {
	      super.onResume();
	      registerAppReceiver(oculusReceiver, oculus_services_intent_filter);
	      registerAppReceiver(vdParamsReceiver, new IntentFilter("com.welvavex.fsm.installer.vd_params"));
	      registerAppReceiver(vdParamsReceiver, new IntentFilter("com.welvavex.fsm.installer.ack"));
    	  registerAppReceiver(sensorChangeReceiver, new IntentFilter("com.welvavex.fsm.installer.LmuConnected"));
    	  registerAppReceiver(sensorChangeReceiver, new IntentFilter("com.welvavex.fsm.installer.LmuReconnectRequest"));
    	  registerAppReceiver(sensorChangeReceiver, new IntentFilter("ACTION_SENSOR_LOST_CONNECTION"));
    	  registerAppReceiver(sensorChangeReceiver, new IntentFilter("ACTION_SENSOR_CONNECTION_FAILED"));
      }
      
    /**
     * If a receiver is not registered, unregistering throws; the exception is caught and logged.
     */
    @Override
    protected void onPause() {
        super.onPause();
  	      try {
  	    	unregisterReceiver(oculusReceiver);
  	    	unregisterReceiver(vdParamsReceiver);
  	 		unregisterReceiver(sensorChangeReceiver);
  	       } catch (Exception e) { mLog.error(String.format("Unregister failed: OnPause %s", e.toString()));}
     }  
    
    @Override
    protected void onStop() {

	     super.onStop();
    }

    /**
     * Removes the receivers registered in onCreate; failures are logged.
     */
    @Override
    protected void onDestroy() {

    	super.onDestroy();
  	      try {
    	    unregisterReceiver(sensorChangeReceiver);
  	 		unregisterReceiver(finishReceiver);
  	       } catch (Exception e) { mLog.error(String.format("Unregister failed: onDestroy %s", e.toString()));}
    }

    /**
     * The typed value is saved only when not empty; onCreate reads these keys back.
     */
    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        
        state.putBoolean(ALERT_STATUS_VALUE, mIsAlertDisplayed);
        state.putString(ALERT_MESSAGE_VALUE, mErrorMessage);
        state.putInt(ALERT_TYPE_VALUE, mAlert);
        if (!(newOdometerText.getText().toString().isEmpty()) && !newOdometerText.getText().toString().equals("")) {
        	state.putCharSequence(NEW_ODO_VALUE, newOdometerText.getText().toString());
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
       
    }
    
    /**
     * Adds only the help item, and it never shows as a toolbar action.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
 	
       menu.add(0, HELP, HELP, R.string.help).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
       mMenu = menu;
       return true;
       }
 
    
    /**
     * Without a connected unit the installer goes straight to the PTO screen. A valid entry sets
     * the source by install type and opens the ALERT1 prompt, with a plain message on TVG675 and a
     * formatted one otherwise. An invalid entry shows the validation message in the ALERT2 alert.
     */
    void acceptNewOdometer(){
    	
    	if (BTService.isLmuConnected()) {
	    	if (validateOdometerEntry()) {
			if (mStatus.isStandardInstallType())
	    		mOdometerSource = "SPEED";
	    	else
	    		mOdometerSource = "GPS";

			if (mStatus.getDeviceType().getType().equals("TVG675"))
				mErrorMessage = "Confirm Odometer change to " + newOdometerText.getText().toString() + " " + mUom;
			else
				mErrorMessage = String.format(getResources().getString(R.string.vehicle_odometer_change_instructions), newOdometerText.getText().toString(), mUom);
			showChangeOdometerAlertDialog();
	    	}
	    	else
	    		showOdometerErrorAlert();
    	}
    	else
    		showPTOTest();
    }
    
   
		   
	       @Override
	       public boolean onOptionsItemSelected(MenuItem item) {
	           switch (item.getItemId()) {
	               case SKIP:
	                         showPTOTest();
	                   break;
	                   
	               case NEXT:
	            	   	 acceptNewOdometer();

	                     break;	                   
	               case HELP:
		                 launchHelp();
		                 break;
		                   
	           }
	           // The superclass handler is always called, whatever item was chosen.
	           return super.onOptionsItemSelected(item);
	       }
	       
		/**
		 * Runs on the UI thread. If the help intent cannot be started, the installer is told the
		 * help app is missing; a null intent means the file was not found. Other exceptions are
		 * logged and a simple alert is built.
		 */
		private void launchHelp() {
			runOnUiThread(new Runnable() {
	
							@Override
							public void run() {
								try {
	                      		
									Intent intent = Help.getInstance().getHelpIntent("Installation Guide");
									if(intent != null) {
										try
		                     			{
										startActivity(intent);
		                     			} catch(Exception  e) {
		                     				showHelpAlert(getString(R.string.help_app_not_installed));
		                     			}
		 							}
									else
									{
										showHelpAlert(getString(R.string.help_file_not_found));
									}
								} catch (Exception e) {
									mLog.error(e.toString());
									DialogHelper.createSimpleAlertDialog(getApplicationContext(), getString(R.string.dialog_alert), "file not found");	
								}
							}
						});
				}
		
		
		/**
		 * Shows an AlertDialog with the provided help message.
		 * 
		 * @param Message
		 *            the message to show
		 */
		private void showHelpAlert(String Message)
		{
			// OK only dismisses the dialog.
			AlertDialog.Builder builder = DialogHelper.createAlertDialog(this, getString(R.string.help_title), Message);
	
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
			{
				@Override
	            public void onClick(DialogInterface arg0, int arg1)
	            {
	            }
			};
			builder.setPositiveButton(getString(R.string.Ok), dialogClickListener).show();
		}
		
}
