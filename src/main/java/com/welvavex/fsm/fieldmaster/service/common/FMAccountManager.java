/*
 * Keeps per-user accounts of one fixed type in the Android AccountManager and stores string
 * key/value user data on them. getAccount finds an account by scanning every account of
 * ACCOUNT_TYPE and matching the name case-insensitively. The update and read helpers resolve
 * accounts that way and do nothing when none is found. updateAccountAsActive rewrites the
 * USER_ACTIVE_KEY flag on every account, and getActiveAccount reads that flag back. Removal is
 * asynchronous, and its outcome only reaches a logging callback. Every method gets the manager
 * from ApplicationContextProvider.getContext(), so that context must be set before any call.
 */
package com.welvavex.fsm.fieldmaster.service.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;

import java.util.Map;

import org.apache.log4j.Logger;

public class FMAccountManager {


    public static final String ACCOUNT_TYPE = "com.welvavex.oculus.android";
    public static final String JWT_REFRESH_TOKEN = "JWT_REFRESH_TOKEN";
    public static final String ID_TOKEN = "ID_TOKEN";
    public static final String AUTH_TOKEN = "AUTH_TOKEN";
    public static final String REFRESH_TOKEN = "REFRESH_TOKEN";
    public static final String TELEMATICS_LOGIN = "TELEMATICS_LOGIN";
    public static final String PDL_LOGIN = "PDL_LOGIN";
    public static final String COPILOT_LOGIN = "COPILOT_LOGIN";
    public static final String EXPIRE_TIME = "EXPIRE_TIME";
    public static final String STACK = "STACK";
    public static final String APP_NAME = "APP_NAME";
    private static final String USER_ACTIVE_KEY = "USER_ACTIVE_KEY";
    private static final String ACTIVE_USER = "ACTIVE_USER";
    private static final String INACTIVE_USER = "INACTIVE_USER";

    /**
     * String.valueOf on a Class yields "class " plus the full name, e.g. "class
     * com.welvavex.fsm.fieldmaster.service.common.FMAccountManager".
     */
    private static final Logger mLog = Logger.getLogger(String.valueOf(FMAccountManager.class));

    private FMAccountManager() {

    }

    /**
     * Creates an account only when getAccount finds none, so repeated calls with the same name in
     * any letter case leave a single account. The bundle becomes the new account's initial user
     * data.
     */
    public static void getSyncAccount(String appServerUserName, Bundle bundle) {
        Account account = getAccount(appServerUserName);
        mLog.info("FMAccountManager :: getSyncAccount account already available - " + appServerUserName);
        if (account == null) {
            mLog.info("FMAccountManager :: getSyncAccount account not available, Creating new account - " + appServerUserName);
            createAccount(appServerUserName, bundle);
        }
    }

    /**
     * Returns the last matching account in the array, or null when none matches. A null name also
     * yields null: with no accounts the loop never runs, and otherwise the NullPointerException is
     * caught and logged.
     */
    public static Account getAccount(String appServerUserName) {

        Account syncAccount = null;
        AccountManager manager = AccountManager.get(ApplicationContextProvider.getContext());
        Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE);
        try {
            for (Account account : accounts) {
                if (ACCOUNT_TYPE.equals(account.type) && appServerUserName.equalsIgnoreCase(account.name)) {
                    syncAccount = account;
                }
            }
        } catch (Exception e) {
            mLog.error("FMAccountManager :: error while gettting account by name due to exception - " + e.getMessage());
        }

