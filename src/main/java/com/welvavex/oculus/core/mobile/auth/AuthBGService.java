/*
 * Runs sign-in and JWT fetch tasks for a background service host, chosen by an integer task ID.
 * Each task reads its inputs from the Bundle, calls a ServerAuthAPI created on first use, and
 * writes either a result key or ERROR_KEY back into the same Bundle. The String return is null in
 * every path.
 */
package com.welvavex.oculus.core.mobile.auth;

import android.os.Bundle;

import com.welvavex.fsm.fieldmaster.service.IServiceProvider;

import java.net.SocketTimeoutException;

import org.apache.log4j.Logger;

public class AuthBGService implements IServiceProvider {
    /** Application logging handler */
    private static final Logger mLog = Logger.getLogger(String
            .valueOf(AuthBGService.class));

    ServerAuthAPI serverAuthorisationAPI = null;

    /**
     * Task 61 authenticates and task 63 fetches a JWT. Any other ID returns null and leaves the
     * Bundle untouched.
     */
    public String RunTask(int taskID, Bundle data) {

        switch (taskID) {
            // sign in
            case 61:
                return authenticate(data);
            // fetch JWT
            case 63:
                return getJWTToken(data);
        }
        return null;
    }

    private String getJWTToken(Bundle data) {
        try {
            // Reads the USERNAME key, not EMAIL_ID as sign-in does, so callers must fill the key
            // that matches the task.
            String emailId = data
                    .getString("USERNAME");
            mLog.info("Initiating JWT token call for " + emailId);
            String jwtToken = getServerAPI().getJWT(emailId);
            // A null token is reported as SYSTEM_ERROR, the same code used for unexpected
            // exceptions.
            if (jwtToken == null) {
                data.putString(
                        "ERROR_KEY",
                        "SYSTEM_ERROR");
                mLog.error("Fetching id Token failed.");
            } else {
                data.putString(
                        "ID_TOKEN_PARAM",
                        jwtToken);
            }

        } catch (SocketTimeoutException e) {
            data.putString("ERROR_KEY",
                    "TIMEOUT_ERROR");
        } catch (Exception e) {
            data.putString("ERROR_KEY",
                    "SYSTEM_ERROR");
        }
        return null;

    }

    private String authenticate(Bundle data) {
        try {
            String emailID = data
                    .getString("EMAIL_ID");
            String password = data
                    .getString("PASSWORD");
            String errorCode = null;
            // A missing email or password skips the server call. For example, a Bundle with only
            // EMAIL_ID gets ERROR_KEY set to SYSTEM_ERROR.
            if (emailID != null && password != null) {
                errorCode = getServerAPI().authenticate(emailID, password);
            } else {
                errorCode = "SYSTEM_ERROR";
            }
            // The server call returns null on success and an error code otherwise, so a non-null
            // value goes straight into ERROR_KEY.
            if (errorCode != null) {
                data.putString(
                        "ERROR_KEY",
                        errorCode);
            } else {
                data.putString(
                        "AUTHENTICATE_RESULT",
                        "SUCCESS");

            }

        } catch (SocketTimeoutException e) {
            data.putString("ERROR_KEY",
                    "TIMEOUT_ERROR");
        } catch (Exception e) {
            data.putString("ERROR_KEY",
                    "SYSTEM_ERROR");
        }
        return null;
    }

    /**
     * If construction throws, the error is logged and null is returned. The task methods then fail
     * on the call, and their catch blocks report SYSTEM_ERROR.
     */
    public ServerAuthAPI getServerAPI() {
        try {
            if (serverAuthorisationAPI == null) {
                serverAuthorisationAPI = new ServerAuthAPI();
            }
        } catch (Exception e) {
            mLog.error("getServerAPI Initialization failed");
        }
        return serverAuthorisationAPI;
    }

}
