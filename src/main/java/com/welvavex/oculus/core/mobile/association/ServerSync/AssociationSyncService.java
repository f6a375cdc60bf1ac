/*
 * Hosts the association sync adapter for the sync framework. onCreate builds one adapter on the
 * application context and shares it through a static field across service instances, and onBind
 * hands that adapter's binder to the caller.
 */
package com.welvavex.oculus.core.mobile.association.ServerSync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.apache.log4j.Logger;

public class AssociationSyncService extends Service{
    private static AssociationSyncAdapter sSyncAdapter = null;
    private static final Object sSyncAdapterLock = new Object();
    Logger mLog = Logger.getLogger(String.valueOf(AssociationSyncService.class));

    @Override
    public void onCreate() {
    	mLog.debug("Inside AssociationSyncService oncreate");
    	// The lock keeps two concurrent onCreate calls from each building an adapter.
    	synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new AssociationSyncAdapter(this.getApplicationContext(), true);
            }
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }

}
