/*
 * Shows the outcome of a finished install and sends the install record to the backend. On creation
 * it drops the Bluetooth link and fills the screen from the InstallerStatus singleton and from
 * intent extras. That data covers pass/fail icons, vehicle or asset details, the sensor, the
 * peripheral, location, date/time and a test code. Tapping Finish builds an InstallProperties
 * record and posts it through DelegateEventsAPI; the reply comes back as a broadcast to
 * OculusServicesReceiver. On success the record is archived and the user moves on to log upload or
 * the more-installs question; on failure a Retry dialog reposts the same request until the holdoff
 * passes, after which the record is saved as pending. The open-alert id, retry counters, event
 * request and record are saved across re-creation so the matching dialog can be shown again.
 */
package com.welvavex.fsm.installer.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.ServiceHelper;
import com.welvavex.fsm.fieldmaster.service.common.ObscuredSharedPreferences;
import com.welvavex.fsm.installer.common.GPS;
import com.welvavex.fsm.installer.common.InstallProperties;
import com.welvavex.fsm.installer.common.InstallerStatus;
import com.welvavex.fsm.installer.common.WebServiceClient;
import com.welvavex.fsm.installer.services.BTService;
import com.welvavex.fsm.installereu.R;
import com.welvavex.oculus.core.mobile.asset.to.Asset;
import com.welvavex.oculus.core.mobile.events.DelegateEventsAPI;
import com.welvavex.oculus.core.mobile.events.to.OdometerData;
import com.welvavex.oculus.core.mobile.events.to.PVTData;
import com.welvavex.oculus.core.mobile.events.to.v3.AppFamily;
import com.welvavex.oculus.core.mobile.events.to.v3.AppFamilyData;
import com.welvavex.oculus.core.mobile.events.to.v3.EventData;
import com.welvavex.oculus.core.mobile.events.to.v4.EventRequest;
import com.welvavex.oculus.core.mobile.sensor.to.Sensor;
import com.welvavex.oculus.core.mobile.vehicle.to.Vehicle;
import com.welvavex.oculus.fieldmaster.common.DialogHelper;
import com.welvavex.templatelibrary.DelegateTemplateAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
* SummaryActivity
* This activity class shows results of each of the tests
* executed during installation.
* Once user is done with install, it updates the backend services
* with installation details and show the next steps
*/
public class SummaryActivity extends AppCompatActivity {

	// Summary API
	public static final long API_RETRY_HOLDOFF_TIME = 20*1000;		// in ms

	// persistInstallData targets
	private static final int INSTALL_PENDING = 1;
	/**
	 * persistInstallData writes to pendingInstall.ser only for INSTALL_PENDING; any other value,
	 * INSTALL_ARCHIVE included, goes to history.ser.
	 */
	private static final int INSTALL_ARCHIVE = 2;

	/**
	 * Read in onCreate from the obscured preferences key "installerId"; it is an empty string when
	 * the key is unset, and it is copied into the install record.
	 */
	private String mInstallerId;
	private PVTData mPvtd;
	private GPS mGps;
	private Double mLat, mLon;
	private Double[] mCoord;
	private Sensor mSensor;
	private AppFamily mAf;
	private AppFamilyData mAfd;
	private Map<String, Object> mAfl;
	private List<EventData> mEventDatas;
	private OdometerData mOdometerData;
	private Asset mAsset;
	private Vehicle mVehicle;
	private Map<String, Object> mEventData;
	/**
	 * Built by sendEvent from installPropRec. The Retry button posts this same object again, and
	 * it is saved in the bundle so a retry after re-creation still has it.
	 */
	private EventRequest mEventRequest;
	/**
	 * Work order and task number come from the launching intent and are passed on to
	 * ChooseSensorActivity and into the install record.
	 */
	private String mWorkOrder, mTaskNumber, mErrorString;
	private boolean mEventResponseReceived, mIsBadHistoryFile;

	private TextView nameText;		// used to display vehicle/asset name
	private TextView yearText;
	private TextView makeText;
	private TextView modelText;
	private TextView vinText;
	private TextView licensePlateText;
	private TextView sensorModelText;
	private TextView sensorSnText;
	private TextView locationText;
	private TextView dateText;
	private TextView timeText;
	private TextView testCodeText;
	private TextView vspText;
	/**
	 * The peripheral row: the title shows the peripheral type or a skip/disabled text, and this
	 * view shows its serial and test status.
	 */
	private TextView mitacSNText;
	private TextView mitacTitleText;
	private ImageView ignPassFail;
	private ImageView cellPassFail;
	private ImageView gpsPassFail;
	private ImageView vdPassFail;
	private ImageView switchPassFail;
	/**
	 * Set in onCreate to "PASS" or to a multi-line list of API statuses;
	 * showCallCustomerSupportAlert appends the Summary API status and shows the whole string in
	 * its message.
	 */
	private String errorEncountered;             // holds error string
	/**
	 * Singleton filled by earlier install screens; its test and API statuses drive both the icons
	 * and the record, and the post-event receiver clears it with clearInstallerStatus.
	 */
	private InstallerStatus mStatus;

