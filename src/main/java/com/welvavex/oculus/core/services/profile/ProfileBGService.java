/*
 * Runs the profile jobs that DelegateProfileAPI sends by id. RunTask maps each id to a private
 * handler; the handler reads its arguments from the job bundle, calls ServerProfileAPI, writes
 * results back into that same bundle and returns null. Failures are reported in two ways: the
 * profile and associated-profile fetches rethrow as AndroidRuntimeException, while the
 * input-definition jobs catch everything and put ERROR_KEY set to TIMEOUT_ERROR or SYSTEM_ERROR.
 * The ServerProfileAPI instance is created on first use and reused by later jobs.
 */
package com.welvavex.oculus.core.services.profile;

import android.os.Bundle;
import android.util.AndroidRuntimeException;

import com.welvavex.fsm.fieldmaster.service.IServiceProvider;
import com.welvavex.oculus.core.services.profile.bean.InputDefinitionProfile;
import com.welvavex.oculus.core.services.profile.bean.ProfileBulkResponse;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.log4j.Logger;

/***
 * Runs the profile jobs requested by clients through DelegateProfileAPI.
 */
public class ProfileBGService implements IServiceProvider {
	
	/**
	 * Read only through getServerAPI, which creates it on first use.
	 */
	ServerProfileAPI serverProfileAPI = null;
	Logger mLog = Logger.getLogger(String.valueOf(ProfileBGService.class));
	
	@Override
	public String RunTask(int jobId, Bundle jobParams) {
		mLog.debug("library RunTask insider ProfileBGService"+jobId);
		// Ids not listed fall through to return null and leave the bundle untouched.
		switch(jobId) {
			case DelegateProfileAPI.BackgroundMethods.GET_PROFILE:
				return getProfile(jobParams);
			case DelegateProfileAPI.BackgroundMethods.GET_ASSOCIATED_PROFILES:
				return getAssociatedProfiles(jobParams);			
			case DelegateProfileAPI.BackgroundMethods.CREATE_INPUT_DEFINITION:
				return createInputDefinition(jobParams);
			case DelegateProfileAPI.BackgroundMethods.UPDATE_INPUT_DEFINITION:
				return updateInputDefinition(jobParams);				
			case DelegateProfileAPI.BackgroundMethods.DELETE_INPUT_DEFINITION:
				return deleteInputDefinition(jobParams);
			case DelegateProfileAPI.BackgroundMethods.GET_INPUT_DEFINITION_BY_ACCOUNT:
				return getInputDefinitions(jobParams);
			case DelegateProfileAPI.BackgroundMethods.GET_CURRENT_INPUT_DEFINITION:
				return getCurrentInputDefinition(jobParams);			
		}
		return null;
	}

	private String getAssociatedProfiles(Bundle params) {
		String vehicleTId = params.getString(DelegateProfileAPI.BackgroundMethods.PROFILE_TID_PARAM);
		
		ProfileBulkResponse profileResponse = null;
		try {
			profileResponse = getServerAPI().getAssociatedProfiles(vehicleTId);
		} catch (Exception e) {
			e.printStackTrace();
			// Wrapping in an unchecked exception lets checked server errors leave RunTask, whose
			// signature declares none. No response key is written in that case.
			throw new AndroidRuntimeException(e);
		}
		// The result goes into the caller's bundle, not into the return value.
		params.putParcelable(DelegateProfileAPI.BackgroundMethods.PROFILE_RESPONSE_PARAM, profileResponse);
		return null;
	}

	private String getProfile(Bundle params) {
		String profileType = params.getString(DelegateProfileAPI.BackgroundMethods.PROFILE_TYPE_PARAM);
		ProfileBulkResponse profileResponse = null;
		try {
			profileResponse = getServerAPI().getProfiles(profileType);
		} catch (Exception e) {
			e.printStackTrace();
			throw new AndroidRuntimeException(e);
		}
		params.putParcelable(DelegateProfileAPI.BackgroundMethods.PROFILE_RESPONSE_PARAM, profileResponse);
		return null;
	}
	

	private String deleteInputDefinition(Bundle params) {
		String inputDefinitionTId = params.getString(DelegateProfileAPI.BackgroundMethods.PROFILE_TID_PARAM);
		try {
			// ServerProfileAPI returns true whenever its server call does not throw, so
			// PROFILE_DELETE_RESULT is only ever written as true.
			Boolean bsuccess = getServerAPI().deleteInputSwitchDefinition(inputDefinitionTId);
			params.putBoolean(DelegateProfileAPI.BackgroundMethods.PROFILE_DELETE_RESULT, bsuccess);
		}
		catch (ConnectTimeoutException | SocketTimeoutException ex) {
			params.putString("ERROR_KEY", "TIMEOUT_ERROR");
		}
		catch ( Exception ex) {
			params.putString("ERROR_KEY", "SYSTEM_ERROR");
		}
		return null;

	}
	
