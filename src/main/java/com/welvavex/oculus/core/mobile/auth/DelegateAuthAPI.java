package com.welvavex.oculus.core.mobile.auth;

import android.os.Bundle;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.ServiceHelperBase;

/**
 * Client side of the sign-in: hands the credentials to AuthBGService, whose reply is broadcast on
 * the listener's action.
 */
public class DelegateAuthAPI extends ServiceHelperBase {

    private DelegateAuthAPI(String listener) {
        super(ApplicationContextProvider.getContext(), AuthBGService.class.getName(), listener);
    }

    public static DelegateAuthAPI getInstance(String listener) {
        return new DelegateAuthAPI(listener);
    }

    /**
     * Replies with method 61: AUTHENTICATE_RESULT "SUCCESS", or ERROR_KEY.
     */
    public String authenticateUser(String emailId, String password) {
        Bundle bundle = new Bundle();
        bundle.putString("EMAIL_ID", emailId);
        bundle.putString("PASSWORD", password);
        bundle.putString("USERNAME", emailId);
        RunMethod(61, bundle);
        return null;
    }
}
