/*
 * Queues person lookups for background execution: each public lookup puts its one argument into a
 * Bundle under a BackgroundMethods key and passes a BackgroundMethods id to RunMethod, and
 * PersonBGService switches on those same ids and reads the same keys. The lookups return null at
 * once, and PersonBGService writes each result into the bundle it is handed. stopPersonStreaming
 * instead sends a "PersonStopStreaming" broadcast that ServerPersonAPI instances listen for.
 */
package com.welvavex.oculus.core.mobile.person;

import android.content.Intent;
import android.os.Bundle;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.ServiceHelperBase;

public class DelegatePersonAPI extends ServiceHelperBase {
	ServerPersonAPI authorisationAPI = null;
    long staleTime = -1;
    public static boolean stopStreaming = false;

    public static String RETURN_ACTION = null;
    public static String STREAMING_STOP_RETURN_ACTION = null;

    /**
     * @param act return action passed to the service helper
     */
    private DelegatePersonAPI(String act) {
        // Passes PersonBGService's class name and the return action to ServiceHelperBase; a
        // failure building ServerPersonAPI is only printed and leaves authorisationAPI null.
        super(ApplicationContextProvider.getContext(), PersonBGService.class.getName(), act);
        try {
			authorisationAPI = new ServerPersonAPI();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    private DelegatePersonAPI() {
    	this(null);
    }

    /**
     * Method to return new instance of the Person API class
     */
    public static DelegatePersonAPI getInstance() {
        return(new DelegatePersonAPI());
    }

    /**
     * Method to return new instance of the Person API class
     */
    public static DelegatePersonAPI getInstance(String act) {
        // RETURN_ACTION is static, so the latest act given here is shared by every instance; the
        // no-argument getInstance leaves it unchanged.
        RETURN_ACTION = act;
        return(new DelegatePersonAPI(act));
    }

    public String getPersonInfo(String emailAddress) {
        Bundle bundle = new Bundle();
        bundle.putString(BackgroundMethods.USERNAME_PARAM, emailAddress);
        this.RunMethod(BackgroundMethods.GET_USER_INFO, bundle);
        return(null);
    }
    
    public String getPersonsByAccountTId(String accountTId) {
        Bundle bundle = new Bundle();
        bundle.putString(BackgroundMethods.ACCOUNTTID,accountTId);
        this.RunMethod(BackgroundMethods.GET_PERSONS_BY_ACCOUNTTID, bundle);
        return (null);
    }

    public String getPersonByEmail(String email) {
        Bundle bundle = new Bundle();
        bundle.putString(BackgroundMethods.EMAIL,email);
        this.RunMethod(BackgroundMethods.GET_PERSON_BY_EMAIL, bundle);
        return (null);
    }

    public String getPersonStreaming(String brodcast) {
        Bundle bundle = new Bundle();
        // The argument travels under the ACCOUNTTID key, which is the key PersonBGService reads
        // back for the streaming request.
        bundle.putString(BackgroundMethods.ACCOUNTTID,brodcast);
        this.RunMethod(BackgroundMethods.GET_PERSONS_STREAMING, bundle);
        return (null);
    }

    public void stopPersonStreaming(String action){
        // The action string and the PARAM_IDENTIFIER extra must match ServerPersonAPI's
        // IntentFilter and receiver, which aborts its request only when every extra equals its
        // stored identifier.
        Intent intent = new Intent("PersonStopStreaming");
        Bundle broadcastBundle = new Bundle();
        broadcastBundle.putString(BackgroundMethods.PARAM_IDENTIFIER,action);
        intent.putExtras(broadcastBundle);
        System.out.println("stop stream sending broadcast");
        ApplicationContextProvider.getContext().sendBroadcast(intent);
    }

 
    
    /***********************************************************************************************
     * Methods to be run in the background via service.
     **********************************************************************************************/
    public static class BackgroundMethods {
        /**
         * Background method ids
         */
        public static final int AUTHENTICATE = 61;
        /**
         * Ids 62 to 65 are the cases PersonBGService.RunTask handles; any other id falls through
         * to its default and does nothing.
         */
        public static final int GET_USER_INFO = 62;
        public static final int GET_PERSONS_BY_ACCOUNTTID = 63;
        public static final int GET_PERSONS_STREAMING = 64; 
        public static final int GET_PERSON_BY_EMAIL = 65;

        /**
         * Request parameters and result strings
         */
        public static final String AUTHENTICATE_RESULT = "AUTHENTICATE_RESULT";
        /**
         * Holds the same string as AUTHENTICATE_RESULT, so both names address one bundle entry,
         * the one that getPersonInfo's result is stored under.
         */
        public static final String PERSON_INFO_LIST = "AUTHENTICATE_RESULT";
        public static final String USERNAME_PARAM = "USERNAME";
        public static final String PASSWORD_PARAM = "PASSWORD";
        public static final String PERSONS_BY_ACCOUNTTID_RESPONSE_LIST = "PERSONS_BY_ACCOUNTTID_RESPONSE_LIST";
        
        public static final String PARAM_ACCOUNT_ID = "PARAM_ACCOUNT_ID";
        public static final String ACCOUNTTID = "ACCOUNTTID";        
        public static final String PERSON_STREAM_OBJECT = "PERSON_STREAM_OBJECT";
        
        public static final String PERSON_OBJECT = "PERSON_OBJECT";
        public static final String EMAIL = "EMAIL";
        
        public static final String PARAM_IDENTIFIER = "PARAM_IDENTIFIER";
    }

}
