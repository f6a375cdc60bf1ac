/*
 * Application class that sets up app-wide state when the process starts. onCreate stores the
 * application context for static lookups, registers a receiver for account events from the
 * service, and installs a process-wide crash handler that reports the exception and relaunches the
 * app from its splash screen. attachBaseContext runs earlier and passes the base context to
 * ApplicationContextProvider, so a context is available before onCreate.
 */
package com.welvavex.fsm.installer.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.common.ObscuredSharedPreferences;
import com.welvavex.fsm.installer.activity.MainmenuActivity;
import com.welvavex.fsm.installer.activity.SplashActivity;

import org.apache.log4j.Logger;

public class InstallerContextProvider extends MultiDexApplication {
    Logger mLog = Logger.getLogger(String.valueOf(InstallerContextProvider.class));

    private static Context sContext;
    private Thread.UncaughtExceptionHandler androidDefaultUEH;
    private IntentFilter mFilter = null;
    private static final String ACTION_FINISH = "ACTION_FINISH";
    @Override
    public void onCreate() {
        super.onCreate();
        // Both the static sContext and ApplicationContextProvider get the application context
        // here, replacing the base context set in attachBaseContext.
        sContext = getApplicationContext();
        ApplicationContextProvider.setContext(sContext);
        mLog.info("Application started");

        try {
            mLog.debug("Registering broadcast InstallerAppContextProvider  - service_action_result");
            mFilter = new IntentFilter("service_action_result");
            // mBroadcastReceiver is a field initializer, so it already exists here; if
            // registration throws, the app keeps running without force-logout handling.
            registerReceiver(mBroadcastReceiver, mFilter);
        } catch (Exception ex) {
            mLog.debug("Registering broadcast failed  - "
                    + ex.getMessage());
            ex.printStackTrace();
        }

        androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler mHandler = new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                // Logs the crash, records it in Crashlytics and sets the Crashlytics user id to
                // the stored userName, or "N/A" if there is none, then requests SplashActivity and
                // ends the process.
                mLog.info("installerApp".toUpperCase() + " Application Crashed" + " ******* Error", e);
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                SharedPreferences prefs = new ObscuredSharedPreferences(ApplicationContextProvider.getContext(),
                        PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()));
                FirebaseCrashlytics.getInstance().setUserId(
                        prefs.getString("userName", "N/A"));

                Intent intent = new Intent(sContext, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                // setFlags replaces the flag added on the line above, so the launch uses NEW_TASK,
                // CLEAR_TASK and CLEAR_TOP; NEW_TASK is needed because the start comes from the
                // application, not from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Ends the process right after requesting the splash screen, so no more code runs
                // in the crashed process.
                System.exit(0);
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(mHandler);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ApplicationContextProvider.setContext(base);
    }

    public static Context getContext() {
        return sContext;
    }

    //broadcast receiver to receive force logout and refresh token
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // status is read from the EVENT_NAME extra; a broadcast without that extra gives null,
            // and switching on a null String throws NullPointerException.
            String username = intent.getStringExtra("com.welvavex.fsm.fieldmaster.service.USER_NAME");
            String status = intent.getStringExtra("com.welvavex.fsm.fieldmaster.service.EVENT_NAME");
            mLog.info("broadcast status username "+username + " event - "+status);

            switch (status) {
                // A refresh-token event is only printed to standard output.
                case "com.welvavex.fsm.fieldmaster.service.USER_REFRESH_TOKEN":
                    System.out.println(" ACTION_USER_REFRESH_TOKEN - " + username);
                    break;
                // On force logout, shows a long toast, broadcasts ACTION_FINISH, then calls
                // MainmenuActivity.Logout with the application context.
                case "com.welvavex.fsm.fieldmaster.service.FORCE_USER_LOGOUT":
                    Toast.makeText(context, "Password has been changed for the user. Please relogin with the valid password", Toast.LENGTH_LONG).show();
                    sendBroadcast(new Intent(ACTION_FINISH));
                    MainmenuActivity.Logout(getContext());
                    break;
                default:
                    break;
            }
        }
    };
}
