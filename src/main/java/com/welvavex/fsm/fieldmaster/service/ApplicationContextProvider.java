package com.welvavex.fsm.fieldmaster.service;

import android.content.Context;
import android.os.Environment;

import com.welvavex.fsm.fieldmaster.service.common.Log4jHelper;

import java.io.File;

public class ApplicationContextProvider {
	/**
	 * Keeps reference of application context
	 */
	private static Context sContext;

	/**
	 * Sets the current application's context
	 * 
	 * @param context
	 *            context
	 */
	public static void setContext(Context context) {
		sContext = context;
	}

	/**
	 * Needs setContext() to have run first, or sContext is null and this throws.
	 */
	private static void configureLog4j() {
		String appName = "welvavex";
		String packageName = sContext.getPackageName();
		if (packageName != null) {
			String[] packageNameTokens = packageName.split("\\.");
			if (packageNameTokens != null) {
				// The last package segment becomes the app name; for example,
				// "com.welvavex.fsm.fieldmaster.service" gives "service".
				appName = packageNameTokens[packageNameTokens.length - 1];
			}
		}
		// The log path becomes <external storage>/service/logs/service.log. The last argument is
		// 5*10*1024 = 51200.
		Log4jHelper.Configure(Environment.getExternalStorageDirectory()
				+ File.separator + appName + File.separator
				+ "logs" + File.separator + appName + ".log",
				"%d{dd MMM yyyy HH:mm:ss,Z} - [%c] - %p : %m%n", 200,
				5 * 10 * 1024L);
	}

	/**
	 * Returns application's context which can be obtained from anywhere in the
	 * app.
	 * 
	 * @return the application context
	 */
	public static Context getContext() {
		return sContext;
	}
}
