package com.welvavex.oculus.fieldmaster.common;

import android.app.Application;
import android.content.Context;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;

/**
 * handles the ability to retrieve a Context from anywhere in the app
 *
 */
public class AppContextProvider extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Filled only in onCreate, so getContext returns null until the Application has been
        // created.
        context = getApplicationContext();
        ApplicationContextProvider.setContext(getApplicationContext());
    }

    public static Context getContext() {
        return context;
    }
}
