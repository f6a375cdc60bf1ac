/*
 * Gives other modules one entry point for templates and their filled-in form data. Local reads and
 * writes go straight to a TemplateContentProviderHelper. Server work is packed into a Bundle and
 * handed to the base class's RunMethod under a BackgroundMethods identifier that
 * TemplateBGService.RunTask switches on; that work covers posting form data, downloading templates
 * by id, and fetching all or generic templates. The static invokeSyncAdapter instead asks
 * Android's sync framework to run the adapter for the template provider's authority. Each
 * getInstance call builds a new object, so callers share no instance state.
 */
package com.welvavex.templatelibrary;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.os.Bundle;
import android.util.Log;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.ServiceHelperBase;
import com.welvavex.templatelibrary.syncadapter.TemplateDataSyncAdapter;
import com.welvavex.templatelibrary.to.TemplateDataInfo;
import com.welvavex.templatelibrary.to.TemplateInfo;

import java.util.List;
import java.util.Set;

/**
 * This class provides helper methods for templates to the other modules
 * 1. Insert/Update Template data
 * 2. Query Template data based on task id, query identifier
 * 3. Download templates and store in DB
 * 4. Sync all templates
 *
 */
public class DelegateTemplateAPI extends ServiceHelperBase {

	/**
	 * Identifiers for background methods
	 *
	 */
	public static class BackgroundMethods {	
		/**
		 * Bundle key under which TemplateBGService.getGenericTemplates records whether the generic
		 * templates were fetched and parsed.
		 */
		public static final String STATUS  = "STATUS";
		public static final String TASK_EXTENTION_PARAM = "TASK_EXTENTION_PARAM";		
		/**
		 * The int identifiers here are the case labels of TemplateBGService.RunTask, and the
		 * String constants are the Bundle keys those cases read.
		 */
		public static final int INSERT_TEMPLATEDATA = 70;
		public static final String INSERT_TEMPLATEDATA_PARAM_UUID = "uuid";		
		public static final String INSERT_TEMPLATEDATA_PARAM_JSON = "json";				
		public static final int GET_TEMPLATE = 71;
		public static final String TEMPLATE_IDS = "templateids";
		public static final int GET_ALL_TEMPLATES = 72;
		public static final int GET_ALL_GENERIC_TEMPLATES = 73;	
	
	}
    
	ServerTemplateAPI serverTemplateAPI = null;
	TemplateContentProviderHelper templateContentProviderHelper = null;
    public static final String ACCOUNT_TYPE = "com.welvavex.oculus.android";
	
