package com.welvavex.fsm.fieldmaster.service;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.welvavex.fsm.fieldmaster.service.common.FMAccountManager;
import com.welvavex.fsm.fieldmaster.service.common.ObscuredSharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls to the fleet server: its host, the paths of its resources, and one blocking call that
 * carries the active account's bearer token, renewing it once when the server refuses it.
 */
public final class ServiceHelper {
    private static final Logger mLog = Logger.getLogger(String.valueOf(ServiceHelper.class));

    /**
     * Plain (not obscured) default-preferences key of a base URL, such as http://127.0.0.1:8080,
     * that takes every call in place of the stack's host; the host chosen at login stays as the
     * first path segment. The login screen rewrites HOSTNAME, so this setting is kept apart.
     */
    public static final String HOST_OVERRIDE = "HOST_OVERRIDE";
    private static final String DEFAULT_HOST = "https://eugm.fleet.example";
    private static final String APP_NAME = "FMInstaller";
    private static final String ACTION_SERVICE_RESULT = "service_action_result";
    private static final String EVENT_PREFIX = "com.welvavex.fsm.fieldmaster.service.";

    private static final Map<String, String> URLS = new HashMap<String, String>();

    static {
        URLS.put("ACCOUNT", "/accountapi/v4/accounts");
        URLS.put("ASSET", "/assetapi/v4/assets");
        URLS.put("TYPES", "/typeapi/v4/types");
        URLS.put("ASSOCIATION", "/associationapi/v4/associations");
        URLS.put("EVENTV3", "/oculusservices/v3/events");
        URLS.put("WSAPI_INSTALLATION_SUMMARY", "/wsapi/v1/installationsummary");
        URLS.put("WSAPI_INSTALLATION_ACK", "/wsapi/v1/installationack");
        URLS.put("WSAPI_VEHICLES", "/wsapi/v1/vehicles");
        URLS.put("WSAPI_REPLACE_DEVICE", "/wsapi/v1/replacedevice");
        URLS.put("MAKE", "/makeapi/v1/makes");
        URLS.put("PERSON", "/personsapi/v4/persons");
        URLS.put("PROFILE", "/profileapi/v4/profiles");
        URLS.put("SENSOR", "/sensorapi/v4/sensors");
        URLS.put("VEHICLE", "/vehicleapi/v4/vehicles");
        URLS.put("TEMPLATE", "/templates/v2");
        URLS.put("TOKEN", "/tokenapi/v4/token");
        URLS.put("FILE", "/fileapi/v1/files");
        URLS.put("FILE_UPLOAD", "/fileapi/v1/uploads");
    }

    private ServiceHelper() {
    }

