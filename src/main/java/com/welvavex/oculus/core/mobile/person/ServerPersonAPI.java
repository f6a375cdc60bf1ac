/*
 * Performs person lookups against the server's "PERSON" endpoint and can abort an in-flight
 * request on a stop broadcast. Each lookup builds a URL from ServiceHelper's host and path plus
 * one query parameter, makes a single server call and parses the "persons" array with Gson. The
 * methods differ in failure handling: getPersonInformation and getPersonsByAccountTId swallow
 * errors and return null, while getPersonByEmail rethrows them. Every construction registers
 * mReceiver for "PersonStopStreaming", and the receiver unregisters itself only after it aborts
 * httpGet.
 */
package com.welvavex.oculus.core.mobile.person;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.ResourceError;
import com.welvavex.fsm.fieldmaster.service.ServiceHelper;
import com.welvavex.fsm.fieldmaster.service.common.ObscuredSharedPreferences;
import com.welvavex.oculus.core.mobile.person.to.Person;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerPersonAPI {

    private static final String URL_PERSON_INFO = "/personsapiqa/v4";
    public static String STREAMING_RETURN_ACTION = null;
    public static final String STREAMING_METHOD_EXTRA = "STREAMING_METHOD_EXTRA";

    static Logger mLog = Logger.getLogger("" + PersonBGService.class);

    String TAG = "streaming";

    SharedPreferences pref = null;

    SharedPreferences.Editor editor = null;

    Intent streamingServiceIntent = null;

    boolean isStartMethodCalled = false;
    boolean isStopMethodCalled = false;

    boolean serviceConnectionEstb = false;


    HttpGet httpGet = null;
    /**
     * Holds the identifier that the receiver compares stop-broadcast extras against, under the
     * PARAM_IDENTIFIER key.
     */
    HashMap<String, String> paramMap = new HashMap<String, String>();

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            mLog.info("stop stream inside receiver");
            Bundle extras = intent.getExtras();

            // Abort only when every extra matches the stored identifier
            Iterator i = extras.keySet().iterator();
            // Starting false means a broadcast with no extras never aborts, and a single
            // mismatching extra breaks out and also blocks the abort. For extras
            // {PARAM_IDENTIFIER: "s1"} and a stored "s1", allMatch ends true.
            boolean allMatch = false;
            while (i.hasNext()) {
                String key = (String) i.next();
                mLog.info("stop stream inside receiver iterating bundle");
                if (extras.get(key).equals(paramMap.get(DelegatePersonAPI.BackgroundMethods.PARAM_IDENTIFIER))) {
                    allMatch = true;
                } else {
                    allMatch = false;
                    break;
                }
            }

            if (allMatch) {
                mLog.info("stop stream inside receiver http abort");
                // Unregistering after the abort means a second matching broadcast no longer
                // reaches this instance.
                httpGet.abort();
                ApplicationContextProvider.getContext().unregisterReceiver(mReceiver);
            }
        }
    };

    IntentFilter mIntentFilter = new IntentFilter("PersonStopStreaming");

    ServerPersonAPI() {

        this.pref = new ObscuredSharedPreferences(ApplicationContextProvider.getContext(),
                PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()));

        this.editor = pref.edit();

        // Registration happens on every construction, including through getInstance, so each
        // instance adds its own receiver on the application context.
        ApplicationContextProvider.getContext().registerReceiver(mReceiver, mIntentFilter);

    }

    public String getPersonInformation(String emailAddress) {
        mLog.info("auth inside serverapi authenticate");
        String responseJSON = null;

        String serverCall = null;

        try {
            // An encoding failure is logged and returns null before any request is made.
            serverCall = ServiceHelper.getHostName() + ServiceHelper.getUrl("PERSON") + "?emailAdrs=" + URLEncoder.encode(emailAddress, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            mLog.error("Invalid email Address.", e);
            return (null);
        }

        try {

            // look up the persons registered with this e-mail address
            responseJSON = ServiceHelper.makeServerCall(serverCall, null, 1);

            mLog.info("auth response:" + responseJSON);

            JSONObject jsonObj = new JSONObject(responseJSON);
            JSONArray personsArray = jsonObj.getJSONArray("persons");
            for (int index = 0; index < personsArray.length(); index++) {
                JSONObject personJSONObject = personsArray.getJSONObject(index);
                // The match is an exact, case-sensitive comparison of the nested uId.emailAdrs
                // with the given address; for entries whose emailAdrs are "p" and "q" and input
                // "q", the second entry's JSON is returned.
                if (personJSONObject.getJSONObject("uId").getString("emailAdrs").equals(emailAddress)) {
                    final String personJsonString = personJSONObject.toString();
                    Person person = null;
                    Gson gson = new GsonBuilder().create();
                    // Person is parsed only for the log lines; the caller receives the JSON string
                    // itself, and a parse failure lands in the generic catch and gives null.
                    person = gson.fromJson(personJsonString, Person.class);
                    mLog.info("Person response json: "+ personJsonString);
                    mLog.info("Person Object : "+person.toString() );
                    return personJsonString;
                }
            }


        } catch (ConnectTimeoutException e) {
        } catch (SocketTimeoutException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached on no match, an empty "persons" array or any caught failure, including timeouts,
        // which are dropped without logging.
        return (null);
    }

    public Person getPersonByEmail(String email) throws IOException, ParseException, JSONException, ResourceError {
        mLog.info("auth inside serverapi authenticate");
        String responseJSON = null;

        // A null email becomes the literal text "null" in the query instead of being passed to
        // URLEncoder.
        String serverCall = ServiceHelper.getHostName() + ServiceHelper.getUrl("PERSON")
                + "?emailAdrs=" + (email != null ? URLEncoder.encode(email, "UTF-8") : null);

        try {

            responseJSON = ServiceHelper.makeServerCall(serverCall, null, 1);

            mLog.info("auth response:" + responseJSON);
            if (responseJSON != null) {
                JSONObject jsonObj = new JSONObject(responseJSON);
                JSONArray personsArray = jsonObj.getJSONArray("persons");
                // Returns the first entry Gson parses; an entry that fails to parse is printed and
                // the next one is tried, and null follows when none succeeds or the body is null.
                for (int index = 0; index < personsArray.length(); index++) {
                    JSONObject personJSONObject = personsArray.getJSONObject(index);
                    final String personJsonString = personJSONObject.toString();
                    Person person = null;
                    Gson gson = new GsonBuilder().create();
                    try {
                        person = gson.fromJson(personJsonString, Person.class);
                        return person;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (ConnectTimeoutException e) {
            // Timeouts are rethrown as they are so PersonBGService can report them as
            // TIMEOUT_ERROR; other exceptions are printed and rethrown.
            throw (e);
        } catch (SocketTimeoutException e) {
            throw (e);
        } catch (Exception e) {
            e.printStackTrace();
            throw (e);
        }
        return null;
    }

    public ArrayList<Person> getPersonsByAccountTId(String accountTId) {


        // accountTId goes into the query without URL encoding, so it must already be URL-safe.
        String serverCall = ServiceHelper.getHostName() + ServiceHelper.getUrl("PERSON")
                + "?accountTIds=" + accountTId;

        String responseJSON = null;

        try {

            responseJSON = ServiceHelper.makeServerCall(serverCall, null, 1);

            mLog.info("getPersonsByAccountTId response: " + responseJSON);
            JSONObject jsonObj = new JSONObject(responseJSON);
            JSONArray personsArray = jsonObj.getJSONArray("persons");
            ArrayList<Person> personsList = new ArrayList<Person>();
            Person person = null;
            Gson gson = new GsonBuilder().create();
            for (int index = 0; index < personsArray.length(); index++) {
                JSONObject personJSONObject = personsArray.getJSONObject(index);
                final String personJsonString = personJSONObject.toString();
                person = gson.fromJson(personJsonString, Person.class);
                personsList.add(person);
            }
            return personsList;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any failure, including a null body or a missing "persons" array, is printed and gives
        // null rather than an empty list.
        return null;
    }

    /**
     * Sets the static STREAMING_RETURN_ACTION, which all instances share, then builds a new
     * instance that registers its own receiver.
     */
    public static ServerPersonAPI getInstance(String StreamListener) {
        STREAMING_RETURN_ACTION = StreamListener;
        return (new ServerPersonAPI());
    }

    private void cleanUp(){

    }
}
