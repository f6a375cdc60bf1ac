/*
 * Builds profile-service URLs from ServiceHelper's host name and named base paths, sends requests
 * through ServiceHelper.makeServerCall, and turns the JSON replies into ProfileBulkResponse
 * objects with Gson or into InputDefinitionProfile objects with org.json. Reads pass a null body
 * with third argument 1. Create sends a profiles array with 3, while update and delete send a
 * partial object to the profile's own path with 2. getInputDefinition is the shared parser for one
 * profile object. Create and update build the matching inputConfigurations array from pins 1 to 4.
 * The class holds no fields, so one instance can serve every call.
 */
package com.welvavex.oculus.core.services.profile;

import com.google.gson.GsonBuilder;
import com.welvavex.fsm.fieldmaster.service.ResourceError;
import com.welvavex.fsm.fieldmaster.service.ServiceHelper;
import com.welvavex.oculus.core.services.profile.bean.InputDefinitionProfile;
import com.welvavex.oculus.core.services.profile.bean.ProfileBulkResponse;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * Makes the profile server calls.
 * 
 * 	Note:-
 * 		Does not interact with any android platform.
 * 		Only uses ServiceHelper helper class methods.
 */
public class ServerProfileAPI {

	public ProfileBulkResponse getProfiles(String profileType) throws JSONException, ParseException, IOException, ResourceError {
		String urlString = ServiceHelper.getHostName()+ ServiceHelper.getUrl("PROFILE");
		// Without a type no query string is added. With type X the URL ends in ?type=X, with the
		// value appended as given.
		if(profileType != null ) {
			urlString = urlString + "?type=" + profileType;	
		}
		String jsonResponseString = ServiceHelper.makeServerCall(urlString, null, 1);
		// A new Gson is built for each call; an empty body yields null rather than an exception.
		ProfileBulkResponse profileResponse = new GsonBuilder().create().fromJson(jsonResponseString, ProfileBulkResponse.class);
		System.out.println("profileResponse - " + profileResponse);		
		return profileResponse;
	}

	public ProfileBulkResponse getAssociatedProfiles(String vehicleTId) throws JSONException, ParseException, IOException, ResourceError {
		String urlString = ServiceHelper.getHostName()+ ServiceHelper.getUrl("VEHICLE");
		// For vehicle tId V1 this gives host + VEHICLE path + /V1/associations/profiles.
		urlString = urlString + "/" + vehicleTId +"/associations/profiles";
		String jsonResponseString = ServiceHelper.makeServerCall(urlString, null, 1);
		ProfileBulkResponse profileResponse = new GsonBuilder().create().fromJson(jsonResponseString, ProfileBulkResponse.class);
		System.out.println("profileResponse - " + profileResponse);		
		return profileResponse;
	}	
	
	/**
	 * Makes two server calls. It appends the account's IO_DEFINITION profiles to
	 * accountInputDefinitionProfiles, which must be non-null and is not cleared first. It returns
	 * the current definition for the vehicle or asset, or null.
	 */
	public InputDefinitionProfile getInputSwitchDefinitions(String installType, String vehicleTId, 
			String accountTId, ArrayList<InputDefinitionProfile> accountInputDefinitionProfiles) throws JSONException, ParseException, IOException, ResourceError {
		
	
		//Get the input definitions for the account
		InputDefinitionProfile inputDefinition = null;
		String urlString = ServiceHelper.getHostName()+ ServiceHelper.getUrl("PROFILE");
		urlString = urlString + "?type=IO_DEFINITION&objCat=PROFILES";
		urlString = urlString + "&accountTId=" + accountTId;
		String jsonResponseString = ServiceHelper.makeServerCall(urlString, null, 1);	
		
		JSONObject jsonObj =  new JSONObject(jsonResponseString);		
		// getJSONArray throws JSONException when the reply has no profiles key, so such a reply
		// stops the method before the second call.
		JSONArray inputDefArray = jsonObj.getJSONArray("profiles");
		
		for (int i = 0; i < inputDefArray.length(); i++) {
			inputDefinition = getInputDefinition(inputDefArray.getJSONObject(i));
			// Profiles missing tId, name or inputConfigurations parse to null and are skipped
			// rather than added.
			if (inputDefinition != null) {
				accountInputDefinitionProfiles.add(inputDefinition);
			}
		}

		System.out.println(String.format("getInputSwitchDefinition found %d items- ", accountInputDefinitionProfiles.size()));
		// Reset so that an empty second reply returns null instead of the last account profile
		// parsed in the loop above.
		inputDefinition = null;
		//Get the current input definition for the vehicle or asset, depending on the install type
		if(installType.equals("VEHICLE_INSTALL")) {
			urlString = ServiceHelper.getHostName()+ ServiceHelper.getUrl("VEHICLE");
		}
		else {
			urlString = ServiceHelper.getHostName()+ ServiceHelper.getUrl("ASSET");
		}	
		urlString = urlString + "/" + vehicleTId + "/associations/profiles";
		urlString = urlString + "?associations.type=CONFIGURED_BY";
		urlString = urlString + "&accountTId=" + accountTId;
		urlString = urlString + "&profiles.type=IO_DEFINITION";		
		jsonResponseString = ServiceHelper.makeServerCall(urlString, null, 1);	

		jsonObj =  new JSONObject(jsonResponseString);	
		// A missing or empty profiles array is allowed here and leaves the result null. Only the
		// first entry is parsed.
		if(jsonObj.has("profiles") && jsonObj.getJSONArray("profiles").length() > 0){
			JSONArray inputDefinitions = jsonObj.getJSONArray("profiles");
			inputDefinition = getInputDefinition(inputDefinitions.getJSONObject(0));		
		}		
		
		return inputDefinition;				
	}
	
