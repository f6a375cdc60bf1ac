/*
 * Starts a download of generic templates and, at the same time, opens InstallerIDActivity on top
 * of this screen. DelegateTemplateAPI is given the OCULUS_SERVICES action, and its answer comes
 * back as a broadcast to WorkerReceiver, which logs the outcome and finishes this activity with
 * RESULT_OK. An ACTION_FINISH broadcast closes the activity early. Both receivers are unregistered
 * in onDestroy, so they must have been registered in onCreate first.
 */
package com.welvavex.fsm.installer.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.welvavex.templatelibrary.DelegateTemplateAPI;

import org.apache.log4j.Logger;

public class TemplateActivity extends AppCompatActivity {

    Logger mLog = Logger.getLogger(TemplateActivity.class);

    private WorkerReceiver workerReceiver;

    /**
     * Return action handed to DelegateTemplateAPI; the filter below matches broadcasts sent with
     * it.
     */
    String RETURN_ACTION_OCULUS_SERVICES = "OCULUS_SERVICES";
    IntentFilter oculus_services_intent_filter = new IntentFilter(RETURN_ACTION_OCULUS_SERVICES);

    private static final String ACTION_FINISH = "ACTION_FINISH";
    private FinishReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLog.debug(String.format("Starting TemplateActivity...."));

        workerReceiver = new WorkerReceiver();
        // Not exported, so only broadcasts from within the app reach WorkerReceiver.
        ContextCompat.registerReceiver(this, workerReceiver, new IntentFilter(oculus_services_intent_filter), ContextCompat.RECEIVER_NOT_EXPORTED);

        finishReceiver = new FinishReceiver();
        registerReceiver(finishReceiver, new IntentFilter(ACTION_FINISH));

        DelegateTemplateAPI templateAPI = DelegateTemplateAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES);
        templateAPI.getGenericTemplatesFromServer();

        // Started right after the request, so the installer ID screen is shown while the templates
        // load in the background.
        showInstallerId();
    }

    private final class WorkerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mLog.debug(String.format("OculusServicesReceiver:: templates entered"));

            Bundle extras = intent.getExtras();
            if (extras != null) {
                int method = extras.getInt("METHOD_EXTRA");
                String errorKey = intent.getExtras().getString("ERROR_KEY", null);

                if (method == DelegateTemplateAPI.BackgroundMethods.GET_ALL_GENERIC_TEMPLATES) {
                    mLog.debug("GET_ALL_GENERIC_TEMPLATES");

                    try {
                        // A missing STATUS extra makes the unboxing throw, and the catch then
                        // reports it as a failed fetch.
                        boolean status = (Boolean) extras.get("STATUS");
                        mLog.info(String.format("GET_ALL_GENERIC_TEMPLATES result = %b", status));
                    } catch (Exception ex) {
                        mLog.error("Fetching templates failed!!!");
                    }
                }
            }

            // This runs for every broadcast on this action, whatever its method, status or extras,
            // so any answer ends the activity with RESULT_OK.
            returnToMainMenu();
        }
    }

    private void showInstallerId() {
        Intent intent = new Intent(this, InstallerIDActivity.class);
        startActivity(intent);
    }

    private void returnToMainMenu() {

        Intent intent = new Intent();

        setResult(Activity.RESULT_OK, intent);

        finish();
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
    public void onDestroy() {
        mLog.debug("Stopping TemplateActivity....");

        unregisterReceiver(workerReceiver);
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    private final class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_FINISH)) {
                finish();
            }
        }
    }
}