        return syncAccount;
    }

    /**
     * addAccountExplicitly with a null password stores the bundle as user data. It returns false
     * when an account with this name and type already exists or adding fails, and that case is
     * only logged.
     */
    private static void createAccount(String appServerUserName, Bundle bundle) {
        mLog.info("FMAccountManager :: createAccount - " + appServerUserName);
        AccountManager manager = AccountManager.get(ApplicationContextProvider.getContext());
        Account newAccount = new Account(appServerUserName, ACCOUNT_TYPE);
        if (manager.addAccountExplicitly(newAccount, null, bundle)) {
            mLog.info("account created successfully");
        } else {
            /*
             * The account exists or some other error occurred.
			 */
            mLog.error("Error when creating account");
        }
    }

    /**
     * Keys an account never had print as null, since getUserData returns null for them.
     */
    public static void displayAccounts() {
        AccountManager manager = AccountManager.get(ApplicationContextProvider.getContext());
        Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE);

        for (Account account : accounts) {

            // Passwords and tokens are not written to the log.
            mLog.info(" FMAccountManager :: displayAccounts :: account - " + account +
                    ", PDL Login - " + manager.getUserData(account, PDL_LOGIN) +
                    ", Copilot Login - " + manager.getUserData(account, COPILOT_LOGIN) +
                    ", UserActive - " + manager.getUserData(account, USER_ACTIVE_KEY) +
                    ", ExpireTime - " + manager.getUserData(account, EXPIRE_TIME) +
                    ", Stack - " + manager.getUserData(account, STACK) +
                    ", app name - " + manager.getUserData(account, APP_NAME));
        }
    }

    /**
     * Hands back the platform's array directly, which is empty when no account of this type
     * exists.
     */
    public static Account[] getConfiguredAccounts() {
        AccountManager manager = AccountManager.get(ApplicationContextProvider.getContext());
        Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE);

        for (Account account : accounts) {
            mLog.info("FMAccountManager :: getConfiguredAccounts account - " + account);
        }
        return accounts;
    }

    /**
     * Every account whose name equals accountName ignoring case is removed, not only the first.
     * Removal is asynchronous, and the null handler means the callback runs on the main thread
     * once each removal finishes.
     */
    public static void removeAccount(String accountName, AccountManagerCallback callBack) {
        mLog.info("FMAccountManager :: removeAccount :: " + accountName);
        AccountManager manager = AccountManager.get(ApplicationContextProvider.getContext());
        Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE);
        for (Account account : accounts) {

            if (accountName.equalsIgnoreCase(account.name)) {
                mLog.info(accountName + " removed") ;
                manager.removeAccount(account, callBack, null);
            }
        }
    }

    /**
     * Silently does nothing when no account matches. Only the key is logged, never the value.
     */
    public static void updateUserData(String appServerUserName, String key, String value) {
        Account account = getAccount(appServerUserName);
        AccountManager manager = AccountManager.get(ApplicationContextProvider.getContext());
        if (account != null) {
            manager.setUserData(account, key, value);
            mLog.info("updateUserData for account - " + appServerUserName + ", key - " + key);
        }
    }

    /**
     * Nothing is written when the account is missing or the map is empty, and a null map throws
     * NullPointerException. Each key is logged once as it is written and then again in the
     * combined key list.
     */
    public static void updateUserData(String appServerUserName, Map<String, String> userData) {
        Account account = getAccount(appServerUserName);
        AccountManager manager = AccountManager.get(ApplicationContextProvider.getContext());
        if (account != null && !userData.isEmpty()) {
            for (Map.Entry<String, String> entry : userData.entrySet()) {
                manager.setUserData(account, entry.getKey(), entry.getValue());
                mLog.info("updateUserData for account - " + appServerUserName + ", key - " + entry.getKey());
            }
            mLog.info("updateUserData for account - " + appServerUserName + ", keys - " + userData.keySet().toString());

        }
    }


    /**
     * Null means either that no account matched or that the key holds no value. The log records
     * only whether a value was found, never the value itself.
     */
    public static String getUserData(String appServerUserName, String key) {
        String returnDataValue = null;
        Account account = getAccount(appServerUserName);
        AccountManager manager = AccountManager.get(ApplicationContextProvider.getContext());
        if (account != null) {
            returnDataValue = manager.getUserData(account, key);
        }
        mLog.info("gettingUSerData for account - " + appServerUserName + ", key - " + key + ", value present - " + (returnDataValue != null));
        return returnDataValue;
    }

    /**
     * The target account is resolved before the loop clears every flag to INACTIVE_USER, so
     * afterwards at most one account holds ACTIVE_USER. If the name matches nothing, all accounts
     * end up inactive and success is logged as false.
     */
    public static void updateAccountAsActive(String appServerUserName) {

        Account account = getAccount(appServerUserName);
        AccountManager manager = AccountManager.get(ApplicationContextProvider.getContext());
        Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE);
        boolean accountUpdateSuccessful = false;
        for (Account existingAccount : accounts) {
            manager.setUserData(existingAccount, USER_ACTIVE_KEY, INACTIVE_USER);
        }
        if (account != null) {
            manager.setUserData(account, USER_ACTIVE_KEY, ACTIVE_USER);
            accountUpdateSuccessful = true;
        }
        mLog.info(" updating User account to Active - " + appServerUserName + ", success - " + accountUpdateSuccessful);
    }

    /**
     * Returns the first account whose flag equals ACTIVE_USER. Accounts never passed to
     * updateAccountAsActive have a null flag and are skipped, and the result is null when no
     * account is flagged.
     */
    public static Account getActiveAccount() {
        AccountManager manager = AccountManager.get(ApplicationContextProvider.getContext());
        Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE);
        for (Account account : accounts) {
            String activeValue = manager.getUserData(account, USER_ACTIVE_KEY);

            if (activeValue != null && activeValue.equals(ACTIVE_USER)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Each removal is asynchronous, so accounts can still be listed for a short time after this
     * method returns.
     */
    public static void removeAllAccountFromAccountManager() {
        AccountManager manager = AccountManager.get(ApplicationContextProvider.getContext());
        Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE);
        for (Account account : accounts) {
            removeAccountFromAccountManager(account.name);
        }
    }

    /**
     * The callback only logs the outcome. future.getResult() gives the removal result, or throws
     * if removal failed or was cancelled, and that exception is caught and logged.
     */
    public static void removeAccountFromAccountManager(String appServerUserName) {
        AccountManagerCallback callBack = new AccountManagerCallback() {

            @Override
            public void run(AccountManagerFuture future) {
                try {
                    mLog.info(" Account Removed - " + future.getResult());
                } catch (Exception e) {
                    mLog.error("Exception while removing account", e);
                }
            }
        };
        removeAccount(appServerUserName, callBack);
    }
}
