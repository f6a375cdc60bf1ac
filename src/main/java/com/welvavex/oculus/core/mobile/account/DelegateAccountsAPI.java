/*
 * Client-side entry point for account lookups. Each getInstance call builds a new helper bound to
 * AccountsBGService, optionally with a broadcast listener name. getAccountInfoByTId packs the TID
 * into a Bundle and hands it to RunMethod with method id 901. The lookup result is written into
 * that Bundle by the background service, not returned here.
 */
package com.welvavex.oculus.core.mobile.account;

import android.os.Bundle;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.ServiceHelperBase;

public class DelegateAccountsAPI extends ServiceHelperBase {
    /**
     * Method ids and extras for background methods
     */
    public static class BackgroundMethods {
        // Constants
        public static final int GET_ACCOUNT_BY_TID = 901;

        //Extras
        public static final String TID = "TID";
        public static final String ACCOUNTS_RESPONSE_OBJECT = "ACCOUNTS_RESPONSE_OBJECT";
    }

    /**
     * Creating the Instance for the class
     * @return DelegateAccountsAPI
     */
        public static DelegateAccountsAPI getInstance() {
        // A new instance each call; nothing is cached between calls.
        return new DelegateAccountsAPI();
    }

    public static DelegateAccountsAPI getInstance(String listener) {
        return new DelegateAccountsAPI(listener);
    }

    // constructor
    private DelegateAccountsAPI() {
        // No listener name is passed to the base helper.
        this(null);
    }

    private DelegateAccountsAPI(String broadcastListener) {
        // The service class name tells ServiceHelperBase which IServiceProvider runs the requested
        // method id.
        super(ApplicationContextProvider.getContext(),AccountsBGService.class.getName(), broadcastListener);
        try {
            authorisationAPI = new ServerAccountsAPI();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    ServerAccountsAPI authorisationAPI = null;
    long staleTime = -1;

    /**
     * Called to get the account details for the TID
     * @param tid
     */
    public String getAccountInfoByTId(String tid){
        Bundle serviceBundle = new Bundle();
        serviceBundle.putString(BackgroundMethods.TID, tid);
        RunMethod(BackgroundMethods.GET_ACCOUNT_BY_TID, serviceBundle);
        // Always null; the account or error is produced asynchronously through the background
        // service.
        return null;
    }

}