	private DelegateTemplateAPI(final String requestId) {
		// requestId goes to the base class together with the name of TemplateBGService, whose
		// RunTask handles the BackgroundMethods identifiers.
		super(ApplicationContextProvider.getContext(), TemplateBGService.class.getName(), requestId) ;
		// A failure creating either object is only printed, and the field then stays null.
		try {
			this.serverTemplateAPI = new ServerTemplateAPI();
			this.templateContentProviderHelper = new TemplateContentProviderHelper();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private DelegateTemplateAPI() {
		// The no-argument form passes a null requestId.
		this(null);
	}
		
	/**
	 * Returns a fresh instance on every call rather than a shared one.
	 */
	public static DelegateTemplateAPI getInstance() {
		return new DelegateTemplateAPI();
	}
	
	public static DelegateTemplateAPI getInstance(String requestId) {
		return new DelegateTemplateAPI(requestId);
	}
	
	
	/** 
	 * Template DB related methods
	 */
	
	public void storeOrUpdateTemplateData(TemplateDataInfo templateData) {
		this.templateContentProviderHelper.storeOrUpdateTemplateData(templateData);
	}
	
	public TemplateDataInfo getTemplateDataInfo(String uuid) {
		return this.templateContentProviderHelper.getTemplateDataInfo(uuid);
	}
	
	public List<TemplateDataInfo> getTemplateDataInfoByTemplateId(String templateId) {
		return this.templateContentProviderHelper.getTemplateDataInfoByTemplateId(templateId);
	}
	
	public void updateTemplateDataInfo(TemplateDataInfo templateData) {
		this.templateContentProviderHelper.updateTemplateData(templateData);
	}	
	
	/**
	 * template must be non-null, because the flag is set on the passed object before it is written
	 * back.
	 */
	public void updateFormDataWithServerSyncStatus(TemplateDataInfo template,boolean syncToServer) {
	       if(syncToServer) {
	            // synced successfully to server
	            template.setSyncStatus(1);
	        } else {
	            // sync failure: left unsynced, to be sent again
	            template.setSyncStatus(0);
	        }
		this.templateContentProviderHelper.updateTemplateData(template);
	}
	
	public List<TemplateDataInfo> getTemplateDataInfoList(String taskExternalId) {
		return this.templateContentProviderHelper.getTemplateDataInfoList(taskExternalId);
	}
	
	public void insertTemplateDataInfo(TemplateDataInfo templateData) {
		this.templateContentProviderHelper.insertTemplateData(templateData);
	}
	
	/**
	 * TemplateBGService posts the uuid and JSON and marks the local record synced only if the
	 * server echoes the uuid as id; this method's own result is always null.
	 */
	public String callInsertFormData(TemplateDataInfo templateDataInfo) {
	    Bundle extras = new Bundle();
    	extras.putString(BackgroundMethods.INSERT_TEMPLATEDATA_PARAM_UUID, templateDataInfo.getUuid());
    	extras.putString(BackgroundMethods.INSERT_TEMPLATEDATA_PARAM_JSON, templateDataInfo.getTemplateData());    	
    	RunMethod(BackgroundMethods.INSERT_TEMPLATEDATA, extras);
    	return null;		
	}
	
	/**
	 * A Bundle carries a String array but not a Set, so the ids are copied first, and an empty set
	 * sends an empty array. The background handler downloads only when nothing is stored yet or at
	 * least one id is missing locally.
	 */
	public String downloadTemplatesAndStoreInDB(Set<String> templateIds) {
		String[] templateIdsArr = templateIds.toArray(new String[0]);
	    Bundle extras = new Bundle();
    	extras.putStringArray(BackgroundMethods.TEMPLATE_IDS, templateIdsArr);
    	RunMethod(BackgroundMethods.GET_TEMPLATE, extras);
    	return null;		
	}
	
	/**
	 * GET_ALL_TEMPLATES needs no parameters, so the Bundle is empty; every template the server
	 * returns is stored.
	 */
	public String syncAllTemplates() {
	    Bundle extras = new Bundle();
    	RunMethod(BackgroundMethods.GET_ALL_TEMPLATES, extras);
    	return null;				
	}
	
	/**
	 * For this identifier the handler also stores each template's name and writes STATUS into the
	 * Bundle it receives.
	 */
	public String getGenericTemplatesFromServer() {
	    Bundle extras = new Bundle();
    	RunMethod(BackgroundMethods.GET_ALL_GENERIC_TEMPLATES, extras);
    	return null;				
	}
	
	public List<TemplateDataInfo> queryForUnsynchedFormDataForTask(String taskExternalId){
		return this.templateContentProviderHelper.queryForUnsynchedFormDataForTask(taskExternalId);
	}
	
    public void deleteTemplateData(String uuid) {
    	this.templateContentProviderHelper.deleteTemplateData(uuid);    	
    }
    
    public void deleteAllTemplateData() {
    	this.templateContentProviderHelper.deleteAllTemplateData();    	
    }
    
    public void deleteAllTemplates() {
    	this.templateContentProviderHelper.deleteAllTemplates();    	
    }
    
    public List<TemplateInfo> getAllTemplates(){
    	return this.templateContentProviderHelper.getTemplateInfoList();
    }
    
	public void insertTemplate(TemplateInfo templateInfo) {
		this.templateContentProviderHelper.insertTemplate(templateInfo);    	
	}
	
	public TemplateInfo getTemplate(String templateId) {
		return this.templateContentProviderHelper.getTemplateInfo(templateId);    	
	}
	
	public TemplateInfo getTemplateByName(String name) {
		return this.templateContentProviderHelper.getTemplateInfoByName(name);    	
	}
	
	public List<TemplateDataInfo> queryForUnsynchedTemplateData() {
	    return this.templateContentProviderHelper.queryForUnsynchedTemplateData();	    
	}
	
    /**
     * Calls the sync adapter's syncToserver directly instead of going through RunMethod; any
     * exception is only printed.
     */
    public String postTemplateData(TemplateDataInfo templateData) {
        try {
		final TemplateDataSyncAdapter templateDataSyncAdapter = new TemplateDataSyncAdapter(ApplicationContextProvider.getContext(), true);
		templateDataSyncAdapter.syncToserver(templateData);
	    } catch(Exception e) {
	        e.printStackTrace();
	    }
	    return "Failure";
    }

	/**
	 * Static and synchronized on the class, so concurrent callers run the cancel-then-request
	 * sequence one at a time.
	 */
	public synchronized static String invokeSyncAdapter() {
	    Log.d("library","syncToServer Template BG Service");
        System.out.println("syncToServer Template BG Service");
	    Bundle extras = new Bundle();
        // Manual and expedited extras ask the framework to start this sync at once, ignoring
        // backoff and the automatic-sync setting.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		Account mAccount = new Account("Installer",ACCOUNT_TYPE);

		AccountManager am = AccountManager.get(ApplicationContextProvider.getContext());
  		// addAccountExplicitly returns false if the fixed account already exists, and that result
  		// is ignored.
  		am.addAccountExplicitly(mAccount, null, null);
        String authority = TemplateContentProvider.AUTHORITY;

        boolean pending = ContentResolver.isSyncPending(mAccount, authority);
        boolean active = ContentResolver.isSyncActive(mAccount,authority);

        // A queued or running sync for this account and authority is cancelled first, so the
        // request below starts fresh with these extras.
        if (pending || active) {
			Log.i("ContentResolver", "SyncPending, canceling");
			ContentResolver.cancelSync(mAccount, authority);
        }

        // Without syncable set to 1, the framework would not run the adapter for this account and
        // authority.
        ContentResolver.setIsSyncable(mAccount, authority, 1);
        ContentResolver.setSyncAutomatically(mAccount, authority, true);
        ContentResolver.requestSync(mAccount, authority, extras);

		return null;
	}
}