	private String getInputDefinitions(Bundle params) {		
		String vehicleTId = params.getString(DelegateProfileAPI.BackgroundMethods.PROFILE_VEHICLE_TID_PARAM);
		String accountTId = params.getString(DelegateProfileAPI.BackgroundMethods.PROFILE_ACCOUNT_TID_PARAM);	
		String installType = params.getString(DelegateProfileAPI.BackgroundMethods.PROFILE_INSTALL_TYPE_PARAM);
		// The server call fills this list in place with every complete account definition. It is
		// written to the bundle only if both server requests succeed.
		ArrayList<InputDefinitionProfile> accountInputDefinitionProfiles = new ArrayList<InputDefinitionProfile>();
		try {
			InputDefinitionProfile currentInputDefinition = 
					getServerAPI().getInputSwitchDefinitions(installType, vehicleTId, accountTId, accountInputDefinitionProfiles);				
			params.putParcelableArrayList(DelegateProfileAPI.BackgroundMethods.PROFILE_RESPONSE_ACCT_INPUT_DEFINITION, accountInputDefinitionProfiles);
			// Null when the vehicle or asset has no configured definition.
			params.putParcelable(DelegateProfileAPI.BackgroundMethods.PROFILE_RESPONSE_CURRENT_INPUT_DEFINITION, currentInputDefinition);
		}
		catch (ConnectTimeoutException | SocketTimeoutException ex) {
			params.putString("ERROR_KEY", "TIMEOUT_ERROR");
		}		
		catch ( Exception ex) {
			params.putString("ERROR_KEY", "SYSTEM_ERROR");
		}
		return null;
	}	
	
	private String getCurrentInputDefinition(Bundle params) {		
		String accountTId = params.getString(DelegateProfileAPI.BackgroundMethods.PROFILE_ACCOUNT_TID_PARAM);
		String vehicleTId = params.getString(DelegateProfileAPI.BackgroundMethods.PROFILE_VEHICLE_TID_PARAM);
		InputDefinitionProfile inputDefinition;
		try {
			// This call always uses the vehicle path and reads element 0 of profiles unchecked, so
			// a reply with no configured definition ends as SYSTEM_ERROR.
			inputDefinition = getServerAPI().getCurrentInputSwitchDefinition(vehicleTId, accountTId);					
			params.putParcelable(DelegateProfileAPI.BackgroundMethods.PROFILE_RESPONSE_CURRENT_INPUT_DEFINITION, inputDefinition);
		}
		catch (ConnectTimeoutException | SocketTimeoutException ex) {
			params.putString("ERROR_KEY", "TIMEOUT_ERROR");
		}		
		catch ( Exception ex) {
			params.putString("ERROR_KEY", "SYSTEM_ERROR");
		}
		return null;
	}	
	
	private String createInputDefinition(Bundle params) {
		// The cast expects the InputDefinitionProfile that
		// DelegateProfileAPI.createInputDefinition stores under this key.
		InputDefinitionProfile inputDefinition = (InputDefinitionProfile) params.getParcelable(DelegateProfileAPI.BackgroundMethods.PROFILE_INPUT_DEFINITION);
		try {
			//Calling ServerProfileAPI
			String profileTId = getServerAPI().createInputSwitchDefinition(inputDefinition);
			// If the server gives no tId (a status other than 201 or empty details), the bundle
			// keeps the caller's profile without a tId and no ERROR_KEY is set. The missing tId is
			// then the only sign of that outcome.
			if (profileTId != null) {
				inputDefinition.settId(profileTId);
				params.putParcelable(DelegateProfileAPI.BackgroundMethods.PROFILE_INPUT_DEFINITION, inputDefinition);	
			}
		}
		catch (ConnectTimeoutException | SocketTimeoutException ex) {
			params.putString("ERROR_KEY", "TIMEOUT_ERROR");
		}		
		catch ( Exception ex) {
			params.putString("ERROR_KEY", "SYSTEM_ERROR");
		}		
		return null;
	}

	private String updateInputDefinition(Bundle params) {
		InputDefinitionProfile inputDefinition = (InputDefinitionProfile) params.getParcelable(DelegateProfileAPI.BackgroundMethods.PROFILE_INPUT_DEFINITION);
		try {
			//Calling ServerProfileAPI
			Boolean result = getServerAPI().updateInputSwitchDefinition(inputDefinition);
			// updateInputSwitchDefinition returns true or throws, so this branch runs on every
			// successful call and rewrites the same object under the same key.
			if(result.booleanValue() == true) {
				params.putParcelable(DelegateProfileAPI.BackgroundMethods.PROFILE_INPUT_DEFINITION, inputDefinition);	
			}			
		}
		catch (ConnectTimeoutException | SocketTimeoutException ex) {
			params.putString("ERROR_KEY", "TIMEOUT_ERROR");
		}		
		catch ( Exception ex) {
			params.putString("ERROR_KEY", "SYSTEM_ERROR");
		}
		return null;
	}

	/**
	 * If construction throws, the field stays null and the next call tries again. A null return
	 * surfaces in the handlers as SYSTEM_ERROR or as an AndroidRuntimeException.
	 */
	public ServerProfileAPI getServerAPI() {
		if(serverProfileAPI == null) {
			try {
				serverProfileAPI = new ServerProfileAPI();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return serverProfileAPI;
	}

}
