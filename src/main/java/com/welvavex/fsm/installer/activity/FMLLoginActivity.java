/*
 * Shows the FML login step and leads on to MitacStatusActivity. onCreate copies the work order,
 * task number, sensor, vehicle, GPS and serial from the launching intent into fields, and Next
 * passes all six on unchanged under the same keys. A third menu item starts a separate app's
 * launcher activity by explicit component. Back or an ACTION_FINISH broadcast closes the screen.
 */
package com.welvavex.fsm.installer.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welvavex.fsm.installer.common.GPS;
import com.welvavex.fsm.installereu.R;
import com.welvavex.oculus.core.mobile.sensor.to.Sensor;
import com.welvavex.oculus.core.mobile.vehicle.to.Vehicle;

import org.apache.log4j.Logger;

/**
 * This activity shows the FML login step and can launch the FML app.
 * 
 */
public class FMLLoginActivity extends AppCompatActivity
{
	Logger mLog = Logger.getLogger(FMLLoginActivity.class);
	EditText snText; 
	private Sensor mSensor;
	private Vehicle mVehicle;
	private String mWorkOrder;
	private String mTaskNumber;
	private GPS mGps;
	private String mSn;
    Toolbar toolBar;
	/**
	 * Menu item ids, also used as order values, so the items appear as Back, Next, then FM Logs.
	 */
	static final int NEXT = Menu.FIRST + 1;
    static final int BACK = Menu.FIRST;
    static final int LAUNCH_FML = Menu.FIRST + 2;
    private FinishReceiver finishReceiver;
    private static final String ACTION_FINISH = "ACTION_FINISH";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mLog.debug(String.format("FMLLoginActivity:: onCreate"));
    	if(!getResources().getBoolean(R.bool.is_tablet))
    	{
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    	}
        setContentView(R.layout.activity_fml_login);
        toolBar = (Toolbar) findViewById(R.id.trimbletoolbar);
        toolBar.setTitle(getString(R.string.title_activity_fmllogin));
        mWorkOrder = getIntent().getStringExtra("workorder");        
        mTaskNumber = getIntent().getStringExtra("tasknumber");
        mSensor = (Sensor) getIntent().getParcelableExtra("sensor");
        mVehicle = (Vehicle) getIntent().getParcelableExtra("vehicle");
        mGps = (GPS) getIntent().getParcelableExtra("gps");
        // Kept only to be forwarded under the same key.
        mSn = getIntent().getStringExtra("mitac_sn");
    	setSupportActionBar(toolBar);
        
        // Registered here and removed in onDestroy; the action is the same literal the other
        // installer screens listen for.
        this.finishReceiver = new FinishReceiver();
        registerReceiver(this.finishReceiver, new IntentFilter(ACTION_FINISH));
    }

    @Override
    protected void onResume() 
    {
        super.onResume();
        mLog.info("onResume");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mLog.info("onPause");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    protected void onDestroy() 
    {
    	super.onDestroy();        
        mLog.info("onDestroy");
        unregisterReceiver(this.finishReceiver);
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
    	menu.add(0, BACK, BACK, R.string.back).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    	menu.add(0, NEXT, NEXT, R.string.next).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
       	menu.add(0, LAUNCH_FML, LAUNCH_FML, "FM Logs").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    	return true;
    }
    
    private void confirmMitacStatus()
    {
        try
    	{
	    	Intent i = new Intent(getApplicationContext(), MitacStatusActivity.class);
	    	i.putExtra("workorder", mWorkOrder);
	    	i.putExtra("tasknumber", mTaskNumber);
	        i.putExtra("sensor", mSensor);
	        i.putExtra("vehicle", mVehicle);
	        i.putExtra("gps", mGps);
	        i.putExtra("mitac_sn", mSn);
	        // A failure while building or starting the intent is logged, and the user stays on
	        // this screen.
	        startActivity(i);
		}
        catch (Exception e)
        {
            mLog.error(String.format("confirmMitacStatus: caught exception - %s", e.toString()));
        }
    }

    private boolean launchFML() {
        boolean retValue = false;
        try {
            // ACTION_MAIN with CATEGORY_LAUNCHER and an explicit component opens the other app the
            // way its launcher icon would.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName("com.welvavex.fsm.fml", "com.tdc.SplashActivity");
            intent.setComponent(cn);
            // Starts the other app in its own task; setFlags replaces any flags set before.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If that component is not installed, startActivity throws, the error is logged and
            // the method returns false; true only means the start call returned.
            startActivity(intent);
            retValue = true;
        } catch (Exception e) {
            mLog.error(String.format("not found - %s", e));
        }
        return retValue;
    }

    public boolean onOptionsItemSelected(MenuItem item) 
    {
		switch (item.getItemId()) 
		{
            case NEXT:
				// Next logs the step as done and moves on; nothing on this screen is checked
				// first.
				mLog.info("FML login step done. Confirming MiTac status");
	            confirmMitacStatus();
				break;
				
		    case BACK:
                finish(); 
			    break;
			    
			case LAUNCH_FML:
				launchFML();
				break;

		}
		return super.onOptionsItemSelected(item);
    }

    private final class FinishReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only ACTION_FINISH is registered, so any other action is ignored.
            if (intent.getAction().equals(ACTION_FINISH))
            {
                finish();
            }
        }
    }
    
}
