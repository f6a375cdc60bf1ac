/*
 * Registers an account for the association content provider and schedules its syncs when the
 * service is created. onCreate adds the FMLogs account and marks it syncable for the provider
 * authority. It then adds a periodic sync, turns on automatic sync and requests one immediate sync
 * with the same flags. onBind returns null, so clients cannot bind to this service.
 */
package com.welvavex.oculus.core.mobile.association.ServerSync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;

public class AssociationSyncHelperService extends Service {

	public static final String AccountType = "com.welvavex.oculus.android";
	public static final String ACCOUNTNAME = "FMLogs";
	/**
	 * This is the same string as AssociationContentProvider.AUTHORITIES, and the sync calls below
	 * reach that provider only while the two match.
	 */
	public static final String AssociationDataProviderAuthority = "com.welvavex.oculus.core.mobile.association.AssociationContentProvider";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		createAccount(this.ACCOUNTNAME);
	}
	
	private void createAccount(String accountName){
		System.out.println("AssociationSyncHelperService creating account123");
		Account newAccount = new Account(accountName, this.AccountType);
		Context context = ApplicationContextProvider.getContext();
		ContentResolver mResolver =getContentResolver();
		AccountManager mAccMgeR = AccountManager.get(this);
		mAccMgeR.addAccountExplicitly(newAccount, null, null);

		Bundle params = new Bundle();
		params.putBoolean("expedited", false);
		params.putBoolean("do_not_retry", false);
		params.putBoolean("force", false);

		// Syncable is set before the periodic and immediate requests so that the framework can run
		// the syncs requested next for this account and authority.
		ContentResolver.setIsSyncable(newAccount, AssociationDataProviderAuthority, 1);
		//register account to sync at regular interval
		ContentResolver.addPeriodicSync(newAccount,
				AssociationDataProviderAuthority, params, 1800L);
		// The periodic interval passed above is in seconds, so 1800 schedules a sync every 30
		// minutes with all three flags false.
		ContentResolver.setSyncAutomatically(newAccount, AssociationDataProviderAuthority , true);

		System.out.println("Association requesting sync");
		//request to sync
		ContentResolver.requestSync(newAccount, AssociationDataProviderAuthority, params);
		System.out.println("Association requested sync");

	}
	
}
