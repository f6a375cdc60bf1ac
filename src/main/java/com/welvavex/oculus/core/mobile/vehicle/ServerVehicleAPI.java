/*
 * Calls the vehicle REST endpoints and converts between Vehicle objects and JSON. Every method
 * builds its URL from ServiceHelper.getHostName plus ServiceHelper.getUrl("VEHICLE") and sends it
 * through ServiceHelper.makeServerCall. Replies are parsed with org.json, and Gson maps each
 * vehicle object onto Vehicle. Reads copy makeCode out of a nested data object by hand, while
 * writes put makeCode back under data and nest the GMGR attribute map under af. Network and
 * parsing failures are rethrown unchanged, so VehicleBGService can sort them into timeout and
 * system errors.
 */
package com.welvavex.oculus.core.mobile.vehicle;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.ResourceError;
import com.welvavex.fsm.fieldmaster.service.ServiceHelper;
import com.welvavex.fsm.fieldmaster.service.common.ObscuredSharedPreferences;
import com.welvavex.oculus.core.mobile.vehicle.to.Vehicle;
import com.welvavex.oculus.core.mobile.vehicle.to.VehicleSearchParameters;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for calling the Vehicle rest API.
 */
public class ServerVehicleAPI {
    public static final String FAILURE = "FAILURE";
    public static final String SUCCESS = "SUCCESS";
    static Logger mLog = Logger.getLogger(String.valueOf(ServerVehicleAPI.class));
    private static final String URL_VEHICLES = "/vehicleapiqa/v4";
    SharedPreferences pref = null;

    public ServerVehicleAPI() {
        pref = new ObscuredSharedPreferences(
                ApplicationContextProvider.getContext(),
                PreferenceManager
                        .getDefaultSharedPreferences(ApplicationContextProvider.getContext()));
    }

    /**
     * Fetches the vehicle with the given tId.
     */
    public Vehicle getVehicleByTId(final String tId) throws IOException, ParseException,
            JSONException, ResourceError {
        System.out.println("auth inside serverapi getVehicleByTId");
        // The tId is appended as a path segment without URL encoding, so tId "V1" gives host +
        // vehicle path + "/V1".
        String url = ServiceHelper.getHostName()
                + ServiceHelper.getUrl("VEHICLE") + "/" + tId;
        try {
            String response = ServiceHelper.makeServerCall(url,
                    null, 1);
            System.out.println("Get Vehicle by tId response:" + response);
            org.json.JSONObject jsonResponse = new JSONObject(response);
            Gson gson = new GsonBuilder().create();
            // Gson maps the whole top-level response object onto Vehicle, so this reply is read as
            // one vehicle object rather than a vehicles array.
            Vehicle mVehicl = gson.fromJson(jsonResponse.toString(), Vehicle.class);
            // makeCode sits inside the nested data object and is copied over explicitly. A reply
            // containing {"data":{"makeCode":"M"}} yields makeCode "M"; if data or makeCode is
            // missing, whatever Gson set is kept.
            if (jsonResponse.has("data") && jsonResponse.getJSONObject("data").has("makeCode")) {
                mVehicl.setMakeCode(jsonResponse.getJSONObject("data").getString("makeCode"));
            }
            return mVehicl;
        } catch (ConnectTimeoutException exc) {
            throw exc;
        } catch (SocketTimeoutException ex) {
            throw ex;
        } catch (Exception ex) {
            throw ex;
        }
    }