	private InputDefinitionProfile getInputDefinition(JSONObject jsonObj ) throws JSONException, ParseException, IOException{
		InputDefinitionProfile inputDefinition = null;
		// Returns null unless tId, name and inputConfigurations are all present. When they are,
		// accountTId is required too, since getString throws JSONException when it is absent.
		if( jsonObj.has("tId") && jsonObj.has("name") && jsonObj.has("inputConfigurations")) {
			inputDefinition = new InputDefinitionProfile();
			inputDefinition.settId(jsonObj.getString("tId"));
			if(jsonObj.has("name")) {
				inputDefinition.setName(jsonObj.getString("name"));
			}
			if(jsonObj.has("descr")) {
				inputDefinition.setDesc(jsonObj.getString("descr"));
			}	
			inputDefinition.setAccountTId(jsonObj.getString("accountTId"));
			if(jsonObj.has("appName")) {
				inputDefinition.setAppName(jsonObj.getString("appName"));
			}	
			if(jsonObj.has("userId")) {
				inputDefinition.setUserId(jsonObj.getString("userId"));
			}	
			JSONArray inputConfigArray = jsonObj.getJSONArray("inputConfigurations");
			
			for(int i = 0; i < inputConfigArray.length(); i++) {
				// Only entries of type input become pins. Each needs ioNumber, onLabel and
				// offLabel, and ioNumber must parse as an integer: "2" sets pin 2, while a
				// non-numeric value throws NumberFormatException.
				if(inputConfigArray.getJSONObject(i).getString("type").equals("input")) {
					String ioNumber = inputConfigArray.getJSONObject(i).getString("ioNumber");
					String onLabel = inputConfigArray.getJSONObject(i).getString("onLabel");
					String offLabel = inputConfigArray.getJSONObject(i).getString("offLabel");
					inputDefinition.setInput(Integer.parseInt(ioNumber), onLabel, offLabel);
				}
			}
			// The definition string is built only for the log line below.
			String inputDefinitionString = inputDefinition.getInputDefinitionString();
			System.out.println(String.format("getInputDefinition %s : %s  %s",inputDefinition.getName(), 
			inputDefinition.gettId(), inputDefinitionString));
		}		
		return inputDefinition;
	}
	
	public InputDefinitionProfile getCurrentInputSwitchDefinition(String vehicleTId, String accountTId) throws JSONException, ParseException, IOException, ResourceError{
		String urlString = ServiceHelper.getHostName()+ ServiceHelper.getUrl("VEHICLE");
		urlString = urlString + "/" + vehicleTId + "/associations/profiles";
		urlString = urlString + "?associations.type=CONFIGURED_BY";
		urlString = urlString + "&accountTId=" + accountTId;
		urlString = urlString + "&profiles.type=IO_DEFINITION";
		
		String jsonResponseString = ServiceHelper.makeServerCall(urlString, null, 1);	

		JSONObject jsonObj =  new JSONObject(jsonResponseString);
		// A reply with no profiles key, or an empty array, throws JSONException here instead of
		// returning null.
		JSONArray inputDefinitions = jsonObj.getJSONArray("profiles");		
		return getInputDefinition(inputDefinitions.getJSONObject(0));		
	}
	
