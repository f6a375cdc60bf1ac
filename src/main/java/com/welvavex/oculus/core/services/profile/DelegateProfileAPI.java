/*
 * Gives callers one method per profile job. Each method packs its arguments into a Bundle under
 * BackgroundMethods keys and passes a job id with that bundle to RunMethod from ServiceHelperBase,
 * which is built with ProfileBGService's class name. ProfileBGService.RunTask switches on the same
 * ids and reads the same keys. It writes results or an ERROR_KEY into the job bundle instead of
 * returning them. None of the job methods returns a result, and the two declared as String return
 * null.
 */
package com.welvavex.oculus.core.services.profile;

import android.os.Bundle;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.ServiceHelperBase;
import com.welvavex.oculus.core.services.profile.bean.InputDefinitionProfile;

/**
 * This class acts as mediator between the profile background service and its callers.
 * Callers obtain an instance through getInstance and call the methods provided accordingly.
 */
public class DelegateProfileAPI extends ServiceHelperBase {

	private ServerProfileAPI serverProfileAPI = null;
	
	/**
	 * Job ids and bundle keys shared with ProfileBGService. Each id from 401 to 407 must match a
	 * case in its RunTask switch; any other id makes RunTask return null without calling a
	 * handler.
	 */
	public static class BackgroundMethods {
		
		public static final int GET_PROFILE = 401;
		public static final int GET_ASSOCIATED_PROFILES = 402;
		public static final int GET_INPUT_DEFINITION_BY_ACCOUNT = 403;
		public static final int GET_CURRENT_INPUT_DEFINITION = 404;
		public static final int CREATE_INPUT_DEFINITION = 405;
		public static final int UPDATE_INPUT_DEFINITION = 406;
		public static final int DELETE_INPUT_DEFINITION = 407;
		
		public static final String PROFILE_TYPE_PARAM = "PROFILE_TYPE_PARAM";
		public static final String PROFILE_ACCOUNT_TID_PARAM = "PROFILE_ACCOUNT_TID_PARAM";
		public static final String PROFILE_VEHICLE_TID_PARAM = "PROFILE_VEHICLE_TID_PARAM";
		/**
		 * Read as a vehicle tId by GET_ASSOCIATED_PROFILES and as an input definition tId by
		 * DELETE_INPUT_DEFINITION.
		 */
		public static final String PROFILE_TID_PARAM = "PROFILE_TID_PARAM";
		public static final String PROFILE_INSTALL_TYPE_PARAM = "PROFILE_INSTALL_TYPE_PARAM";
		/**
		 * Boolean the service writes after a delete call succeeds; it is absent when the delete
		 * failed and ERROR_KEY was set instead.
		 */
		public static final String PROFILE_DELETE_RESULT = "PROFILE_DELETE_RESULT";
		
		
		/**
		 * The string values of the response keys differ from the constant names, so readers must
		 * use these constants rather than the names as literals.
		 */
		public static final String PROFILE_RESPONSE_PARAM = "PROFILE_RESPONSE_PARAM";
		public static final String PROFILE_RESPONSE_ACCT_INPUT_DEFINITION = "PROFILE_RESPONSE_ACCT_INPUT_PROFILES";
		public static final String PROFILE_RESPONSE_CURRENT_INPUT_DEFINITION = "PROFILE_RESPONSE_PARAM_IODEF";
		
		/**
		 * Serves both as the request key for create and update and as the key under which the
		 * service writes the profile back.
		 */
		public static final String PROFILE_INPUT_DEFINITION = "PROFILE_INPUT_PROFILES";
	}
	
	private DelegateProfileAPI(String acctTId) {
		// A null acctTId, as passed by the no-argument getInstance, is handed to the base
		// constructor unchanged.
		super(ApplicationContextProvider.getContext(), ProfileBGService.class.getName(),acctTId);
		try {
			serverProfileAPI = new ServerProfileAPI();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each getInstance call builds a new helper; no instance is cached.
	 */
	public static DelegateProfileAPI getInstance() {
		return new DelegateProfileAPI();
	}
	public static DelegateProfileAPI getInstance(String acctTId) {
		return new DelegateProfileAPI(acctTId);
	}
	private DelegateProfileAPI() {
		this(null);
	}
	
	// Available API



	public String getProfiles(String profileType) {
		// A null profileType is passed through, and ServerProfileAPI then adds no type query to
		// the request URL.
		Bundle params = new Bundle();
		params.putString(BackgroundMethods.PROFILE_TYPE_PARAM, profileType);
		
		//Invoke profile background service
		RunMethod(BackgroundMethods.GET_PROFILE , params);
		
		return null;
	}
	
	public void getAssociatedProfiles(String vehicleTId) {
		Bundle params = new Bundle();
		params.putString(BackgroundMethods.PROFILE_TID_PARAM, vehicleTId);		
		//Invoke profile background service
		RunMethod(BackgroundMethods.GET_ASSOCIATED_PROFILES , params);		
	}
	
	/**
	 * installType chooses the path used for the current definition. VEHICLE_INSTALL reads the
	 * vehicle path and any other value reads the asset path; a null installType makes the service
	 * report SYSTEM_ERROR.
	 */
	public String getInputDefinitions(String installType, String vehicleTId, String accountTId){
		Bundle params = new Bundle();	
		params.putString(BackgroundMethods.PROFILE_ACCOUNT_TID_PARAM, accountTId);
		params.putString(BackgroundMethods.PROFILE_VEHICLE_TID_PARAM, vehicleTId);
		params.putString(BackgroundMethods.PROFILE_INSTALL_TYPE_PARAM, installType);
		//Invoke profile background service
		RunMethod(BackgroundMethods.GET_INPUT_DEFINITION_BY_ACCOUNT , params); 
		
		return null;					
	}

	public void getCurrentInputDefinition(String vehicleTId, String accountTId) {
		Bundle params = new Bundle();
		params.putString(BackgroundMethods.PROFILE_VEHICLE_TID_PARAM, vehicleTId);
		params.putString(BackgroundMethods.PROFILE_ACCOUNT_TID_PARAM, accountTId);		
		//Invoke profile background service
		RunMethod(BackgroundMethods.GET_CURRENT_INPUT_DEFINITION , params);
	}
	
	/**
	 * The profile travels as a Parcelable. On success the service writes it back under the same
	 * key with the server-assigned tId set.
	 */
	public void createInputDefinition(InputDefinitionProfile newInputDefinition) {
		Bundle params = new Bundle();
		params.putParcelable(BackgroundMethods.PROFILE_INPUT_DEFINITION, newInputDefinition);	
		
		//Invoke profile background service
		RunMethod(BackgroundMethods.CREATE_INPUT_DEFINITION , params);
	}
	
	public void updateInputDefinition(InputDefinitionProfile profile) {
		Bundle params = new Bundle();
		params.putParcelable(BackgroundMethods.PROFILE_INPUT_DEFINITION, profile);
		
		//Invoke profile background service
		RunMethod(BackgroundMethods.UPDATE_INPUT_DEFINITION , params);
	}
	/**
	 * The service asks the server to set this profile's lifeState to INACTV.
	 */
	public void deleteInputDefinition(String tId) {
		Bundle params = new Bundle();
		params.putString(BackgroundMethods.PROFILE_TID_PARAM, tId);
		
		//Invoke profile background service
		RunMethod(BackgroundMethods.DELETE_INPUT_DEFINITION , params);		
	}

}