    public Vehicle getVehicleByVin(final String vin) throws IOException, ParseException,
            JSONException, ResourceError {
        System.out.println("auth inside serverapi getVehicleByTId");
        // The VIN is URL-encoded as UTF-8 and sent as the sn query parameter. A null vin is
        // concatenated as the text null, giving "?sn=null".
        String url = ServiceHelper.getHostName()
                + ServiceHelper.getUrl("VEHICLE") + "?sn=" + (vin != null ? URLEncoder.encode(vin, "UTF-8") : null);
        try {
            String response = ServiceHelper.makeServerCall(url,
                    null, 1);
            System.out.println("Get Vehicle by tId response:" + response);
            org.json.JSONObject jsonResponse = new JSONObject(response);
            Gson gson = new GsonBuilder().create();
            Vehicle mVehicl = null;
            // org.json's getJSONArray throws JSONException when the vehicles key is absent, so
            // such a reply fails rather than returning null. An empty array returns null.
            JSONArray mVehicleObjArray = jsonResponse.getJSONArray("vehicles");
            if (mVehicleObjArray != null && mVehicleObjArray.length() > 0) {
                // Only the first element is returned, even when the array holds several vehicles.
                String mResponse = jsonResponse.getJSONArray("vehicles").getJSONObject(0).toString();
                mVehicl = gson.fromJson(mResponse,
                        Vehicle.class);
                if (mVehicleObjArray.getJSONObject(0).has("data")
                        && mVehicleObjArray.getJSONObject(0).getJSONObject("data").has("makeCode")) {
                    mVehicl.setMakeCode(mVehicleObjArray.getJSONObject(0).getJSONObject("data").getString("makeCode"));
                }
            }
            return mVehicl;
        } catch (ConnectTimeoutException exc) {
            throw exc;
        } catch (SocketTimeoutException ex) {
            throw ex;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Fetches the vehicles matching the given search parameters.
     */
    public ArrayList getVehicleList(VehicleSearchParameters parameter) throws IOException, ParseException,
            JSONException, ResourceError {
        // Builds "name=..&accountTId=..&" and then drops the last character. Name "T" and account
        // "A1" give "?name=T&accountTId=A1". With both null, the "?" itself is removed. The name is
        // URL-encoded; accountTId is not.
        StringBuffer url_parameter = new StringBuffer(ServiceHelper.getHostName() + ServiceHelper.getUrl("VEHICLE"));
        if (parameter != null) {
            url_parameter.append("?");
            if (parameter.getName() != null) {
                url_parameter.append("name=" + URLEncoder.encode(parameter.getName(), "UTF-8") + "&");
            }
            if (parameter.getAccountTId() != null) {
                url_parameter.append("accountTId=" + parameter.getAccountTId() + "&");
            }
            url_parameter.deleteCharAt(url_parameter.length() - 1);
        }
        try {
            String response = ServiceHelper.makeServerCall(url_parameter.toString(), null, 1);
            org.json.JSONObject jsonResponse = new JSONObject(response);
            Gson gson = new GsonBuilder().create();
            ArrayList mVehicleList = null;
            // As in getVehicleByVin, a missing vehicles key throws JSONException.
            JSONArray mVehicleObjArray = jsonResponse.getJSONArray("vehicles");
            // An empty vehicles array returns null rather than an empty list, so callers must
            // check for null. A non-empty array gives a raw ArrayList of Vehicle objects in server
            // order.
            if (mVehicleObjArray.length() > 0) {
                mVehicleList = new ArrayList();
                for (int i = 0; i < mVehicleObjArray.length(); i++) {
                    String mResponse = jsonResponse.getJSONArray("vehicles").getJSONObject(i).toString();
                    Vehicle mVehicle = gson.fromJson(mResponse,
                            Vehicle.class);
                    // makeCode is copied for each element from that element's own data object, the
                    // same way the single-vehicle lookups do it.
                    if (mVehicleObjArray.getJSONObject(i).has("data")
                            && mVehicleObjArray.getJSONObject(i).getJSONObject("data").has("makeCode")) {
                        mVehicle.setMakeCode(mVehicleObjArray.getJSONObject(i).getJSONObject("data").getString("makeCode"));
                    }
                    mVehicleList.add(mVehicle);
                }
                mLog.info("FM :: vehicle list : " + mVehicleList.toString());

            }
            return mVehicleList;

        } catch (ConnectTimeoutException exc) {
            throw exc;
        } catch (SocketTimeoutException ex) {
            throw ex;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * For Assigning or creating Vehcile.
     */
    public String createVehicle(final String accountTId, final Vehicle vehicle)
            throws IOException, ParseException, JSONException, ResourceError {
        // Posts to the collection URL with no tId; the new tId is read back from the reply.
        String mUrl = ServiceHelper.getHostName()
                + ServiceHelper.getUrl("VEHICLE");

        try {
            org.json.JSONObject postData = new org.json.JSONObject();
            org.json.JSONArray vehicleJsonArray = new org.json.JSONArray();
            // The request body is {"vehicles":[jsonObj]}, a one-element array, even though only a
            // single vehicle is created.
            org.json.JSONObject jsonObj = new org.json.JSONObject();
            // accountTId is always put, but org.json's put with a null value removes the key, so a
            // null account is simply left out of the body.
            jsonObj.put("accountTId", accountTId);

            if (vehicle.getMnf() != null)
                jsonObj.put("mnf", vehicle.getMnf());
            if (vehicle.getMdl() != null)
                jsonObj.put("mdl", vehicle.getMdl());
            // mdlTId is skipped when empty as well as when null. The other plain fields are sent
            // whenever they are non-null.
            if (vehicle.getMdlTId() != null && !vehicle.getMdlTId().isEmpty())
                jsonObj.put("mdlTId", vehicle.getMdlTId());
            if (vehicle.getSn() != null)
                jsonObj.put("sn", vehicle.getSn());
            // lifeState is fixed to ACTV for every created vehicle, whatever the Vehicle object
            // holds.
            jsonObj.put("lifeState", "ACTV");
            if (vehicle.getCls() != null)
                jsonObj.put("cls", vehicle.getCls());
            if (vehicle.getLic() != null)
                jsonObj.put("lic", vehicle.getLic());
            if (vehicle.getName() != null)
                jsonObj.put("name", vehicle.getName());
            if (vehicle.getBusType() != null)
                jsonObj.put("type", vehicle.getBusType());
            if (vehicle.getMdlYr() != null)
                jsonObj.put("mdlYr", vehicle.getMdlYr());
            if (vehicle.getDesc() != null)
                jsonObj.put("descr", vehicle.getDesc());
            // makeCode is sent only alongside a non-empty brand, inside a nested data object. For
            // example, brand "B" with makeCode "M" adds "brand":"B","data":{"makeCode":"M"}, and a
            // makeCode without a brand is dropped.
            if (vehicle.getBrand() != null && !vehicle.getBrand().isEmpty()) {
                jsonObj.put("brand", vehicle.getBrand());
                if (vehicle.getMakeCode() != null && !vehicle.getMakeCode().isEmpty()) {
                    JSONObject dataJsonObject = new JSONObject();
                    dataJsonObject.put("makeCode", vehicle.getMakeCode());
                    jsonObj.put("data", dataJsonObject);
                }
            }

            // Embedding the GMGR attributes to the Vehicle
            JSONObject afObject = null;
            HashMap<String, HashMap<String, String>> af = vehicle.getAf();
            // af is sent only when it has a GMGR entry. JSONObject(af) converts the outer map,
            // then the GMGR value is replaced by a JSONObject built from its inner map so it
            // serialises as a nested object. Any other af keys go through the outer conversion
            // only.
            if (af != null && af.get("GMGR") != null) {
                afObject = new JSONObject(af);
                JSONObject tempJsonObject = new JSONObject(af.get("GMGR"));
                afObject.put("GMGR", tempJsonObject);
                jsonObj.put("af", afObject);
            }
            vehicleJsonArray.put(jsonObj);
            postData.put("vehicles", vehicleJsonArray);
            String response = ServiceHelper.makeServerCall(mUrl,
                    postData.toString(), 3);
            org.json.JSONObject jsonResponse = new JSONObject(response);
            // Returns the tId of the first details entry only when statusCode is 201 and details
            // is non-empty. Any other status returns null, and a missing statusCode or details key
            // throws JSONException.
            if (jsonResponse.getInt("statusCode") == 201
                    && jsonResponse.getJSONArray("details").length() > 0) {
                return jsonResponse.getJSONArray("details").getJSONObject(0)
                        .getString("tId");
            }

            return null;

        } catch (ConnectTimeoutException exc) {
            throw exc;
        } catch (SocketTimeoutException ex) {
            throw ex;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Method for updating the vehicle by tId.
     *
     * @return String - SUCCESS
     * @throws IOException
     * @throws ParseException
     * @throws ResourceError
     * @throws JSONException
     */
    public String updateVehicleByTId(final String vehicleTId, final Vehicle vehicle)
            throws IOException, ParseException, JSONException, ResourceError {
        // Targets the single-vehicle URL. Unlike createVehicle, the body is a flat object with no
        // vehicles wrapper, no accountTId and no lifeState.
        String url = ServiceHelper.getHostName()
                + ServiceHelper.getUrl("VEHICLE") + "/" + vehicleTId;

        try {
            org.json.JSONObject jsonObj = new org.json.JSONObject();
            if (vehicle.getSn() != null)
                jsonObj.put("sn", vehicle.getSn());
            if (vehicle.getCls() != null)
                jsonObj.put("cls", vehicle.getCls());
            if (vehicle.getDesc() != null)
                jsonObj.put("descr", vehicle.getDesc());
            if (vehicle.getLic() != null)
                jsonObj.put("lic", vehicle.getLic());
            if (vehicle.getMdl() != null)
                jsonObj.put("mdl", vehicle.getMdl());
            // mdlTId is sent here even when it is empty, whereas createVehicle skips an empty
            // value.
            if (vehicle.getMdlTId() != null)
                jsonObj.put("mdlTId", vehicle.getMdlTId());
            if (vehicle.getMdlYr() != null)
                jsonObj.put("mdlYr", vehicle.getMdlYr());
            if (vehicle.getMnf() != null)
                jsonObj.put("mnf", vehicle.getMnf());
            if (vehicle.getName() != null)
                jsonObj.put("name", vehicle.getName());
            if (vehicle.getBrand() != null && !vehicle.getBrand().isEmpty()) {
                jsonObj.put("brand", vehicle.getBrand());
                if (vehicle.getMakeCode() != null && !vehicle.getMakeCode().isEmpty()) {
                    JSONObject dataJsonObject = new JSONObject();
                    dataJsonObject.put("makeCode", vehicle.getMakeCode());
                    jsonObj.put("data", dataJsonObject);
                }
            }
            // Embedding the GMGR attributes to the Vehicle
            JSONObject afObject = null;
            HashMap<String, HashMap<String, String>> af = vehicle.getAf();
            if (af != null && af.get("GMGR") != null) {
                afObject = new JSONObject(af);
                JSONObject tempJsonObject = new JSONObject(af.get("GMGR"));
                afObject.put("GMGR", tempJsonObject);
                jsonObj.put("af", afObject);
            }
            // The server's reply is discarded, so SUCCESS only means that makeServerCall returned
            // without throwing.
            ServiceHelper.makeServerCall(url,
                    jsonObj.toString(), 2);
            return SUCCESS;
        } catch (ConnectException exc) {
            // Each failure is printed and then rethrown, so the caller still sees the original
            // exception type.
            exc.printStackTrace();
            throw exc;
        } catch (SocketTimeoutException ex) {
            ex.printStackTrace();
            throw ex;
        } catch (Exception exe) {
            exe.printStackTrace();
            throw exe;
        }
    }

}
