/*
 * Builds an HttpsURLConnection for a URL with fixed timeouts, reading enabled and caching
 * disabled, but does not connect it. Below Lollipop it also installs a TLSSocketFactory. Any
 * failure is logged and null is returned, so callers must check for null.
 */
package com.welvavex.fsm.fieldmaster.service;

import android.os.Build;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.log4j.Logger;

public class HttpsClientManager {

    /**
     * 120000 ms is two minutes to establish the connection.
     */
    private static final int CONNECTION_TIMEOUT_MILLIS = 120000;

    /**
     * 60000 ms is one minute of waiting for data between reads.
     */
    private static final int READ_TIMEOUT_MILLIS = 60000;

    /**
     * Logger
     */
    private final static Logger mLogger = Logger.getLogger(HttpsClientManager.class.getSimpleName());

    private HttpsClientManager() {
    }

    static HttpsURLConnection getHttpsUrlConnection(String requestUrl) {

        HttpsURLConnection httpsURLConnection = null;
        try {
            URL url = new URL(requestUrl);

            // get https url connection
            httpsURLConnection = (HttpsURLConnection) url.openConnection();

            httpsURLConnection.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);
            httpsURLConnection.setReadTimeout(READ_TIMEOUT_MILLIS);
            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setDoOutput(false);
            httpsURLConnection.setUseCaches(false);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // This replaces the default for every later HttpsURLConnection in the process, not
                // only this one.
                HttpsURLConnection.setDefaultSSLSocketFactory(new TLSSocketFactory());
                httpsURLConnection.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());

            }

            if (mLogger.isDebugEnabled()) {
                mLogger.debug("HttpsURLConnection initialized for " + "url -  " + requestUrl + " with connection timeout - " + CONNECTION_TIMEOUT_MILLIS
                        + " and read timeout - " + READ_TIMEOUT_MILLIS);
            }

        } catch (Exception ex) {
            mLogger.error("ServiceLibrary - Unable to initialize HttpsURLConnection due to exception", ex);
        }

        return httpsURLConnection;

    }
}
