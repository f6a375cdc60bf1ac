package com.welvavex.fsm.fieldmaster.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

/**
 * Base of the Delegate*API classes. RunMethod runs the named IServiceProvider's RunTask off the
 * calling thread, one task at a time in call order, then broadcasts the filled Bundle within the
 * app on the requestedBy action, with METHOD_EXTRA set to the method id.
 */
public class ServiceHelperBase {
    private static final Logger mLog = Logger.getLogger(String.valueOf(ServiceHelperBase.class));
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    private final Context mContext;
    private final String mServiceClassName;
    private final String mRequestedBy;

    public ServiceHelperBase(Context context, String serviceClassName, String requestedBy) {
        mContext = context;
        mServiceClassName = serviceClassName;
        mRequestedBy = requestedBy;
    }

    protected void RunMethod(final int methodId, final Bundle args) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    IServiceProvider provider = (IServiceProvider) Class.forName(mServiceClassName).newInstance();
                    provider.RunTask(methodId, args);
                } catch (Throwable e) {
                    mLog.error("RunTask " + methodId + " of " + mServiceClassName + " failed", e);
                    args.putString("ERROR_KEY", "SYSTEM_ERROR");
                }
                if (mRequestedBy != null) {
                    Intent intent = new Intent(mRequestedBy);
                    intent.putExtras(args);
                    intent.putExtra("METHOD_EXTRA", methodId);
                    intent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(intent);
                }
            }
        });
    }
}
