/*
 * Builds JSON event payloads, either from request objects or from plain arguments, and posts them
 * through ServiceHelper.makeServerCall, returning true only when the reply signals success.
 * postEvent sends one event under "installationSummary" to the URL configured as
 * WSAPI_INSTALLATION_SUMMARY and accepts a plain "Success" reply. postEventV3, startEventWatcher
 * and stopEventWatcher wrap one event in an "events" array and need a JSON reply whose statusCode
 * is 200. Each posting method stamps ocrdDt with the current UTC time, and the two get...Object
 * methods use Gson to parse fixed sample JSON into the request types the posting methods accept.
 */
package com.welvavex.oculus.core.mobile.events;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welvavex.fsm.fieldmaster.service.ResourceError;
import com.welvavex.fsm.fieldmaster.service.ServiceHelper;
import com.welvavex.oculus.core.mobile.events.to.v3.AppFamily;
import com.welvavex.oculus.core.mobile.events.to.v3.AppFamilyData;
import com.welvavex.oculus.core.mobile.events.to.v3.Event;
import com.welvavex.oculus.core.mobile.events.to.v3.EventData;
import com.welvavex.oculus.core.mobile.events.to.v4.EventRequest;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerEventsAPI {
	/**
	 * Path appended directly to ServiceHelper.getHostName() by the two watcher methods; the other
	 * posting methods look their paths up by key through ServiceHelper.getUrl.
	 */
	private static final String URL_EVENTS = "oculusservices/v3/events";

	
	/* Posting event for v4 */
	public boolean postEvent(EventRequest eventReq) throws ParseException,
			IOException, JSONException, ResourceError {
		// Stays false unless the server replies "Success"; errors raised inside the try propagate
		// to the caller rather than turning into false.
		boolean postEventSuccess = false;
		// Host name joined to the path configured under the WSAPI_INSTALLATION_SUMMARY key, with
		// no separator added between them.
		String urlEvent = ServiceHelper.getHostName()
				+ ServiceHelper.getUrl("WSAPI_INSTALLATION_SUMMARY");
		System.out
				.println("Delegate Post Event call service - " + urlEvent);
		JSONObject data = new JSONObject();
		JSONArray eventArray = new JSONArray();
		JSONObject eventBody = new JSONObject();
		try {
			System.out.println("event - " + eventReq);

			// eventCode and objTId are always written; org.json's put with a null value removes
			// the key, so a null here leaves the field out of the payload rather than sending
			// null.
			eventBody.put("eventCode", eventReq.getEventCode());

			// Optional fields are copied only when set, so the body carries no keys for absent
			// values.
			if (eventReq.getAppId() != null) {
				eventBody.put("appId", eventReq.getAppId());
			}
			if (eventReq.getAppName() != null) {
				eventBody.put("appName", eventReq.getAppName());
			}
			
			eventBody.put("objTId", eventReq.getObjTId());
			
			if (eventReq.getAccountTId() != null) {
				eventBody.put("accountTId", eventReq.getAccountTId());
			}

			if (eventReq.getRawData() != null) {
				eventBody.put("rawData", eventReq.getRawData());
			}

			if (eventReq.getReason() != null) {
				eventBody.put("reason", eventReq.getReason());
			}

			if (eventReq.getTId() != null) {
				eventBody.put("tId", eventReq.getTId());
			}
			
			if (eventReq.getType() != null) {
				eventBody.put("type", eventReq.getType());
			}
			
			if (eventReq.getUserId() != null) {
				eventBody.put("userId", eventReq.getUserId());
			}
			
			if (eventReq.getObjCat() != null) {
				eventBody.put("objCat", eventReq.getObjCat());
			}
			
			// The 'Z' is a quoted literal, not a zone pattern, so the UTC time zone set below is
			// what makes the suffix true; for example, 16:16:16 UTC formats as
			// 2016-06-22T16:16:16Z.
			java.util.Date dt = new java.util.Date();
			  java.text.SimpleDateFormat sdf = 
			     new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			  sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));

			// ocrdDt is always the send time taken here, never a value from the request.
			eventBody.put("ocrdDt", sdf.format(dt));
			
			// Observed and received times are passed through as the request holds them, with no
			// reformatting.
			eventBody.put("obsvdDt", eventReq.getObsvdDt());
			eventBody.put("recvdDt", eventReq.getRecvdDt());
			eventBody.put("type", eventReq.getType());
			
			if (eventReq.getEventData() != null) {
				
				JSONObject jsonData  = new JSONObject();
				Map<String, Object>  eventData = eventReq.getEventData();
				
				// Each eventData entry becomes one key of summaryData; values that are not HashMap
				// or ArrayList instances (or their subclasses) are handed to put unchanged.
				for (Map.Entry<String, Object> entry : eventData.entrySet()) {
				    System.out.println("Key = " + entry.getKey() + 
				                             ", Value = " + entry.getValue());
				    
				    // Nested maps and lists are converted to their JSON counterparts
				    if(entry.getValue() instanceof HashMap<?,?>) {
		                jsonData.put(entry.getKey(), new JSONObject((Map) entry.getValue()));
		            }
		            else if(entry.getValue() instanceof ArrayList<?>) {
		                JSONObject json = new JSONObject();
		                jsonData.put(entry.getKey(), new JSONArray((ArrayList<?>) entry.getValue()));
		            }
		            else {
		            	jsonData.put(entry.getKey(), entry.getValue());
		            }
				}
				
				// The request's eventData map travels under the key summaryData, not eventData;
				// for example, {"odoBus":"1234"} becomes "summaryData":{"odoBus":"1234"}.
				eventBody.put("summaryData", jsonData);
			}
			
			// Watcher settings are copied as flat string pairs; an empty map still produces an
			// empty "eventWatcher" object.
			if (eventReq.getEventWatcher() != null) {
				JSONObject eventWatcherObj  = new JSONObject();
				Map<String, String>  eventWatcher = eventReq.getEventWatcher();
				
				for (Map.Entry<String, String> entry : eventWatcher.entrySet()) {
				    System.out.println("Key = " + entry.getKey() + 
				                             ", Value = " + entry.getValue());
				    
				    eventWatcherObj.put(entry.getKey(), entry.getValue());
				}
				
				eventBody.put("eventWatcher", eventWatcherObj);
			}
			
			
			if (eventReq.getAppFamily() != null) {
				
				JSONObject jsonAppFamilyObj  = new JSONObject();
				
				// Each family is sent under its name, as an object of its afData pairs.
				for (AppFamily family : eventReq.getAppFamily()) {
					JSONObject jsonFamilyData  = new JSONObject();
					if (family.getAfData() != null) {
						for (AppFamilyData dataAf : family.getAfData()) {
							jsonFamilyData.put(dataAf.getK(), dataAf.getV());
						}
					}
					// A family whose afData is null still appears, as an empty object; two
					// families with the same afName share one key, so the later one overwrites the
					// earlier. For example, afName "A" with afData [{k:"sn",v:"1"}] gives
					// "af":{"A":{"sn":"1"}}.
					jsonAppFamilyObj.put(family.getAfName(), jsonFamilyData);
				}
				
				eventBody.put("af", jsonAppFamilyObj);
			}

			
			
			// busOdo and the "new" calcBusSpdOdo both take getNewCalcBusSpdOdo. The "previous"
			// block is always written, and "new" is added only when the new odometer source is
			// non-empty, so newOdoSrc "" yields just busOdo and previous.
			if (eventReq.getOdometerData() != null) {
				
				JSONObject jsonData  = new JSONObject();
				
				jsonData.put("busOdo", eventReq.getOdometerData().getNewCalcBusSpdOdo());
				
				JSONObject jsonPrevData  = new JSONObject();
				
				jsonPrevData.put("odoSrc", eventReq.getOdometerData().getPrevOdoSrc());
				jsonPrevData.put("calcBusSpdOdo", eventReq.getOdometerData().getPrevCalcBusSpdOdo());
				jsonPrevData.put("calcGpsOdo", eventReq.getOdometerData().getPrevGpsOdo());
				
				jsonData.put("previous", jsonPrevData);
				
				
				if (eventReq.getOdometerData().getNewOdoSrc() != null && !eventReq.getOdometerData().getNewOdoSrc().isEmpty()) {
					JSONObject jsonNewData  = new JSONObject();
					
					jsonNewData.put("odoSrc", eventReq.getOdometerData().getNewOdoSrc());
					jsonNewData.put("calcBusSpdOdo", eventReq.getOdometerData().getNewCalcBusSpdOdo());
					
					jsonData.put("new", jsonNewData);
				}
				
				
				eventBody.put("odometer", jsonData);
			}
			
			
			// Position data is copied field by field. The loc array keeps the element order of
			// getLoc, with no reordering into latitude/longitude.
			if (eventReq.getPvt() != null) {
				
				JSONObject jsonData  = new JSONObject();
				
				jsonData.put("alt",eventReq.getPvt().getAlt());
				
				jsonData.put("heading",eventReq.getPvt().getHeading());
				
				jsonData.put("pvtDt",eventReq.getPvt().getPvtDt());
				jsonData.put("speed",eventReq.getPvt().getSpeed());
				
				if(eventReq.getPvt().getLoc() != null){
					JSONArray locArray = new JSONArray();
					Double [] loc=eventReq.getPvt().getLoc();
					
					for(Double locNum:loc){
						locArray.put(locNum);
					}
					jsonData.put("loc", locArray);
				}
				
				eventBody.put("pvt", jsonData);
			}
			
			
			System.out.println("eventObject - " + eventBody);
			
			// The single event is wrapped in a one-element array under installationSummary, the
			// shape this endpoint is sent.
			eventArray.put(eventBody);
			
			System.out.println("eventsArray - " + eventArray);
			
			data.put("installationSummary", eventArray);
			
			System.out.println("requestObject - " + data);	

			
			// The request body is the serialized JSON text; the reply string is compared as a
			// whole, not parsed.
			String responseServerCall = ServiceHelper.makeServerCall(urlEvent, data.toString(), 3);
			
			// Matching ignores case, so "SUCCESS" counts, but any longer reply, such as a JSON
			// object containing Success, leaves the result false.
			if (responseServerCall != null && responseServerCall.equalsIgnoreCase("Success")) {
				System.out.println("postEventV4 status 200");	
				postEventSuccess = true;
			}
			
		} catch (SocketTimeoutException timeout) {
			// A timeout is logged before being rethrown, so it is both printed and seen by the
			// caller.
			timeout.printStackTrace();
			throw timeout;
		} 
		catch (Exception e) {
			// Rethrowing the catch-all Exception compiles because Java's precise rethrow limits e
			// to the checked exceptions the try can raise, all of which the method declares.
			throw e;
		}
		return postEventSuccess;
	}
	
	
	
	/* Posting event for v3 */
	public boolean postEventV3(Event eventResource) throws IOException,
			ParseException, JSONException, ResourceError {
		boolean postEventSuccess = false;
		// Same host-plus-path scheme as postEvent, using the EVENTV3 key.
		String urlEvent = ServiceHelper.getHostName()
				+ ServiceHelper.getUrl("EVENTV3");
		System.out
				.println("Delegate Post Event call service - " + urlEvent);
		JSONObject data = new JSONObject();
		JSONArray eventArray = new JSONArray();
		JSONObject eventBody = new JSONObject();
		try {
			System.out.println("event - " + eventResource);

			// Written without null checks; a null value removes the key, as in postEvent.
			eventBody.put("eventCode", eventResource.getEventCode());

			eventBody.put("objTId", eventResource.getObjTId());
			
			java.util.Date dt = new java.util.Date();
			  java.text.SimpleDateFormat sdf = 
			     new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			  sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));

			  // Same UTC send-time stamp as postEvent; any ocrdDt in the request object is not
			  // used.
			  eventBody.put("ocrdDt", sdf.format(dt));
			  
			eventBody.put("obsvdDt", eventResource.getObsvdDt());
			eventBody.put("recvdDt", eventResource.getRecvdDt());
			eventBody.put("type", eventResource.getType());
			
			// eventData is sent as an ordered array of {"k","v"} objects, for example
			// [{"k":"gpsStatus","v":"bad"}], rather than as the flat object postEvent builds.
			if (eventResource.getEventData() != null) {
				
				JSONArray jsonData  = new JSONArray();
				for(EventData data1 : eventResource.getEventData()){
		
					JSONObject json = new JSONObject();
					json.put("k", data1.getK());
					json.put("v", data1.getV());
					
					jsonData.put(json);
				}
				
				eventBody.put("eventData", jsonData);
			}
			
			
			
			if (eventResource.getAppFamily() != null) {
				
				JSONArray jsonData  = new JSONArray();
				for(AppFamily data1 : eventResource.getAppFamily()){
		
					JSONObject json = new JSONObject();
					
					JSONArray jsonDataArray  = new JSONArray();
					
					// When afData is null, the afData key is left out entirely, unlike postEvent,
					// which sends an empty object.
					if (data1.getAfData()!= null) {
						
						for(AppFamilyData dataAf : data1.getAfData()){
							
							JSONObject jsonAfData = new JSONObject();
							jsonAfData.put("k", dataAf.getK());
							jsonAfData.put("v", dataAf.getV());
							
							jsonDataArray.put(jsonAfData);
						}
						json.put("afData",jsonDataArray);
					
					}
					
					// Each family becomes {"afData":[...],"afName":...}, and families keep their
					// list order.
					json.put("afName", data1.getAfName());
					jsonData.put(json);
				}
				
				eventBody.put("appFamily", jsonData);
			}

			
			// Same pvt shape as postEvent, with loc copied in array order.
			if (eventResource.getPvt() != null) {
				
				JSONObject jsonData  = new JSONObject();
				
				jsonData.put("alt",eventResource.getPvt().getAlt());
				
				jsonData.put("heading",eventResource.getPvt().getHeading());
				
				jsonData.put("pvtDt",eventResource.getPvt().getPvtDt());
				jsonData.put("speed",eventResource.getPvt().getSpeed());
				
				if(eventResource.getPvt().getLoc() != null){
					JSONArray locArray = new JSONArray();
					Double [] loc=eventResource.getPvt().getLoc();
					
					for(Double locNum:loc){
						locArray.put(locNum);
					}
					jsonData.put("loc", locArray);
				}
				
				eventBody.put("pvt", jsonData);
			}
			
			
			System.out.println("eventObject - " + eventBody);
			
			eventArray.put(eventBody);
			
			System.out.println("eventsArray - " + eventArray);
			
			// This endpoint takes the one-element array under "events" instead of
			// "installationSummary".
			data.put("events", eventArray);
			
			System.out.println("requestObject - " + data);	

			
			String responseServerCall = ServiceHelper.makeServerCall(urlEvent, data.toString(), 3);		
			if (responseServerCall != null) {
				// The reply must be a JSON object with an integer statusCode; non-JSON text or a
				// missing key raises JSONException, which is rethrown. Only a null reply quietly
				// returns false.
				JSONObject resultJsonObj = new JSONObject(responseServerCall);
				System.out.println("postv3Event status :"+ resultJsonObj.getInt("statusCode"));
				if(resultJsonObj.getInt("statusCode") == 200){
					System.out.println("postv3Event status 200");	
					postEventSuccess = true;
				}
			}
			
		} catch (SocketTimeoutException timeout) {
			timeout.printStackTrace();
			throw timeout;
		} 
		catch (Exception e) {
			throw e;
		}
		return postEventSuccess;
	}
	
	
	
	public EventRequest getEventV4Object() {
		// Replaced by the Gson result below, so only the parsed object is returned.
		EventRequest event = new EventRequest();
		String str01 = "{\n"
				  + "\"pvt\":{\n"
				   +		"\"loc\":[\n"
				    +			"42.47665,\n"
				     +			"-72.7961\n"
				   + "],\n"
				   + "\"pvtDt\":\"2016-06-22T16:16:16Z\",\n"
					+ "\"speed\":0,\n"
				   + "\"heading\":0,\n"
				   + "\"alt\":0\n"
				  + "},\n"
				  + "\"ocrdDt\":\"2016-06-22T16:16:16Z\",\n"
				  + "\"objTId\":\"5755e26ae4b04ff5ad1f0c6a\",\n"
				  + "\"eventCode\":\"42\",\n"
				  + "\"obsvdDt\":\"2016-06-22T16:16:16Z\",\n"
				  + "\"recvdDt\":\"2016-06-22T16:16:16Z\",\n"
				  + "\"type\":\"telematics\",\n"
				  + "\"eventData\":{\n"
					+	"\"gpsStatus\":\"good\",\n"
				     +   "\"odoBus\":\"1234\",\n"
					+	"\"sn\":\"A100003E4BACD1\",\n"
					+	"\"lic\":\"QWE345\",\n"
					+	"\"vin\":\"2G2WP552771216749\",\n"
					+	"\"vehMdl\":\"IMPALA\",\n"
					+	"\"venMnf\":\"CHEVY\",\n"
					+	"\"vehYr\":\"2010\",\n"
					+	"\"ignTest\":\"PASS\",\n"
					+	"\"gpsTest\":\"PASS\",\n"
					+	"\"commTest\":\"PASS\",\n"
					+	"\"rssi\":\"-26\"\n"
				     +  "}\n"
				  + "}\n";

		System.out.println("getObject event input - " + str01);
		
		Gson gson = new GsonBuilder().create();
		
		
		// Gson maps JSON keys onto same-named fields and by default skips keys with no matching
		// field.
		event = gson.fromJson(str01, EventRequest.class);
		
		System.out.println("getObject event - " + event);
		return event;
	}
	
	
	public Event getEventV3Object() {
		// Overwritten by the parse result, as in getEventV4Object.
		Event event = new Event();
		String str01 = " {\n"
				+ "    \"appFamily\" : [ {\n"
				+ "      \"afData\" : [ {\n"
				+ "        \"k\" : \"sn\", \n"
				+ "        \"v\" : \"100000000005324\"\n"
				+ "      }, {\n"
				+ "        \"k\" : \"lic\", \n"
				+ "        \"v\" : \"xxxxxxx\"\n"
				+ "      }, {\n"
				+ "        \"k\" : \"vin\", \n"
				+ "        \"v\" : \"1M8GDM9AXKP042788\"\n"
				+ "      }, {\n"
				+ "        \"k\" : \"vehMdl\", \n"
				+ "        \"v\" : \"F-250\"\n"
				+ "      }, {\n"
				+ "        \"k\" : \"vehMnf\", \n"
				+ "        \"v\" : \"Ford\"\n"
				+ "      }, {\n"
				+ "        \"k\" : \"vehYr\",\n"
				+ "        \"v\" : \"2015\" \n"
				+ "      }, {\n"
				+ "        \"k\" : \"ignTest\",\n"
				+ "        \"v\" : \"PASS\" \n"
				+ "      }, {\n"
				+ "        \"k\" : \"gpsTest\",\n"
				+ "        \"v\" : \"PASS\" \n"
				+ "      }, {\n"
				+ "        \"k\" : \"commTest\", \n"
				+ "        \"v\" : \"PASS\" \n"
				+ "      }, {\n"
				+ "        \"k\" : \"uiDeviceSN\", \n"
				+ "        \"v\" : \"xxyyyss\"\n"
				+ "      }, {\n"
				+ "        \"k\" : \"uiDeviceInstall\",\n"
				+ "        \"v\" : \"PASS\"\n"
				+ "      }, {\n"
				+ "        \"k\" : \"installCode\",\n"
				+ "        \"v\" : \"a8e4b0c2d25f3\"\n"
				+ "      }, {\n"
				+ "        \"k\" : \"workOrder\",\n"
				+ "        \"v\" : \"1264453\"\n"
				+ "      } ],\n"
				+ "      \"afName\" : \"GeoManager\"\n"
				+ "    } ],\n"
				+ "    \"objTId\" : \"565569a8e4b0c2d25f3fd852\", \n"
				+ "    \"ocrdDt\" : \"2016-05-09T09:15:05Z\", \n"
				+ "    \"pvt\" : {\n"
				+ "      \"loc\" : [ -117.992358, 33.691194 ],\n"
				+ "      \"alt\" : 0.0,\n"
				+ "      \"speed\" : 0.0,\n"
				+ "      \"heading\" : 7.0,\n"
				+ "      \"pvtDt\" : \"2016-05-09T09:15:05Z\" \n"
				+ "    },\n"
				+ "    \"type\" : \"Telematics\",\n"
				+ "    \"eventCode\" : \"42\",\n"
				+ "    \"eventData\" : [ {\n"
				+ "      \"k\" : \"gpsStatus\",\n"
				+ "      \"v\" : \"bad\" \n"
				+ "    }, {\n"
				+ "      \"k\" : \"hdop\", \n"
				+ "      \"v\" : 1.4\n"
				+ "    }, {\n"
				+ "      \"k\" : \"odoBus\", \n"
				+ "      \"v\" : \"2980\"\n"
				+ "    } ]\n"
				+ "  } ";

		System.out.println("getObject event input - " + str01);
		
		Gson gson = new GsonBuilder().create();
		
		
		// Parses the fixed sample into an Event whose appFamily and eventData lists use the k/v
		// shape that postEventV3 serializes.
		event = gson.fromJson(str01, Event.class);
		
		System.out.println("getObject event - " + event);
		return event;
	}
	
	
	
	
	
	public boolean startEventWatcher(int vEventCode, String objTid, String duration, double latitude, double logititude, String reason, int targetEvtCode ) {
		// Starts false and becomes true only on a 200 statusCode; every exception below is caught,
		// so failures appear as false and are never thrown.
		boolean iret = false;

		// Posts to the fixed URL_EVENTS path, not to a key looked up through getUrl.
		String urlEvent = ServiceHelper.getHostName()+URL_EVENTS;
		JSONObject request = new JSONObject();
		JSONArray eventsArr= new JSONArray();
		JSONObject eventObj = new JSONObject();
		JSONObject pvtObj = new JSONObject();
		JSONArray locArr = new JSONArray();
		JSONArray eventDataArray=  new JSONArray();
		JSONObject eventDataObj = new JSONObject();

		try {
			// One instant is formatted twice, so ocrdDt and obsvdDt are always identical.
			Date nowUtc = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));


			// eventCode is sent as a JSON number here, while the appName and type values are fixed
			// strings.
			eventObj.put("eventCode", vEventCode);
			eventObj.put("appName", "BEP");
			eventObj.put("type", "telematics");
			eventObj.put("objTId", objTid);
			eventObj.put("ocrdDt",sdf.format(nowUtc));
			eventObj.put("obsvdDt",sdf.format(nowUtc));

			// Current location as [latitude, longitude]
			locArr.put(latitude);
			locArr.put(logititude);
			pvtObj.put("loc",locArr);
			eventObj.put("pvt", pvtObj);
			
			// Watcher settings travel as an "eventwatcher" key/value entry in eventData
			JSONObject eventWatcherValue = new JSONObject();
			eventWatcherValue.put("duration", duration);
			eventWatcherValue.put("targetEventCode", targetEvtCode);
			
			// The watcher value is a nested object, so duration "30" with target 5 gives
			// "eventData":[{"k":"eventwatcher","v":{"duration":"30","targetEventCode":5}}].
			eventDataObj.put("k", "eventwatcher");
			eventDataObj.put("v", eventWatcherValue);
			
			eventDataArray.put(eventDataObj);
			eventObj.put("eventData", eventDataArray);
	       
			// A null reason removes the key, so the event is sent without one.
			eventObj.put("reason", reason);

			eventsArr.put(eventObj);
			request.put("events", eventsArr);

			// The reply is read the same way as in postEventV3: a JSON object whose integer
			// statusCode must equal 200.
			String responseServerCall = ServiceHelper.makeServerCall(urlEvent, request.toString(), 3);
			if (responseServerCall != null) {
				JSONObject resultJsonObj = new JSONObject(responseServerCall);
				System.out.println("Event startwatcher status :"+ resultJsonObj.getInt("statusCode"));
				if(resultJsonObj.getInt("statusCode") == 200){
					System.out.println("Event startwatcher status 200");	
					iret = true;
				}
			}
		} catch (Exception e) {
			// Parse errors, timeouts and service errors all land here and are only printed; the
			// caller sees false with no cause.
			e.printStackTrace();
			iret = false;
		}

		return iret;
	}

	
	public boolean stopEventWatcher(int sEventCode, String objTId, double latitude, double logititude, String reason ) {
		// Same success and failure rules as startEventWatcher: true only on a 200 statusCode, and
		// false on any exception.
		boolean iret = false;

		// Same endpoint and envelope as startEventWatcher, but without eventData, so no duration
		// or target code is sent.
		String urlEvent = ServiceHelper.getHostName()+URL_EVENTS;
		JSONObject request = new JSONObject();
		JSONArray eventsArr= new JSONArray();
		JSONObject eventObj = new JSONObject();
		JSONObject pvtObj = new JSONObject();
		JSONArray locArr = new JSONArray();
		
		try {
			Date nowUtc = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));

			eventObj.put("eventCode", sEventCode);
			eventObj.put("appName", "BEP");
			eventObj.put("type", "telematics");
			eventObj.put("objTId", objTId);
			// Both timestamps come from one instant, as in startEventWatcher.
			eventObj.put("ocrdDt",sdf.format(nowUtc));
			eventObj.put("obsvdDt",sdf.format(nowUtc));

			// Current location as [latitude, longitude]
			locArr.put(latitude);
			locArr.put(logititude);
			pvtObj.put("loc",locArr);
			eventObj.put("pvt", pvtObj);

			eventObj.put("reason", reason);

			eventsArr.put(eventObj);
			request.put("events", eventsArr);

			// Like startEventWatcher, a reply that is not JSON or lacks statusCode throws, and the
			// catch below turns that into false.
			String responseServerCall = ServiceHelper.makeServerCall(urlEvent, request.toString(), 3);
			if (responseServerCall != null) {
				JSONObject resultJsonObj = new JSONObject(responseServerCall);
				System.out.println("Event stopwatcher status :"+ resultJsonObj.getInt("statusCode"));
				if(resultJsonObj.getInt("statusCode") == 200){
					System.out.println("Event stopwatcher status 200");	
					iret = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			iret = false;
		}

		return iret;
	}

	


}
