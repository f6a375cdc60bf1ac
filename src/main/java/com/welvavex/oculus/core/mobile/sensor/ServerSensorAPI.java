/*
 * Talks to the sensor server through ServiceHelper. createSensor posts a JSON payload and reads
 * the new sensor's tId from the reply. getSensorBySno queries by serial number and converts the
 * reply with constructSensorObj. createSensor swallows every error and returns null, while
 * getSensorBySno passes errors up so SensorBGService can classify them.
 */
package com.welvavex.oculus.core.mobile.sensor;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.ResourceError;
import com.welvavex.fsm.fieldmaster.service.ServiceHelper;
import com.welvavex.fsm.fieldmaster.service.common.ObscuredSharedPreferences;
import com.welvavex.oculus.core.mobile.sensor.to.Sensor;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.text.ParseException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerSensorAPI
{
	public static final String URL_SENSOR = "/sensorapiqa/v4";
	SharedPreferences pref = null;

	public ServerSensorAPI() {
		pref = new ObscuredSharedPreferences(ApplicationContextProvider.getContext(),
				PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()));
	}

	/**
	 * Creates Sensor on the oculus cloud and returns its tId, or null on failure
	 */
	public String createSensor(String accountTId, String sno, String type, String mnf, String mdl, String descr, String name, String ipAdrs, String lifeState, String appId, String appName, String userId, String scmaVer) {
		String url = ServiceHelper.getHostName()+ServiceHelper.getUrl("SENSOR");
		String tId = null;
		try {
			JSONObject sensorJSON = new JSONObject();
			JSONArray sensorJSONArray = new JSONArray();
			JSONObject sensorObj = new JSONObject();
			sensorObj.put("accountTId", accountTId);
			sensorObj.put("sn", sno);
			sensorObj.put("type", type);
			sensorObj.put("mnf", mnf);
			sensorObj.put("mdl", mdl);
			sensorObj.put("descr", descr);
			sensorObj.put("name", name);
			sensorObj.put("ipAdrs", ipAdrs);
			sensorObj.put("lifeState", lifeState);
			sensorObj.put("appId", appId);
			sensorObj.put("appName", appName);
			sensorObj.put("userId", userId);
			sensorObj.put("scmaVer", scmaVer);
			// The payload is {"sensors":[{...}]}, holding this one sensor at index 0 with the
			// thirteen arguments under fixed field names.
			sensorJSONArray.put(0, sensorObj);
			sensorJSON.put("sensors", sensorJSONArray);

			String body = ServiceHelper.makeServerCall(url, sensorJSON.toString(), 3);
			//Reading the created sensor's tId from the response
			JSONObject json = new JSONObject(body);
			// A tId is returned only when statusCode is 201 and details holds at least one entry.
			// A null, non-JSON or incomplete body throws, the exception is caught below, and the
			// method returns null.
			if(json.getInt("statusCode") == 201 && json.getJSONArray("details").length() > 0) {
				tId = json.getJSONArray("details").getJSONObject(0).getString("tId");
			}
			} catch(Exception e) {
			e.printStackTrace();
		}
		return tId;
	}

	/**
	 * The logger is named from String.valueOf of the class, so its name starts with "class "
	 * before the qualified class name.
	 */
	static Logger mLog = Logger.getLogger(String.valueOf(ServerSensorAPI.class));

	/**
	 * Fetches the sensor with the given serial number from the server
	 */
	public Sensor getSensorBySno(String serialNumber) throws IOException, ParseException, JSONException, ResourceError, Exception {
		// The serial number is URL-encoded as UTF-8, so "AB 12" becomes "AB+12". A null serial
		// number is concatenated as the text "null".
		String url = ServiceHelper.getHostName()+ServiceHelper.getUrl("WSAPI_VEHICLES")+"?sn="+(serialNumber != null ? URLEncoder.encode(serialNumber, "UTF-8") : null);
		mLog.info("url: "+ url);
		Sensor sensor = null;
		try {
			String body = ServiceHelper.makeServerCall(url, null, 1);
			mLog.info("get sensor by sno response: "+body);
			// A null body yields a null Sensor instead of an exception.
			if(body != null) {
				JSONObject response = new JSONObject(body);
				mLog.info("Sensor resp: " + response.toString());
				sensor = constructSensorObj(response);
			}
		} catch(ConnectTimeoutException ex) {
			throw ex;
		} catch (SocketTimeoutException ex) {
			throw ex;
		} catch(Exception e) {
			throw e;
		}
		return sensor;
	}

	/**Constructs Sensor object from the Sensor response JSONObject
	 */

	public static Sensor constructSensorObj(JSONObject sensorResponse) throws Exception {
		Sensor sensor = new Sensor();
		// Only the first appFamily entry is read. A missing "appFamily", "attributes",
		// "serialNumber", "deviceType" or "name" throws JSONException. An empty appFamily array
		// leaves sn and mdl as empty strings.
		JSONArray appFamily = sensorResponse.getJSONArray("appFamily");
		String serialNumber = "";
		String model ="";
		if(appFamily != null && appFamily.length() > 0) {
			JSONObject appFamilyObj = appFamily.getJSONObject(0);
			if(appFamilyObj != null) {
				final JSONObject objAttributes = appFamilyObj.getJSONObject("attributes");
				serialNumber = objAttributes != null && objAttributes.getString("serialNumber") != null ? objAttributes.getString("serialNumber") : "";
				model = objAttributes != null && objAttributes.getString("deviceType") != null ? objAttributes.getString("deviceType") : "";
			}
		}
		String name = sensorResponse.getString("name");
		sensor.setSn(serialNumber);
		sensor.setMdl(model);
		sensor.setName(name);
		sensor.setAccountTId(sensorResponse.optString("accountTId", null));
		// The server's name doubles as tId. For example,
		// {"name":"S1","appFamily":[{"attributes":{"serialNumber":"X9","deviceType":"T"}}]} gives
		// sn X9, mdl T, name and tId S1, and accountTId null because that field is absent.
		sensor.settId(name);
		return sensor;
	}
}
