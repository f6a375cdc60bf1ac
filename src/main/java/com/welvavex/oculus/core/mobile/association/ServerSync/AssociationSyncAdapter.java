/*
 * Pushes locally stored associations to the server when the sync framework runs a sync for this
 * adapter. onPerformSync reads every row whose sync status is 0 through
 * AssociationContentProviderHelper and passes the list to syncToServer. syncToServer creates rows
 * that have no TID yet and updates rows that have an end date, then writes the outcome back to the
 * same row. A success sets status 1. A failure raises the retry count until it would reach
 * MAX_RETRY_COUNT, when the status becomes -1 instead. Both of those statuses take the row out of
 * the status-0 query, so it is not sent again unless something resets its status to 0.
 */
package com.welvavex.oculus.core.mobile.association.ServerSync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.welvavex.fsm.fieldmaster.service.ServiceHelper;
import com.welvavex.oculus.core.mobile.association.ServerAssociationAPI;
import com.welvavex.oculus.core.mobile.association.db.AssociationContentProviderHelper;
import com.welvavex.oculus.core.mobile.association.to.Association;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class AssociationSyncAdapter extends AbstractThreadedSyncAdapter {

	ContentResolver mContentResolver;
	Logger mLog = Logger.getLogger(String.valueOf(AssociationSyncAdapter.class));
	AssociationContentProviderHelper associationContentProviderHelper;
	/**
	 * Attempts allowed per row: retry counts 1 to 3 are stored, and the failure that would make
	 * the count 4 marks the row failed instead.
	 */
	public static final int MAX_RETRY_COUNT = 4;
	public AssociationSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		mContentResolver = context.getContentResolver();
		// Built on the adapter's own content resolver, so every read and write here goes through
		// AssociationContentProvider.
		associationContentProviderHelper = new AssociationContentProviderHelper(mContentResolver);
		mLog.debug("Inside AssociationSyncAdapter constructor");
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult) {
		ArrayList<Association> unsyncedAssociationList = associationContentProviderHelper.getUnSyncedAssociationList();
		mLog.debug("FML inside onPerformSync unsyncedAssociationList: " + unsyncedAssociationList);
		// The helper returns null rather than an empty list when no row has status 0, so a sync
		// with nothing pending does no work.
		if(unsyncedAssociationList != null)
			syncToServer(unsyncedAssociationList);
	}

	private void syncToServer(ArrayList<Association> unsyncedAssociationList){
		System.out.println("syncToServer - unsyncedAssociationList - " + unsyncedAssociationList);
		ServerAssociationAPI serverAssociationAPI = new ServerAssociationAPI();
		int retryCount = 0;
		String createAssociationServerTId = null;
		boolean isServerSyncSuccess = false;

		// Without a connection the method returns before touching any row, so an offline sync
		// leaves every retry count and status as it was.
		if(ServiceHelper.isInternetConnectionAvailable()) {
			for (Association association : unsyncedAssociationList) {
				isServerSyncSuccess = false;
				// A missing TID means the server has not created this association yet; the TID it
				// returns is stored on the row so later passes no longer take this branch.
				if (association != null && association.gettId() == null) {
					createAssociationServerTId = serverAssociationAPI.createAssociation(association);
					if (createAssociationServerTId != null) {
						association.settId(createAssociationServerTId);
						association.setSyncStatus(1);
						isServerSyncSuccess = true;
					}
				} else if (association.getEndDt() != null) {
					try {
						isServerSyncSuccess = serverAssociationAPI.updateAssociation(association);
						if(isServerSyncSuccess)
							association.setSyncStatus(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if(isServerSyncSuccess) {
					mLog.info("Association synced successfully - " + association);
					// The write-back finds the row by primary TID, secondary TID and start date
					// rather than by TID, because a freshly created row has no TID in the table
					// yet.
					associationContentProviderHelper.updateAssociation(association);
				} else {
					// Example: a row stored with retry count 2 becomes 3, which is below 4 and is
					// saved; a row stored with 3 would reach 4 and take the else branch.
					retryCount = association.getRetryCount() + 1;
					if (retryCount < MAX_RETRY_COUNT) {
						association.setRetryCount(retryCount);
						associationContentProviderHelper.updateAssociation(association);
					} else {
						// retries exhausted, mark the association as failed
						association.setSyncStatus(-1);
						associationContentProviderHelper.updateAssociation(association);
					}
				}
			}
		}
	}
}
