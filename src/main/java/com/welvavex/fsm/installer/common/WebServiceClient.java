package com.welvavex.fsm.installer.common;

import android.content.Context;
import android.os.Handler;

import org.apache.log4j.Logger;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method.name());
                    connection.setRequestProperty("Accept", "application/json");
                    if (accessToken != null) {
                        connection.setRequestProperty("Authorization", "Bearer " + accessToken);
                    }
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    if (body != null && (method == Method.POST || method == Method.PUT)) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    int status = connection.getResponseCode();
                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                        byte[] buffer = new byte[8192];
                        for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                            reply.write(buffer, 0, n);
                        }
                    }
                    connection.disconnect();
                    String text = reply.toString("UTF-8").trim();
                    mLog.info(method + " " + url + " -> " + status);
                    if (status / 100 == 2) {
                        response = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                    } else {
                        err = "HTTP " + status + ": " + text;
                    }
                } catch (Exception e) {
                    mLog.error("sendRequest " + method + " " + url + ": " + e);
                    err = e.toString();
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
