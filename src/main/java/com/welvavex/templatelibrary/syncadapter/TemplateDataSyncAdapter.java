package com.welvavex.templatelibrary.syncadapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.welvavex.templatelibrary.DelegateTemplateAPI;
import com.welvavex.templatelibrary.ServerTemplateAPI;
import com.welvavex.templatelibrary.to.TemplateDataInfo;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Sends the filled-in forms whose sync status is 0 to the server, one at a time, and records each
 * outcome on its row.
 */
public class TemplateDataSyncAdapter extends AbstractThreadedSyncAdapter {
    Logger mLog = Logger.getLogger(String.valueOf(TemplateDataSyncAdapter.class));

    public TemplateDataSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
            ContentProviderClient provider, SyncResult syncResult) {
        List<TemplateDataInfo> unsynced = DelegateTemplateAPI.getInstance().queryForUnsynchedTemplateData();
        mLog.debug("TemplateDataSyncAdapter onPerformSync unsynced: " + unsynced);
        if (unsynced != null) {
            for (TemplateDataInfo templateData : unsynced) {
                syncToserver(templateData);
            }
        }
    }

    /**
     * Posts one form; network work, so not on the UI thread. Returns whether the server took it.
     */
    public boolean syncToserver(TemplateDataInfo templateData) {
        String response = new ServerTemplateAPI().createTemplateData(templateData.getUuid(), templateData.getTemplateData());
        mLog.info("Template data " + templateData.getUuid() + " sent, response " + response);
        DelegateTemplateAPI.getInstance().updateFormDataWithServerSyncStatus(templateData, response != null);
        return response != null;
    }
}
