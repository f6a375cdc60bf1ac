package com.welvavex.fsm.installer.common;

import android.content.Context;
import android.os.Handler;

import com.welvavex.fsm.fieldmaster.service.ResourceError;
import com.welvavex.fsm.fieldmaster.service.ServiceHelper;

import org.apache.log4j.Logger;
import org.json.JSONObject;

import java.util.Map;

/**
 * Sends one JSON request to a web service on a worker thread and hands the reply to a listener on
 * the main thread.
 */
public class WebServiceClient {
    private static final Logger mLog = Logger.getLogger(WebServiceClient.class);

    public enum Method { GET, POST, PUT, DELETE }

    public interface WebServiceResponseListener {
        /**
         * @param err      null on success (2xx), otherwise what went wrong
         * @param response the reply body on success ({} when empty), otherwise null
         */
        void onResponse(String err, JSONObject response);
    }

    private final Handler mHandler;

    public WebServiceClient(Context context) {
        mHandler = new Handler(context.getMainLooper());
    }

    /**
     * @param accessToken sent as "Authorization: Bearer ..." when not null
     * @param headers     further request headers, or null
     * @param body        the JSON body (POST/PUT), or null
     */
    public void sendRequest(final Method method, final String url, final String accessToken,
                            final Map<String, String> headers, final JSONObject body,
                            final WebServiceResponseListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String err = null;
                JSONObject response = null;
                try {
                    // WebServiceClient's methods in ServiceHelper's codes: 1 GET, 3 POST, 2 PUT, 4 DELETE.
                    String text = ServiceHelper.makeServerCall(url, body == null ? null : body.toString(),
                            new int[]{1, 3, 2, 4}[method.ordinal()], accessToken, headers);
                    if (text == null) {
                        err = "HTTP 404";
                    } else {
                        response = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
                    }
                } catch (Exception e) {
                    mLog.error("sendRequest " + method + " " + url + ": " + e);
                    err = e instanceof ResourceError ? e.getMessage() : e.toString();
                }
                final String fErr = err;
                final JSONObject fResponse = response;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(fErr, fResponse);
                    }
                });
            }
        }).start();
    }
}
