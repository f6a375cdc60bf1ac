/*
 * Runs person lookups requested through DelegatePersonAPI. RunTask maps each BackgroundMethods id
 * to a handler, which reads its argument from the bundle, calls ServerPersonAPI and writes the
 * result back into the same bundle under a BackgroundMethods key. RunTask itself always returns
 * null. One ServerPersonAPI is created lazily and reused, so repeated tasks share it and its
 * registered broadcast receiver.
 */
package com.welvavex.oculus.core.mobile.person;

import android.os.Bundle;

import com.welvavex.fsm.fieldmaster.service.IServiceProvider;

import java.net.SocketTimeoutException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.log4j.Logger;

public class PersonBGService implements IServiceProvider{
	
    static Logger mLog = Logger.getLogger(""+PersonBGService.class);
	ServerPersonAPI serverPersonAPI = null;

    @Override
    public String RunTask(int methodid, Bundle bundle) {
        mLog.debug("library RunTask insider AuthBGService" + methodid);
        switch (methodid) {

            case DelegatePersonAPI.BackgroundMethods.GET_USER_INFO:
                getPersonInfo(bundle);
                break;
            case DelegatePersonAPI.BackgroundMethods.GET_PERSONS_BY_ACCOUNTTID:
                getPersonsByAccountTId(bundle);
                break;
            case DelegatePersonAPI.BackgroundMethods.GET_PERSONS_STREAMING:
                getPersonStreaming(bundle);
                break;
            case DelegatePersonAPI.BackgroundMethods.GET_PERSON_BY_EMAIL:
                getPersonByEmail(bundle);
                break;
            default:
                break;
        }
        return null;
    }

    private String getPersonInfo(Bundle bundle) {
        String emailAddress = bundle.getString(DelegatePersonAPI.BackgroundMethods.USERNAME_PARAM);
        // The stored value is the raw JSON of the matching person, or null when none matches or
        // the request fails.
        bundle.putString(DelegatePersonAPI.BackgroundMethods.AUTHENTICATE_RESULT, getServerAPI().getPersonInformation(emailAddress));
        return null;
    }

    private String getPersonsByAccountTId(Bundle bundle) {
        String accountTId = bundle.getString(DelegatePersonAPI.BackgroundMethods.ACCOUNTTID);
        // Null is stored when the request or parsing fails, while an empty list means the server
        // returned no persons.
        bundle.putParcelableArrayList(DelegatePersonAPI.BackgroundMethods.PERSONS_BY_ACCOUNTTID_RESPONSE_LIST, getServerAPI().getPersonsByAccountTId(accountTId));
        return null;
    }

    private String getPersonByEmail(Bundle bundle) {
        String email = bundle.getString(DelegatePersonAPI.BackgroundMethods.EMAIL);
       // Failures never propagate from here: both timeout types set ERROR_KEY to "TIMEOUT_ERROR"
       // and any other exception sets it to the exception message, leaving PERSON_OBJECT unset.
       try {
            bundle.putParcelable(DelegatePersonAPI.BackgroundMethods.PERSON_OBJECT, getServerAPI().getPersonByEmail(email));
        }catch (ConnectTimeoutException e){
           bundle.putString("ERROR_KEY","TIMEOUT_ERROR");
        }catch (SocketTimeoutException e){
           bundle.putString("ERROR_KEY","TIMEOUT_ERROR");
        }catch (Exception e) {
            e.printStackTrace();
            bundle.putString("ERROR_KEY",e.getMessage());
        }
        return null;
    }

    private String getPersonStreaming(Bundle bundle) {
        HttpGet httpGet = new HttpGet("");
        String accountTId = bundle.getString(DelegatePersonAPI.BackgroundMethods.ACCOUNTTID);
        return null;
    }

    public ServerPersonAPI getServerAPI() {
        // A construction failure leaves the field null, so later calls retry and the handlers may
        // get null.
        if(serverPersonAPI == null) {
            try {
                serverPersonAPI = new ServerPersonAPI();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return serverPersonAPI;
    }

    
}
