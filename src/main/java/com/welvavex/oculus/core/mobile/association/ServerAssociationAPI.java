/*
 * Wraps a remote association service with create, update, terminate, query and delete calls. Each
 * method builds its URL from ServiceHelper.getHostName() plus ServiceHelper.getUrl("ASSOCIATION"),
 * writes request fields with org.json, sends them through ServiceHelper.makeServerCall with a
 * per-operation numeric mode, and maps JSON replies to Association objects with Gson. Most lookups
 * rethrow connect and socket timeouts but swallow other exceptions, returning null, false or
 * FAILURE instead. deleteAndCreateNewAssociation chains getAssociation, deleteAssociationBytId and
 * createAssociation, and getSensorTIdByPersonTId chains two secondary-id lookups. Calls keep no
 * state between them beyond the logger and the preferences field.
 */
package com.welvavex.oculus.core.mobile.association;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AndroidRuntimeException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.ResourceError;
import com.welvavex.fsm.fieldmaster.service.ServiceHelper;
import com.welvavex.fsm.fieldmaster.service.common.ObscuredSharedPreferences;
import com.welvavex.oculus.core.mobile.association.to.Association;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerAssociationAPI {
	
	/**
	 * Static, so every instance writes to the same logger.
	 */
	static Logger mLog = Logger.getLogger(ServerAssociationAPI.class
			.toString());
	
	/**
	 * Prefix put in front of most log messages from the lookup methods.
	 */
	String TAG = "Association";
	/**
	 * Built in the field initializer, so ApplicationContextProvider must already hold a context
	 * when an instance is created. Otherwise construction fails before any method runs.
	 */
	SharedPreferences pref = new ObscuredSharedPreferences(ApplicationContextProvider.getContext(), 
			PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()));
	/**
	 * Result strings returned by the String-returning update overload and by terminateAssociation.
	 * Callers should compare them with equals.
	 */
	public static final String FAILURE = "FAILURE";
	public static final String SUCCESS = "SUCCESS";
	
	public static final String URL_ASSOCIATION = "/associationapiqa/v4";
	
	/**
	 * Create Association
	 * 
	 * @param association
	 * @return tId
	 */
	public String createAssociation(Association association) {
		// Sends a single association inside an "associations" array and returns the
		// server-assigned tId. It returns null when the server does not answer 201 with details,
		// or when anything throws.
		mLog.info("Inside ServerAssociationAPI CreateAssociation - "
				+ association);

		String url=ServiceHelper.getHostName()+ServiceHelper.getUrl("ASSOCIATION");

		// Only the exact query string "?existing=end" is passed through. Any other non-null value
		// is ignored and the bare URL is used.
		if (association.getQueryParam()!= null && association.getQueryParam().equals("?existing=end"))
		{
			url += "?existing=end";
		}
		try {
			JSONObject jsonObj = new JSONObject();
			JSONArray assoObjArray = new JSONArray();
			JSONObject assoObj = new JSONObject();

			// Each field is added only when non-null, so the server sees only the keys the caller
			// set.
			if (association.getAccountTId() != null)
				assoObj.put("accountTId", association.getAccountTId());

			if (association.getName() != null)
				assoObj.put("name", association.getName());

			if (association.getDescr() != null)
				assoObj.put("descr", association.getDescr());

			if (association.getType() != null)
				assoObj.put("type", association.getType());

			if (association.getPmryTId() != null)
				assoObj.put("pmryTId", association.getPmryTId());

			if (association.getScdyTId() != null)
				assoObj.put("scdyTId", association.getScdyTId());

			if (association.getStartDt() != null)
				assoObj.put("startDt", association.getStartDt());

			if (association.getEndDt() != null)
				assoObj.put("endDt", association.getEndDt());

			if (association.getLifeState() != null)
				assoObj.put("lifeState", association.getLifeState());

			// Whatever getProp returns goes through the JSONObject constructor so it is nested as
			// an object. If that conversion throws, the catch block makes the method return null.
			if (association.getProp() != null){
					assoObj.put("prop", new JSONObject(association.getProp()));
			}
			
			// Produces a body of the form {"associations":[{...}]} holding exactly one element.
			assoObjArray.put(0, assoObj);
			jsonObj.put("associations", assoObjArray);
			
			String response = ServiceHelper.makeServerCall(url, jsonObj.toString(), 3);

			JSONObject json=null;
			json = new JSONObject(response);
			mLog.info("Create Association response: "+ jsonObj.toString());
			//check if response is successful
			int statuscode = json.getInt("statusCode");
			// Success needs both status 201 and a non-empty details array. For example,
			// {"statusCode":201,"details":[{"tId":"A1"}]} returns "A1", while status 200 falls
			// through to null.
			if ((statuscode == 201) && json.getJSONArray("details").length() > 0) {
				return json.getJSONArray("details").getJSONObject(0).getString("tId");
			}
		} catch (Exception e) {
			// Every exception, timeouts included, is logged and swallowed. Callers therefore
			// cannot tell a timeout from a rejected request.
			mLog.error(e.toString());
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Update Association
	 * 
	 * @param association
	 * @return true once the update call has been made
	 */
	public boolean updateAssociation(Association association)
			throws SocketTimeoutException, ConnectTimeoutException {
		
		// The association's tId is appended as-is as the final path segment.
		String url=ServiceHelper.getHostName()+ServiceHelper.getUrl("ASSOCIATION")+"/"+association.gettId();
		

		try {
			JSONObject jsonObj = new JSONObject();

			// Only name, descr, dates, lifeState and prop are sent. This overload cannot change
			// type, the two ids or the account.
			if (association.getName() != null)
				jsonObj.put("name", association.getName());

			if (association.getDescr() != null)
				jsonObj.put("descr", association.getDescr());

			if (association.getStartDt() != null)
				jsonObj.put("startDt", association.getStartDt());

			if (association.getEndDt() != null)
				jsonObj.put("endDt", association.getEndDt());

			if (association.getLifeState() != null)
				jsonObj.put("lifeState", association.getLifeState());

			if (association.getProp() != null){
					jsonObj.put("prop", new JSONObject(association.getProp()));
			}

			// The reply is not examined, so true only means the call returned without throwing.
			ServiceHelper.makeServerCall(url, jsonObj.toString(), 2);

			return true;

		} catch (SocketTimeoutException ste) {
			ste.printStackTrace();
			throw ste;
		} catch (ConnectTimeoutException ce) {
			ce.printStackTrace();
			throw ce;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Unlike the Association overload, this one can send type, pmryTId and the secondary id, but
	 * it never sends prop. It reports the outcome as SUCCESS or FAILURE strings.
	 */
	public String updateAssociation(String tId, String name, String desc, String type, String pmryTId,String objectXid,String startDt, String endDt, String lifeState)
			throws SocketTimeoutException, ConnectTimeoutException {
		
		String url=ServiceHelper.getHostName()+ServiceHelper.getUrl("ASSOCIATION")+"/"+tId;
		

		try {
			JSONObject jsonObj = new JSONObject();

			if (name != null)
				jsonObj.put("name", name);

			if (desc != null)
				jsonObj.put("descr", desc);

			if (type != null)
				jsonObj.put("type", type);

			if (pmryTId != null)
				jsonObj.put("pmryTId", pmryTId);
			
			// The objectXid argument is written under the "scdyTId" key.
			if (objectXid != null)
				jsonObj.put("scdyTId", objectXid);

			if (startDt != null)
				jsonObj.put("startDt", startDt);

			if (endDt != null)
				jsonObj.put("endDt", endDt);

			if (lifeState != null)
				jsonObj.put("lifeState", lifeState);

			// The reply is ignored. SUCCESS is returned whenever no exception occurs.
			ServiceHelper.makeServerCall(url, jsonObj.toString(), 2);

			return SUCCESS;

		} catch (SocketTimeoutException ste) {
			ste.printStackTrace();
			throw ste;
		} catch (ConnectTimeoutException ce) {
			ce.printStackTrace();
			throw ce;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return FAILURE;
	}
	/**
	 * Terminate Association
	 * 
	 * @param tId
	 * @param endDt
	 * @return SUCCESS or FAILURE
	 */
	public String terminateAssociation(String tId, String endDt) {
		
		// Sends only an end date to the association's tId path.
		String url=ServiceHelper.getHostName()+ServiceHelper.getUrl("ASSOCIATION")+"/"+tId;

		try {
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("endDt", endDt);
			
			String response = ServiceHelper.makeServerCall(url, jsonObj.toString(), 2);

			// Success requires a non-null reply. Its content is not checked.
			if (response != null)
				return SUCCESS;

		} catch (AndroidRuntimeException e) {
			// Ignored; reported as FAILURE
		}
		
		catch (Exception e) {
			e.printStackTrace();
		}
		return FAILURE;
	}
	
	
	/**
	 * Get Association by PrimaryId
	 * 
	 * @param primaryId
	 * @return first matching association, or null
	 */
	public Association getAssociationByPrimyId(String primaryId)
			throws ConnectTimeoutException, SocketTimeoutException {
		// Stays null unless the reply holds at least one association.
		Association association = null;
		
		String url=ServiceHelper.getHostName()+ServiceHelper.getUrl("ASSOCIATION") + "?pmryTId="
				+ primaryId;
		
		try {
			// A null body is passed, since the filter travels in the query string.
			String response = ServiceHelper.makeServerCall(url, null, 1);

			mLog.info(TAG
					+ " getAssociationBySecondyId response: "
					+ response);
			JSONObject jsonResponse = new JSONObject(response);
			GsonBuilder gb = new GsonBuilder();
            Gson gson = gb.create();

			// Only the first element is mapped even when several associations match. An empty
			// array leaves the result null. A reply without an "associations" key throws
			// JSONException, which the generic catch turns into null.
			if (jsonResponse.getJSONArray("associations").length() > 0) {
				mLog.info(TAG
						+ jsonResponse.getJSONArray("associations")
								.getJSONObject(0).toString());
				association = gson
						.fromJson(jsonResponse.getJSONArray("associations")
								.getJSONObject(0).toString(),
								Association.class);
				mLog.info(TAG
						+ "association object: " + association.toString());
			}

		} catch(ConnectTimeoutException ce) {
			throw ce;
		} catch(SocketTimeoutException se) {
			throw se;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return association;
	}

	/**
	 * Get Association by SecondyId
	 * 
	 * @param secondyId
	 * @return first matching association, or null
	 */
	public Association getAssociationBySecondyId(String secondyId) throws ConnectTimeoutException, SocketTimeoutException
			 {
		Association association = null;
		// Same flow as the primary-id lookup, but it filters on scdyTId.
		String url=ServiceHelper.getHostName()+ServiceHelper.getUrl("ASSOCIATION") + "?scdyTId="+secondyId;
		

		try {
			String response = ServiceHelper.makeServerCall(url, null, 1);

			mLog.info(TAG
					+ " getAssociationBySecondyId response: "
					+ response);
			JSONObject jsonResponse = new JSONObject(response);
			GsonBuilder gb = new GsonBuilder();
			Gson gson = gb.create();

			// Takes the first match only. A missing or empty array yields null.
			if (jsonResponse.getJSONArray("associations").length() > 0) {
				mLog.info(TAG
						+ jsonResponse.getJSONArray("associations")
								.getJSONObject(0).toString());
				association = gson
						.fromJson(jsonResponse.getJSONArray("associations")
								.getJSONObject(0).toString(),
								Association.class);
				mLog.info(TAG
						+ "association object: " + association.toString());
			}

		}  catch(ConnectTimeoutException ce) {
			throw ce;
		} catch(SocketTimeoutException se) {
			throw se;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return association;
		
	}
	
	/**
	 * Get Association 
	 * 
	 * @param association
	 * @param asOfDt
	 * @return list of matching associations, or null
	 */
	public ArrayList getAssociation(Association association, String asOfDt) 
			throws ConnectTimeoutException, SocketTimeoutException {
		// Stays null, not empty, when the server returns no associations. Callers must null-check
		// it.
		ArrayList associationList = null;
		

		String url=ServiceHelper.getHostName()+ServiceHelper.getUrl("ASSOCIATION");
		
		
		StringBuffer str = new StringBuffer(url);

		// A "?" is added when either argument is non-null. Each filter then appends "key=value&".
		if (!(association == null && asOfDt == null))
			str.append("?");

		if (association != null) {
			if (association.getPmryTId() != null)
				str.append("pmryTId=" + association.getPmryTId() + "&");
			if (association.getScdyTId() != null)
				str.append("scdyTId=" + association.getScdyTId() + "&");
			if (association.getType() != null)
				str.append("type=" + association.getType() + "&");
			if (association.getAccountTId() != null)
				str.append("accountTId=" + association.getAccountTId() + "&");
		}

		if (asOfDt != null)
			str.append("asOfDt=" + asOfDt + "&");

		// Drops the last character, either the trailing "&" or a lone "?". For example, pmryTId
		// "P1", type "T" and asOfDt "D" build "?pmryTId=P1&type=T&asOfDt=D&", which becomes
		// "?pmryTId=P1&type=T&asOfDt=D". An association with all four filters null and no asOfDt
		// gets "?" added and then removed, leaving the bare URL.
		if (association != null || asOfDt != null)
			str.deleteCharAt(str.length()-1);



		try {
			String response = ServiceHelper.makeServerCall(str.toString(), null, 1);

			JSONObject jsonResponse = new JSONObject(response);
			GsonBuilder gb = new GsonBuilder();
			Gson gson = gb.create();

			JSONArray associationsArray=jsonResponse.getJSONArray("associations");
			// Every element of the array is mapped in order into a raw ArrayList of Association
			// objects.
			if (associationsArray.length() > 0) {
				associationList = new ArrayList();

				for(int i=0; i<associationsArray.length(); i++) {
					Association associationObj = gson
							.fromJson(jsonResponse.getJSONArray("associations")
									.getJSONObject(i).toString(),
									Association.class);
						associationList.add(associationObj);
				}

				mLog.info(TAG
						+ "associationList : " + associationList.toString());
			}

		}  catch(ConnectTimeoutException ce) {
			throw ce;
		} catch(SocketTimeoutException se) {
			throw se;
		} catch (Exception e) {
			// Non-timeout failures are logged and return null, the same result as finding no
			// matches.
			mLog.error("Fetching Association List failed - "+e.getMessage());
			e.printStackTrace();
		}
		return associationList;
		
	}
	
	/**
	 * Get Association by tId
	 * 
	 * @param tId
	 * @return the association, or null
	 */
	public Association getAssociationByTId(String tId) throws ConnectTimeoutException, SocketTimeoutException
			{
		// Unlike the query lookups, the whole reply body is mapped directly to an Association. No
		// "associations" array is read here.
		Association association = null;
		String url=ServiceHelper.getHostName()+ServiceHelper.getUrl("ASSOCIATION") + "/" + tId;
		
		try {
			String response = ServiceHelper.makeServerCall(url, null, 1);

			mLog.info(TAG
					+ " getAssociationByTId response: " + response);
			JSONObject jsonResponse = new JSONObject(response);
			GsonBuilder gb = new GsonBuilder();
			Gson gson = gb.create();

			mLog.info(TAG
					+ jsonResponse.toString());
			association = gson
					.fromJson(jsonResponse.toString(),
							Association.class);
			mLog.info(TAG
					+ "association object: " + association.toString());

        } catch(ConnectTimeoutException ce) {
 			throw ce;
		} catch(SocketTimeoutException se) {
 			throw se;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return association;
	}

	/**
	 * Get Association by SecondyId and type
	 * 
	 * @param secondyId
	 * @param type
	 * @return first matching association, or null
	 */
	public Association getAssociationBySecondaryIdAndType(String secondyId, String type) throws ConnectTimeoutException, SocketTimeoutException
	{
		Association association = null;
		// Filters on both secondary id and type, then keeps only the first match.
		String url=ServiceHelper.getHostName()+ServiceHelper.getUrl("ASSOCIATION") + "?scdyTId="+secondyId+"&type="+type;
		
		try {
			String response = ServiceHelper.makeServerCall(url, null, 1);

			mLog.info(TAG
					+ " getAssociationBySecondaryIdAndType response: "
					+ response);
			JSONObject jsonResponse = new JSONObject(response);
			GsonBuilder gb = new GsonBuilder();
			Gson gson = gb.create();

			if (jsonResponse.getJSONArray("associations").length() > 0) {
				mLog.info(TAG
						+ jsonResponse.getJSONArray("associations")
						.getJSONObject(0).toString());
				association = gson
					.fromJson(jsonResponse.getJSONArray("associations")
							.getJSONObject(0).toString(),
							Association.class);
			mLog.info(TAG
					+ "association object: " + association.toString());
			}

		} catch(ConnectTimeoutException ce) {
			throw ce;
		} catch(SocketTimeoutException se) {
			throw se;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return association;
	}

	/**
	 * Returns every match for the secondary id and type as a typed list. It returns null when
	 * nothing matches or a non-timeout error occurs, and never returns an empty list.
	 */
	public ArrayList<Association> getAssociationListBySecondaryIdAndType(String secondaryId, String type) 
			throws ConnectTimeoutException, SocketTimeoutException {
		
		String url=ServiceHelper.getHostName()+ServiceHelper.getUrl("ASSOCIATION") + "?scdyTId="+secondaryId+"&type="+type;
		
		try {
			String response = ServiceHelper.makeServerCall(url, null, 1);

			mLog.info(TAG
					+ " getAssociationBySecondaryIdAndType response: "
					+ response);
			JSONObject jsonResponse = new JSONObject(response);
			GsonBuilder gb = new GsonBuilder();
			Gson gson = gb.create();

			if (jsonResponse.getJSONArray("associations").length() > 0) {
				mLog.info(TAG
						+ jsonResponse.getJSONArray("associations")
						.getJSONObject(0).toString());
				ArrayList<Association> associationList = new ArrayList<Association>();
				// Each array element is converted separately with Gson, keeping server order.
				for(int i=0; i<(jsonResponse.getJSONArray("associations")).length(); i++) {
					associationList.add(gson.fromJson(jsonResponse.getJSONArray("associations")
						.getJSONObject(i).toString(), Association.class));
				}
				mLog.info(TAG + "associationList : "	+ associationList.toString());
				return associationList;
			}

		} catch(ConnectTimeoutException ce) {
			throw ce;
		} catch(SocketTimeoutException se) {
			throw se;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	
	/**
	 * Returns the first match for the primary id and type, or null. This is the only lookup that
	 * checks for a null reply before parsing, so a null reply simply yields null.
	 */
	public Association getAssociationByPrimaryIdAndType(String primaryId, String type)
			throws ConnectTimeoutException, SocketTimeoutException
	{
		Association association = null;
		String url=ServiceHelper.getHostName()+ServiceHelper.getUrl("ASSOCIATION") + "?pmryTId="+primaryId+"&type="+type;
		
		try {
			String response = ServiceHelper.makeServerCall(url, null, 1);

			mLog.info(TAG
					+ " getAssociationByPrimaryIdAndType response: "
					+ response);
			if (response != null) {
				JSONObject jsonResponse = new JSONObject(response);
				if (jsonResponse.getJSONArray("associations").length() > 0) {
					GsonBuilder gb = new GsonBuilder();
					Gson gson = gb.create();
					mLog.info(TAG
							+ jsonResponse.getJSONArray("associations")
							.getJSONObject(0).toString());
					association = gson
							.fromJson(jsonResponse.getJSONArray("associations")
									.getJSONObject(0).toString(),
									Association.class);
					mLog.info(TAG
							+ "association object: " + association.toString());
				}

			}

		} catch(ConnectTimeoutException ce) {
			throw ce;
		} catch(SocketTimeoutException se) {
			throw se;
		} catch (Exception e) {
			e.printStackTrace();
		}


		return association;
	}
	
	/**
	 * Delete Association
	 * 
	 * @param tId
	 * @return true if the server answered with an empty body
	 * @throws ParseException 
	 * @throws IOException 
	 * @throws JSONException 
	 */
	public boolean deleteAssociationBytId(String tId) throws IOException, ParseException, JSONException, ResourceError
			 {
		
		// The delete targets the tId path and sends no body.
		String url=ServiceHelper.getHostName()+ServiceHelper.getUrl("ASSOCIATION") + "/" + tId;
		

		try {
			String response = ServiceHelper.makeServerCall(url, null, 4);

			// Only an exactly empty reply counts as deleted. A null reply or any body text returns
			// false.
			if (response != null && response.equals(""))
				return true;

		} catch(ConnectTimeoutException e) {
			e.printStackTrace();
			throw e;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return false;
	}

	public Boolean deleteAndCreateNewAssociation(
			String existingScdyID,
			String accountTId,
			String pmryTId, 
			String scdyTId,
			String name,
			String type,
			String start) 
					throws IOException, ParseException, JSONException, ResourceError
	{
		// Starts as true, so a call with no existing id and no new ids does nothing and reports
		// success.
		Boolean success = true;

		try {
			// Finds the current association by account, type, primary id and old secondary id as
			// of the start date, then deletes the first match. If nothing matches, success stays
			// false and the create step is skipped.
			if (existingScdyID != null)	{
				success = false;

					Association assoc = new Association();
					assoc.setAccountTId(accountTId);
					assoc.setType(type);
					assoc.setPmryTId(pmryTId);
				assoc.setScdyTId(existingScdyID);
				// getAssociation may return null, which the next check treats like an empty list.
				ArrayList assocList = getAssociation(assoc,start);

				if (assocList != null && assocList.size()>0)
					success = deleteAssociationBytId( ((Association) assocList.get(0)).gettId());
			}
			// Creation runs only when the delete step succeeded or was skipped, and both new ids
			// are present. For example, with no existing id and pmryTId "P1" and scdyTId "S2",
			// only the create runs. The result is true if a non-empty tId comes back.
			if (success && scdyTId != null && pmryTId != null)	{
				success = false;

					Association assoc = new Association();
					assoc.setAccountTId(accountTId);
						assoc.setName(name);
					assoc.setType(type);
					assoc.setPmryTId(pmryTId);
					assoc.setScdyTId(scdyTId);
				assoc.setStartDt(start);
				// createAssociation swallows its own errors, so a failed create shows up as false
				// here rather than as an exception.
				String tId =createAssociation(assoc);

				if (tId != null && ! tId.isEmpty())
					success = true;
			}
		} catch(ConnectTimeoutException ce) {
			throw ce;
		} catch(SocketTimeoutException se) {
			throw se;
		} catch (Exception e) {
			throw e;
		}

		return success;
	}
	
	/**
	 * Looks up the sensor association through the person's association.
	 * 
	 * @param personTID
	 * @return sensor association
	 */
	public Association getSensorTIdByPersonTId(String personTID)
	{
		// Performs a two-hop lookup and returns the second association object itself, not just an
		// id. The first hop uses the person id as a secondary id; the second hop uses the primary
		// id of that result as a secondary id.
		Association sensorAssoc = null, personAssoc = null;
		try	{
			mLog.info("INDUSfetching sensor TID by PersonTID");
			personAssoc = getAssociationBySecondyId(personTID);
			// If the first lookup finds nothing, this call throws inside the try block and the
			// method returns null.
			sensorAssoc = getAssociationBySecondyId(personAssoc.getPmryTId());
		} catch (Exception e)	{
			// All exceptions, timeouts included, are swallowed. The caller receives null in every
			// failure case.
			e.printStackTrace();
		}
		return sensorAssoc;
	}
}
