/*
 * Wraps a REST asset service. Each method builds a URL from ServiceHelper's host name plus a named
 * path and calls ServiceHelper.makeServerCall with a method code (1 GET, 2 PUT, 3 POST, per the
 * inline comments). The JSON reply is turned into Asset, AssetModel or AssetType objects with
 * org.json and Gson. Lookups return an object or a list, create returns the new tId and update
 * returns SUCCESS. The two model-list methods fill lists the caller passes in, and every catch
 * clause rethrows what it caught.
 */
package com.welvavex.oculus.core.mobile.asset;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.ResourceError;
import com.welvavex.fsm.fieldmaster.service.ServiceHelper;
import com.welvavex.fsm.fieldmaster.service.common.ObscuredSharedPreferences;
import com.welvavex.oculus.core.mobile.asset.to.Asset;
import com.welvavex.oculus.core.mobile.asset.to.AssetModel;
import com.welvavex.oculus.core.mobile.asset.to.AssetSearchParameters;
import com.welvavex.oculus.core.mobile.asset.to.AssetType;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asset Service APIs
 */
public class ServerAssetAPI {
	/**
	 * Returned by updateAssetByTId when its PUT call comes back without throwing.
	 */
	public static final String SUCCESS = "SUCCESS";
	public static final String FAILURE = "FAILURE";

	/**
	 * String.valueOf on a Class calls its toString, so the logger name is "class " followed by the
	 * full class name; one logger is shared by all instances.
	 */
	static Logger mLog = Logger.getLogger(String.valueOf(ServerAssetAPI.class));

	SharedPreferences pref;

