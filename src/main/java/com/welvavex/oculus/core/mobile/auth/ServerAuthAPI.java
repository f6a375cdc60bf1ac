package com.welvavex.oculus.core.mobile.auth;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.ResourceError;
import com.welvavex.fsm.fieldmaster.service.ServiceHelper;
import com.welvavex.fsm.fieldmaster.service.common.FMAccountManager;
import com.welvavex.fsm.fieldmaster.service.common.ObscuredSharedPreferences;
import com.welvavex.oculus.core.services.common.ResourceConstants;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The token call of the fleet server: signs a user in with email and password.
 */
public class ServerAuthAPI {
    private static final Logger mLog = Logger.getLogger(String.valueOf(ServerAuthAPI.class));

    SharedPreferences pref = new ObscuredSharedPreferences(ApplicationContextProvider.getContext(),
            PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()));

    /**
     * Returns null on success, after storing the reply as LOGIN_RESPONSE_STRING and the tokens on
     * the user's account (created when new, under the name typed); otherwise the error code.
     * A timeout is thrown as SocketTimeoutException.
     */
    public String authenticate(String emailId, String password) throws IOException, JSONException {
        JSONObject oauth2 = new JSONObject();
        oauth2.put(ResourceConstants.OCULUS_TOKEN_OAUTH2_GRANTTYPE_FIELD, ResourceConstants.OCULUS_TOKEN_OAUTH2_PASSWORD_GRANTTYPE);
        oauth2.put("username", emailId);
        oauth2.put("password", password);
        String reply;
        try {
            reply = ServiceHelper.makeServerCall(ServiceHelper.getHostName() + ServiceHelper.getUrl("TOKEN"),
                    new JSONObject().put(ResourceConstants.OCULUS_TOKEN_OAUTH2_FIELD, oauth2).toString(), 3);
        } catch (ConnectException | UnknownHostException e) {
            mLog.error("Token call failed: " + e);
            return "SERVER_NOT_REACHABLE";
        } catch (ResourceError e) {
            mLog.error("Token call refused: " + e);
            return e.getStatusCode() == 403 ? "ERR_NO_MOBILE_APP_ACCESS" : "ERR_INVALID_USER_CREDENTIALS";
        }
        if (reply == null) {
            return "ERR_INVALID_USER_CREDENTIALS";
        }
        JSONObject response = new JSONObject(reply);
        pref.edit().putString("LOGIN_RESPONSE_STRING", reply).apply();
        ServiceHelper.saveTokens(emailId, response.getJSONObject(ResourceConstants.OCULUS_TOKEN_OAUTH2_FIELD));
        mLog.info("Signed in " + emailId);
        return null;
    }

    /**
     * The id token kept on the user's account at sign-in.
     */
    public String getJWT(String emailId) throws IOException {
        return FMAccountManager.getUserData(emailId, FMAccountManager.ID_TOKEN);
    }
}