	public String createInputSwitchDefinition(InputDefinitionProfile newInputDefinition) throws JSONException, ParseException, IOException, ResourceError {
		String url = ServiceHelper.getHostName()+ ServiceHelper.getUrl("PROFILE");
		JSONArray profileArray = new JSONArray();
		JSONArray inputConfigArray = new JSONArray();
		try {
			JSONObject jsonRequest =  new JSONObject();
			JSONObject profileJSON = new JSONObject();
			
			profileJSON.put("accountTId", newInputDefinition.getAccountTId());
			if(newInputDefinition.getName() != null) {
				profileJSON.put("name",newInputDefinition.getName());
			}
			if(newInputDefinition.getDesc() != null) {
				profileJSON.put("descr", newInputDefinition.getDesc());
			}
			// type and lifeState are fixed, so every created profile is sent as an ACTV
			// IO_DEFINITION.
			profileJSON.put("type","IO_DEFINITION");
			profileJSON.put("lifeState","ACTV");
			profileJSON.put("accountTId", newInputDefinition.getAccountTId());
		
			// A pin from 1 to 4 is sent only when both of its labels are non-empty, and the labels
			// must be non-null. For pin 2 labelled Open and Closed, the entry is {type: input,
			// onLabel: Open, offLabel: Closed, ioNumber: "2"}.
			for (int inputPin = 1; inputPin < 5; inputPin++)
			{
				if (!(newInputDefinition.getOnLabel(inputPin).isEmpty() || (newInputDefinition.getOffLabel(inputPin).isEmpty()))){
					JSONObject inputConfig = new JSONObject();
					inputConfig.put("type","input");
					inputConfig.put("onLabel", newInputDefinition.getOnLabel(inputPin));
					inputConfig.put("offLabel", newInputDefinition.getOffLabel(inputPin));
					inputConfig.put("ioNumber", Integer.toString(inputPin));
					inputConfigArray.put(inputConfig);				
				}
			}
			
			profileJSON.put("inputConfigurations", inputConfigArray);
			profileArray.put(profileJSON);
		
			// The single profile is wrapped in a profiles array, the same key the read methods
			// parse.
			jsonRequest.put("profiles", profileArray);
			String jsonResponse = ServiceHelper.makeServerCall(url, jsonRequest.toString(),
																3);
			JSONObject jsonResponseObj =  new JSONObject(jsonResponse);
			// Only a 201 statusCode with a non-empty details array yields a tId, taken from
			// details[0]. Any other reply returns null without an exception.
			if( (jsonResponseObj.getInt("statusCode") == 201) && (jsonResponseObj.getJSONArray("details").length() > 0)) {
				return jsonResponseObj.getJSONArray("details").getJSONObject(0).getString("tId");
			}
			else {
				return null;
			}			
		}
		catch (ConnectTimeoutException ex) {
			// Each catch rethrows the exception unchanged, so timeouts reach ProfileBGService with
			// their own types.
			throw ex;
		}
		catch (SocketTimeoutException ex) {
			throw ex;
		}
		catch(Exception ex) {
			throw ex;
		}
	}
	
	public Boolean updateInputSwitchDefinition(InputDefinitionProfile inputDefProfile) throws JSONException, ParseException, IOException, ResourceError{
		
		String url = ServiceHelper.getHostName()+ ServiceHelper.getUrl("PROFILE");
		// The profile must already carry the tId assigned at creation, because it forms the last
		// path segment.
		url = url + "/" + inputDefProfile.gettId();
		JSONObject jsonRequest =  new JSONObject();
		JSONArray inputConfigArray = new JSONArray();
		try {	
			if(inputDefProfile.getName() != null) {
				jsonRequest.put("name", inputDefProfile.getName());
			}
			if(inputDefProfile.getDesc() != null) {
				jsonRequest.put("descr", inputDefProfile.getDesc());
			}
			// The full pin list is rebuilt, so a pin whose labels are now empty is left out of the
			// new inputConfigurations.
			for (int inputPin = 1; inputPin < 5; inputPin++)
			{
				if ( !(inputDefProfile.getOnLabel(inputPin).isEmpty() || (inputDefProfile.getOffLabel(inputPin).isEmpty())))
				{
					JSONObject inputConfig = new JSONObject();
					inputConfig.put("type","input");
					inputConfig.put("onLabel", inputDefProfile.getOnLabel(inputPin));
					inputConfig.put("offLabel", inputDefProfile.getOffLabel(inputPin));
					inputConfig.put("ioNumber", Integer.toString(inputPin));
					inputConfigArray.put(inputConfig);
				}
			}
			jsonRequest.put("inputConfigurations", inputConfigArray);
			// The reply is not read; true is returned whenever the call does not throw.
			ServiceHelper.makeServerCall(url, jsonRequest.toString(), 2);
			return true;
		}
		catch (ConnectException e) {
			e.printStackTrace();
			throw e;
		}
		catch (SocketTimeoutException e1) {
			e1.printStackTrace();
			throw e1;			
		}
		catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}	
	
	public Boolean deleteInputSwitchDefinition(String tId) throws JSONException, ParseException, IOException, ResourceError{
		String url = ServiceHelper.getHostName()+ ServiceHelper.getUrl("PROFILE");
		url = url + "/" + tId;
		try {		
			JSONObject jsonRequest =  new JSONObject();
			// Deletion is sent as a lifeState change to INACTV on the profile's path, with the
			// same third argument as update.
			jsonRequest.put("lifeState","INACTV");
			ServiceHelper.makeServerCall(url, jsonRequest.toString(), 2);
			// Returns true unless the call throws; no other result is possible.
			return true;
		}
		catch (ConnectException e) {
			e.printStackTrace();
			throw e;
		}
		catch (SocketTimeoutException e1) {
			e1.printStackTrace();
			throw e1;
		}		
		catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
