/*
 * Shows the assets that matched a scanned serial number as a list whose first row adds a new
 * asset, and hands the chosen asset on to AssetDetailsActivity. onCreate reads every input from
 * the launching intent once and keeps it in fields. The row click listener turns the tapped
 * position into an Asset and records in the shared InstallerStatus whether an existing asset was
 * picked. showAssetInfo then forwards the stored values together with that asset. A broadcast
 * receiver registered in onCreate and removed in onDestroy closes the screen on either of two
 * actions.
 */
package com.welvavex.fsm.installer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welvavex.fsm.installer.common.GPS;
import com.welvavex.fsm.installer.common.InstallerStatus;
import com.welvavex.fsm.installereu.R;
import com.welvavex.oculus.core.mobile.asset.to.Asset;
import com.welvavex.oculus.core.mobile.asset.to.AssetModel;
import com.welvavex.oculus.core.mobile.asset.to.AssetType;
import com.welvavex.oculus.core.mobile.sensor.to.Sensor;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * This activity displays the assets that match a scanned asset serial number,
 * plus an option to add a new asset.
 * 
 */
public class AssetListActivity extends AppCompatActivity 
{
	Logger mLog = Logger.getLogger(SensorListActivity.class);
    private GPS mGps;
    /**
     * Filled from the "assetlist" extra; list row n (n >= 1) maps to element n-1, so this list
     * must keep the order it had when the rows were built. A missing extra makes the loop in
     * onCreate throw.
     */
    private ArrayList<Asset> mAssetList;
    private ArrayList<AssetModel> assetModelList;
    private ArrayList<AssetType> assetTypeList;
    private Sensor mSensor;
    private String mAccountTid;
    private String mWorkOrder;
    private String mTaskNumber;
    private String mVehicleTId;
    private InstallerStatus mStatus;
	ListView listView;
	/**
	 * Same literal as in the other installer screens here, so one broadcast of it closes every
	 * screen registered for it.
	 */
	private static final String ACTION_FINISH = "ACTION_FINISH";
    private FinishReceiver finishReceiver;  
    String assetSn;
	Toolbar toolBar;
	Button button = null;
	static final int BACK = Menu.FIRST;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        mLog.debug(String.format("AssetListActivity:: onCreate"));
    	// Phones are locked to portrait, either way up through the sensor; tablets keep free
    	// rotation.
    	if(!getResources().getBoolean(R.bool.is_tablet))
    	{
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    	}
        mWorkOrder = getIntent().getStringExtra("workorder");        
        mTaskNumber = getIntent().getStringExtra("tasknumber");
        mSensor = (Sensor) getIntent().getParcelableExtra("sensor");
        mAccountTid = getIntent().getStringExtra("accountid");
        mGps = (GPS) getIntent().getParcelableExtra("gps");
        assetSn = getIntent().getStringExtra("assetsn");
        // Unchecked cast: the extra must hold Asset objects, or the failure only surfaces when the
        // loop below reads an element.
        mAssetList = (ArrayList<Asset>) getIntent().getExtras().get("assetlist");
        assetModelList =  getIntent().getParcelableArrayListExtra("modelList");
        assetTypeList = getIntent().getParcelableArrayListExtra("assettypelist");

      	// Process-wide singleton; the click listener writes the asset-found flag into it.
      	mStatus = InstallerStatus.getInstance();
  
    	setContentView(R.layout.activity_choose_asset);

        toolBar = (Toolbar)findViewById(R.id.trimbletoolbar);
        toolBar.setTitle(getString(R.string.asset_match_found)+ " "+ assetSn);
        setSupportActionBar(toolBar);
    	// Row 0 is always the add-new entry, so asset i sits at row i+1; with two assets the list
    	// has three rows, and tapping row 2 selects mAssetList.get(1).
    	ArrayList<String> listValues = new ArrayList<String>();
    	listValues.add(getString(R.string.asset_add_new));
    	for (Asset asset : mAssetList)
      	{
    		// Row text is name, five spaces, brand, " : ", model; a null field prints as "null".
    		listValues.add(asset.getName()+"     "+asset.getBrand() +" : "+asset.getMdl() );
      	}

    	listView = (ListView)findViewById(R.id.asset_list);
 
    	ArrayAdapter<String> aa = new ArrayAdapter<String>(this,R.layout.spinner_text_item, listValues);
    	listView.setAdapter(aa);
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
    	{
    		public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
    		{
    			Asset asset = null;
    			//Added for new asset add option
    			 if (position == 0) 
    			 { 
    				 // A new asset carries only the scanned serial, and the false flag marks that
    				 // nothing existing was picked.
    				 mStatus.setIsAssetFound(false);//new asset option
    				 asset = new Asset();
    				 asset.setSn(assetSn);
    			 }
    			 else 
    			 {
    				 mStatus.setIsAssetFound(true);
    				 // Minus one because of the add-new row at position 0.
    				 asset =  mAssetList.get(position-1);
    			 }
    			 showAssetInfo(asset);
    		}
    	});
    	
    	// One receiver instance is registered under two filters; the single unregisterReceiver
    	// call in onDestroy removes both registrations.
    	this.finishReceiver = new FinishReceiver();
        registerReceiver(this.finishReceiver, new IntentFilter(ACTION_FINISH)); 
        registerReceiver(this.finishReceiver, new IntentFilter("ACTION_BACK_SN_SCAN"));
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    public void onBackPressed()
    {
    	finish();
    }

    protected void onDestroy() 
    {
    	super.onDestroy();        
        unregisterReceiver(this.finishReceiver);
    }

    protected void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    }

    protected void onRestoreInstanceState(Bundle savedState)
    {
    	super.onRestoreInstanceState(savedState);
    }
    
    public boolean onCreateOptionsMenu(Menu menu) 
    {	
    	menu.add(0, BACK, BACK, R.string.back).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    	return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) 
    {
		switch (item.getItemId()) 
		{
		case BACK:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
    }
    
    // function to launch Asset info add screen
    private void showAssetInfo(Asset asset)
    {
       	try 
    	{
	    	// The chosen asset goes under "asset"; the list and serial extras are not passed on,
	    	// while the other values keep the keys they arrived with.
	    	Intent i = new Intent(getApplicationContext(), AssetDetailsActivity.class);
	    	i.putExtra("workorder", mWorkOrder);
	    	i.putExtra("tasknumber", mTaskNumber);
	        i.putExtra("sensor", mSensor);
	        i.putExtra("accountid", mAccountTid);
	    	i.putExtra("asset", asset);
	        i.putExtra("gps", mGps);
	        i.putParcelableArrayListExtra("assettypelist", assetTypeList);
	        i.putParcelableArrayListExtra("modelList", assetModelList);
	        startActivity(i);
		} 
    	catch (Exception e)
    	{
    		// A failure while building or starting the intent is only logged, and the user stays
    		// on this list.
    		mLog.error(String.format("showAssetInfo:: exception - %s",e.toString()));
		}
    }
    
    private final class FinishReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Either action closes the screen; getAction() is non-null here because only intents
            // matching the two registered action filters arrive.
            if ((intent.getAction().equals(ACTION_FINISH)) || 
            	(intent.getAction().equals("ACTION_BACK_SN_SCAN")))
            {
                finish();
            }
        }
    }
}
