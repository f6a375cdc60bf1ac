/*
 * Background provider for make tasks: RunTask logs the method id and returns null whatever the id,
 * and getServerAPI creates a ServerMakeAPI on first use and hands back that same instance
 * afterwards.
 */
package com.welvavex.oculus.core.mobile.make;

import android.os.Bundle;
import android.util.Log;

import com.welvavex.fsm.fieldmaster.service.IServiceProvider;

public class MakeBGService implements IServiceProvider{

	ServerMakeAPI serverMakeAPI = null;

    @Override
    public String RunTask(int methodid, Bundle bundle) {
        Log.d("library" ,"RunTask insider MakeBGService" + methodid);
        return null;
    }

    public ServerMakeAPI getServerAPI() {
        // A failed construction leaves the field null, so the next call tries again and may still
        // return null.
        if(serverMakeAPI == null) {
            try {
                serverMakeAPI = new ServerMakeAPI();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return serverMakeAPI;
    }

}
