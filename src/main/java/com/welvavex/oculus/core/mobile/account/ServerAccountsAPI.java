/*
 * Fetches one account by TID and maps it to an Accounts object. The URL is built from the host,
 * the ACCOUNT path and the TID, and the response text is parsed as JSON. Gson fills Accounts from
 * the whole object. The nested af.GMGR object is then re-read as a string-to-string map and set
 * separately. Connect and socket timeouts are rethrown with their own types. Any other exception
 * is printed and rethrown, leaving AccountsBGService to turn it into an error string.
 */
package com.welvavex.oculus.core.mobile.account;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.ServiceHelper;
import com.welvavex.fsm.fieldmaster.service.common.ObscuredSharedPreferences;
import com.welvavex.oculus.core.mobile.account.to.Accounts;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class ServerAccountsAPI {
    static Logger mLog = Logger.getLogger(String.valueOf(ServerAccountsAPI.class));
    SharedPreferences pref = new ObscuredSharedPreferences(
            ApplicationContextProvider.getContext(), PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()));
    /**
     * To get accounts
     * @param tid
     * @return
     * @throws Exception
     */

    public Accounts getAccountByTId(String tid) throws ConnectTimeoutException, SocketTimeoutException, Exception {
        mLog.info("auth inside serverapi getAccountByTId");
        // The TID is appended unencoded: host H, path P and TID 42 give H + P + "/42".
        String serverUrl = ServiceHelper.getHostName() + ServiceHelper.getUrl("ACCOUNT") + "/" + tid;
        try {
            String response = ServiceHelper.makeServerCall(serverUrl, null, 1);
            mLog.info("Get Account by tId response:" + response);
            JSONObject jsonObject = new JSONObject(response);
            Gson gson = new GsonBuilder().create();
            Accounts accObj = gson.fromJson(jsonObject.toString(), Accounts.class);
            // A missing af or GMGR key throws JSONException, which fails the whole call even
            // though Accounts was already parsed.
            JSONObject gmgr = jsonObject.getJSONObject("af").getJSONObject("GMGR");
            mLog.info("service GMGR - " + gmgr );
            // The TypeToken keeps the HashMap<String, String> type that a plain class literal
            // would lose to erasure.
            HashMap <String, String> gmgrmap = new Gson().fromJson(gmgr.toString(), new TypeToken<HashMap<String, String>>(){}.getType());
            mLog.info("service GMGRmap - " + gmgrmap );
            accObj.setGMGR(gmgrmap);
            mLog.info("service accountObject response: " + accObj.toString() );
            return accObj;
        } catch (ConnectTimeoutException ex){
            throw ex;
        }catch(SocketTimeoutException se){
            throw se;
        }catch(Exception e){
            e.printStackTrace();
            throw e;
        }
    }


}
