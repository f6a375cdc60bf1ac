/*
 * Runs one authentication round trip and returns its outcome to the caller. onCreate takes the
 * email and password extras and registers a receiver for RETURN_ACTION_SSO_AUTHENTICATE. onResume
 * asks DelegateAuthAPI to authenticate those credentials and names that same action as the reply
 * listener. The receiver handles replies tagged with method id 61: an error key cancels with the
 * reply intent attached. A SUCCESS result loads the stored login JSON, saves the user details to
 * preferences, then either rebroadcasts success or returns RESULT_OK. The receiver is registered
 * in onCreate and unregistered in onDestroy, so it lives exactly as long as the activity.
 */
package com.welvavex.oculus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.ServiceHelper;
import com.welvavex.fsm.fieldmaster.service.common.ObscuredSharedPreferences;
import com.welvavex.oculus.core.mobile.auth.DelegateAuthAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class SSOActivity extends AppCompatActivity {

    private static final Logger mLogger = Logger.getLogger(SSOActivity.class.getSimpleName());
    /**
     * Set once, on the first resume whose intent has no data URI; later resumes keep the
     * credentials read at that point.
     */
    private boolean mAuthorizationStarted = false;
    public static final String RETURN_ACTION_SSO_AUTHENTICATE = "RETURN_ACTION_SSO_AUTHENTICATE";
    public static final String EMAIL_ID = "email_id";
    public static final String PASSWORD = "password";
    private String emailId;
    private String password;

    /**
     * Obscured preferences shared by the receiver, which reads the stored login response, and
     * proceedToNextScreen, which writes user details through the editor below.
     */
    SharedPreferences pref = new ObscuredSharedPreferences(
            ApplicationContextProvider.getContext(), PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()));
    SharedPreferences.Editor editor = pref.edit();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("activity_sso", "layout", getPackageName()));
        Intent intent = getIntent();
        emailId = intent.getStringExtra(EMAIL_ID);
        password = intent.getStringExtra(PASSWORD);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; the matching
        // unregisterReceiver is in onDestroy.
        ContextCompat.registerReceiver(this, authenticateServicesReceiver,
                new IntentFilter(RETURN_ACTION_SSO_AUTHENTICATE), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Broad cast receiver which gets the response from the oculus service.
     */
    final BroadcastReceiver authenticateServicesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getExtras() == null) {
                mLogger.info("Invalid intent extras service response cancelled");
                return;
            }

            Bundle extras = intent.getExtras();
            // getInt yields 0 when the key is absent, so such a reply matches no handled id and is
            // ignored.
            int methodId = extras.getInt("METHOD_EXTRA");
            mLogger.info("Response received from Oculus for methodId for tag -  " + methodId);

            // 61: authenticate user method id
            if (methodId == 61) {
                String errorStr = extras.getString("ERROR_KEY", null);
                String username = extras.getString("USERNAME");
                mLogger.info("Response received from Oculus for methodId for tag errorStr -  " + errorStr + ", username - " + username);
                String authenticateResult = intent.getExtras().getString("AUTHENTICATE_RESULT");
                // Success needs no error key and an AUTHENTICATE_RESULT of exactly "SUCCESS". Any
                // other result finishes the activity without storing user info, handing the reply
                // back to the caller so it can show the refusal.
                if (errorStr != null) {
                    SSOActivity.this.setResult(RESULT_CANCELED, intent);
                } else if (errorStr == null && authenticateResult != null && authenticateResult.equals("SUCCESS")) {
                    String mLoginResponseStr = pref.getString("LOGIN_RESPONSE_STRING", null);
                    mLogger.info("Login response from pref present: " + (mLoginResponseStr != null));
                    try {
                        // With no stored response, an empty string is not a JSON object, so
                        // JSONObject throws; the catch only logs, no user info is stored and no
                        // result is set.
                        JSONObject jsonobjResponse = new JSONObject(mLoginResponseStr == null ? "" : mLoginResponseStr);
                        proceedToNextScreen(jsonobjResponse);
                        finish();
                    } catch (JSONException e) {
                        mLogger.error(String.format("Login Failed. - %s", e));
                    }
                }
                // Reached for every method-61 reply, including a result that is neither an error
                // nor SUCCESS; then no result is set and the caller receives Android's default
                // RESULT_CANCELED.
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(authenticateServicesReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets onResume see the data URI that RedirectActivity forwards when
        // it brings this activity back with CLEAR_TOP and SINGLE_TOP.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLogger.info("Authorization - " + mAuthorizationStarted + ", " + getIntent().getData());
        // Extras are read only on the first resume without a data URI; a resume carrying a
        // redirect URI reuses the earlier email and password.
        if (!mAuthorizationStarted && getIntent().getData() == null) {
            emailId = getIntent().getStringExtra(EMAIL_ID);
            password = getIntent().getStringExtra(PASSWORD);
            mLogger.info("$$ emailId : " + emailId);
            mAuthorizationStarted = true;
        }
        // Runs on every resume, including the one after a redirect; the reply comes back to
        // authenticateServicesReceiver through RETURN_ACTION_SSO_AUTHENTICATE.
        DelegateAuthAPI.getInstance(RETURN_ACTION_SSO_AUTHENTICATE).authenticateUser(emailId, password);
    }

    /**
     * parse the json object and extract the user information and notify the Oculus sdk with user information.
     * @param response
     * @throws JSONException
     */
    private void proceedToNextScreen(JSONObject response) throws JSONException {
        // Expects oauth2.userInfo to hold emailAdrs and username; a missing key throws
        // JSONException to the receiver's catch before apply runs.
        JSONObject loginInfo = response.getJSONObject("oauth2");
        JSONObject jsonObject = loginInfo.getJSONObject("userInfo");
        String emailAdrs = jsonObject.getString("emailAdrs");
        editor.putString("userName", emailAdrs);
        String username = jsonObject.getString("username");
        editor.putString(SSOConstants.DRIVER_NAME_KEY, username);
        editor.putString(SSOConstants.LOGGED_IN_USER_INFO, jsonObject.toString());
        editor.apply();
        boolean isCoDriverLogin = pref.getBoolean(SSOConstants.IS_CODRIVER_LOGIN, false);
        boolean isInvalidUserLogin = pref.getBoolean(SSOConstants.INVALID_USER_LOGIN, false);
        // Co-driver or invalid-user relogin rebroadcasts on RETURN_ACTION_OCULUS_SERVICES with the
        // same method id 61 and SUCCESS extras this receiver reads. It leaves the activity result
        // unset.
        if (isCoDriverLogin || isInvalidUserLogin) {
            mLogger.info("CoDriver reauthentication login: Broadcasting login status ");
            Intent intent = new Intent(SSOConstants.RETURN_ACTION_OCULUS_SERVICES);
            Bundle extras = new Bundle();
            extras.putInt("METHOD_EXTRA", 61);
            extras.putString("AUTHENTICATE_RESULT", "SUCCESS");
            intent.putExtras(extras);
            sendBroadcast(intent);
        } else {
            mLogger.info("MainDriver login. Launching post login activity");
            // RESULT_OK carries no data; the caller reads the user details from the preferences
            // written above.
            setResult(RESULT_OK);
        }
    }

    /**
     * Navigate to Login page.
     */
    private void initiateAuthentication() {
        String tokenUrl = ServiceHelper.getHostName() + ServiceHelper.getUrl("TOKEN");
        tokenUrl = tokenUrl + "/authorize/?app=" + ServiceHelper.getStackInfo("APP_NAME");
        if (emailId != null) {
            try {
                tokenUrl = tokenUrl + "&email_id=" + URLEncoder.encode(emailId, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                mLogger.error("Invalid email Address. Authentication skipped - ", e);
                return;
            }
        }
        tokenUrl = tokenUrl + "&prompt=login";
        mLogger.info("initiateAuthentication - " + tokenUrl);
        boolean isCoDriverLogin = pref.getBoolean(SSOConstants.IS_CODRIVER_LOGIN, false);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder().enableUrlBarHiding();
        CustomTabsIntent customTabsIntent = builder.build();
        if (isCoDriverLogin)
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        customTabsIntent.launchUrl(this, Uri.parse(tokenUrl));
    }

}
