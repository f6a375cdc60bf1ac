/*
 * Collects an installer ID, saves it to preferences under the key "installerId" and opens
 * WorkOrderActivity. onCreate sets up the toolbar and an uppercase-only text field, re-shows any
 * error alert recorded in the saved state, and registers a receiver that closes the screen when an
 * ACTION_FINISH broadcast arrives. The menu's NEXT item passes only a non-empty ID, and otherwise
 * shows an error alert whose state onSaveInstanceState stores. onDestroy unregisters the receiver
 * that onCreate registered.
 */
package com.welvavex.fsm.installer.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.common.ObscuredSharedPreferences;
import com.welvavex.fsm.installer.common.Help;
import com.welvavex.fsm.installereu.R;
import com.welvavex.oculus.fieldmaster.common.DialogHelper;

import org.apache.log4j.Logger;

/**
 * Installer ID activity file to access the work order list
 * 
 */

public class InstallerIDActivity extends AppCompatActivity {
	
	Toolbar toolBar;

	/**
	 * Menu item ids, used both when adding items in onCreateOptionsMenu and when matching them in
	 * onOptionsItemSelected.
	 */
	static final int BACK = 1; 
	static final int NEXT = 2;
	static final int HELP = 3;
	String mInstallerId;
	
	Logger mLog = Logger.getLogger(InstallerIDActivity.class);
	EditText installerIdText;
	