	/**
	 * Built at field initialisation from the application context, so both preference objects exist
	 * before onCreate runs.
	 */
	private SharedPreferences seqPrefs=
			ApplicationContextProvider.getContext().getSharedPreferences("seqPreferences", Context.MODE_PRIVATE);
	private SharedPreferences.Editor seqEditor=seqPrefs.edit();
	/**
	 * The default shared preferences wrapped in ObscuredSharedPreferences; this class reads
	 * "installerId" and "version" from it.
	 */
	SharedPreferences prefs =  new ObscuredSharedPreferences (
			ApplicationContextProvider.getContext(), PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()) );
	SharedPreferences.Editor editor = prefs.edit();
	// logging
	org.apache.log4j.Logger mLog = Logger.getLogger(SummaryActivity.class);

	/**
	 * Null until Finish is tapped. While null, sendEvent only logs an error and persistInstallData
	 * appends nothing. It is saved in the bundle so it survives re-creation.
	 */
	private InstallProperties installPropRec = null;

	// alert state, restored on re-creation
	private boolean mIsAlertDisplayed;
	/**
	 * Which dialog to show again after re-creation (ALERT1 to ALERT5); it is only used when
	 * mIsAlertDisplayed is true.
	 */
	private int mAlert;

	// used to retry summary api in case of failure/no network connectivity
	private long summaryApiFirstRetryTime = 0;
	/**
	 * Counts Retry taps on the network alert. summaryApiFirstRetryTime is stamped on the first
	 * tap, when the count is still 0. Together they decide when the pending-install path takes
	 * over after API_RETRY_HOLDOFF_TIME.
	 */
	private int summaryApiTryCnt = 0;

	/**
	 * Bundle keys; onSaveInstanceState writes and onCreate reads with the same constant, so each
	 * key must stay identical on both sides.
	 */
	private static final String ALERT_EVENT_DATA = "Event Data";
	private static final String ALERT_MESSAGE_VALUE = "message";
	private static final String ALERT_STATUS_VALUE = "alert";
	private static final String ALERT_TYPE_VALUE = "type";
	private static final String ALERT_RETRY_CNT = "Retry Cnt";
	private static final String ALERT_RETRY_START_TIME = "Retry Start Time";
	private static final String ALERT_INSTALL_REC = "Install Record";

	/**
	 * ALERT1 means the more-installs dialog, ALERT2 the signature error, ALERT3 the network retry,
	 * ALERT4 nothing to show again, and ALERT5 the install-pending dialog.
	 */
	private final static int ALERT1 = 1;
	private final static int ALERT2 = 2;
	private final static int ALERT3 = 3;
	private final static int ALERT4 = 4;
	private final static int ALERT5 = 5;
	/**
	 * Sent by the signature error dialog; FinishReceiver finishes this activity when a broadcast
	 * with this action arrives.
	 */
	private static final String ACTION_FINISH = "ACTION_FINISH";
	private FinishReceiver finishReceiver;

	/**
	 * Passed to DelegateEventsAPI.getInstance and used as the receiver filter; post-event replies
	 * broadcast on this action reach OculusServicesReceiver.
	 */
	String RETURN_ACTION_OCULUS_SERVICES = "OCULUS_SERVICES";
	IntentFilter oculus_services_intent_filter = new IntentFilter(RETURN_ACTION_OCULUS_SERVICES);
	private OculusServicesReceiver oculusReceiver;
	Toolbar toolBar;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// stop the reconnect messages
		BTService.cancelReconnect();
		// disconnect the BT service, we don't need it anymore
		BTService.disconnectBT();
		mLog.debug(String.format("SummaryActivity:: onCreate"));
		// check for device resolution type
		// only want portrait orientation if it's not a tablet
		if (!getResources().getBoolean(R.bool.is_tablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		setContentView(R.layout.activity_summary);

		// Every status read below comes from this singleton, so earlier screens must already have
		// filled it.
		mStatus = mStatus.getInstance();

		// Initialize the toolbar
		toolBar = (Toolbar)findViewById(R.id.trimbletoolbar);
		toolBar.setTitle(getString(R.string.summary_title));
		setSupportActionBar(toolBar);

		cellPassFail = (ImageView)findViewById(R.id.summary_cell_ico);
		gpsPassFail = (ImageView)findViewById(R.id.summary_gps_ico);
		ignPassFail = (ImageView)findViewById(R.id.summary_ignition_ico);
		vdPassFail = (ImageView)findViewById(R.id.summary_vd_ico);
		nameText = (TextView)findViewById(R.id.summary_veh_data_name);
		vinText = (TextView) findViewById(R.id.summary_veh_data_vin);
		licensePlateText = (TextView)findViewById(R.id.summary_veh_data_license);
		makeText = (TextView) findViewById(R.id.summary_veh_data_make);
		yearText = (TextView) findViewById(R.id.summary_veh_data_year);
		modelText = (TextView) findViewById(R.id.summary_veh_data_model);

		// Only the TVG675 device type gets the engine size / fuel type / crank mode line; for
		// other types vspText stays unassigned and the view is left as laid out.
		if ("TVG675".equals(mStatus.getDeviceType().getType())) {
				vspText = (TextView) findViewById(R.id.summary_vsp_data);
				vspText.setText(String.format("Engine Size %d    Fuel Type %s    Crank Mode %s",
						mStatus.getEngineSize(), mStatus.getFuelTypeString(), mStatus.getCrankModeString()));
				vspText.setVisibility(View.VISIBLE);
		}
		locationText = (TextView)findViewById(R.id.summary_location_view);
		dateText = (TextView)findViewById(R.id.summary_veh_date_view);
		timeText = (TextView)findViewById(R.id.summary_veh_time_view);
		testCodeText = (TextView) findViewById(R.id.summary_test_code_text);
		sensorModelText = (TextView)findViewById(R.id.summary_lmu_mdl);
		sensorSnText = (TextView)findViewById(R.id.summary_lmu_sn);

		// get the intent from the previous activity
		mWorkOrder = getIntent().getStringExtra("workorder");
		mTaskNumber = getIntent().getStringExtra("tasknumber");
		// mSensor is read below without a null check (serial, model, IMEI), so the launching
		// screen must pass the "sensor" extra.
		mSensor = getIntent().getParcelableExtra("sensor");
		mVehicle = getIntent().getParcelableExtra("vehicle");
		mGps = getIntent().getParcelableExtra("gps");
		// get the install Id from the shared preferences
		mInstallerId = prefs.getString("installerId", "");
		// Check if there is an Asset attached
		mAsset = getIntent().getParcelableExtra("asset");

		// color Cell, GPS & Ignition according to results of InstallerActivity
		if(mStatus.getModemStatus()!=null && mStatus.getModemStatus().equals("PASS")) {
			// Each status compares case-sensitively with "PASS"; null or any other value, for
			// example "FAIL", gives the red X. The same rule holds for the GPS, ignition and VD
			// checks below.
			cellPassFail.setImageResource(R.drawable.green_round_check);
		}else {
			cellPassFail.setImageResource(R.drawable.red_round_x);
		}

		if(mStatus.getGpsStatus()!=null && mStatus.getGpsStatus().equals("PASS")) {
			gpsPassFail.setImageResource(R.drawable.green_round_check);
		}else {
			gpsPassFail.setImageResource(R.drawable.red_round_x);
		}

		if(mStatus.getIgnitionStatus()!=null && mStatus.getIgnitionStatus().equals("PASS")) {
			ignPassFail.setImageResource(R.drawable.green_round_check);
		}else {
			ignPassFail.setImageResource(R.drawable.red_round_x);
		}

		if(mStatus.getVdStatus()!=null && mStatus.getVdStatus().equals("PASS")) {
			vdPassFail.setImageResource(R.drawable.green_round_check);
		}else {
			vdPassFail.setImageResource(R.drawable.red_round_x);
		}

		TextView ignTest = findViewById(R.id.summary_ignition_view);
		RelativeLayout vdTestLayout = findViewById(R.id.vd_test_layout);

		// For a vehicle, a non-standard install type relabels the ignition row as 3-wire and hides
		// the VD test row.
		if (mVehicle != null) {
			if (!mStatus.isStandardInstallType()) {
				ignTest.setText( getResources().getString(R.string.summary_ignition) + " " +
						getResources().getString(R.string.ignition_mode_3wire));
				vdTestLayout.setVisibility(View.INVISIBLE);
			}
			nameText.setText(mVehicle.getName());
			vinText.setText(mVehicle.getSn());
			licensePlateText.setText(mVehicle.getLic());
			makeText.setText(mVehicle.getMnf());
			modelText.setText(mVehicle.getMdl());
			yearText.setText(mVehicle.getMdlYr());
		}

		// This block runs after the vehicle block, so when both a vehicle and an asset are passed
		// the asset values overwrite the shared text views. The ignition icon is recoloured from
		// the VD status, replacing the ignition result set above.
		if (mAsset != null) {

			if(mStatus.getVdStatus()!=null && mStatus.getVdStatus().equals("PASS")) {
				ignPassFail.setImageResource(R.drawable.green_round_check);
			}else {
				ignPassFail.setImageResource(R.drawable.red_round_x);
			}
			if (mStatus.isStandardInstallType()) {
				ignTest.setText(getResources().getString(R.string.summary_engine_test));
			} else {
				ignTest.setText(getResources().getString(R.string.summary_engine_test) + " " +
						getResources().getString(R.string.ignition_mode_3wire));
			}
			TextView tView = (TextView)findViewById(R.id.summary_veh_data_view);
			tView.setText(getResources().getString(R.string.summary_asset_data));
			vdTestLayout.setVisibility(View.INVISIBLE);
			nameText.setText(mAsset.getName());
			vinText.setText(mAsset.getSn());
			// The license plate view shows the asset type for assets.
			licensePlateText.setText(mAsset.getType());
			makeText.setText(mAsset.getMnf());
			modelText.setText(mAsset.getMdl());
			yearText.setText(mAsset.getMdlYr());
		}

		sensorSnText.setText(mSensor.getSn());
		sensorModelText.setText(mSensor.getMdl());

		// Update the Peripheral data
		mitacSNText = (TextView)findViewById(R.id.summary_mitac_sn);
		mitacTitleText = (TextView)findViewById(R.id.summary_mitac_view);

		// The peripheral type decides the row content. A null or empty type hides the row for
		// TVG680 and shows the skip text otherwise. The per_off string shows the disabled text,
		// and any other value shows the type with its status.
		RelativeLayout rLayout = (RelativeLayout)findViewById(R.id.summary_mitac_layout);

		// check for null peripheral too since we don't want TDI-100 with TVG680
		if (mStatus.getPeripheralType() == null ||
		    mStatus.getPeripheralType().isEmpty()) {
			if (mStatus.getDeviceType().getType().equals("TVG680")) {
				rLayout.setVisibility(View.GONE);
			} else {
				mitacTitleText.setText(getResources().getString(R.string.peripheral_test_skip));
				mitacSNText.setText("");
			}
		} else if (mStatus.getPeripheralType().equals(getResources().getString(R.string.per_off))) {
			mitacTitleText.setText(getString(R.string.peripheral_test_disabled));
			mitacSNText.setText("");
		} else {	
			mitacTitleText.setText(mStatus.getPeripheralType());
			// With a serial of "123" and status "PASS" the view reads "123 PASS"; with no serial
			// only the status is shown.
			if (mStatus.getPeripheralSN() != null &&
			    !mStatus.getPeripheralSN().isEmpty()) {
				mitacSNText.setText(mStatus.getPeripheralSN()+ " " +
						    mStatus.getPeripheralTestStatus());
			} else {
				mitacSNText.setText(mStatus.getPeripheralTestStatus());
			}
		}

		// show the switch test status if the switch test was performed
		if (mStatus.switchTestPerformed()) {
			RelativeLayout wLayout = (RelativeLayout)findViewById(R.id.sw_status_layout);
			wLayout.setVisibility(View.VISIBLE);
			TextView tView = (TextView)findViewById(R.id.sw_status_view);
			tView.setText(mStatus.getSwitchStatusString());
		}

		// Update the GPS data
		locationText.setText(String.format(
				getResources().getString(R.string.summary_coordinates),
				mStatus.getLatitude(),
				mStatus.getLongitude()));

		// current system date/time
		String currentDate = DateFormat.getDateInstance().format(new Date());
		String currentTime = DateFormat.getTimeInstance().format(new Date());

		// set the time results
		// currentTime includes the current correct day and time.
		mStatus.setDate(new Date());

		// The date and time shown come from the device's default locale formats, while the install
		// date below is a separate UTC string.
		dateText.setText(currentDate);
		timeText.setText(currentTime);

		// generate the install date in ISO UTC format
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		// The formatter is forced to UTC so the literal 'Z' suffix in the pattern is accurate.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String installDate = sdf.format(new Date());
		mStatus.setInstallDate(installDate);
		// show md5 for installdate + sensor imei & set it to testCodeText
		String test_code = installDate + mSensor.getImei();
		// The test code is the MD5 of the install date string followed by the IMEI.
		// constructInstallPropertyRec copies it from this view, so the stored code is whatever is
		// displayed here.
		testCodeText.setText(md5(test_code));

		// check & update info about any errors during install
		if (mStatus.continueNormalInstall()) {
			// When the install did not continue normally, the text lists login and sensor API
			// statuses. It adds vehicle and association lines for TVG670/TVG675, or asset lines
			// for asset device types.
			errorEncountered = "PASS";
		} else {
			// display the results of errors in the installation process
			errorEncountered = "\n\nLogin Status : " +
						mStatus.getLoginAPIStatus() +
						"\n" +
						"Sensor API Status : " +
						mStatus.getSensorAPIStatus();
			if (mStatus.getDeviceType().getType().equals("TVG670") ||
			    mStatus.getDeviceType().getType().equals("TVG675")) {
				errorEncountered += "\n" +
						"Vehicle API Status :  " +
						mStatus.getVehicleAPIStatus() +
						"\n" +
						"Sensor-Vehicle Assoc Status: " +
						mStatus.getS2VAssocAPIStatus();
			} else if (mStatus.getDeviceType().isAssetType()) {
				errorEncountered += "\n" +
						"Asset API Status :  " +
						mStatus.getAssetAPIStatus() +
						"\n" +
						"Sensor-Asset Assoc Status: " +
						mStatus.getS2aAssocAPIStatus();
			}
		}

		// reference to the oculus receiver
		ContextCompat.registerReceiver(this, oculusReceiver = new OculusServicesReceiver(),oculus_services_intent_filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		// Both receivers registered in onCreate are unregistered in onDestroy, so any added
		// registration needs a matching unregister there.
		finishReceiver = new FinishReceiver();
		IntentFilter receiverFilter = new IntentFilter(ACTION_FINISH);
		registerReceiver(finishReceiver, receiverFilter);

		// restore any values if they are already present
		if (savedInstanceState != null) {
			// Restore happens after the receivers are registered, so a reply that arrives after
			// re-creation is still handled with the restored record and retry counters.
			mIsAlertDisplayed = savedInstanceState.getBoolean(ALERT_STATUS_VALUE);
			mEventRequest = savedInstanceState.getParcelable(ALERT_EVENT_DATA);
			mAlert = savedInstanceState.getInt(ALERT_MESSAGE_VALUE);
			summaryApiTryCnt = savedInstanceState.getInt(ALERT_RETRY_CNT);
			summaryApiFirstRetryTime = savedInstanceState.getLong(ALERT_RETRY_START_TIME);
			installPropRec = (InstallProperties) savedInstanceState.getSerializable(ALERT_INSTALL_REC);
			// The dialog that was open is shown again from mAlert. showNetworkAlert uses the
			// restored counters, so the Continue button appears again under the same time and
			// count rule.
			if (mIsAlertDisplayed) {
				switch (mAlert) {
					case ALERT1:
						// show ask for more installs
						showAskMoreInstallsAlertDialog();
						break;

					case ALERT2:
						// show signature error dialog
						showSignatureErrorAlert(getResources()
								.getString(R.string.post_inspection_signature_not_found));
						break;

					case ALERT3:
						// show network alert dialog
						showNetworkAlert();
						break;

					// ALERT4 shows nothing again after re-creation.
					case ALERT4: // no post inspection data
						break;

					case ALERT5: // install needs to be marked pending, in case of no network
						showInstallPendingAlert();
						break;

					default:
						break;
				}
			}
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP closes the activities above ChooseSensorActivity if it is already in
	 * the task, which includes this one. Failures are only printed.
	 */
	private void showChooseSensor() {
		try {
			mLog.debug(String.format("SummaryActivity:: showChooseSensor: work order - %S", mWorkOrder));

			Intent chooseSensorIntent = new Intent(this.getApplicationContext(), ChooseSensorActivity.class);
			chooseSensorIntent.putExtra("workorder", mWorkOrder);
			chooseSensorIntent.putExtra("tasknumber", mTaskNumber);
			chooseSensorIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(chooseSensorIntent);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The log upload screen gets the sensor IMEI and a LaunchFrom marker naming this activity.
	 */
	private void showLogUpload() {
		try {
			mLog.debug("SummaryActivity:: Log upload");
			Intent logUploadIntent = new Intent(this.getApplicationContext(), FileUploadActivity.class);
			logUploadIntent.putExtra("LaunchFrom", "SummaryActivity");
			logUploadIntent.putExtra("IMEI", mSensor.getImei());
			startActivity(logUploadIntent);
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the inspection screen for the post-install signature; this activity stays open
	 * underneath, and failures are only logged.
	 */
	private void showGetSignature() {
		try {
			Intent getSignaturIntent = new Intent(this, InspectionActivity.class);
			// post-install signature inspection
			getSignaturIntent.putExtra("inspection_type", 5);
			startActivity(getSignaturIntent);
		}
		catch( Exception e ) {
			mLog.error(String.format("FileUploadActivity:: showGetSignature: caught esception - %s", e.toString()));
		}
	}

	//function to do md5 for string
	private String md5(String data) {
		// Hashes data.getBytes() in the platform default charset and returns an empty string if
		// MD5 is unavailable.
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data.getBytes());

			byte byteData[] = md.digest();

			//convert the byte to hex format
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < byteData.length; i++) {
				// No padding is added, so each byte gives one or two hex digits (0x0A gives "a",
				// 0xFF gives "ff"), and the string can be shorter than 32 characters.
				sb.append(Integer.toHexString((byteData[i] & 0xFF)));
			}

			return sb.toString();

		} catch(NoSuchAlgorithmException e) {
			mLog.error(String.format("md5:: exception - %s", e.toString()));
		}

		return "";
	}

	/**
	 * Reports an old-to-new sensor serial replacement; the old serial comes from the status
	 * singleton and the new one from getSensorSn.
	 */
	private void sendReplaceDeviceRequest() {
		// if old sensor id does not exist, we don't send the replace device call
		String oldSensorId = mStatus.getOldSensorSn();
		if (oldSensorId == null || oldSensorId.isEmpty()) {
			return;
		}

		try {
			// Get the access token
			String locAccessToken = ServiceHelper.getAccessToken(null);
			mLog.info("### ServiceHelper.getAccessToken(null) returns " + (locAccessToken == null ? "no token" : "a token"));

			// Formulate API:  Replace Device
			String locReplaceDeviceURL = ServiceHelper.getReplaceDeviceUrl();

			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("old_serial_number", oldSensorId);
			jsonRequest.put("new_serial_number", mStatus.getSensorSn());

			WebServiceClient wsUtil = new WebServiceClient(this);

			// Call API:  Replace Device
			wsUtil.sendRequest(WebServiceClient.Method.POST, locReplaceDeviceURL, locAccessToken, null, jsonRequest, new WebServiceClient.WebServiceResponseListener() {
				@Override
				public void onResponse(String err, JSONObject response) {
					if (err != null) {
						mLog.warn("### wsUtil.sendRequest() received err=%s" + err);
					} else {
						mLog.info("### wsUtil.sendRequest() received result=%s" + (response == null ? "" : response.toString()) );
					}
				}
			});

		} catch (Exception e) {
			mLog.error("### exception=" + e.toString());
		}
	}

	/**
	 * Converts the install record into an EventRequest and posts it asynchronously. The reply
	 * comes as a broadcast on RETURN_ACTION_OCULUS_SERVICES, and mEventRequest is kept so Retry
	 * can resend it unchanged.
	 */
	private void sendEvent() {

		if (installPropRec != null) {
			mEventRequest = installPropRec.constructEventData();
			mLog.info(String.format("sendEvent:: post Event call being made - %s", mEventRequest.toString()));
			DelegateEventsAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).postEvent(mEventRequest);
		} else {
			mLog.error("sendEvent() : install property record not created!!!");
		}
	}

	// AF data wrapper to add data to the event
	private void newAppFamilyData( String key, String value ) {
		// The put is skipped when the key or value is null or empty, so empty strings never enter
		// mAfl.
		if( ( key != null && !key.isEmpty() ) && ( value != null && !value.isEmpty() ) )
			mAfl.put(key, value);
	}

	// Event data wrapper to add data to the event
	private void newEventData(String key, String value) {
		// The String overload skips null or empty values, unlike the Long and Integer overloads
		// below.
		if( ( key != null && !key.isEmpty() ) && ( value != null && !value.isEmpty() ) )
			mEventData.put(key, value);
	}

	private void newEventData (String key, Long value) {
		// Only the key is checked here, so a null Long is stored as a null entry.
		if ((key != null && !key.isEmpty())) {
			mEventData.put(key, value);
		}
	}

	private void newEventData (String key, Integer value) {
		if ((key != null && !key.isEmpty())) {
			mEventData.put(key, value);
		}
	}

	/**
	 * Writes the record as JSON to files/installer/InstallPending_<IMEI>.json, replacing any
	 * earlier file. The inspection IDs are included only when the status singleton holds template
	 * ids.
	 */
	private void savePendingInstallDataIntoText(InstallProperties mRec) {
		// pre-populate the JSON Object with Install objects
		JSONObject jobj = new JSONObject();
		try {
			// With org.json, putting a null value removes the key, so fields that are null in the
			// record are simply absent from the file. A JSON exception leaves the fields added so
			// far and writing continues.
			jobj.put("Installer ID", mRec.getInstallerID());
			jobj.put("Install Date", mRec.getInstallDate());
			jobj.put("Work Order", mRec.getWorkOrder());
			jobj.put("Task Number", mRec.getTaskNumber());
			if (mStatus.getPreInstallationTemplateDataId() != null) {
				jobj.put("Pre Inspection ID", mRec.getPreInspectionId());
			}
			if (mStatus.getPostInstallationTemplateDataId() != null) {
				jobj.put("Post Inspection ID", mRec.getPostInspectionId());
			}
			jobj.put("IMEI", mRec.getIMEI());
			jobj.put("VIN", mRec.getVin());
			jobj.put("Odometer", mRec.getOdometer());
			jobj.put("OdoSrc", mRec.getOdoSrc());
			jobj.put("Engine Hours", mRec.getEngineHours());
			jobj.put("EH Src", mRec.getEHSrc());
			jobj.put("Bus Type", mRec.getBusType());
			jobj.put("Vehicle Label", mRec.getName());
			jobj.put("HOS Label", mRec.getHOSName());
			jobj.put("Year", mRec.getVehicleYear());
			jobj.put("Make", mRec.getVehicleMake());
			jobj.put("Model", mRec.getVehicleModel());
			jobj.put("License", mRec.getLicense());
			jobj.put("Lattitude", mRec.getLatitude());
			jobj.put("Longitude", mRec.getLongitude());
			jobj.put("Sattelites", mRec.getSatellites());
			jobj.put("Heading", mRec.getHeading());
			jobj.put("Fix Status", mRec.getFixStatus());
			jobj.put("Self Test", mRec.getLmuConnected());
			jobj.put("Cell Status", mRec.getCellAcquired());
			jobj.put("GPS Status", mRec.getGpsAcquired());
			jobj.put("Ignition Status", mRec.getIgnAcquired());
			jobj.put("VD Status", mRec.getVehicleDiscStatus());
			jobj.put("TDI-100 SN", mRec.getMitacSn());
			jobj.put("TDI-100 Status", mRec.getMitacStatus());
			jobj.put("Login API Status", mRec.getLoginApiStatus());
			jobj.put("Sensor API Status", mRec.getSensorAPIStatus());
			jobj.put("Vehicle API status", mRec.getVehicleAPIStatus());
			jobj.put("S2V API Status", mRec.getS2VAPIStatus());
			jobj.put("Summary API Status", mRec.getSummaryStatus());
			jobj.put("Customer Support Agent", mRec.getCustomerAgent());
			jobj.put("TestCode", mRec.getTestCode());

		} catch (Exception e) {

		}
		FileWriter fileWriter = null;
		String fileName = "InstallPending_"+mRec.getIMEI();

		// This method does not create the directory; persistInstallData calls mkdirs on the same
		// folder.
		String storagePath = ApplicationContextProvider.getContext().getFilesDir().getPath()+"/installer/";
		File file = new File(storagePath + fileName + ".json");
		if (file.exists())
			file.delete();

		// Write and close failures are silently ignored, so the caller cannot tell whether the
		// file was written.
		try {
			fileWriter = new FileWriter(storagePath + fileName + ".json");
			fileWriter.write(jobj.toString());
		} catch (IOException e) {
		} finally
		{
			try {
				if (fileWriter != null) {
					fileWriter.flush();
					fileWriter.close();
				}
			} catch (IOException e) {
			}
		}
	}

	// backup history.ser file and return new File object with just the name
	File backupAndCreateNewHistoryFile(File historyFile, FileInputStream fips,
			ObjectInputStream ois, File storagePath) {

		// Closes the half-read streams and renames the unreadable file to history.bak, deleting an
		// older history.bak first. It then returns a File for history.ser in the same folder. The
		// result is null if any step throws, and persistInstallData then skips writing.
		File newHistoryFile = null;

		try {
			if (ois != null)
				ois.close();
			if (fips != null)
				fips.close();
			File backupHistoryFile = new File(storagePath, "history.bak");
			if (backupHistoryFile.exists())
				backupHistoryFile.delete();
			// rename the history file so we can start from scratch w/a new file
			historyFile.renameTo(backupHistoryFile);
			newHistoryFile = new File(storagePath, "history.ser");
		} catch (Exception e1) {
			// on failure return null so nothing gets written
			mLog.error(String.format("Unable to rename old history file due to exception: %s",
						e1.toString()));
		}

		return newHistoryFile;
	}

	/**
	 * Builds a fresh record on each call, so tapping Finish again replaces the earlier one.
	 * installPropRec is assigned before the try, so if a setter throws, a partly filled record
	 * remains.
	 */
	private void constructInstallPropertyRec() {
		installPropRec = new InstallProperties();
		try {
			installPropRec.setInstallDate(mStatus.getDate());
			installPropRec.setInstallDateString(mStatus.getInstallDate());
			installPropRec.setWorkOrder(mWorkOrder);
			installPropRec.setTaskNumber(mTaskNumber);
			installPropRec.setInstallerID(mInstallerId);
			installPropRec.setSensorTId(mSensor.gettId());
			installPropRec.setSerialNumber(mSensor.getSn());
			installPropRec.setOldSerialNumber(mStatus.getOldSensorSn());
			installPropRec.setIMEI(mSensor.getImei());
			installPropRec.setESN(mSensor.getSn());
			installPropRec.setMftgModel(mSensor.getMdl());
			installPropRec.setMftg(mSensor.getMnf());
			installPropRec.setAccountTid(mSensor.getAccountTId());

			if (mVehicle != null) {
				String odoSrcStr;
				String odometerVal;
				// An unset odometer source counts as GPS.
				if ("BUS".equals(mStatus.getOdoSrc())) {
					odoSrcStr = "BUS_ODOMETER";
					odometerVal = mStatus.getBusOdometer();
				} else if ("SPEED".equals(mStatus.getOdoSrc())) {
					odoSrcStr = "BUS_SPEED";
					odometerVal = mStatus.getSpeedOdometer();
				} else {
					odoSrcStr = "GPS";
					odometerVal = mStatus.getGpsOdometer();
				}
				mStatus.setOdometer(odometerVal);

				installPropRec.setVin(mVehicle.getSn());
				installPropRec.setOdometer(odometerVal);
				installPropRec.setOdoSrc(odoSrcStr);
				installPropRec.setBusType(mVehicle.getBusType());
				installPropRec.setName(mVehicle.getName());
				installPropRec.setHOSName(mVehicle.getHosName());
				installPropRec.setVehicleYear(mVehicle.getMdlYr());
				installPropRec.setVehicleMake(mVehicle.getMnf());
				installPropRec.setVehicleModel(mVehicle.getMdl());
				installPropRec.setLicense(mVehicle.getLic());
				installPropRec.setBusType(mVehicle.getBusType());
				installPropRec.setFuel(Long.toString(mStatus.getFuel()));
				installPropRec.setVdTestCount(mStatus.getVdTestCount());
				installPropRec.setVdTestTotalDuration(mStatus.getVdTestTotalDuration());
				installPropRec.setVdTestFailReason(mStatus.getVdTestFailReason());
				installPropRec.setVdTestFixReason(mStatus.getVdTestFixReason());
				installPropRec.setIgnAcquired(mStatus.getIgnitionStatus());
				installPropRec.setVehicleAPIStatus(mStatus.getVehicleAPIStatus());
				installPropRec.setS2vAPIStatus(mStatus.getS2VAssocAPIStatus());
				installPropRec.setCustomerAgent(mStatus.getCustomerAgent());
			}

			installPropRec.setSwStatus(mStatus.getSwitchStatus());
			// A null or empty peripheral test status is replaced by "SKIP" in the singleton itself
			// before it is copied into the record.
			if (mStatus.getPeripheralTestStatus() == null || mStatus.getPeripheralTestStatus().isEmpty()) {
				mStatus.setPeripheralTestStatus("SKIP");
			}
			installPropRec.setPeripheralSN(mStatus.getPeripheralSN());
			installPropRec.setPeripheralTestStatus(mStatus.getPeripheralTestStatus());
			installPropRec.setPeripheralType(mStatus.getPeripheralType());
			installPropRec.setEngineHours(mStatus.getCurrentEngineHours());
			installPropRec.setEHSrc(mStatus.getEHSrc());

			if (mAsset != null) {
				// The asset name overwrites the name the vehicle block may have set.
				installPropRec.setName(mAsset.getName());
				installPropRec.setAssetSn(mAsset.getSn());
				installPropRec.setAssetMake(mAsset.getMnf());
				installPropRec.setAssetModel(mAsset.getMdl());
				installPropRec.setAssetModelYear(mAsset.getMdlYr());
				installPropRec.setAssetType(mAsset.getType());
				installPropRec.setAssetAPIStatus(mStatus.getAssetAPIStatus());
				installPropRec.setS2aAPIStatus(mStatus.getS2aAssocAPIStatus());
			}

			if( mGps != null) {
				installPropRec.setLatitude( mGps.getLatitude() );
				installPropRec.setLongitude( mGps.getLongitude() );
				installPropRec.setSatellites( mGps.getSatellites() );
				installPropRec.setHeading( mGps.getHeading() );
				installPropRec.setFixStatus( mGps.getFixStatus() );
			}
			installPropRec.setLmuConnected( mStatus.getLmuStatus() );
			installPropRec.setCellAcquired( mStatus.getModemStatus() );
			installPropRec.setGpsAcquired( mStatus.getGpsStatus() );
			installPropRec.setVehicleDiscStatus( mStatus.getVdStatus() );
			installPropRec.setLoginApiStatus( mStatus.getLoginAPIStatus() );
			installPropRec.setSensorAPIStatus( mStatus.getSensorAPIStatus() );
			// This is the summary status at build time; the post-event receiver later overwrites
			// it with "PASS" or "No Data Connection".
			installPropRec.setSummaryStatus( mStatus.getSummaryAPIStatus() );
			installPropRec.setRssi( mStatus.getRssi() );
			installPropRec.setHdCablePart( mStatus.getHdCablePn() );

			String version = prefs.getString("version", "");
			installPropRec.setAppVersion(version);
			installPropRec.setInstallType( mStatus.getInstallType() );
			// The test code comes from the on-screen text, the MD5 computed in onCreate.
			if( testCodeText != null )
				installPropRec.setTestCode( testCodeText.getText().toString());
			installPropRec.setDeviceType(mStatus.getDeviceType().getType());
			installPropRec.setVdInstallType(mStatus.getVdInstallType());
			installPropRec.setSwitchDefinition(mStatus.getSwitchDefinition());

		} catch (Exception e) {
			mLog.error(String.format("constructInstallPropertyRec:: exception - %s",
						e.toString()));
		}

	}

	/**
	 * Loads the stored list, prunes old entries when archiving, appends installPropRec and writes
	 * the list back through InstallProperties.writeList.
	 */
	private void persistInstallData(int activityId) {

		// persist data in case summary fails
		String fileName;
		if (activityId == INSTALL_PENDING) {
			fileName = "pendingInstall.ser";
		} else {
			fileName = "history.ser";
		}

		File storagePath = new File(ApplicationContextProvider.getContext().getFilesDir().getPath()
				+ "/installer");
		// mkdirs also creates the folder that savePendingInstallDataIntoText writes into.
		storagePath.mkdirs();
		File historyFile = new File(storagePath, fileName);

		ArrayList<InstallProperties> mRecord = new ArrayList<>();

		// Load the existing list of install objects
		if (historyFile.exists()) {
			FileInputStream fips = null;
			ObjectInputStream ois = null;
			try {
				fips = new FileInputStream(historyFile);
				ois = new ObjectInputStream(fips);
				// If the file holds something other than a list, the cast fails with
				// ClassCastException, which the generic catch below handles by backing the file
				// up.
				mRecord = (ArrayList<InstallProperties>) ois.readObject();
				ois.close();
				fips.close();

			} catch (IOException e) {
				// if we have a bad format file, move the history.ser file to
				// backup and create a new empty one to save install data
				mLog.error(String.format("Backup old history file " + fileName +
							" due to IOException: %s %s",
							e.toString(), e.getMessage()));
				// After a failed read mRecord is still the empty list, so the new file holds only
				// this install.
				historyFile = backupAndCreateNewHistoryFile(historyFile, fips, ois, storagePath);

			} catch (ClassNotFoundException cnf) {
				// if we have a bad format file, move the history.ser file to
				// backup and create a new empty one to save install data
				mLog.error(String.format("Backup old history file due to ClassNotFoundException: %s %s",
							cnf.toString(), cnf.getMessage()));
				historyFile = backupAndCreateNewHistoryFile(historyFile, fips, ois, storagePath);

			} catch (Exception e) {
				// if we have a bad format file, move the history.ser file to
				// backup and create a new empty one to save install data
				mLog.error(String.format("Backup old history file due to exception: %s %s",
							e.toString(), e.getMessage()));
				historyFile = backupAndCreateNewHistoryFile(historyFile, fips, ois, storagePath);
			}
		}

		if (activityId == INSTALL_ARCHIVE) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			// delete records 15days from archival
			calendar.add(Calendar.DATE, -15);
			Date deleteDate = calendar.getTime();
			// remove past records from the file
			if (mRecord != null)
				mRecord = removePastEntries(mRecord, deleteDate);
		}

		// only persist when an install record exists
		if (installPropRec != null) {
			mRecord.add(installPropRec);

			// historyFile is null only when the backup step failed; then the record is added to
			// memory but nothing is written.
			if (historyFile != null) {
				try {
					InstallProperties.writeList(historyFile, mRecord);
				} catch (Exception e) {
					mLog.error(String.format("persistInstallData:: exception - %s",
								e.toString()));
				}
			}
		}
	}

/**
 * Keeps records whose install date is on or after deleteDate; a record exactly at the cutoff stays
 * because of !before. Records with a null date or an older date are dropped, and their pre and
 * post inspection template data is deleted too.
 */
private ArrayList<InstallProperties> removePastEntries(ArrayList<InstallProperties> mRecord, Date deleteDate) {
		ArrayList<InstallProperties> tmpArrayList = new ArrayList<>();
		for (InstallProperties mRec:mRecord) {
			Date date = mRec.getInstallDate();
			if(date !=null && !date.before(deleteDate)) {
				tmpArrayList.add(mRec);
			}else{
				// delete templates
				DelegateTemplateAPI delTemplateAPI = DelegateTemplateAPI.getInstance();
				if (mRec.getPreInspectionId() != null)
					delTemplateAPI.deleteTemplateData(mRec.getPreInspectionId());
				if (mRec.getPostInspectionId() != null)
					delTemplateAPI.deleteTemplateData(mRec.getPostInspectionId());
			}
		}
		return tmpArrayList;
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
	protected void onDestroy () {

		// Unregistering is done here, not in onPause, so replies that arrive while the activity is
		// stopped are still handled.
		super.onDestroy();

		unregisterReceiver(finishReceiver);

		unregisterReceiver(oculusReceiver);
	}

	// called by the system before the activity can be killed
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These values are read back in onCreate, not in onRestoreInstanceState, because the
		// dialogs must be rebuilt during creation.
		super.onSaveInstanceState(outState);
		// save the values that we want to restore upon re-creation
		outState.putBoolean(ALERT_STATUS_VALUE, mIsAlertDisplayed);
		outState.putInt(ALERT_MESSAGE_VALUE, mAlert);
		outState.putParcelable(ALERT_EVENT_DATA, mEventRequest);
		outState.putInt(ALERT_RETRY_CNT, summaryApiTryCnt);
		outState.putLong(ALERT_RETRY_START_TIME, summaryApiFirstRetryTime);
		outState.putSerializable(ALERT_INSTALL_REC, installPropRec);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Only calls super; restoration is done in onCreate.
		super.onRestoreInstanceState(savedInstanceState);
	}

	static final int BACK = 1;
	/**
	 * FINISH is the id of the only menu item added in onCreateOptionsMenu.
	 */
	static final int FINISH = 2;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// add a button to the menu
		menu.add(0, FINISH, 2, R.string.finish).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Finish builds the record and posts it with no progress dialog; the outcome is handled
		// later in OculusServicesReceiver. Each further tap rebuilds the record and posts again.
		switch(item.getItemId()) {
		case FINISH:

			// build the install record
			constructInstallPropertyRec();
			// Send Summary API call
			sendEvent();
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	private void showCallCustomerSupportAlert() {
		// Each call appends another Summary API status line to errorEncountered. This dialog does
		// not set mIsAlertDisplayed, so it is not shown again after re-creation.
		errorEncountered += "\n" +
					"Summary API Status : " +
					mStatus.getSummaryAPIStatus();

		AlertDialog.Builder dialog_builder = DialogHelper.createAlertDialog (this,
			    		"Physical Install complete",
			    		"Physical install is complete. " +
					"However some errors were encountered."+
			    		" Please call customer support " +
					"to handle the update of sensor and " +
					"vehicle details into the backend" +
					errorEncountered );
       DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
       	 @Override
           public void onClick(DialogInterface dialog, int id) {
           	switch( id ) {
           	case DialogInterface.BUTTON_POSITIVE:
				showAskMoreInstallsAlertDialog();
           		break;
           	}
           }
       };
       dialog_builder .setPositiveButton(getString(R.string.Ok),dialogClickListener)
       .show();
	}

	private void showInstallPendingAlert() {
		// OK saves the record twice: first to history.ser with 15-day pruning, then to
		// pendingInstall.ser with no pruning. It then clears the singleton and opens the signature
		// screen.
		mIsAlertDisplayed = true;
		mAlert = ALERT5;

		AlertDialog.Builder dialog_builder = DialogHelper.createAlertDialog (this,
			    		"Physical Install complete",
			    		"Unable to sync install details to the backend. " + "\n" +
			    		"This install record will be marked as pending. " + "\n" +
			    		"Please retry sync at a later time when good data "+
					"coverage is available via the Main menu Pending Install option");
       DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
       	 @Override
           public void onClick(DialogInterface dialog, int id) {
           	switch( id ) {
           	case DialogInterface.BUTTON_POSITIVE:
           		// persist the install record
           		// this will also create install archive
           		persistInstallData(INSTALL_ARCHIVE);
			persistInstallData(INSTALL_PENDING);
           		// clear some status variables in the singleton class
           		mStatus.clearInstallerStatus();
           		// next show get signature activity
           		showGetSignature();
           		break;
           }
           }
       };
       dialog_builder .setPositiveButton(getString(R.string.Ok),dialogClickListener)
       .show();
	}

	private void showSignatureErrorAlert(String error) {
		// OK broadcasts ACTION_FINISH, so this activity's FinishReceiver and any other receiver
		// for that action react. finish() is also called directly.
		mIsAlertDisplayed = true;
		mAlert = ALERT2;

		AlertDialog.Builder dialog_builder = DialogHelper.createAlertDialog (this,getString(R.string.inspection_title),error );
       DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
       	 @Override
           public void onClick(DialogInterface dialog, int id) {
           	switch( id ) {
           	case DialogInterface.BUTTON_POSITIVE:
				sendBroadcast(new Intent(ACTION_FINISH));
           		finish();
           		break;
           }
           }
       };
       dialog_builder .setPositiveButton(getString(R.string.Ok),dialogClickListener)
       .show();
	}

	private void showAskMoreInstallsAlertDialog() {
		// The dialog cannot be cancelled, so the user must pick one option. Yes goes back to
		// sensor selection for another install on the same work order, and No goes to the
		// signature screen.
		mIsAlertDisplayed = true;
		mAlert = ALERT1;
		
		AlertDialog.Builder dialog_builder = DialogHelper.createAlertDialog (this,getString(R.string.summary_order_complete),
				getResources().getString(R.string.summary_more_installs) );
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        	 @Override
            public void onClick(DialogInterface dialog, int id) {
            	switch( id ) {
            	case DialogInterface.BUTTON_POSITIVE:
            		showChooseSensor();
            		break;
				case DialogInterface.BUTTON_NEGATIVE:
					showGetSignature();
					break;
            }
            }
        };
        dialog_builder .setPositiveButton(getString(R.string.yes),dialogClickListener)
        .setNegativeButton(getString(R.string.no),dialogClickListener);
        dialog_builder.setCancelable(false);
        dialog_builder.show();
	}

	/**
	 * Shown after a failed post. Retry resends the saved mEventRequest. Continue is added only
	 * when summaryApiTryCnt is above 1 and more than API_RETRY_HOLDOFF_TIME has passed since the
	 * first retry.
	 */
	private void showNetworkAlert() {
		mIsAlertDisplayed = true;
		mAlert = ALERT3;
		
		AlertDialog.Builder dialog_builder = DialogHelper.createAlertDialog (this,
			    		"No Internet Connection Alert",
			    		getResources().getString(R.string.summary_update_failure) );
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        	 @Override
            public void onClick(DialogInterface dialog, int id) {
            	switch( id ) {
            	case DialogInterface.BUTTON_POSITIVE:
			// The flag is cleared before resending so a re-creation during the send does not bring
			// this dialog back.
			mIsAlertDisplayed = false;
			// Trace: first failure, count 0, so only Retry is shown; a tap at time T sets the
			// start time and count 1. A failure at T+5 s shows this dialog again. A failure after
			// T+20 s goes to the pending alert from the receiver instead.
			if ( summaryApiTryCnt == 0) {
				summaryApiFirstRetryTime = System.currentTimeMillis();
			}
			summaryApiTryCnt++;
            		// show progress dialog & send event again
            		DialogHelper.showProgressDialog(SummaryActivity.this, "Sending Installation Data...");
            		DelegateEventsAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).postEvent( mEventRequest );	
            		break;
				case DialogInterface.BUTTON_NEGATIVE:
					// show alert for install pending
					showInstallPendingAlert();
					break;					
            }
            }
        };
        dialog_builder.setCancelable(false);
        dialog_builder .setPositiveButton("Retry",dialogClickListener);
        if ((summaryApiTryCnt > 1) && (System.currentTimeMillis() - summaryApiFirstRetryTime > API_RETRY_HOLDOFF_TIME)) {
		dialog_builder.setNegativeButton("Continue",dialogClickListener);
	}
		dialog_builder.show();
	}

	private void showInspectionMissingAlert() {
		// Only mIsAlertDisplayed is set here, so after re-creation the mAlert value from any
		// earlier dialog decides what is shown again.
		mIsAlertDisplayed = true;

		AlertDialog.Builder dialog_builder = DialogHelper.createAlertDialog (this,
					"Alert",
					getResources().getString(R.string.no_inspection_data) );
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				switch( id ) {
					case DialogInterface.BUTTON_POSITIVE:
						mIsAlertDisplayed = false;
						break;
				}
			}
		};
		dialog_builder.setCancelable(false);
		dialog_builder .setPositiveButton(getString(R.string.Ok),dialogClickListener)
				.show();
	}

	/**
	 * Finishes this activity when an ACTION_FINISH broadcast arrives, for example one sent from
	 * the signature error dialog.
	 */
	private final class FinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive( Context c, Intent intent ) {
			if( intent.getAction().equals(ACTION_FINISH)) {
				SummaryActivity.this.finish();
			}
		}
	}

	/**
	 * Handles only POST_EVENT replies. Success means an EVENT_RESPONSE extra is present and
	 * ERROR_KEY is absent; anything else is treated as no data connection.
	 */
	private final class OculusServicesReceiver extends BroadcastReceiver {

		@Override
		public void onReceive( Context c, Intent intent ) {
			Bundle b = intent.getExtras();
			if( b != null ) {
				int methodFlag = b.getInt("METHOD_EXTRA");
				String errorResponse = intent.getExtras().getString("ERROR_KEY", null);
				// Summary API call (post event response)
				if(methodFlag == DelegateEventsAPI.BackgroundMethods.POST_EVENT) {
					// hide progress dialog
					DialogHelper.hideProgressDialog();
					// Handle the response or errors to the requests
					System.out.println("Installer post event broadcast receiver");
					try{
						Object obj = b.get("EVENT_RESPONSE");
						if (obj != null && errorResponse == null) {
							mLog.debug(String.format("OculusServicesReceiver:: EVENT_RESPONSE received - %s",
										obj.toString()));
							mStatus.setSummaryAPIStatus("PASS");
							mEventResponseReceived = true;
							// update status locally
							installPropRec.setSummaryStatus("PASS");
							persistInstallData(INSTALL_ARCHIVE);
							// errorEncountered() is read before the singleton is cleared at the
							// end of this block, so the clear must stay after the branch.
							if (mStatus.errorEncountered()) {
								// if this install didn't succcesfully process, show the log ask for post-install
								showLogUpload();
							} else {
								// more installs on this work order? No leads on to the signature
								showAskMoreInstallsAlertDialog();
							}
						} else {
							// assume we don't have data connection
							mStatus.setSummaryAPIStatus("No Data Connection");
							// update status locally
							installPropRec.setSummaryStatus("No Data Connection");
							if (errorResponse != null) {
								mLog.error(String.format("OculusServicesReceiver:: EVENT_RESPONSE error - %s",
											errorResponse));
							}
							// Trace: on the first failure summaryApiTryCnt is 0, so the network
							// alert shows even though the start time is 0. After at least one
							// retry and more than 20 s since it, the pending alert shows instead.
							if ((System.currentTimeMillis() - summaryApiFirstRetryTime > API_RETRY_HOLDOFF_TIME) && (summaryApiTryCnt > 0)) {
								// show alert - install needs to be marked pending
								showInstallPendingAlert();
							} else {
								// show alert to retry summary call
								showNetworkAlert();
							}
						}

						// clear the singleton object
						mStatus.clearInstallerStatus();
					}
					catch(Exception e){
						// A failure anywhere in the handling is only printed, and the singleton is
						// not cleared in that case.
						e.printStackTrace();
					}
				}
			}
		}
	}
}
