/*
 * Shows a failure screen for a peripheral test when the "testType" extra is "Peripheral", and for
 * a GPS test otherwise. Only the GPS form has a reboot button; it returns result code 3 with extra
 * REBOOT set to "Y" and closes the screen.
 */
package com.welvavex.fsm.installer.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.welvavex.fsm.installer.common.BTHelperBase;
import com.welvavex.fsm.installereu.R;

public class GPSFailActivity extends BTHelperBase {
	static final int BACK = 1;
	static final int NEXT = 2;
	
	Toolbar toolBar;
	Button rebootButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!getResources().getBoolean(R.bool.is_tablet)) 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		setContentView(R.layout.gps_failure);
		
		String testType = getIntent().getStringExtra("testType");
		
		toolBar = (Toolbar)findViewById(R.id.trimbletoolbar);
		// The peripheral form hides the GPS failure view, shows the peripheral one, and sets up no
		// reboot button.
		if(testType != null && testType.equals("Peripheral")){
			toolBar.setTitle(getString(R.string.peripheral_fail_title));
			setSupportActionBar(toolBar);
			findViewById(R.id.gps_fail).setVisibility(View.GONE);
			findViewById(R.id.peripheral_fail).setVisibility(View.VISIBLE);

		}
		else{
			toolBar.setTitle(getString(R.string.gps_fail_title));
			setSupportActionBar(toolBar);
			rebootButton = (Button)findViewById(R.id.gpsRebootLmuButton);
			rebootButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent result = new Intent();
					result.putExtra("REBOOT", "Y");
					// Result code 3 with REBOOT "Y" is how the calling screen learns a reboot was
					// asked for.
					setResult(3, result);  
					finish();
					
				}
			});
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {


		menu.add(Menu.NONE, BACK, BACK, R.string.back).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, NEXT, NEXT, R.string.next).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Back and Next both just finish, so the caller can tell them apart from the reboot
		// button, which alone sets a result.
		switch (item.getItemId()) {
		case BACK:
			finish();
			break;
		case NEXT:
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}


}
