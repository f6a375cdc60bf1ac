/*
 * Shows past installations, newest first, read from a serialized list in the app's files directory
 * under installer/history.ser, and opens the details of one when it is tapped. Each row comes from
 * an InstallProperties entry that is non-null and has an install date. The click handler skips the
 * same entries so that the tapped position maps back to the right record. On a tap it copies that
 * record's GPS, device, switch, inspection, odometer and API statuses into the shared
 * InstallerStatus singleton. It then builds Vehicle, Sensor, GPS and, for asset device types,
 * Asset objects, passes them to ShowHistoryActivity and finishes itself.
 */
package com.welvavex.fsm.installer.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.installer.common.DeviceType;
import com.welvavex.fsm.installer.common.GPS;
import com.welvavex.fsm.installer.common.HistoryAdapter;
import com.welvavex.fsm.installer.common.HistoryPairings;
import com.welvavex.fsm.installer.common.InstallProperties;
import com.welvavex.fsm.installer.common.InstallerStatus;
import com.welvavex.fsm.installereu.R;
import com.welvavex.oculus.core.mobile.asset.to.Asset;
import com.welvavex.oculus.core.mobile.sensor.to.Sensor;
import com.welvavex.oculus.core.mobile.vehicle.to.Vehicle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class HistoryActivity extends AppCompatActivity {
	
	
	Logger mLog = Logger.getLogger(SensorListActivity.class);

	Toolbar toolBar;
	ListView listView;

	private Sensor mSensor;
	private GPS mGps;
	private Asset mAsset;
	private String mWorkOrder;
	private String mTaskNumber;
	private String mInstallerID;
	private Vehicle mVehicle;
	private InstallerStatus mStatus;
	
	static final int GET_INSTALL = Menu.FIRST;
	static final int BACK = Menu.FIRST;
	/**
	 * The full deserialized list, including null or dateless entries that the list view omits; the
	 * click handler walks it to find the tapped record.
	 */
	private ArrayList<InstallProperties> ipList;
	HistoryPairings newHist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mLog.debug(String.format("HistoryActivity:: onCreate"));
		//Lock the orientation to portrait unless it is a tablet
		        if(!getResources().getBoolean(R.bool.is_tablet)){
		        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		        }
		

		setContentView(R.layout.activity_history_list);

		//Set toolbar
		toolBar = (Toolbar) findViewById(R.id.trimbletoolbar);
		toolBar.setTitle(getString(R.string.history_title));
		setSupportActionBar(toolBar);
		
		listView = (ListView) findViewById(R.id.history_list);
		
		// Loading Items into ListView
		
		final ArrayList<HistoryPairings> histitems = new ArrayList<HistoryPairings>();

		final HistoryAdapter historyAdapter = new HistoryAdapter(this, histitems);
		

		// Reading from serialized file
		// Creating Folder
		File dir = new File(ApplicationContextProvider.getContext().getFilesDir().getPath() + "/installer");
		// Creates the installer folder if it is absent, so the path exists on first run, though
		// the history file itself may still be missing.
		dir.mkdirs();
		// Initializing the File
		File mInstallerFile = new File(dir, "history.ser");
		// List of installs read from the serialized object
		ipList = new ArrayList<InstallProperties>();
		// A missing or unreadable file, or an unknown class in it, makes onCreate return before
		// the adapter and click listener are set, leaving the list empty.
		try (FileInputStream fin = new FileInputStream(mInstallerFile);
				ObjectInputStream inFile = new ObjectInputStream(fin)) {
			ipList = (ArrayList<InstallProperties>) inFile.readObject();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} catch (ClassNotFoundException c) {
			System.out.println("Class not found");
			c.printStackTrace();
			return;
		}
		
		if(ipList.size() > 1){
			// Sorts by install date, newest first; comparatorDateDesc treats any pair involving a
			// null record or null date as equal.
			Collections.sort(ipList, comparatorDateDesc);
		}
		// Filling listview
		for (InstallProperties i : ipList) {
			// Only dated, non-null entries become rows, so list positions count only these, and
			// the click handler relies on the same filter.
			if ((i != null) && (i.getInstallDate() != null)) {
				newHist = new HistoryPairings(i.getInstallDate().toString(),
						i.getName(), i.getESN());
				historyAdapter.add(newHist);
			}
		}
		
		// Setting the adapter
		listView.setAdapter(historyAdapter);
		// Handling our functions
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Show the History item
				
				// Setting the right installer status
				mStatus = InstallerStatus.getInstance();
				
				// i counts only dated, non-null entries, mirroring the row filter. E.g. for the
				// list [A, null, B], rows A and B are shown; tapping position 1 moves past A (i
				// becomes 1), skips null, and stops at B.
				int i=0;
				// Parsing the position
				InstallProperties curprop;
				Iterator it = ipList.iterator();
				while (true){
					if (!it.hasNext()){
						curprop = null;
						break;
					}
					curprop = (InstallProperties) it.next();
					if ((curprop == null) || (curprop.getInstallDate() == null)){
						continue;
					}
					if (i == position){
						break;
					}
					i++;
				}

				// Rebuilds a GPS fix from the stored latitude, longitude and satellite count; the
				// other constructor arguments are fixed values.
				mGps = new GPS(curprop.getLatitude(), curprop.getLongitude(),
						0, 0, curprop.getSatellites(), 0, 1);
				
				// Setting the GPS location
				mStatus.setLatitude(Float.toString(curprop.getLatitude()));
				mStatus.setLongitude(Float.toString(curprop.getLongitude()));
				
				mStatus.setGpsStatus(curprop.getGpsAcquired());
				mStatus.setModemStatus(curprop.getCellAcquired());
				mStatus.setVdStatus(curprop.getVehicleDiscStatus());
				mStatus.setIgnitionStatus(curprop.getIgnAcquired());

				// Setting the installation date and time
				mStatus.setInstallDate(curprop.getInstallDateString());
				// Setting the installation date and time in a raw format
				mStatus.setDate(curprop.getInstallDate());
				
				// Setting the peripheral information
				mStatus.setPeripheralSN(curprop.getPeripheralSN());
				mStatus.setPeripheralTestStatus(curprop.getPeripheralTestStatus());
				mStatus.setPeripheralType(curprop.getPeripheralType());
				
				// Setting switch information
				mStatus.setSwitchStatus(curprop.getSwStatus());
				mStatus.setSwitchDefinition(curprop.getSwitchDefinition());
				
				mStatus.setInstallType(curprop.getInstallType());
				mStatus.setTestCode(curprop.getTestCode());
				
				// Setting the inspection info
				mStatus.setPreInstallationTemplateDataId(curprop.getPreInspectionId());
				mStatus.setPostInstallationTemplateDataId(curprop.getPostInspectionId());
				//Setting odometer and engine hours info
				mStatus.setOdometer(curprop.getOdometer());
				mStatus.setEngineHours(curprop.getEngineHours());
				mStatus.setEHSrc(curprop.getEHSrc());
				mStatus.setOdoSrc(curprop.getOdoSrc());
				
				//Setting status from API calls
				mStatus.setLoginStatus(curprop.getLoginApiStatus());
				mStatus.setSensorAPIStatus(curprop.getSensorAPIStatus());
				mStatus.setVehicleAPIStatus(curprop.getVehicleAPIStatus());
				mStatus.setS2VAssocAPIStatus(curprop.getS2VAPIStatus());
				mStatus.setSummaryAPIStatus(curprop.getSummaryStatus());

				//Setting the customer agent
				mStatus.setCustomerAgent(curprop.getCustomerAgent());

				// Setting Installation type for Vehicle Discovery networks
				mStatus.setVdInstallType(curprop.getVdInstallType());
				
				// Setting up the vehicle
				mVehicle = new Vehicle();
				mVehicle.setName(curprop.getName());
				mVehicle.setSn(curprop.getVin());
				mVehicle.setMdlYr(curprop.getVehicleYear());
				mVehicle.setMnf(curprop.getVehicleMake());
				mVehicle.setMdl(curprop.getVehicleModel());
				mVehicle.setLic(curprop.getLicense());
				mVehicle.setHOSName(curprop.getHOSName());
				
				// Setting up the sensor
				mSensor = new Sensor();
				mSensor.setImei(curprop.getESN());
				mSensor.setMdl(curprop.getMftgModel());
				
				
				String tempworkorder = curprop.getWorkOrder();
				mTaskNumber = curprop.getTaskNumber();
				String installerid = curprop.getInstallerID();
				
				//Setting up the device (its type)
				mStatus.setDeviceType("");
				// The device type stays empty unless the stored type is an asset type. Only then
				// is an Asset built and the asset API statuses restored.
				if (DeviceType.isAssetType(curprop.getDeviceType())){
					mStatus.setDeviceType(curprop.getDeviceType());
					
					// Setting up the asset
					mAsset = new Asset();
					mAsset.setName(curprop.getName());
					mAsset.setSn(curprop.getAssetSn());
					mAsset.setMdlYr(curprop.getAssetModelYear());
					mAsset.setMnf(curprop.getAssetMake());
					mAsset.setMdl(curprop.getAssetModel());
					mAsset.setType(curprop.getAssetType());
					
					mStatus.setAssetAPIStatus(curprop.getAssetAPIStatus());
					mStatus.setS2aAssocAPIStatus(curprop.getS2aAPIStatus());
				}
				
				try {
					final Intent intent = new Intent(getApplicationContext(),
							ShowHistoryActivity.class);
					intent.putExtra("workorder", tempworkorder);
					intent.putExtra("tasknumber", mTaskNumber);
					intent.putExtra("sensor", mSensor);
					intent.putExtra("vehicle", mVehicle);
					intent.putExtra("gps", mGps);
					intent.putExtra("installerID", installerid);
					intent.putExtra("asset", mAsset);
					startActivity(intent);
				} catch (Exception e) {
					mLog.error(String
							.format("onClickListener:: exception - %s",
									e.toString()));
				}

				// Finishing after starting the details screen keeps this list off the back stack,
				// so closing the details does not return here.
				finish();
			}
		});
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
	public void onBackPressed() {

		// Back closes the list directly, the same as the Back menu item.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the Back item under id BACK, which onOptionsItemSelected answers by finishing.
		menu.add(0, BACK, 1, R.string.back).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case BACK:
			finish();
			break;

		default:
			break;

		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Oldest-first counterpart of comparatorDateDesc; it returns equal when either record or its
	 * date is null.
	 */
	private final Comparator<InstallProperties> comparatorDateAsc = new Comparator<InstallProperties>() {
		public int compare(InstallProperties m1, InstallProperties m2) {
			if (m1 != null && m2 != null && m1.getInstallDate() != null && m2.getInstallDate() != null) {
				return m1.getInstallDate().compareTo(m2.getInstallDate());
			}
			return 0;
		}
	};

	private final Comparator<InstallProperties> comparatorDateDesc = new Comparator<InstallProperties>() {
		public int compare(InstallProperties m1, InstallProperties m2) {
			if (m1 != null && m2 != null && m1.getInstallDate() != null && m2.getInstallDate() != null) {
				// Arguments are swapped to give descending order. E.g. if m2 has the later date,
				// the result is positive, so m2 sorts ahead of m1.
				return m2.getInstallDate().compareTo(m1.getInstallDate());
			}
			return 0;
		}
	};

}
