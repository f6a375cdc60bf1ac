/*
 * Builds one template data sync adapter per process and gives the sync framework its binder on
 * each bind.
 */
package com.welvavex.templatelibrary.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.apache.log4j.Logger;

/**
 * Hosts the one template data sync adapter that the framework binds to.
 */
public class TemplateDataSyncService extends Service {
    private static TemplateDataSyncAdapter sSyncAdapter = null;
    private static final Object sSyncAdapterLock = new Object();
    Logger mLog = Logger.getLogger(String.valueOf(TemplateDataSyncService.class));

    @Override
    public void onCreate() {
        mLog.debug("Inside TemplateDataSyncService oncreate");
        // The lock makes check-and-create one step, so concurrent creations still build a single
        // adapter.
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                // The adapter is static and lives past this service instance, so it is given the
                // application context rather than the service.
                sSyncAdapter = new TemplateDataSyncAdapter(this.getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
