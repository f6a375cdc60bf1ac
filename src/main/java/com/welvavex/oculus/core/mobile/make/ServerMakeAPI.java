/*
 * Fetches makes from the server by name. lookupMakeByName strips a region suffix from the
 * configured host, appends the "MAKE" endpoint path and fixed query options, and makes one server
 * call. It then maps each entry of the response's "Makes" array to a Make with Gson. Network,
 * parse and JSON failures propagate to the caller, while a missing endpoint path or a null
 * response body gives null or an empty list instead.
 */
package com.welvavex.oculus.core.mobile.make;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.ResourceError;
import com.welvavex.fsm.fieldmaster.service.ServiceHelper;
import com.welvavex.fsm.fieldmaster.service.common.ObscuredSharedPreferences;
import com.welvavex.oculus.core.mobile.make.to.Make;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerMakeAPI {
	
	public static final String SUCCESS = "SUCCESS";	
	public static final String FAILURE = "FAILURE";
	
	static Logger mLog = Logger.getLogger(""+ServerMakeAPI.class);
	
	SharedPreferences pref = null;
	
	public ServerMakeAPI() {
		pref = new ObscuredSharedPreferences(ApplicationContextProvider.getContext(), 
						PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()));
	}
	
	
	public ArrayList<Make> lookupMakeByName(String filter)
            throws IOException, ParseException, JSONException, ResourceError
    {
        ArrayList<Make> responseList = new ArrayList<Make>();

        String host = ServiceHelper.getHostName();

        // Strip the region suffix from the host name.
        if(host.endsWith("/qa"))
        {
            // Only the trailing "/qa" is removed. The checks run
            // in order qa, na, eu, so "x/eu/qa" becomes "x/eu" and then "x".
            host = host.substring(0, host.length() - 3);
        }

        if(host.endsWith("/na"))
        {
            host = host.substring(0, host.length() - 3);
        }

        if(host.endsWith("/eu"))
        {
            host = host.substring(0, host.length() - 3);
        }

        String urlPart = ServiceHelper.getUrl("MAKE");

        // With no endpoint configured for "MAKE" no request is sent and the caller gets null,
        // unlike the empty list returned for a null response.
        if(urlPart==null || urlPart.isEmpty())
        {
            return null;
        }

        // For host "h/na", path "/makes" and filter "Ford F" the final URL is
        // "h/makes?filter=Ford+F&by=0&filterType=0&SortBy=Name"; a null filter is appended as the
        // text "null".
        StringBuffer sb = new StringBuffer(host+urlPart);

        /////////////////////////////
        // filter
        /////////////////////////////
        sb.append("?filter="+(filter != null ? URLEncoder.encode(filter, "UTF-8") : null));

        /////////////////////////////
        // by
        /////////////////////////////
        sb.append("&by=0&filterType=0&SortBy=Name");


        try
        {
            String responseJSON = ServiceHelper.makeServerCall(sb.toString(), null, 1);
            mLog.info("make lookup response: " + responseJSON);

            if (responseJSON != null)
            {
                    JSONObject jsonObj = new JSONObject(responseJSON);

                    Gson gson = new GsonBuilder().create();

                    // Entries keep the server's order; Gson fills Name, Code and UID from JSON
                    // keys spelled exactly that way, and a body without a "Makes" array throws
                    // JSONException to the caller.
                    for (int index = 0; index < jsonObj.getJSONArray("Makes").length(); index++)
                    {
                        JSONObject makeJSONObject = jsonObj.getJSONArray("Makes").getJSONObject(index);
                        Make make = gson.fromJson(makeJSONObject.toString(), Make.class);
                        responseList.add(make);
                    }
            }

        }
        catch (ConnectTimeoutException e)
        {
            throw (e);
        }
        catch (SocketTimeoutException e)
        {
            throw (e);
        }
        catch (Exception e)
        {
            // Every failure is rethrown unchanged, so callers see timeouts and other errors as
            // thrown exceptions rather than as an empty result.
            throw (e);
        }


        return responseList;

    }
	
	

}
