/*
 * Shows a splash layout, waits three seconds, then makes sure the runtime permissions for the
 * device's API level are granted before routing to the main menu or the login screen. The delayed
 * runnable posted in onCreate calls checkPermission, which either goes straight to
 * startNextActivity or requests the missing set. onRequestPermissionsResult then continues the
 * same way once everything is granted, or explains the denial. startNextActivity sets up the log
 * file and the logger, logs the app version and hands off to checkLoginStatus, which reads the
 * logged-in flag from obscured preferences. The Handler field is shared with onDestroy so a
 * pending check can be cancelled.
 */
package com.welvavex.fsm.installer.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.common.Log4jHelper;
import com.welvavex.fsm.fieldmaster.service.common.ObscuredSharedPreferences;
import com.welvavex.fsm.installer.common.PermissionUtil;
import com.welvavex.fsm.installereu.R;
import com.welvavex.oculus.fieldmaster.activity.LoginActivity;

import java.io.File;

import org.apache.log4j.Logger;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds between onCreate and the first permission check.
     */
    public static final int SPLASH_ACTIVITY_TIME = 3000;
    /**
     * Stays null until startNextActivity or the duplicate-launch branch of onCreate assigns it, so
     * any code that logs must run after one of those.
     */
    Logger mLog = null;
    /**
     * Kept as a field so onDestroy can drop the pending delayed permission check.
     */
    Handler handler;
    /**
     * Preferences are read through ObscuredSharedPreferences wrapping the app's default shared
     * preferences. The object is built when the activity is constructed, so
     * ApplicationContextProvider must already return a context by then.
     */
    SharedPreferences pref = new ObscuredSharedPreferences(ApplicationContextProvider.getContext(), PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()));
    /**
     * Request code that onRequestPermissionsResult matches; results carrying any other code are
     * ignored.
     */
    public static final int PERMISSION_REQUEST_CODE = 35;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A launcher tap that arrives while the app's task already exists creates this activity on
        // top of that task rather than as its root. Finishing here leaves the running screens in
        // place instead of starting the splash and login flow again.
        if(
                !isTaskRoot()
                        && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                        && getIntent().getAction() != null
                        && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            // mLog is only set in startNextActivity, so obtain the logger here
            mLog = Logger.getLogger(SplashActivity.class);
            mLog.info("App already running but getting restarted!!");
            finish();
            return;
        }

        // Phones are held to portrait, either way up by sensor; the is_tablet resource leaves
        // tablets free to rotate.
        if (!getResources().getBoolean(R.bool.is_tablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        setContentView(R.layout.activity_splash);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                checkPermission();
            }
        };

        // onCreate runs on the main thread, so this handler posts to the main looper and
        // checkPermission, with any dialogs it leads to, runs on the UI thread.
        handler = new Handler();
        handler.postDelayed(runnable, SPLASH_ACTIVITY_TIME);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // A null token removes every pending callback and message, so if the user leaves
            // during the three seconds, the permission check never runs against a destroyed
            // activity.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * if user has already logged in then he navigated to main menu screen
     * for else case it navigate user to login screen
     */
    protected void checkLoginStatus() {
        // Closes the splash so that Back from the next screen does not return to it. This method
        // is called from startNextActivity, which sets mLog first, so the log call below has a
        // logger.
        finish();
        mLog.info("App start - launching activity");
        // The flag defaults to false, so a missing or never-written entry sends the user to
        // LoginActivity.
        if (pref.getBoolean("isLoggedIn", false)) {
            Intent main_menu = new Intent(SplashActivity.this, MainmenuActivity.class);
            finish();
            startActivity(main_menu);
        } else {
            Intent login = new Intent(SplashActivity.this, LoginActivity.class);
            startActivity(login);
        }

    }
    // Check permission availability

    private void checkPermission() {
        // There are three tiers of permission sets. API 33 and up asks for the media-image and
        // media-video permissions in place of external storage. API 31 and 32 keep the storage
        // pair and add the three Bluetooth permissions. API 23 to 30 ask only for location, camera
        // and storage. Each tier checks every entry and, if any is missing, requests the whole
        // list for that tier rather than just the missing ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionUtil.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION) &&
                    PermissionUtil.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) &&
                    PermissionUtil.checkPermission(Manifest.permission.CAMERA) &&
                    PermissionUtil.checkPermission(Manifest.permission.READ_MEDIA_IMAGES)&&
                    PermissionUtil.checkPermission(Manifest.permission.READ_MEDIA_VIDEO)&&
                    PermissionUtil.checkPermission(Manifest.permission.BLUETOOTH_SCAN) &&
                    PermissionUtil.checkPermission(Manifest.permission.BLUETOOTH_ADVERTISE) &&
                    PermissionUtil.checkPermission(Manifest.permission.BLUETOOTH_CONNECT)
            ) {

                // Everything is already granted, so no dialog appears and the flow continues as if
                // a request had succeeded.
                startNextActivity();
            } else {
                String[] permissionRequest = {
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_ADVERTISE,
                        Manifest.permission.BLUETOOTH_CONNECT
                };
                // The answer arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
                requestPermission(permissionRequest);
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            if (PermissionUtil.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION) &&
                    PermissionUtil.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) &&
                    PermissionUtil.checkPermission(Manifest.permission.CAMERA) &&
                    PermissionUtil.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    PermissionUtil.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    PermissionUtil.checkPermission(Manifest.permission.BLUETOOTH_SCAN) &&
                    PermissionUtil.checkPermission(Manifest.permission.BLUETOOTH_ADVERTISE) &&
                    PermissionUtil.checkPermission(Manifest.permission.BLUETOOTH_CONNECT))
            {
                startNextActivity();
            }
            else
            {
                String[] permissionRequest = {
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_ADVERTISE,
                        Manifest.permission.BLUETOOTH_CONNECT
                };

                requestPermission(permissionRequest);
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {

            if (PermissionUtil.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION) &&
                    PermissionUtil.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) &&
                    PermissionUtil.checkPermission(Manifest.permission.CAMERA) &&
                    PermissionUtil.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    PermissionUtil.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                startNextActivity();
            }
            else
            {
                String[] permissionRequest = {
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };

                requestPermission(permissionRequest);
            }
        }
         }

    private void startNextActivity() {

        // Log4j is configured before the logger is fetched, so this and later messages go to
        // files/installer/logs/installer.log, where the log upload looks for it.
        configureLog4j("installer");
        // Fetched after configureLog4j so that the logger uses the file set up there; from here on
        // mLog is non-null.
        mLog = Logger.getLogger(SplashActivity.class);

        try
        {
            // Flags of 0 ask only for the basic package data; versionName is logged so the log
            // file shows which build produced it.
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(),0);
            mLog.info("InstallerApp version " +pInfo.versionName );
        }
        catch (PackageManager.NameNotFoundException no)
        {
            // A lookup failure is only logged, and the login check below still runs.
            mLog.info("SplashActivity: Package Manager exception");
        }

        /* Check Login Status */
        checkLoginStatus();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    private void requestPermission(String[] permissionRequest) {
        // The call returns at once; the system delivers the user's answer later through
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissionRequest, PERMISSION_REQUEST_CODE);
    }

    /**
     * Offered after a denial where every denied permission can still show a rationale. OK runs the
     * permission check again, which requests the whole list for this API level in one request.
     * Cancel just closes the dialog.
     */
    private void showMessageOKCancel() {

        new AlertDialog.Builder(this)
                .setMessage("You need to allow All the requested permissions to make FM Installer app work!")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkPermission();
                    }
                })
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults)
    {

        switch (requestCode)
        {
            case PERMISSION_REQUEST_CODE:
            {
                // An empty result array means the request was interrupted before the user
                // answered; in that case nothing is shown and no navigation happens.
                if (grantResults.length > 0)
                {
                    boolean allGranted = true;

                    // One denial is enough to stop navigation, so the loop exits at the first
                    // non-granted entry.
                    for (int i = 0; i < grantResults.length; i++)
                    {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                        {
                            allGranted = false;
                            break;
                        }
                    }

                    if (allGranted) {
                        startNextActivity();
                    }

                    else
                    {
                        Toast.makeText(this, "Permission denied", Toast.LENGTH_LONG).show();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            boolean neverAskAgainSelected = true;

                            // The flag becomes false as soon as one denied permission has no
                            // rationale left, which happens once the system will no longer ask for
                            // it. Example: CAMERA denied with don't-ask-again returns false from
                            // shouldShowRequestPermissionRationale, so the settings guidance is
                            // shown. If every denied entry still has a rationale, the OK/Cancel
                            // dialog offers a fresh request instead.
                            for (int j = 0; j < permissions.length; j++)
                            {
                                // User has ticked "never show again checkbox" or selected never allow for the permission
                                if (grantResults[j] != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(permissions[j]))
                                {
                                    neverAskAgainSelected = false;
                                    break;
                                }

                            }

                            // User may have denied a permission and selected never ask again, so we need to give them guidance on how to turn the permission back on.
                            if(!neverAskAgainSelected)
                            {
                                // A new request would be answered without asking the user, so this
                                // dialog only points to the system settings, and OK simply closes
                                // it.
                                AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage("Please enable Camera/Storage/Location Permissons via the App Settings and Relaunch the app.")
                                        .setPositiveButton("OK", null).create();
                                alertDialog.show();
                            }
                            else
                            {
                                showMessageOKCancel();
                            }

                        }
                    }
                }

            }
            // Other request codes reach this point and are ignored.
            return;
        }
    }

    /**
     * The log path is <files dir>/<name>/logs/<name>.log, where name is the last dot-separated
     * part of the package name. For example, "a.b.app" gives files/app/logs/app.log. With a null
     * package name, "welvavex" is used.
     */
    private static void configureLog4j(String packageName) {
        String fileName = "welvavex";
        if (packageName != null) {
            String[] packageArray = packageName.split("\\.");
            if (packageArray != null) {
                // Taking the last element means a dotted name such as "a.b.app" and a plain one
                // such as "installer" both give a single-word folder and file name.
                fileName = packageArray[packageArray.length - 1];
            }
        }
        String fileNamePath = ApplicationContextProvider.getContext().getFilesDir().getPath() + File.separator + fileName + File.separator + "logs" + File.separator + fileName + ".log";
        // The pattern writes the date, time and zone, the logger name, the level and the message
        // on each line. The two numbers are passed through to Log4jHelper unchanged.
        Log4jHelper.Configure(fileNamePath, "%d{dd MMM yyyy HH:mm:ss,Z} - [%c] - %p : %m%n", 200, 50 * 1024);
    }
}