	/**
	 * Field initializers run when the activity is constructed, before onCreate, so the preferences
	 * are built from ApplicationContextProvider's context rather than from this activity.
	 */
	SharedPreferences prefs =  new ObscuredSharedPreferences(ApplicationContextProvider.getContext(), PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()));  
	
	/**
	 * One editor, shared for the activity's lifetime, is reused by each call to showWorkOrder.
	 */
	SharedPreferences.Editor editor = prefs.edit();
	private FinishReceiver finishReceiver;

	private static final String ACTION_FINISH = "ACTION_FINISH";
	
	/**
	 * These three fields record the open error alert, so that it can be rebuilt after the activity
	 * is recreated, for example on rotation.
	 */
	private boolean mIsAlertDisplayed = false;
	private int mAlert = 0;
    private static final int STATUS_ALERT   = 1; 
    private static final String ALERT_DISPLAY_STATUS 			= "alert";
    private static final String ALERT_MESSAGE_VALUE      = "message";
	private static final String ALERT_UPLOAD_PROGRESS_STATUS_TEXT = "UPLOAD_PROGRESS_STATUS_TEXT";
	private String mAlertMessage = "";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		mLog.debug(String.format("InstallerIDActivity:: onCreate"));
		
		// Phones are held to portrait, while tablets may rotate.
		if (!getResources().getBoolean(R.bool.is_tablet)) {
		     setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		setContentView(R.layout.activity_installer_id);
		
		toolBar = (Toolbar) findViewById(R.id.trimbletoolbar);
		toolBar.setTitle(getString(R.string.installer_id));
		setSupportActionBar(toolBar);
		

		installerIdText = (EditText)findViewById(R.id.installer_id_edit);
		// AllCaps turns typed letters into uppercase, so the saved ID is uppercase too.
		installerIdText.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
		
		mIsAlertDisplayed = false;
		 if (savedInstanceState != null) {
	            mIsAlertDisplayed = savedInstanceState.getBoolean(ALERT_DISPLAY_STATUS);
	            mAlert = savedInstanceState.getInt(ALERT_MESSAGE_VALUE);
				mAlertMessage = savedInstanceState.getString(ALERT_UPLOAD_PROGRESS_STATUS_TEXT);
				// The alert is shown again only when all three saved values agree: the flag is
				// set, mAlert is STATUS_ALERT and a message exists. For example, rotating while
				// the "enter installer id" alert is open rebuilds it with the same text.
				if(mIsAlertDisplayed){
					if(mAlert == STATUS_ALERT 
							&&(mAlertMessage != null && !mAlertMessage.isEmpty() ) )
					{
						showErrorAlert(mAlertMessage);
						
					}
						
				}
		 }
		 
		 finishReceiver = new FinishReceiver();
		 
		 // Registered here and unregistered in onDestroy, and these two calls must stay paired.
		 registerReceiver(finishReceiver, new IntentFilter(ACTION_FINISH));
	}
	
	
	private void showWorkOrder() {
		
		mInstallerId = installerIdText.getText().toString();
		
		// commit writes synchronously, so the ID is already stored when the next screen starts.
		editor.putString("installerId", mInstallerId);
		editor.commit();
	
		try
		{
			// %S prints the ID in uppercase in the log line.
			mLog.debug(String.format("WorkOrderActivity:: showChooseSensor: work order - %S", mInstallerId));
		
			startActivity(new Intent(getApplicationContext(), WorkOrderActivity.class));
			

		}
		catch( Exception e )
		{
			mLog.error( String.format("showWorkOrder %s", e.getMessage()) );
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Only emptiness is checked, so an ID of a single space counts as valid. The alert flag is
	 * also cleared here on each NEXT press.
	 */
	private boolean validateId()
	{
		mIsAlertDisplayed = false;
		
		if(!installerIdText.getText().toString().isEmpty())
		{
			return true;
		}
		
		return false;
	}

	private void showErrorAlert(String aMessage) {
		// The state is recorded before the dialog is built, so that onSaveInstanceState can save
		// it while the dialog is showing.
		mIsAlertDisplayed = true;
		mAlert = STATUS_ALERT;
		mAlertMessage = aMessage;
		AlertDialog.Builder alert = null;
		alert = DialogHelper.createAlertDialog(this, "Alert", aMessage);

		OnClickListener positiveClickListener = new OnClickListener() {
			public void onClick(DialogInterface dlg, int i) {
				switch (i) {
				case DialogInterface.BUTTON_POSITIVE:
					// Pressing OK is the only step that clears the flag, and setCancelable(false)
					// below stops the back key from dismissing the dialog without clearing it.
					mIsAlertDisplayed = false;
					break;
				}
			}

		};

		alert.setCancelable(false);
		alert.setPositiveButton(getString(R.string.Ok), positiveClickListener).show();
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
	protected void onStop()
	{
		super.onStop();
	}
	
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back.
        outState.putBoolean(ALERT_DISPLAY_STATUS, mIsAlertDisplayed);
        outState.putInt(ALERT_MESSAGE_VALUE, mAlert);
		outState.putString(ALERT_UPLOAD_PROGRESS_STATUS_TEXT, mAlertMessage);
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

	/**
	 * Create action bar menu item.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// BACK and NEXT appear in the toolbar when it has room, while HELP always stays in the
		// overflow menu.
		menu.add(0, BACK, 1, R.string.back).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, NEXT, 2, R.string.next).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, HELP, 3, R.string.help).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		
		return true;
	}
	
	/**
	 * Handle action bar item clicks here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch( item.getItemId() )
		{
			case BACK:
				finish();
				break;
				
			case NEXT:
				if(validateId())
				{
					showWorkOrder();
				}
				else
				{
					// An empty field shows the error alert and keeps the user on this screen.
					showErrorAlert(getResources().getString(R.string.enter_installer_id));
				}
				break;
				
			case HELP:
				launchHelp();
				break;
				
			default:
				break;
				
		}
		
		// The handled cases still fall through to the superclass, and its result is returned.
		return super.onOptionsItemSelected(item);
		
	}


	private void launchHelp() {
		
    	// When called from the UI thread, as it is from the menu, runOnUiThread runs the block at
    	// once.
    	runOnUiThread(new Runnable() {
            public void run() {
                try
                {
                	// A null intent means no help file was found. A failure in startActivity leads
                	// to the "help app not installed" message instead.
                	Intent intent = Help.getInstance().getHelpIntent("Installation Guide");
                	if(intent != null){
                		try
                		{
                			startActivity(intent);
                		}
                		catch(Exception e)
                		{
                			showHelpAlert(getString(R.string.help_app_not_installed));
                		}
                	}
                	else{
                		showHelpAlert(getString(R.string.help_file_not_found));
                	}
                }
                catch(Exception e)
                {
                	mLog.error(e.toString());
        			// This catch covers exceptions thrown by the Help lookup itself.
        			DialogHelper.createSimpleAlertDialog(getApplicationContext(), getString(R.string.dialog_alert), "file not found");
                }
               }
            });
		
	}
	
	private void showHelpAlert(String aMessage)
	{
		AlertDialog.Builder alert = null;
				
		alert = DialogHelper.createAlertDialog(this, getString(R.string.help_title), aMessage);
		
		OnClickListener positiveClickListener = new OnClickListener()
		{
			public void onClick( DialogInterface dlg, int i )
			{
				switch( i )
				{
					case DialogInterface.BUTTON_POSITIVE:
						break;
				}
			}
		};
		
		// Unlike showErrorAlert, this dialog can be cancelled and is not recorded in the saved
		// state, so it does not come back after recreation.
		alert.setPositiveButton(getString(R.string.Ok), positiveClickListener).show();
	
	}
	
	/**
	 * Any ACTION_FINISH broadcast closes this screen, which lets another screen shut it down
	 * remotely.
	 */
	private final class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(ACTION_FINISH)) {
				finish();
			}
		}
	}
	
}
