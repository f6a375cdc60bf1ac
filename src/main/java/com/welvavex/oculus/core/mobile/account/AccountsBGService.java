/*
 * Handles background account requests. RunTask dispatches method id 901 to a lookup that calls
 * ServerAccountsAPI. The lookup writes either the parsed Accounts or an error string back into the
 * same args Bundle. Every path returns null, so that Bundle is the only output.
 */
package com.welvavex.oculus.core.mobile.account;

import android.os.Bundle;

import com.welvavex.fsm.fieldmaster.service.IServiceProvider;
import com.welvavex.oculus.core.mobile.account.to.Accounts;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.log4j.Logger;

public class AccountsBGService implements IServiceProvider {
    static Logger mLog = Logger.getLogger(String.valueOf(AccountsBGService.class));

    @Override
    public String RunTask(int iMethodId, Bundle args) {
        mLog.info("library RunTask insider AccountBGService" + iMethodId);
        switch(iMethodId) {
            case DelegateAccountsAPI.BackgroundMethods.GET_ACCOUNT_BY_TID:
                return getAccountByTId(args);
            // Unknown method ids leave args untouched.
            default: return null;
        }
    }

    private String getAccountByTId(Bundle args){
        // A missing TID yields null, which the server call appends to the URL as it is.
        String tId= args.getString(DelegateAccountsAPI.BackgroundMethods.TID);
        mLog.info("library getAccountByTId tid - " + tId);
        try {
            Accounts response = getServerAPI().getAccountByTId(tId);
            args.putParcelable(DelegateAccountsAPI.BackgroundMethods.ACCOUNTS_RESPONSE_OBJECT, response);
        }  catch (ConnectTimeoutException | SocketTimeoutException e) {
            args.putString("ERROR_KEY", "TIMEOUT_ERROR");
        } catch (Exception e) {
            args.putString("ERROR_KEY", e.getMessage());
        }
        return null;
    }

    ServerAccountsAPI serverAccountsAPI = null;
    /**
     * Creates the server client lazily, once per service instance. If construction throws, this
     * returns null and the next call tries again.
     */
    public ServerAccountsAPI getServerAPI() {
        if (null == serverAccountsAPI) {
            try {
                serverAccountsAPI = new ServerAccountsAPI();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return serverAccountsAPI;
    }
}
