/*
 * Drives the asset part of a unit install through the app's screens under Robolectric. It runs
 * against the fleet server that FleetRun starts, using an AppDriver whose Bluetooth radio holds
 * the units that each InstallDrive adds. Each test seeds server records with add and walks a unit
 * to the VIN screen through toAssetSearch. It then checks both what the screens show and the ASSET
 * and ASSOCIATION records the server holds afterwards. The last test instead opens the asset
 * details screen directly, with the asset API status set to Not Attempted and no MAKE records
 * seeded.
 */
package com.welvavex.fsm.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvavex.fsm.installer.activity.AssetDetailsActivity;
import com.welvavex.fsm.installer.activity.AssetListActivity;
import com.welvavex.fsm.installer.activity.ChooseSensorActivity;
import com.welvavex.fsm.installer.activity.PeripheralTestActivity;
import com.welvavex.fsm.installer.activity.PtoStatusActivity;
import com.welvavex.fsm.installer.activity.SerialNumberActivity;
import com.welvavex.fsm.installer.activity.SummaryActivity;
import com.welvavex.fsm.installer.activity.VINActivity;
import com.welvavex.fsm.installer.common.InstallerStatus;
import com.welvavex.fsm.installereu.R;
import com.welvavex.oculus.core.mobile.asset.to.Asset;
import com.welvavex.oculus.core.mobile.sensor.to.Sensor;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Asset installs (TVG680, TVG685) from the main menu to the summary, more installs on the work
 * order, and the make lookup they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetInstallTest {
    /**
     * Same menu id InstallDrive uses for Next; clickMenuItem with it moves each screen on.
     */
    private static final int NEXT = InstallDrive.NEXT;
    /**
     * Rebuilt in setUp for each test, so the server and its records never carry over between
     * tests.
     */
    private FleetRun run;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        run = new FleetRun();
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        // The radio is only created by the first InstallDrive made on this driver, so a test that
        // builds none, like the shipped-database one, leaves it null.
        if (driver.radio != null) {
            driver.radio.shutdown();
        }
        // setUp starts a new server for each test, so this one is stopped here.
        run.server.stop();
    }

    /**
     * Returns the same object the server stores, so the test later sees what the server set on it,
     * such as its tId and the name the app updated.
     */
    private JsonObject add(String key, String json) {
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        run.server.add(key, object);
        return object;
    }

    /** From the main menu, a unit of the model on the user's account, to the asset serial number confirmed on the VIN screen. */
    private InstallDrive toAssetSearch(String model, String serial, String assetSn) throws Exception {
        // Registers a sensor with this serial and model "TVG"+model on the server and puts a
        // matching unit in the driver's radio.
        InstallDrive drive = new InstallDrive(run, driver, model, serial);
        // The sensor is given account 77, the value FleetRun passes for the user and the one every
        // record seeded in these tests carries.
        run.server.all("SENSOR").get(0).addProperty("accountTId", "77");
        // Logs in from the app's start, then runs the whole unit install on work order WO-10; a
        // null bus type answers no bus-type dialog.
        VINActivity vin = drive.fromMenuToVin(driver.loginFromStart(FleetRun.EMAIL, FleetRun.PASSWORD), "WO-10", null);
        ((EditText) vin.findViewById(R.id.vin)).setText(assetSn);
        // Accepting the typed serial starts the asset lookup. A serial the server has leads to the
        // asset list, as in the first test; an unknown one leads straight to the details screen,
        // as in the second.
        vin.findViewById(R.id.acceptCurVIN).performClick();
        return drive;
    }

    /**
     * Returns the first ASSOCIATION record with this type and primary tId, or null when none
     * matches. INSTALLED_IN is looked up by sensor tId here, and CONFIGURED_BY by asset tId.
     */
    private JsonObject association(String type, String pmryTId) {
        return run.server.all("ASSOCIATION").stream().filter(a -> a.get("type").getAsString().equals(type)
                && a.get("pmryTId").getAsString().equals(pmryTId)).findFirst().orElse(null);
    }

    @Test
    public void anAssetTheServerHasIsPickedUpdatedAndAssociatedWithTheUnit() throws Exception {
        // Seeded with serial EQ-4711 and account 77 so the lookup from toAssetSearch finds it.
        JsonObject asset = add("ASSET", "{\"sn\":\"EQ-4711\",\"name\":\"Loader 7\",\"brand\":\"Caterpillar\",\"mnf\":\"Caterpillar\","
                + "\"mdlYr\":\"2019\",\"accountTId\":\"77\",\"data\":{\"makeCode\":\"CAT\"}}");
        InstallDrive drive = toAssetSearch("680", "353535093168010", "EQ-4711");
        Activity list = driver.waitFor(AssetListActivity.class);
        // Clicking list position 1 picks the seeded asset and opens its details.
        shadowOf((ListView) list.findViewById(R.id.asset_list)).performItemClick(1);
        AssetDetailsActivity details = driver.waitFor(AssetDetailsActivity.class);
        // A found asset prefills the form, here the year from its mdlYr.
        assertEquals(run.app.getString(R.string.asset_found), ((TextView) details.findViewById(R.id.found_text)).getText().toString());
        assertEquals("2019", ((EditText) details.findViewById(R.id.year)).getText().toString());
        ((EditText) details.findViewById(R.id.asset_name)).setText("Loader 7B");
        shadowOf(details).clickMenuItem(NEXT);

        PtoStatusActivity pto = driver.waitFor(PtoStatusActivity.class);
        // The stored server record itself now has the edited name, so the existing asset was
        // updated in place.
        assertEquals("Loader 7B", asset.get("name").getAsString());
        JsonObject installed = association("INSTALLED_IN", run.server.all("SENSOR").get(0).get("tId").getAsString());
        assertEquals(asset.get("tId").getAsString(), installed.get("scdyTId").getAsString());
        // No engine hours were typed in this test and the source is BUS; the second test types
        // hours and gets DERIVED.
        assertEquals("BUS", installed.getAsJsonObject("prop").get("engineRunTimeSrc").getAsString());
        ((RadioGroup) pto.findViewById(R.id.radioGroup_test_yesno)).getChildAt(1).performClick();
        Activity summary = driver.waitFor(SummaryActivity.class);
        assertEquals("Loader 7B", ((TextView) summary.findViewById(R.id.summary_veh_data_name)).getText().toString());

        // More installs on the work order: a second unit.
        InstallDrive second = new InstallDrive(run, driver, "680", "353535093168020");
        shadowOf(summary).clickMenuItem(NEXT);
        // Next on the summary asks whether there are more installs on this work order.
        driver.until(() -> InstallDrive.lastDialogSays(run.app.getString(R.string.summary_more_installs)));
        // Yes leads to the sensor choice screen for another unit.
        drive.answer(DialogInterface.BUTTON_POSITIVE);
        Activity choose = driver.waitFor(ChooseSensorActivity.class);
        ((RadioGroup) choose.findViewById(R.id.sensor_radio_group)).getChildAt(2).performClick();
        shadowOf(choose).clickMenuItem(NEXT);
        // The new install keeps work order WO-10, passed to the serial number screen as the
        // "workorder" extra.
        assertEquals("WO-10", driver.waitFor(SerialNumberActivity.class).getIntent().getStringExtra("workorder"));
        // Types the second unit's serial and waits until the sensor API reports PASS and the
        // screen shows that serial.
        second.connect(false);
    }

    @Test
    public void aNewAssetIsCreatedWithItsEngineHoursSetOnTheUnitAndASwitchTestPassesOnTheUnitsWord() throws Exception {
        // Seeds the make record, one model and one type on account 77, and an IO definition named
        // Boom whose input 1 is labelled Up/Down; the summary later reports this input.
        add("MAKE", "{\"Name\":\"Caterpillar\",\"Code\":\"CAT\",\"UID\":\"2\"}");
        add("TYPES", "{\"type\":\"MODELS\",\"descr\":\"950M\",\"accountTId\":\"77\",\"typeData\":{\"mdl\":\"950M\",\"mnf\":\"Caterpillar\"}}");
        add("TYPES", "{\"type\":\"TYPES\",\"name\":\"Wheel loader\",\"descr\":\"\",\"accountTId\":\"77\"}");
        add("PROFILE", "{\"name\":\"Boom\",\"type\":\"IO_DEFINITION\",\"accountTId\":\"77\",\"inputConfigurations\":"
                + "[{\"type\":\"input\",\"ioNumber\":\"1\",\"onLabel\":\"Up\",\"offLabel\":\"Down\"}]}");
        // EQ-9000 is not on the server, so the details screen opens directly with the not-found
        // text.
        InstallDrive drive = toAssetSearch("685", "353535093168520", "EQ-9000");
        AssetDetailsActivity details = driver.waitFor(AssetDetailsActivity.class);
        assertEquals(run.app.getString(R.string.asset_not_found), ((TextView) details.findViewById(R.id.found_text)).getText().toString());
        ((EditText) details.findViewById(R.id.asset_name)).setText("Yard loader");
        AutoCompleteTextView make = details.findViewById(R.id.brand_text);
        // suggest waits for the adapter to fill; typing "Cat" must offer Caterpillar first.
        assertEquals("Caterpillar", suggest(make, "Cat").getItem(0));
        // The host shows the suggestions once they are in (Robolectric's window is never visible); the first one tapped.
        make.showDropDown();
        // Robolectric keeps the latest ListPopupWindow; clicking its row 0 picks the suggestion as
        // a tap would, and the field then holds it.
        ListView dropDown = shadowOf(run.app).getLatestListPopupWindow().getListView();
        dropDown.performItemClick(dropDown.getAdapter().getView(0, null, dropDown), 0, 0);
        assertEquals("Caterpillar", make.getText().toString());
        ((Spinner) details.findViewById(R.id.asset_make)).setSelection(1);
        ((Spinner) details.findViewById(R.id.asset_type)).setSelection(1);
        ((EditText) details.findViewById(R.id.year)).setText("2021");
        // A lone decimal point is no engine hours.
        ((EditText) details.findViewById(R.id.engine_hour_text)).setText(".");
        // With "." as the engine hours, Next shows the offset warning instead of moving on.
        shadowOf(details).clickMenuItem(NEXT);
        assertTrue(InstallDrive.lastDialogSays(run.app.getString(R.string.engine_hour_offset_warning)));
        // Yes closes the warning and leaves the details screen in front, so the hours can be
        // retyped.
        drive.answer(DialogInterface.BUTTON_POSITIVE);
        ((EditText) details.findViewById(R.id.engine_hour_text)).setText("1500.5");
        // Lets the screen take in the new hours text before Next is pressed again.
        driver.settle();
        shadowOf(details).clickMenuItem(NEXT);

        PtoStatusActivity pto = driver.waitFor(PtoStatusActivity.class);
        // 1500.5 hours × 60 = 90030 minutes, the value the unit received as derived engine
        // minutes.
        assertEquals(90030, drive.unit.derivedEngineMinutes);
        JsonObject asset = run.server.all("ASSET").get(0);
        // The saved asset joins the typed name, the picked make with code CAT from the MAKE
        // record, model 950M and type Wheel loader from spinner position 1, and year 2021.
        assertEquals("Yard loader|Caterpillar|CAT|950M|Wheel loader|2021", String.join("|", asset.get("name").getAsString(),
                asset.get("brand").getAsString(), asset.getAsJsonObject("data").get("makeCode").getAsString(), asset.get("mdl").getAsString(),
                asset.get("type").getAsString(), asset.get("mdlYr").getAsString()));
        JsonObject installed = association("INSTALLED_IN", run.server.all("SENSOR").get(0).get("tId").getAsString());
        assertEquals(asset.get("tId").getAsString(), installed.get("scdyTId").getAsString());
        // Hours were typed here, so the install records DERIVED as the engine run-time source.
        assertEquals("DERIVED", installed.getAsJsonObject("prop").get("engineRunTimeSrc").getAsString());

        ((RadioGroup) pto.findViewById(R.id.radioGroup_test_yesno)).getChildAt(0).performClick();
        Spinner definitions = pto.findViewById(R.id.input_def_spinner);
        // The definitions load asynchronously; once two entries are in, entry 1 is selected.
        driver.until(() -> definitions.getAdapter().getCount() == 2);
        definitions.setSelection(1);
        driver.settle();
        // One-element array so the receiver can write it and the wait lambdas can read it. It
        // holds the last switch value broadcast, or -1 when a broadcast lacks the extra.
        short[] word = {0};
        run.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                word[0] = intent.getShortExtra("com.welvavex.fsm.installer.pto-switch.value", (short) -1);
            }
        }, new IntentFilter("com.welvavex.fsm.installer.switch-status"));
        ((RadioGroup) pto.findViewById(R.id.radioGroup_switches)).getChildAt(3).performClick();
        ((RadioGroup) pto.findViewById(R.id.radioGroup_test_skip)).getChildAt(0).performClick();
        // For each of the three steps, the step is tapped, the unit's switch word is set to 2, 0,
        // then 2, and the loop waits until the broadcast reports that word. The clock is then
        // advanced a second so the screen's timers run before the next step.
        int[] steps = {R.id.ptotest_step1_image, R.id.ptotest_step2_image, R.id.ptotest_step3_image};
        short[] switch1 = {2, 0, 2};
        for (int i = 0; i < 3; i++) {
            pto.findViewById(steps[i]).performClick();
            short on = switch1[i];
            drive.unit.switches = on;
            driver.until(() -> word[0] == on);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The three steps leave switch 0 marked PASS in the shared InstallerStatus.
        assertEquals("PASS", InstallerStatus.getInstance().getSwitchStatus(0));
        shadowOf(pto).clickMenuItem(NEXT);
        // The peripheral test screen is passed with Next straight to the summary.
        shadowOf(driver.waitFor(PeripheralTestActivity.class)).clickMenuItem(NEXT);
        Activity summary = driver.waitFor(SummaryActivity.class);
        // The summary lists the profile name, the input number and its result.
        assertEquals("Boom - Input1 : PASS  ", ((TextView) summary.findViewById(R.id.sw_status_view)).getText().toString());
        // Finishing the switch test left a CONFIGURED_BY association keyed on the asset's tId.
        assertTrue(association("CONFIGURED_BY", asset.get("tId").getAsString()) != null);
    }

    /** Types into the make field and waits for its suggestions. */
    private ListAdapter suggest(AutoCompleteTextView make, String typed) throws Exception {
        make.requestFocus();
        make.setText(typed);
        // Suggestions arrive asynchronously, so it waits until the adapter holds at least one
        // item; it does not wait for the full list.
        driver.until(() -> make.getAdapter().getCount() > 0);
        return make.getAdapter();
    }

    @Test
    public void withoutTheServerTheMakeFieldSuggestsMakesFromTheShippedDatabase() throws Exception {
        // Launches the app first, then marks the asset API as not attempted so the details screen
        // has no server result to use.
        driver.launch();
        InstallerStatus.getInstance().setAssetAPIStatus("Not Attempted");
        Asset asset = new Asset();
        asset.setSn("EQ-1");
        // Opens the details screen directly with an empty Sensor and an Asset holding only its
        // serial.
        AssetDetailsActivity details = (AssetDetailsActivity) driver.start(new Intent(run.app, AssetDetailsActivity.class)
                .putExtra("sensor", new Sensor()).putExtra("asset", asset), null);
        ListAdapter makes = suggest(details.findViewById(R.id.brand_text), "Ca");
        // For "Ca" there are exactly two makes, Case then Caterpillar; no MAKE record was seeded
        // on the server in this test.
        assertEquals(2, makes.getCount());
        assertEquals("Case", makes.getItem(0));
        assertEquals("Caterpillar", makes.getItem(1));
    }
}
