package com.welvavex.fsm.installer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.ServiceHelper;
import com.welvavex.fsm.fieldmaster.service.common.FMAccountManager;
import com.welvavex.fsm.installer.common.InstallerStatus;
import com.welvavex.oculus.core.mobile.auth.DelegateAuthAPI;
import com.welvavex.stubs.FleetServer;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * A run against the stand-in fleet server: the server up with one user, the app pointed at it.
 */
public class FleetRun {
    public static final String EMAIL = "tech@fleet.example";
    public static final String PASSWORD = "s3cret";
    public final FleetServer server;
    public final Application app = RuntimeEnvironment.getApplication();

    public FleetRun() throws Exception {
        ApplicationContextProvider.setContext(app);
        // A fresh process: no install under way.
        InstallerStatus.getInstance().clearInstallerStatus();
        server = new FleetServer();
        server.addUser(EMAIL, PASSWORD, "Terry", "Tech", "77");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ServiceHelper.HOST_OVERRIDE, server.baseUrl()).commit();
    }

    /** Signs the user in through the app's auth delegate and marks the account active. */
    public Bundle login(String password) throws Exception {
        Bundle reply = reply("T_LOGIN", () -> DelegateAuthAPI.getInstance("T_LOGIN").authenticateUser(EMAIL, password));
        FMAccountManager.updateAccountAsActive(EMAIL);
        return reply;
    }

    /** Runs the call and returns the extras of the first broadcast on the action. */
    public Bundle reply(String action, Runnable call) throws Exception {
        final Bundle[] got = new Bundle[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0] = intent.getExtras();
            }
        };
        app.registerReceiver(receiver, new IntentFilter(action));
        call.run();
        waitFor(() -> got[0] != null);
        app.unregisterReceiver(receiver);
        return got[0];
    }

    /** Idles the main looper until the condition holds, for at most 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
