/*
 * Collects a cable product number, which the user either types (forced to capitals) or fills from
 * a barcode scan, then forwards the work order, task, sensor, GPS and account extras it was
 * started with to the VIN confirmation screen. The Next menu item runs validation. A non-blank
 * trimmed value is stored in the shared InstallerStatus singleton and the VIN screen starts;
 * otherwise an error dialog shows the missing-product message. The dialog's shown flag and text
 * survive recreation through the saved-state bundle. A broadcast receiver registered in onCreate
 * and unregistered in onDestroy closes the screen when a finish or back-to-serial-scan broadcast
 * arrives.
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

import com.welvavex.fsm.installer.common.GPS;
import com.welvavex.fsm.installer.common.InstallerStatus;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.welvavex.fsm.installereu.R;
import com.welvavex.oculus.core.mobile.sensor.to.Sensor;
import com.welvavex.oculus.fieldmaster.common.DialogHelper;

import org.apache.log4j.Logger;

public class HdCableActivity extends AppCompatActivity {

	Logger mLog = Logger.getLogger(HdCableActivity.class);
	
	/**
	 * Broadcast action that, like ACTION_BACK_SN_SCAN, makes FinishReceiver close this activity
	 * whenever any sender broadcasts it.
	 */
	private static final String ACTION_FINISH = "ACTION_FINISH";
	private FinishReceiver finishReceiver;
	
	Button scanButton;
	EditText cableText;
	Toolbar toolBar;
	
	private Sensor mSensor;
	private GPS mGps;
	private String mWorkOrder;
	private String mTaskNumber;
	private String mAccountTid;
	private String mSn;
	
	private InstallerStatus mStatus;
	
	static final int BACK  = Menu.FIRST;
	/**
	 * Menu item id for Next; onCreateOptionsMenu adds it and onOptionsItemSelected matches it to
	 * run validation.
	 */
	static final int NEXT = Menu.FIRST + 1;
	
	/**
	 * Message for the product error dialog; validateProductNo sets it when the field is blank, and
	 * it is kept across recreation under ALERT_MESSAGE_VALUE.
	 */
	private String mErrorString;

	private static final String ALERT_MESSAGE_VALUE = "message";

	private static final String ALERT_STATUS_VALUE = "alert";
	private boolean mIsAlertDisplayed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		mLog.debug(String.format("HdCableActivity:: onCreate"));
		//Lock the orientation to portrait unless it is a tablet
        if(!getResources().getBoolean(R.bool.is_tablet)){
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
		setContentView(R.layout.activity_hd_product);
		
		//Set toolbar
		toolBar = (Toolbar) findViewById(R.id.trimbletoolbar);
		toolBar.setTitle(getString(R.string.cable_install_title));
		
		// These extras are only forwarded unchanged to VINActivity in showConfirmVIN; nothing else
		// in this activity reads them.
		mWorkOrder = getIntent().getStringExtra("workorder");
		mTaskNumber = getIntent().getStringExtra("tasknumber");
		mSensor = getIntent().getParcelableExtra("sensor");
		mGps = getIntent().getParcelableExtra("gps");
		mAccountTid = getIntent().getStringExtra("accountid");
		mStatus = InstallerStatus.getInstance();
	
		setSupportActionBar(toolBar);
		
		scanButton = (Button) findViewById(R.id.hdScanButton);
		//onclicklistener
		scanButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				scanProductNumber();
    		}
		});
		
		cableText = (EditText) findViewById(R.id.cable_prod_editview);
		// AllCaps upper-cases input, and setText also runs the filters, so product numbers filled
		// in from a scan are capitalised too.
		cableText.setFilters(new InputFilter[]{ new InputFilter.AllCaps()});
		cableText.setText("");
		
		// The saved flag and message let the product error dialog be shown again after the
		// activity is recreated, for example on rotation. The flag is set when the dialog is
		// shown and cleared when OK is pressed.
		mIsAlertDisplayed = false;
		if(savedInstanceState != null){
			mIsAlertDisplayed = savedInstanceState.getBoolean(ALERT_STATUS_VALUE);
			mErrorString = savedInstanceState.getString(ALERT_MESSAGE_VALUE);
			if(mIsAlertDisplayed){
				showProdErrorAlert();
			}
		}
		finishReceiver = new FinishReceiver();
		// The same receiver is registered for two actions; the single unregisterReceiver call in
		// onDestroy removes both registrations.
		registerReceiver(finishReceiver, new IntentFilter(ACTION_FINISH));
		registerReceiver(finishReceiver, new IntentFilter("ACTION_BACK_SN_SCAN"));
	}
	
	private void scanProductNumber(){
		try{
			// IntentIntegrator launches the barcode scanner, and its result comes back through
			// onActivityResult.
			IntentIntegrator integrator = new IntentIntegrator(this);
			integrator.initiateScan();
		}catch(Exception e){
			mLog.error(String.format("HdCableActivity:: scanProductNumber: exception - %s", e.toString()));
		}
	}
	
	private void showConfirmVIN(){
		try{
			final Intent showConfirmVIN = new Intent(getApplicationContext(), VINActivity.class);
    		showConfirmVIN.putExtra("workorder", mWorkOrder);
    		showConfirmVIN.putExtra("tasknumber", mTaskNumber);
    		showConfirmVIN.putExtra("sensor", mSensor);
    		showConfirmVIN.putExtra("gps", mGps);
    		showConfirmVIN.putExtra("accountid", mAccountTid);
    		startActivity(showConfirmVIN);
		}catch(Exception e){
			mLog.error(String.format("showConfirmVIN:: exception - %s", e.toString()));
		}
	}

	private boolean validateProductNo() {
		boolean result = false;
		// Writes the trimmed text back so the field shows exactly what is stored, and an
		// all-whitespace entry counts as empty; e.g. "  AB12 " becomes "AB12" and is saved as the
		// cable part number.
		cableText.setText(cableText.getText().toString().trim());
		if (cableText.getText().toString().isEmpty()) {
			mErrorString = getResources().getString(R.string.cable_prod_missing);
			result = false;
		} else {
			result = true;
			mStatus.setHdCablePn(cableText.getText().toString());
		}
		return result;
	}

	private void showProdErrorAlert() {
		// Set before the dialog appears so that onSaveInstanceState, if it runs while the dialog
		// is up, records it for re-showing.
		mIsAlertDisplayed = true;
		AlertDialog.Builder alertDialogBuilder = DialogHelper
				.createAlertDialog(this, "Alert", mErrorString);
		DialogInterface.OnClickListener callbackListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog closes, so it should not be shown again on recreation
				mIsAlertDisplayed = false;
			}
		};
		// Not cancelable, so only the OK button dismisses the dialog and clears mIsAlertDisplayed;
		// a back press or outside tap cannot close it and leave the flag set.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(getString(R.string.Ok), callbackListener).show();
	}

	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		
		unregisterReceiver(finishReceiver);
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle state){
		super.onSaveInstanceState(state);
		state.putBoolean(ALERT_STATUS_VALUE, mIsAlertDisplayed);
		state.putString(ALERT_MESSAGE_VALUE, mErrorString);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state){
		super.onRestoreInstanceState(state);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            // parseActivityResult returns null for a result that did not come from the scanner,
            // which leaves the field unchanged. A cancelled scan gives a result with null
            // contents, which empties the field.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (result != null) {
                String contents = result.getContents();
                cableText.setText(contents);
            }
            else {
            	System.out.println("scan result is null");
            	mLog.debug(String.format("HdCableActivity:: onActivityResult: result is null"));
            }
        }
        catch (Exception e){
        	mLog.error(String.format("HdCableActivity:: onActivityResult: error - %s", e.toString()));
        }
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, NEXT, 1, R.string.next).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case NEXT:
			if (validateProductNo()) {
				mStatus.setHdCablePn(cableText.getText().toString());
				showConfirmVIN();
			} else {
				showProdErrorAlert();
			}
			break;
		default:
			break;
		}
		// Every item, including Next after it has started VINActivity or shown the error, is still
		// passed to the superclass.
		return super.onOptionsItemSelected(item);
	}
	
	private final class FinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Either registered action ends the activity; any other action is ignored.
			if(intent.getAction().equals(ACTION_FINISH) ||
					intent.getAction().equals("ACTION_BACK_SN_SCAN")){
				finish();
			}
		}
		
	}
}