    private static SharedPreferences plainPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext());
    }

    public static String getHostName() {
        String host = new ObscuredSharedPreferences(ApplicationContextProvider.getContext(), plainPrefs())
                .getString("HOSTNAME", DEFAULT_HOST);
        String override = plainPrefs().getString(HOST_OVERRIDE, null);
        if (override != null) {
            return override + "/" + host.replaceFirst("^https?://", "");
        }
        return host;
    }

    /**
     * Path of a server resource, to be appended to getHostName(); null for an unknown key.
     */
    public static String getUrl(String key) {
        return URLS.get(key);
    }

    public static String getReplaceDeviceUrl() {
        return getHostName() + getUrl("WSAPI_REPLACE_DEVICE");
    }

    /**
     * Per-stack information (such as APP_NAME) kept on the active account at login.
     */
    public static String getStackInfo(String key) {
        Account account = FMAccountManager.getActiveAccount();
        return account == null ? null : FMAccountManager.getUserData(account.name, key);
    }

    public static boolean isInternetConnectionAvailable() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationContextProvider.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Bearer token of the given user, or of the active account when userName is null; renewed
     * first when it has expired. Null when there is no such account.
     */
    public static String getAccessToken(String userName) {
        if (userName == null) {
            Account account = FMAccountManager.getActiveAccount();
            if (account == null) {
                return null;
            }
            userName = account.name;
        }
        String expireTime = FMAccountManager.getUserData(userName, FMAccountManager.EXPIRE_TIME);
        if (expireTime != null && Long.parseLong(expireTime) < System.currentTimeMillis()) {
            refreshToken(userName);
        }
        return FMAccountManager.getUserData(userName, FMAccountManager.AUTH_TOKEN);
    }

    /**
     * Keeps a token reply's tokens, expiry and stack on the user's account, creating the account
     * when it does not exist yet.
     */
    public static void saveTokens(String userName, JSONObject oauth2) throws JSONException {
        Bundle userData = new Bundle();
        userData.putString(FMAccountManager.AUTH_TOKEN, oauth2.getString(Constants.API_ACCESS_TOKEN));
        userData.putString(FMAccountManager.REFRESH_TOKEN, oauth2.optString(Constants.API_REFRESH_TOKEN, null));
        userData.putString(FMAccountManager.ID_TOKEN, oauth2.optString(Constants.API_ID_TOKEN, null));
        userData.putString(FMAccountManager.EXPIRE_TIME,
                Long.toString(System.currentTimeMillis() + oauth2.optLong("expiresIn", 3600) * 1000L));
        userData.putString(FMAccountManager.STACK, new ObscuredSharedPreferences(ApplicationContextProvider.getContext(),
                plainPrefs()).getString("STACK", "EUGM_PROD_STACK"));
        userData.putString(FMAccountManager.APP_NAME, APP_NAME);
        FMAccountManager.getSyncAccount(userName, userData);
        for (String key : userData.keySet()) {
            FMAccountManager.updateUserData(userName, key, userData.getString(key));
        }
    }

    /**
     * Renews the user's token with the refresh token. Tells the app the outcome on
     * service_action_result: USER_REFRESH_TOKEN, or FORCE_USER_LOGOUT when the server refuses.
     */
    private static boolean refreshToken(String userName) {
        boolean renewed = false;
        try {
            JSONObject oauth2 = new JSONObject();
            oauth2.put("grantType", "refresh_token");
            oauth2.put(Constants.API_REFRESH_TOKEN, FMAccountManager.getUserData(userName, FMAccountManager.REFRESH_TOKEN));
            String reply = send(getHostName() + getUrl("TOKEN"), new JSONObject().put("oauth2", oauth2).toString()
                    .getBytes(StandardCharsets.UTF_8), "application/json", 3, null);
            saveTokens(userName, new JSONObject(reply).getJSONObject("oauth2"));
            renewed = true;
        } catch (ResourceError e) {
            mLog.error("Token renewal refused for " + userName + ": " + e);
        } catch (Exception e) {
            mLog.error("Token renewal failed for " + userName, e);
            return false;
        }
        Intent intent = new Intent(ACTION_SERVICE_RESULT);
        intent.putExtra(EVENT_PREFIX + "USER_NAME", userName);
        intent.putExtra(EVENT_PREFIX + "EVENT_NAME", EVENT_PREFIX + (renewed ? "USER_REFRESH_TOKEN" : "FORCE_USER_LOGOUT"));
        intent.setPackage(ApplicationContextProvider.getContext().getPackageName());
        ApplicationContextProvider.getContext().sendBroadcast(intent);
        return renewed;
    }

    /**
     * Blocking call to the server. Method: 1 GET, 2 PUT, 3 POST, 4 DELETE. Returns the reply body,
     * "" for an empty success and null for 404; other failures throw a ResourceError with a
     * message, and a timeout a SocketTimeoutException.
     */
    public static String makeServerCall(String url, String jsonBody, int method) throws IOException, ResourceError {
        return call(url, jsonBody == null ? null : jsonBody.getBytes(StandardCharsets.UTF_8), "application/json", method);
    }

    /**
     * PUTs a file's bytes to the URL, with the same token handling as makeServerCall.
     */
    public static String uploadFile(String url, File file) throws IOException, ResourceError {
        return call(url, Files.readAllBytes(file.toPath()), "application/octet-stream", 2);
    }

    private static String call(String url, byte[] body, String contentType, int method) throws IOException, ResourceError {
        if (url.startsWith(getHostName() + getUrl("TOKEN"))) {
            return send(url, body, contentType, method, null);
        }
        Account account = FMAccountManager.getActiveAccount();
        String userName = account == null ? null : account.name;
        try {
            return send(url, body, contentType, method, userName == null ? null : getAccessToken(userName));
        } catch (ResourceError e) {
            if (userName != null && e.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED && refreshToken(userName)) {
                return send(url, body, contentType, method, getAccessToken(userName));
            }
            throw e;
        }
    }

    /**
     * One call as makeServerCall makes it, with the given token and extra headers (or null) in
     * place of the active account's token handling.
     */
    public static String makeServerCall(String url, String jsonBody, int method, String token, Map<String, String> headers)
            throws IOException, ResourceError {
        return send(url, jsonBody == null ? null : jsonBody.getBytes(StandardCharsets.UTF_8), "application/json", method, token, headers);
    }

    private static String send(String url, byte[] body, String contentType, int method, String token)
            throws IOException, ResourceError {
        return send(url, body, contentType, method, token, null);
    }

    private static String send(String url, byte[] body, String contentType, int method, String token,
                               Map<String, String> headers) throws IOException, ResourceError {
        HttpURLConnection connection = url.startsWith("https:")
                ? HttpsClientManager.getHttpsUrlConnection(url) : (HttpURLConnection) new URL(url).openConnection();
        if (connection == null) {
            throw new IOException("No connection for " + url);
        }
        connection.setRequestMethod(new String[]{"GET", "PUT", "POST", "DELETE"}[method - 1]);
        connection.setRequestProperty("Accept", "application/json");
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (body != null && (method == 2 || method == 3)) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        final int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    reply.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        }
        connection.disconnect();
        final String text = reply.toString("UTF-8");
        mLog.info(connection.getRequestMethod() + " " + url + " -> " + status);
        if (status / 100 == 2) {
            return text;
        }
        if (status == HttpURLConnection.HTTP_NOT_FOUND) {
            return null;
        }
        throw new ResourceError(status, text) {
            @Override
            public String getMessage() {
                return "HTTP " + status + ": " + text;
            }
        };
    }
}
