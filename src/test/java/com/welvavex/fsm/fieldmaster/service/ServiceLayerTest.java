/*
 * Runs the service layer end to end under Robolectric against the fake server that a FleetRun
 * starts, covering login, lookups and creation of fleet records, events, uploads and what happens
 * when a session's tokens are refused. Each test logs in, seeds or changes state on run.server,
 * then makes a delegate call through run.reply and checks the reply Bundle by its keys. Some tests
 * also read back what the server stored. The setUp and tearDown pair gives each test its own run.
 */
package com.welvavex.fsm.fieldmaster.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.welvavex.fsm.fieldmaster.service.common.FMAccountManager;
import com.welvavex.fsm.fieldmaster.service.common.ObscuredSharedPreferences;
import com.welvavex.fsm.installer.FleetRun;
import com.welvavex.oculus.core.mobile.asset.DelegateAssetAPI;
import com.welvavex.oculus.core.mobile.asset.to.Asset;
import com.welvavex.oculus.core.mobile.asset.to.AssetSearchParameters;
import com.welvavex.oculus.core.mobile.association.DelegateAssociationAPI;
import com.welvavex.oculus.core.mobile.association.to.Association;
import com.welvavex.oculus.core.mobile.events.DelegateEventsAPI;
import com.welvavex.oculus.core.mobile.events.to.v4.EventRequest;
import com.welvavex.oculus.core.mobile.fileservice.DelegateFileServiceAPI;
import com.welvavex.oculus.core.mobile.sensor.DelegateSensorAPI;
import com.welvavex.oculus.core.mobile.sensor.to.Sensor;
import com.welvavex.oculus.core.mobile.vehicle.DelegateVehicleAPI;
import com.welvavex.oculus.core.mobile.vehicle.to.Vehicle;
import com.welvavex.oculus.core.services.profile.DelegateProfileAPI;
import com.welvavex.oculus.core.services.profile.bean.InputDefinitionProfile;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceLayerTest {
    /**
     * Passed both to each delegate's getInstance and to run.reply.
     */
    private static final String ACTION = "OCULUS_SERVICES";
    private FleetRun run;

    /**
     * A new FleetRun for every test, each with its own server.
     */
    @Before
    public void setUp() throws Exception {
        run = new FleetRun();
    }

    /**
     * The fake server is stopped after every test, whatever its outcome.
     */
    @After
    public void tearDown() {
        run.server.stop();
    }

    @Test
    public void loginPassesOrIsRefused() throws Exception {
        // A wrong password yields the invalid-credentials error key and sets no active account.
        assertEquals("ERR_INVALID_USER_CREDENTIALS", run.login("wrong").getString("ERROR_KEY"));
        assertNull(FMAccountManager.getActiveAccount());

        // The right password makes EMAIL the active account and saves the login response in
        // obscured preferences.
        assertEquals("SUCCESS", run.login(FleetRun.PASSWORD).getString("AUTHENTICATE_RESULT"));
        assertEquals(FleetRun.EMAIL, FMAccountManager.getActiveAccount().name);
        // Read through ObscuredSharedPreferences over the default preferences, so the check sees
        // the response as plain JSON text containing the email.
        String stored = new ObscuredSharedPreferences(run.app, PreferenceManager.getDefaultSharedPreferences(run.app))
                .getString("LOGIN_RESPONSE_STRING", null);
        assertTrue(stored.contains("\"emailAdrs\":\"" + FleetRun.EMAIL + "\""));
        // After login an access token is at hand.
        assertNotNull(ServiceHelper.getAccessToken(null));
    }

    @Test
    public void sensorFoundOrUnknown() throws Exception {
        run.login(FleetRun.PASSWORD);
        JsonObject sensor = new JsonObject();
        sensor.addProperty("sn", "357042060270270");
        sensor.addProperty("mdl", "TVG670");
        // server.add returns the tId the server assigned, which the lookup by serial must give
        // back together with the model.
        String tId = run.server.add("SENSOR", sensor);

        Sensor found = run.reply(ACTION, () -> DelegateSensorAPI.getInstance(ACTION).getSensorBySno("357042060270270"))
                .getParcelable("SENSOR_RESPONSE_OBJECT");
        assertEquals(tId, found.gettId());
        assertEquals("TVG670", found.getMdl());

        // A serial the server doesn't know gives neither a sensor nor an error key: a miss is not
        // an error.
        Bundle unknown = run.reply(ACTION, () -> DelegateSensorAPI.getInstance(ACTION).getSensorBySno("000000000000000"));
        assertNull(unknown.getParcelable("SENSOR_RESPONSE_OBJECT"));
        assertNull(unknown.getString("ERROR_KEY"));
    }

    @Test
    public void assetAndVehicleCreatedThenFound() throws Exception {
        run.login(FleetRun.PASSWORD);
        Asset asset = new Asset();
        asset.setSn("EX-1");
        asset.setName("Excavator");
        // createAsset answers with the new tId under ASSET_CREATION_STATUS, and searching by
        // serial must list that asset first.
        String assetTId = run.reply(ACTION, () -> DelegateAssetAPI.getInstance(ACTION).createAsset("77", asset))
                .getString("ASSET_CREATION_STATUS");
        AssetSearchParameters search = new AssetSearchParameters();
        search.setSn("EX-1");
        ArrayList<Asset> assets = run.reply(ACTION, () -> DelegateAssetAPI.getInstance(ACTION).getAssetsBySn(search))
                .getParcelableArrayList("ASSET_RESPONSE_AS_LIST");
        assertEquals(assetTId, assets.get(0).gettId());

        Vehicle vehicle = new Vehicle();
        vehicle.setSn("1HGCM82633A004352");
        vehicle.setName("Truck 7");
        // The same holds for a vehicle: the tId from createVehicle must come back from the lookup
        // by VIN, along with the name.
        String vehicleTId = run.reply(ACTION, () -> DelegateVehicleAPI.getInstance(ACTION).createVehicle("77", vehicle))
                .getString("VEHICLE_CREATION_STATUS");
        Vehicle found = run.reply(ACTION, () -> DelegateVehicleAPI.getInstance(ACTION).getVehicleInfoByVin("1HGCM82633A004352"))
                .getParcelable("VEHICLE_RESPONSE_OBJECT");
        assertEquals(vehicleTId, found.gettId());
        assertEquals("Truck 7", found.getName());
    }

    @Test
    public void associationCreatedQueriedDeleted() throws Exception {
        run.login(FleetRun.PASSWORD);
        Association association = new Association();
        association.setPmryTId("S1");
        association.setScdyTId("V1");
        association.setType("INSTALLED_IN");
        association.setStartDt("2026-12-01T10:00:00Z");
        // The association links primary S1 to secondary V1; the query gives only the primary tId
        // and type, with null as the second argument.
        String tId = run.reply(ACTION, () -> DelegateAssociationAPI.getInstance(ACTION).createAssociation(association))
                .getString("CREATE_ASSOCIATION_RESULT");
        Association query = new Association();
        query.setPmryTId("S1");
        query.setType("INSTALLED_IN");
        List<Association> found = run.reply(ACTION, () -> DelegateAssociationAPI.getInstance(ACTION).getAssociation(query, null))
                .getParcelableArrayList("ASSOCIATION_RESPONSE_AS_LIST");
        assertEquals(tId, found.get(0).gettId());

        assertTrue(run.reply(ACTION, () -> DelegateAssociationAPI.getInstance(ACTION).deleteAssocaition(tId))
                .getBoolean("DELETE_ASSOCIATION_RESULT"));
        // After deletion the same query gives null under the list key, not an empty list.
        assertNull(run.reply(ACTION, () -> DelegateAssociationAPI.getInstance(ACTION).getAssociation(query, null))
                .getParcelableArrayList("ASSOCIATION_RESPONSE_AS_LIST"));
    }

    @Test
    public void inputDefinitionCreatedThenListed() throws Exception {
        run.login(FleetRun.PASSWORD);
        InputDefinitionProfile profile = new InputDefinitionProfile();
        profile.setName("Crane");
        profile.setAccountTId("77");
        // Input 1 is given two labels, and the listing must return the first of them as its on
        // label.
        profile.setInput(1, "Boom up", "Boom down");
        InputDefinitionProfile created = run.reply(ACTION, () -> DelegateProfileAPI.getInstance(ACTION).createInputDefinition(profile))
                .getParcelable("PROFILE_INPUT_PROFILES");
        assertNotNull(created.gettId());
        // Listing for a vehicle install of V1 must return the new profile first.
        ArrayList<InputDefinitionProfile> listed = run.reply(ACTION,
                () -> DelegateProfileAPI.getInstance(ACTION).getInputDefinitions("VEHICLE_INSTALL", "V1", "77"))
                .getParcelableArrayList("PROFILE_RESPONSE_ACCT_INPUT_PROFILES");
        assertEquals("Crane", listed.get(0).getName());
        assertEquals("Boom up", listed.get(0).getOnLabel(1));
    }

    @Test
    public void installEventPosted() throws Exception {
        run.login(FleetRun.PASSWORD);
        EventRequest event = new EventRequest();
        event.setType("telematics");
        HashMap<String, Object> data = new HashMap<>();
        data.put("workOrder", "WO-1");
        event.setEventData(data);
        assertTrue(run.reply(ACTION, () -> DelegateEventsAPI.getInstance(ACTION).postEvent(event))
                .getBoolean("EVENT_RESPONSE"));
        // The server files the posted event under WSAPI_INSTALLATION_SUMMARY, with the event data
        // nested under summaryData.
        JsonObject posted = run.server.all("WSAPI_INSTALLATION_SUMMARY").get(0);
        assertEquals("WO-1", posted.getAsJsonObject("summaryData").get("workOrder").getAsString());
    }

    @Test
    public void fileUploaded() throws Exception {
        run.login(FleetRun.PASSWORD);
        File zip = new File(run.app.getFilesDir(), "ID1_20261217-100000.zip");
        // Five bytes ending in 0xff, so the length and last-byte checks show the upload carried
        // the bytes unchanged, including one above 127.
        Files.write(zip.toPath(), new byte[]{'P', 'K', 3, 4, (byte) 0xff});
        // createFile gives back the URL to upload to, and uploadFileToUrl then takes the file's
        // name and its directory.
        String url = run.reply(ACTION, () -> DelegateFileServiceAPI.getInstance(ACTION)
                .createFile("77", "INSTALLER_LOG", "Log", "Upload", "TEMPORARY", zip.getName())).getString("FILE_UPLOAD_URL");
        Bundle reply = run.reply(ACTION, () -> DelegateFileServiceAPI.getInstance(ACTION)
                .uploadFileToUrl(zip.getName(), zip.getParent(), url));
        assertEquals("OK", reply.getString("UPLOAD_RESULT"));
        assertEquals(5, run.server.upload(zip.getName()).length);
        assertEquals((byte) 0xff, run.server.upload(zip.getName())[4]);
    }

    @Test
    public void refusedTokenIsRenewedOrEndsTheSession() throws Exception {
        run.login(FleetRun.PASSWORD);
        List<String> events = new ArrayList<>();
        // Collects the event name of every service_action_result broadcast, in order of arrival.
        run.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getStringExtra("com.welvavex.fsm.fieldmaster.service.EVENT_NAME"));
            }
        }, new IntentFilter("service_action_result"));
        // With access tokens expired, the call still succeeds with no error key because the token
        // is renewed, and one USER_REFRESH_TOKEN event is broadcast.
        run.server.expireAccessTokens();
        Bundle renewed = run.reply(ACTION, () -> DelegateSensorAPI.getInstance(ACTION).getSensorBySno("1"));
        assertNull(renewed.getString("ERROR_KEY"));
        // The event is waited for rather than read straight after the reply.
        FleetRun.waitFor(() -> events.size() == 1);
        assertEquals("com.welvavex.fsm.fieldmaster.service.USER_REFRESH_TOKEN", events.get(0));

        // Once the password changes, renewal fails too, so the call ends with SYSTEM_ERROR and a
        // FORCE_USER_LOGOUT event follows.
        run.server.changePassword(FleetRun.EMAIL, "new");
        assertEquals("SYSTEM_ERROR", run.reply(ACTION, () -> DelegateSensorAPI.getInstance(ACTION).getSensorBySno("1"))
                .getString("ERROR_KEY"));
        FleetRun.waitFor(() -> events.size() == 2);
        assertEquals("com.welvavex.fsm.fieldmaster.service.FORCE_USER_LOGOUT", events.get(1));
    }

    @Test
    public void serverDownGivesErrorKey() throws Exception {
        run.login(FleetRun.PASSWORD);
        // With the server stopped, a lookup gives SYSTEM_ERROR and posting an event answers false.
        run.server.stop();
        assertEquals("SYSTEM_ERROR", run.reply(ACTION, () -> DelegateSensorAPI.getInstance(ACTION).getSensorBySno("1"))
                .getString("ERROR_KEY"));
        assertFalse(run.reply(ACTION, () -> DelegateEventsAPI.getInstance(ACTION).postEvent(new EventRequest()))
                .getBoolean("EVENT_RESPONSE"));
    }
}
