package com.welvavex.oculus.fieldmaster.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;

import com.welvavex.fsm.fieldmaster.service.ServiceHelper;

import java.net.InetAddress;

/**
 * Utility class
 *
 */
public class Utils {

    /**
     * Whether the application is the default launcher
     *
     * @param context context
     * @param packageName Package name of the launcher app as defined in
     * AndroidManifest
     * @return application is default launcher in the device
     */
    public static boolean isAppDefaultLauncher(
            Context context, String packageName) {

        // With several launchers and no default chosen, the home intent resolves to the system
        // chooser, so the result is false.
        PackageManager localPackageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);

        intent.addCategory(Intent.CATEGORY_HOME);
        String str = localPackageManager.resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;
        System.out.println("isAppDefaultLauncher - " + str);
        return str.equals(packageName);

    }

    /**
     * returns whether the current device is a tablet device or phone
     *
     * @return returns whether the current device is a tablet device or phone
     */
    public static boolean isTabletDevice() {
        // Large and xlarge screen layouts count as tablets. This needs AppContextProvider.onCreate
        // to have run, otherwise getContext is null.
        return (AppContextProvider.getContext().getResources()
                .getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * checks in the background whether a host can be resolved and broadcasts the result
     *
     * @param context context used to send the broadcast
     */
    public static void isActiveNetworkConnectionAvailable(final Context context) {
        // The result arrives later as an "activenetworkconnection" broadcast whose boolean extra
        // ACTIVE_NETWORK_KEY is true when the lookup succeeded.
        try {
            new AsyncTask<Void, Void, Void>() {

                // This is set on the background thread and read in onPostExecute, which runs only
                // after doInBackground returns.
                boolean isExceptionOccured = false;

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        new StringBuilder(ServiceHelper.getHostName()).delete(0, 8).toString();
                        // Any exception in this block, including a failed name lookup, is reported
                        // as no active connection.
                        InetAddress.getByName("www.network-check.example");
                    }
                    catch (Exception ex) {
                        System.out.println("FMLH exception occured in contacting server");
                        isExceptionOccured = true;
                        ex.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    Intent isActiveNetworLookUp = new Intent("activenetworkconnection");
                    System.out.println("FMLH active network status: " + !isExceptionOccured);
                    isActiveNetworLookUp.putExtra("ACTIVE_NETWORK_KEY", !isExceptionOccured);
                    context.sendBroadcast(isActiveNetworLookUp);
                }
            }.execute(null, null, null);

        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }
}