	public ServerAssetAPI() {
		// Wraps the app's default shared preferences in ObscuredSharedPreferences, so
		// ApplicationContextProvider must already hold a context when this object is built.
		pref = new ObscuredSharedPreferences(ApplicationContextProvider.getContext(), PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()));
	}

	/**
	 * Gets the asset by the asset tId.
	 *
	 * @param assetTId
	 *            the asset tId
	 * @return the asset by the assetTId
	 * @throws JSONException 
	 * @throws ParseException 
	 */
	public Asset getAssetByTId(String assetTId)
			throws IOException, ParseException, JSONException, ResourceError {
		System.out.println("auth inside serverapi getAssetByTId");
		// The tId is appended as a raw path segment with no URL encoding, e.g. host + ASSET path +
		// "/A1".
		String url = ServiceHelper.getHostName() + ServiceHelper.getUrl("ASSET") + "/"+ assetTId;
		String response;
		try {
			// method 1 = GET
			response = ServiceHelper.makeServerCall(url, null, 1);
			System.out.println("Get Asset by tId response:" + response);
			// Parsing into a JSONObject first makes a reply that is not a JSON object fail with
			// JSONException; the object is then serialised again for Gson.
			JSONObject jsonObjAssets = new JSONObject(response);
			return new GsonBuilder().create().fromJson(jsonObjAssets.toString(), Asset.class);

		} catch (ConnectTimeoutException ce) {
			throw ce;
		} catch (SocketTimeoutException se) {
			throw se;
		} catch (Exception e) {
			throw e;
		}
	}
	/**
	 * Gets the asset list.
	 *
	 * @param sp
	 *            the search parameters
	 * @return the asset list
	 */
	public ArrayList getAssetList(AssetSearchParameters sp) throws IOException, ParseException, JSONException, ResourceError {
		StringBuffer url = new StringBuffer(ServiceHelper.getHostName() + ServiceHelper.getUrl("ASSET"));
		if (sp != null) {
			// Each parameter that is present is written as name=value followed by "&". Example: sn
			// "A B" and accountTId "7" give "?sn=A+B&accountTId=7&" before trimming.
			url.append("?");
			String sn = sp.getSn();
			if (sn != null) {
				url.append("sn=" + URLEncoder.encode(sp.getSn(), "UTF-8") + "&");
			}
			String accountTId = sp.getAccountTId();
			if (accountTId != null) {
				url.append("accountTId=" + URLEncoder.encode(sp.getAccountTId(), "UTF-8") + "&");
			}
			// Removes the trailing "&", or the lone "?" when both parameters are null, which
			// leaves the bare ASSET path.
			url.deleteCharAt(url.length() - 1);
		}
		String response;
		try {
			response = ServiceHelper.makeServerCall(url.toString(), null, 1);
			JSONObject jsonObjAssets = new JSONObject(response);
			Gson gson = new GsonBuilder().create();
			// Stays null when the "assets" array is empty, so callers get null rather than an
			// empty list.
			ArrayList<Asset> assetlist = null;
			// getJSONArray throws JSONException if the reply has no "assets" key.
			JSONArray jsonArrAssets = jsonObjAssets.getJSONArray("assets");
			if (jsonArrAssets.length() > 0) {
				assetlist = new ArrayList<Asset>();
				for (int idx = 0; idx < jsonArrAssets.length(); idx++) {
					Asset asset = gson.fromJson(jsonArrAssets.getJSONObject(idx).toString(), Asset.class);
					// makeCode is read from the nested data object and set explicitly; when data
					// is missing, or makeCode is missing or JSON null, whatever Gson produced is
					// left as is.
					if (jsonArrAssets.getJSONObject(idx).has("data")) {
						if (!jsonArrAssets.getJSONObject(idx).getJSONObject("data").isNull("makeCode")) {
							asset.setMakeCode(jsonArrAssets.getJSONObject(idx).getJSONObject("data").getString("makeCode"));
						}
					}
					assetlist.add(asset);
				}
				mLog.info("FM :: asset list : " + assetlist.toString());
			}
			return assetlist;

		} catch (ConnectTimeoutException ce) {
			throw ce;
		} catch (SocketTimeoutException se) {
			throw se;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Creates an asset.
	 *
	 * @param accountTId            
	 * @param asset           
	 * @return the tId of the created asset, or null
	 */
	public String createAsset(String accountTId, Asset asset)
			throws IOException, ParseException, JSONException, ResourceError {
		String url = ServiceHelper.getHostName() + ServiceHelper.getUrl("ASSET");
		try {
			JSONObject assetObject = new JSONObject();
			JSONArray arrayAsset = new JSONArray();
			JSONObject assetlist = new JSONObject();
			// accountTId is put without a null check; org.json removes a key whose value is put as
			// null, so a null id is simply left out of the body.
			assetlist.put("accountTId", accountTId);
			if (asset.getMnf() != null) {
				assetlist.put("mnf", asset.getMnf());
			}
			if (asset.getMdl() != null) {
				assetlist.put("mdl", asset.getMdl());
			}
			if (asset.getSn() != null) {
				assetlist.put("sn", asset.getSn());
			}
			// lifeState is fixed to ACTV on every create, whatever the asset holds.
			assetlist.put("lifeState", "ACTV");
			if (asset.getName() != null) {
				assetlist.put("name", asset.getName());
			}
			if (asset.getMdlYr() != null) {
				assetlist.put("mdlYr", asset.getMdlYr());
			}
			if (asset.getMdlTId() != null) {
				assetlist.put("mdlTId", asset.getMdlTId());
			}
			if (asset.getType() != null) {
				assetlist.put("type", asset.getType());
			}
			if (asset.getTypeTId() != null) {
				assetlist.put("typeTId", asset.getTypeTId());
			}
			// brand is sent only when non-empty, and makeCode only together with a brand, nested
			// as {"brand":"X","data":{"makeCode":"Y"}}.
			if((asset.getBrand() != null) && (!asset.getBrand().isEmpty())){
				assetlist.put("brand", asset.getBrand());
				if((asset.getMakeCode() != null) && (!asset.getMakeCode().isEmpty())){
					JSONObject data = new JSONObject();
					data.put("makeCode", asset.getMakeCode());
					assetlist.put("data", data);
				}
			}
			// The single asset is wrapped in an array, giving a body of the form
			// {"assets":[{...}]}.
			arrayAsset.put(assetlist);
			assetObject.put("assets", arrayAsset);
			// method 3 = POST
			String response = ServiceHelper.makeServerCall(url, assetObject.toString(), 3);

			JSONObject jsonObjDevice = new JSONObject(response);
			// Only a statusCode of 201 in the reply body with at least one details entry yields a
			// tId, taken from the first entry; any other status gives null. getInt throws
			// JSONException if statusCode is missing.
			if (jsonObjDevice.getInt("statusCode") == HttpURLConnection.HTTP_CREATED && jsonObjDevice.getJSONArray("details").length() > 0) {
				return jsonObjDevice.getJSONArray("details").getJSONObject(0).getString("tId").toString();
			}
			return null;
		} catch (ConnectTimeoutException ce) {
			throw ce;
		} catch (SocketTimeoutException se) {
			throw se;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Updates an asset.
	 *
	 * @param assetTId         
	 * @param asset               
	 * @return the string
	 */
	public String updateAssetByTId(String assetTId, Asset asset)
			throws IOException, ParseException, JSONException, ResourceError {
		String url = ServiceHelper.getHostName() + ServiceHelper.getUrl("ASSET")+ "/" + assetTId;
		try {
			// The body is a flat object holding only the non-null fields; unlike createAsset it
			// has no accountTId, no lifeState and no "assets" wrapper.
			JSONObject assets = new JSONObject();
			if (asset.getSn() != null) {
				assets.put("sn", asset.getSn());
			}
			if (asset.getMdl() != null) {
				assets.put("mdl", asset.getMdl());
			}
			if (asset.getMdlYr() != null) {
				assets.put("mdlYr", asset.getMdlYr());
			}
			if (asset.getMnf() != null) {
				assets.put("mnf", asset.getMnf());
			}
			if (asset.getName() != null) {
				assets.put("name", asset.getName());
			}
			if (asset.getMdlTId() != null) {
				assets.put("mdlTId", asset.getMdlTId());
			}
			if (asset.getType() != null) {
				assets.put("type", asset.getType());
			}
			if (asset.getTypeTId() != null) {
				assets.put("typeTId", asset.getTypeTId());
			}
			if((asset.getBrand() != null) && (!asset.getBrand().isEmpty())){
				assets.put("brand", asset.getBrand());
				if((asset.getMakeCode() != null) && (!asset.getMakeCode().isEmpty())){
					JSONObject data = new JSONObject();
					data.put("makeCode", asset.getMakeCode());
					assets.put("data", data);
				}
			}
			// method 2 = PUT
			ServiceHelper.makeServerCall(url, assets.toString(), 2);
			// The reply is not read, so any return from the call without an exception counts as
			// success.
			return SUCCESS;
		} catch (ConnectException ce) {
			// Unlike the other methods, these clauses catch ConnectException rather than
			// ConnectTimeoutException, and each prints the stack trace before rethrowing.
			ce.printStackTrace();
			throw ce;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Fetches type records for an account and sorts them by their "type" value. MODELS entries
	 * whose typeData holds mdl or mnf go to assetModelList, and TYPES entries go to assetTypeList.
	 * Both lists are appended to, not cleared, and must be non-null.
	 */
	public void getAssetModelList(String accountTId, ArrayList<AssetModel> assetModelList, ArrayList<AssetType> assetTypeList)
			throws IOException, ParseException, JSONException, ResourceError {
		StringBuffer url = new StringBuffer(ServiceHelper.getHostName() + ServiceHelper.getUrl("TYPES"));
		// With a null accountTId no query string is sent, so neither the objCat nor the
		// targetObjCat filter applies. The id is appended unencoded, e.g.
		// "?objCat=TYPES&targetObjCat=ASSETS&sourceAccountTId=42".
		if (accountTId != null) {
			url.append("?");
			String objCat = "TYPES";
			String targetObjCat = "ASSETS";
			url.append("objCat" + "=" + objCat + "&" + "targetObjCat" + "=" + targetObjCat);
			url.append("&");
			url.append("sourceAccountTId" + "=" + accountTId);
		}
		String response;
		try {
			response = ServiceHelper.makeServerCall(url.toString(), null, 1);
			JSONObject jsonObjModels = new JSONObject(response);
			Gson gson = new GsonBuilder().create();
			JSONArray jsonArrAssets = jsonObjModels.getJSONArray("types");

			if (jsonArrAssets.length() > 0) {
				for (int idx = 0; idx < jsonArrAssets.length(); idx++) {
					// has("type") is checked first because getString throws JSONException on a
					// missing key; entries of any other type are skipped.
					if (jsonArrAssets.getJSONObject(idx).has("type") && jsonArrAssets.getJSONObject(idx).getString("type").equals("MODELS")) {
						AssetModel model = gson.fromJson(jsonArrAssets.getJSONObject(idx).toString(), AssetModel.class);
						if (jsonArrAssets.getJSONObject(idx).has("typeData")) {
							JSONObject data = jsonArrAssets.getJSONObject(idx).getJSONObject("typeData");
							if (data.has("mdl")) {
								// mdl and mnf live in the nested typeData object, not at the
								// entry's top level, so they are copied onto the Gson-built model
								// by hand.
								model.setMdl(jsonArrAssets.getJSONObject(idx).getJSONObject("typeData").getString("mdl"));
							}
							if (data.has("mnf")) {
								model.setMnf(jsonArrAssets.getJSONObject(idx).getJSONObject("typeData").getString("mnf"));
							}
							// A MODELS entry without typeData, or with neither mdl nor mnf, is
							// still printed below but is not added.
							if (data.has("mdl") || data.has("mnf")) {
								assetModelList.add(model);
							}
						}
						System.out.println("Asset mnf: " + model.getMnf() + " mdl: " + model.getMdl() + " tid: "+ model.gettId());
					} else if (jsonArrAssets.getJSONObject(idx).has("type") && jsonArrAssets.getJSONObject(idx).getString("type").equals("TYPES")) {
						AssetType model = gson.fromJson(jsonArrAssets.getJSONObject(idx).toString(), AssetType.class);
						// TYPES entries are added exactly as Gson maps them, with no field checks.
						assetTypeList.add(model);
						System.out.println("Asset type: " + model.getType() + " tid: " + model.gettId());
					}
				}
				// The counts are list sizes, so they include any entries the lists held before
				// this call.
				mLog.info(String.format("Found %d Asset Models and %d types", assetModelList.size(), assetTypeList.size()));
			}
		} catch (ConnectTimeoutException ce) {
			throw ce;
		} catch (SocketTimeoutException se) {
			throw se;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Uses the same query and MODELS handling as getAssetModelList, but with targetObjCat
	 * VEHICLES; TYPES entries are ignored. The list is appended to, must be non-null, and gains
	 * nothing if the "types" array is empty.
	 */
	public void getVehicleModelList(String accountTId, ArrayList<AssetModel> assetModelList)
			throws IOException, ParseException, JSONException, ResourceError {
		StringBuffer url = new StringBuffer(ServiceHelper.getHostName()
				+ ServiceHelper.getUrl("TYPES"));
		if (accountTId != null) {
			url.append("?");
			String objCat = "TYPES";
			String targetObjCat = "VEHICLES";
			url.append("objCat" + "=" + objCat + "&" + "targetObjCat" + "=" + targetObjCat);
			url.append("&");
			// As in getAssetModelList, the account id is added unencoded and only when it is
			// non-null.
			url.append("sourceAccountTId" + "=" + accountTId);
		}
		String response;
		try {
			response = ServiceHelper.makeServerCall(url.toString(), null, 1);
			JSONObject jsonObjModels = new JSONObject(response);
			Gson gson = new GsonBuilder().create();
			JSONArray jsonArrAssets = jsonObjModels.getJSONArray("types");

			if (jsonArrAssets.length() > 0) {
				for (int idx = 0; idx < jsonArrAssets.length(); idx++) {
					if (jsonArrAssets.getJSONObject(idx).has("type")&& jsonArrAssets.getJSONObject(idx).getString("type").equals("MODELS")) {
						AssetModel model = gson.fromJson(jsonArrAssets.getJSONObject(idx).toString(), AssetModel.class);
						if (jsonArrAssets.getJSONObject(idx).has("typeData")) {
							JSONObject data = jsonArrAssets.getJSONObject(idx).getJSONObject("typeData");
							if (data.has("mdl")) {
								model.setMdl(jsonArrAssets.getJSONObject(idx).getJSONObject("typeData").getString("mdl"));
							}
							if (data.has("mnf")) {
								model.setMnf(jsonArrAssets.getJSONObject(idx).getJSONObject("typeData").getString("mnf"));
							}
							if (data.has("mdl") || data.has("mnf")) {
								assetModelList.add(model);
							}
						}
						System.out.println("Vehicle mnf: " + model.getMnf() + " mdl: " + model.getMdl() + " tid: "+ model.gettId());
					}
				}
				// The count includes models already in the list before the call.
				mLog.info(String.format("Found %d Vehicle Models",assetModelList.size()));
			}
		} catch (ConnectTimeoutException ce) {
			throw ce;
		} catch (SocketTimeoutException se) {
			throw se;
		} catch (Exception e) {
			throw e;
		}
	}
}
