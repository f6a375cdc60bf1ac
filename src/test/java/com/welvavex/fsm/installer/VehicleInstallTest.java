/*
 * Runs full vehicle installs from login through the summary, using InstallDrive for the shared
 * steps. Each checks what the unit holds and what the server and the app's files record. The first
 * test covers a unit with no VIN: it reads one from the bus, sets engine size and hours, writes a
 * new odometer, and configures and tests a peripheral. The second installs one unit with a scanned
 * VIN, skipped and passed PTO switches, a dropped link and a peripheral by serial. It then adds a
 * second unit on the same work order whose summary can't be posted because the server is stopped,
 * so its record ends up in the pending file.
 */
package com.welvavex.fsm.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.welvavex.fsm.installer.activity.FMLLoginActivity;
import com.welvavex.fsm.installer.activity.FileUploadActivity;
import com.welvavex.fsm.installer.activity.IgnitionStatusActivity;
import com.welvavex.fsm.installer.activity.MainmenuActivity;
import com.welvavex.fsm.installer.activity.MitacSNActivity;
import com.welvavex.fsm.installer.activity.MitacStatusActivity;
import com.welvavex.fsm.installer.activity.OdometerActivity;
import com.welvavex.fsm.installer.activity.PeripheralTestActivity;
import com.welvavex.fsm.installer.activity.PtoStatusActivity;
import com.welvavex.fsm.installer.activity.SummaryActivity;
import com.welvavex.fsm.installer.activity.VINActivity;
import com.welvavex.fsm.installer.activity.VehicleDetailsActivity;
import com.welvavex.fsm.installer.common.InstallProperties;
import com.welvavex.fsm.installer.common.InstallerStatus;
import com.welvavex.fsm.installereu.R;
import com.welvavex.templatelibrary.formcontrols.FormActivity;
import com.welvavex.templatelibrary.formcontrols.FormEditText;
import com.welvavex.templatelibrary.formcontrols.FormGenerator;
import com.welvavex.templatelibrary.formcontrols.FormSpinner;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Vehicle installs from the main menu to the summary, against the stand-in server with stand-in units. */
@RunWith(RobolectricTestRunner.class)
public class VehicleInstallTest {
    /**
     * Menu item id for Next, taken from InstallDrive so both use the same value.
     */
    private static final int NEXT = InstallDrive.NEXT;
    /**
     * Message of the alert shown when the unit's link drops; its positive button reconnects.
     */
    private static final String LOST_LINK = "Lost connection to Sensor. Press Reconnect to retry or Back to restart the process.";
    private FleetRun run;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        run = new FleetRun();
    }

    @After
    public void tearDown() {
        // Runs after each test whether it passed or not, so the radio and server never outlive it.
        driver.radio.shutdown();
        run.server.stop();
    }

    @Test
    public void tvg675ReadsTheBusVinSetsVspEngineHoursAndANewOdometerAndTestsItsTdi() throws Exception {
        // The unit starts with an empty VIN, 2400 in vsp[0] and a peripheral serial. An
        // INSTALLED_IN association from its sensor is seeded, and its id is kept for the
        // odometer-source check later.
        InstallDrive drive = new InstallDrive(run, driver, "675", "353535093162285");
        drive.unit.vin = "";
        drive.unit.vsp[0] = 2400;
        drive.unit.peripheralSerial = "TDI-0042";
        JsonObject association = new JsonObject();
        association.addProperty("pmryTId", drive.sensorTid);
        association.addProperty("scdyTId", "4711");
        association.addProperty("type", "INSTALLED_IN");
        association.add("prop", new JsonObject());
        String associationTid = run.server.add("ASSOCIATION", association);

        drive.toSerialNumber(driver.loginFromStart(FleetRun.EMAIL, FleetRun.PASSWORD), "WO-675");
        drive.connect(false);
        // Next on the status screen leads to the ignition screen.
        shadowOf(drive.toStatus(null)).clickMenuItem(NEXT);
        // EV mode picked, then the standard one again: the vehicle data test still runs.
        IgnitionStatusActivity ignition = driver.waitFor(IgnitionStatusActivity.class);
        // check selects by child index, so 2 and then 0 pick the third radio and then the first.
        check(ignition, R.id.radioGroup_install_mode, 2);
        check(ignition, R.id.radioGroup_install_mode, 0);
        drive.ignitionSteps(ignition);
        // runClock advances time until the vehicle data test passes. The install type reads
        // Standard after the mode was changed back.
        drive.runClock(() -> "PASS".equals(drive.status.getVdStatus()));
        assertEquals("Standard", drive.status.getVdInstallType());
        VINActivity vin = drive.toVin();
        // Reading the bus VIN shows the accept button once a value is in, and accepting it writes
        // that VIN to the unit.
        vin.findViewById(R.id.ReadBusVinButton).performClick();
        driver.until(() -> vin.findViewById(R.id.acceptBusVIN).isShown());
        vin.findViewById(R.id.acceptBusVIN).performClick();
        // The odometer, then the engine hours method, found from the unit's readings.
        drive.runClock(() -> vin.findViewById(R.id.testContText).isShown());
        assertEquals(drive.unit.vehicleVin, drive.unit.vin);
        shadowOf(vin).clickMenuItem(NEXT);

        VehicleDetailsActivity details = driver.waitFor(VehicleDetailsActivity.class);
        EditText engineSize = details.findViewById(R.id.engine_size_text);
        // The engine size field is filled from vsp[0], the 2400 set on the unit.
        driver.until(() -> "2400".equals(engineSize.getText().toString()));
        // An empty engine size is refused (the hours left as read, so none are set yet).
        engineSize.setText("");
        check(details, R.id.radioGroup_crankmode, 1);
        describeVehicle(details);
        ((EditText) details.findViewById(R.id.engine_hour_text)).setText(drive.status.getCurrentEngineHours());
        shadowOf(details).clickMenuItem(NEXT);
        // The empty size brings up the engine size warning, and OK returns to the form.
        assertTrue(InstallDrive.lastDialogSays(run.app.getString(R.string.engine_size_warning)));
        drive.answer(DialogInterface.BUTTON_POSITIVE);
        // A valid size and hours with a decimal part.
        engineSize.setText("6700");
        ((EditText) details.findViewById(R.id.engine_hour_text)).setText("1500.5");
        // A refused year: OK on its alert leaves the technician on the screen to correct it.
        ((EditText) details.findViewById(R.id.year)).setText("1985");
        shadowOf(details).clickMenuItem(NEXT);
        drive.answer(DialogInterface.BUTTON_POSITIVE);
        // After OK on the year alert the same details screen is still in front.
        assertSame(details, driver.settle());
        ((EditText) details.findViewById(R.id.year)).setText("2019");
        // With a year the screen accepts, Next sends the values to the unit.
        shadowOf(details).clickMenuItem(NEXT);
        // The unit takes the engine hours (in minutes) and VSP parameters, and acknowledges the
        // hours while the screen is still in front.
        FleetRun.waitFor(() -> drive.unit.vsp[4] == 1 && shadowOf(run.app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.welvavex.fsm.installer.ack".equals(i.getAction())));
        // The hours typed as minutes: 1500.5 × 60 = 90030.
        assertEquals(90030, drive.unit.derivedEngineMinutes);
        // vsp[0] now holds the typed engine size, 6700, in place of the 2400 it started with.
        assertEquals(6700, drive.unit.vsp[0]);

        // A new odometer of 95000 is typed, accepted and then confirmed in an alert.
        OdometerActivity odometer = driver.waitFor(OdometerActivity.class);
        ((EditText) odometer.findViewById(R.id.odo_new_value)).setText("95000");
        odometer.findViewById(R.id.acceptNewOdo).performClick();
        drive.answer(DialogInterface.BUTTON_POSITIVE);
        // Set on the unit, the association's odometer source updated, read back and confirmed.
        driver.until(() -> InstallDrive.lastDialogSays(String.format(run.app.getString(R.string.odometer_new_speed), "95000", "miles")));
        // 152887680 is the value the unit stores, and the summary posts the same value later. The
        // association's prop.odoSource becomes SPEED.
        assertEquals(152887680L, drive.unit.speedOdometer);
        assertEquals("SPEED", association(associationTid).getAsJsonObject("prop").get("odoSource").getAsString());
        drive.answer(DialogInterface.BUTTON_POSITIVE);

        // Child 1 of the PTO yes/no group is picked, and the flow moves straight on to the
        // peripheral screen.
        check(driver.waitFor(PtoStatusActivity.class), R.id.radioGroup_test_yesno, 1);

        PeripheralTestActivity peripheral = driver.waitFor(PeripheralTestActivity.class);
        // The unit reports peripheral 2 attached. Picking item 1 in the type spinner makes the
        // configure button appear once the clock has run.
        drive.unit.attachedPeripheral = 2;
        ((Spinner) peripheral.findViewById(R.id.per_type_spinner)).setSelection(1);
        drive.runClock(() -> peripheral.findViewById(R.id.per_configure_button).isShown());
        peripheral.findViewById(R.id.per_configure_button).performClick();
        // The unit reboots into the new configuration and is found again.
        drive.runClock(() -> peripheral.findViewById(R.id.tdi_test_details).isShown());
        // Runs the LED and buzzer tests and marks each one, which lets the peripheral test reach
        // PASS.
        for (int id : new int[]{R.id.per_led_btn, R.id.led_test_unchecked, R.id.per_buzzer_btn, R.id.buzzer_test_unchecked}) {
            peripheral.findViewById(id).performClick();
        }
        drive.runClock(() -> "PASS".equals(drive.status.getPeripheralTestStatus()));
        shadowOf(peripheral).clickMenuItem(NEXT);

        // Next on the summary posts it and opens the log upload screen. The posted event holds the
        // work order, the bus VIN, the unit's stored odometer, the typed hours, the peripheral
        // type and the unit's RSSI.
        shadowOf(driver.waitFor(SummaryActivity.class)).clickMenuItem(NEXT);
        driver.waitFor(FileUploadActivity.class);
        JsonObject event = run.server.all("WSAPI_INSTALLATION_SUMMARY").get(0).getAsJsonObject("summaryData");
        assertEquals("WO-675", event.get("workOrder").getAsString());
        assertEquals(drive.unit.vehicleVin, event.getAsJsonObject("vehicle").get("sn").getAsString());
        assertEquals(152887680L, event.getAsJsonObject("testInfo").get("odometer").getAsLong());
        assertEquals(1500.5, event.getAsJsonObject("testInfo").get("engineRuntimeHours").getAsDouble(), 0);
        assertEquals("TDI100", event.getAsJsonObject("peripherals").get("uiDeviceType").getAsString());
        assertEquals(drive.unit.rssi, event.get("rssi").getAsInt());
        // The first record in the history file is this install, saved with status PASS.
        InstallProperties saved = history("history.ser").get(0);
        assertEquals(drive.unit.serial, saved.getSerialNumber());
        assertEquals("PASS", saved.getSummaryStatus());
    }

    @Test
    public void tvg670WithTdiThenASecondUnitOnTheWorkOrderIsKeptPendingWhileTheServerIsDown() throws Exception {
        InstallDrive drive = new InstallDrive(run, driver, "670", "357042060270270");
        MainmenuActivity menu = driver.loginFromStart(FleetRun.EMAIL, FleetRun.PASSWORD);
        drive.toSerialNumber(menu, "WO-670");
        drive.connect(true);
        drive.toStatus("VPOD2");
        // This unit passes ignition and the vehicle data test in one helper call, unlike the first
        // test.
        drive.ignitionAndVdTest();
        VINActivity vin = drive.toVin();
        // The VIN screen opens already showing the VIN the unit holds.
        assertEquals(drive.unit.vin, ((EditText) vin.findViewById(R.id.vin)).getText().toString());
        // The scan button asks another activity for a result, and driver.reply returns a scanned
        // VIN. That VIN is then accepted and confirmed.
        vin.findViewById(R.id.vinScanButton).performClick();
        driver.reply(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1HTMMAAL57H123456"));
        vin.findViewById(R.id.acceptCurVIN).performClick();
        drive.answer(DialogInterface.BUTTON_POSITIVE);
        describeVehicle(driver.waitFor(VehicleDetailsActivity.class));
        shadowOf(driver.settle()).clickMenuItem(NEXT);
        // The current odometer is accepted unchanged.
        driver.waitFor(OdometerActivity.class).findViewById(R.id.acceptCurOdo).performClick();

        PtoStatusActivity pto = driver.waitFor(PtoStatusActivity.class);
        // Child 0 of the yes/no group opens the switch tests.
        check(pto, R.id.radioGroup_test_yesno, 0);
        // Two switches skipped one after the other: both are recorded as skipped.
        check(pto, R.id.radioGroup_switches, 1);
        check(pto, R.id.radioGroup_test_skip, 1);
        check(pto, R.id.radioGroup_switches, 2);
        check(pto, R.id.radioGroup_test_skip, 1);
        assertEquals("SKIP", drive.status.getSwitchStatus(2));
        assertEquals("SKIP", drive.status.getSwitchStatus(1));
        // The remaining switch, child 3, is tested rather than skipped, and its result lands in
        // getSwitchStatus(0).
        check(pto, R.id.radioGroup_switches, 3);
        check(pto, R.id.radioGroup_test_skip, 0);
        int[] steps = {R.id.ptotest_step1_image, R.id.ptotest_step2_image, R.id.ptotest_step3_image};
        for (int i = 0; i < steps.length; i++) {
            // Before each step image is pressed, the unit reports switches 2, 0 and 2 in turn. The
            // clock runs until the next step's image is shown, or the pass icon after the third
            // step.
            drive.unit.switches = (short) (i == 1 ? 0 : 2);
            pto.findViewById(steps[i]).performClick();
            int shown = i < 2 ? steps[i + 1] : R.id.ptotest_pass_ico;
            drive.runClock(() -> pto.findViewById(shown).isShown());
        }
        assertEquals("PASS", drive.status.getSwitchStatus(0));
        // The link drops: Reconnect finds the unit again.
        drive.unit.loseLink();
        driver.until(() -> InstallDrive.lastDialogSays(LOST_LINK));
        drive.answer(DialogInterface.BUTTON_POSITIVE);
        drive.relinked();
        // After the reconnect, Next is pressed and its alert confirmed.
        shadowOf(pto).clickMenuItem(NEXT);
        drive.answer(DialogInterface.BUTTON_POSITIVE);

        Activity tdi = driver.waitFor(MitacSNActivity.class);
        ((EditText) tdi.findViewById(R.id.mitac_sn_edit)).setText("MT-5531");
        shadowOf(tdi).clickMenuItem(3);
        // Next on the login screen leads to the peripheral status, which is marked as a pass.
        shadowOf(driver.waitFor(FMLLoginActivity.class)).clickMenuItem(NEXT);
        Activity tdiStatus = driver.waitFor(MitacStatusActivity.class);
        tdiStatus.findViewById(R.id.mitac_status_pass).performClick();
        shadowOf(tdiStatus).clickMenuItem(NEXT);
        shadowOf(driver.waitFor(SummaryActivity.class)).clickMenuItem(NEXT);
        // Menu item 3 on the upload screen goes on without uploading.
        shadowOf(driver.waitFor(FileUploadActivity.class)).clickMenuItem(3);
        // The posted event and the unit both hold the scanned VIN, and the peripheral serial is as
        // typed.
        JsonObject event = run.server.all("WSAPI_INSTALLATION_SUMMARY").get(0).getAsJsonObject("summaryData");
        assertEquals("1HTMMAAL57H123456", event.getAsJsonObject("vehicle").get("sn").getAsString());
        assertEquals("MT-5531", event.getAsJsonObject("peripherals").get("uiDeviceSN").getAsString());
        assertEquals("1HTMMAAL57H123456", drive.unit.vin);
        assertEquals("PASS", history("history.ser").get(0).getSummaryStatus());
        // sign ends on the main menu, which is where the second unit starts.
        sign();

        // A second unit on the same work order, in a vehicle whose bus carries no VIN.
        InstallDrive second = new InstallDrive(run, driver, "670", "357042060271111");
        second.unit.vin = "";
        second.toSerialNumber(driver.waitFor(MainmenuActivity.class), "WO-670");
        second.connect(false);
        shadowOf(second.toStatus("VPOD2")).clickMenuItem(NEXT);
        second.ignitionSteps(driver.waitFor(IgnitionStatusActivity.class));
        // Without a VIN the first unit's readings don't pass the test: only its full time does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(InstallerStatus.NOSTATUS, second.status.getVdStatus());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals("PASS", second.status.getVdStatus());
        vin = second.toVin();
        ((EditText) vin.findViewById(R.id.vin)).setText("1FDUF5GY3BEA12345");
        vin.findViewById(R.id.acceptCurVIN).performClick();
        second.answer(DialogInterface.BUTTON_POSITIVE);
        describeVehicle(driver.waitFor(VehicleDetailsActivity.class));
        shadowOf(driver.settle()).clickMenuItem(NEXT);
        driver.waitFor(OdometerActivity.class).findViewById(R.id.acceptCurOdo).performClick();
        check(driver.waitFor(PtoStatusActivity.class), R.id.radioGroup_test_yesno, 1);
        // Child 1 of yes/no raises a list dialog here, and its second item is picked and
        // confirmed.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        second.answer(DialogInterface.BUTTON_POSITIVE);

        // The server is down: after the retries the install is kept as pending.
        run.server.stop();
        shadowOf(driver.waitFor(SummaryActivity.class)).clickMenuItem(NEXT);
        // The failure alert comes up twice. The sleep lasts
        // SummaryActivity.API_RETRY_HOLDOFF_TIME, so the hold-off has passed when the second one
        // is answered.
        driver.until(() -> InstallDrive.lastDialogSays(run.app.getString(R.string.summary_update_failure)));
        second.answer(DialogInterface.BUTTON_POSITIVE);
        driver.until(() -> InstallDrive.lastDialogSays(run.app.getString(R.string.summary_update_failure)));
        Thread.sleep(SummaryActivity.API_RETRY_HOLDOFF_TIME);
        second.answer(DialogInterface.BUTTON_POSITIVE);
        // After the last attempt the app says it could not sync and still goes on to the signature
        // form.
        driver.until(() -> InstallDrive.lastDialogSays("Unable to sync install details to the backend."));
        second.answer(DialogInterface.BUTTON_POSITIVE);
        driver.waitFor(FormGenerator.class);
        // The pending file holds this unit with the typed VIN, and the unit holds that VIN too.
        // History now has both installs.
        InstallProperties pending = history("pendingInstall.ser").get(0);
        assertEquals(second.unit.serial, pending.getSerialNumber());
        assertEquals("1FDUF5GY3BEA12345", pending.getVin());
        assertEquals("1FDUF5GY3BEA12345", second.unit.vin);
        assertEquals(2, history("history.ser").size());
    }

    private static void check(Activity screen, int group, int child) {
        // RadioGroup.check takes a view id, so the child at the given index is looked up for its
        // id.
        RadioGroup radios = screen.findViewById(group);
        radios.check(radios.getChildAt(child).getId());
    }

    /** The customer's acknowledgement signed: the install flow ends on the main menu. */
    private void sign() throws Exception {
        // Fills the form's fields by key through FormActivity._map, then presses the form's Next
        // option.
        FormGenerator form = driver.waitFor(FormGenerator.class);
        ((FormSpinner) FormActivity._map.get("customerPresent")).setValue("Yes");
        ((FormEditText) FormActivity._map.get("customerName")).setValue("Carla Customer");
        ((FormEditText) FormActivity._map.get("technicianName")).setValue("Terry Tech");
        shadowOf(form).clickMenuItem(FormGenerator.OPTION_NEXT);
        driver.waitFor(MainmenuActivity.class);
    }

    /**
     * Fills plate, make and model, plus a year the details screen accepts.
     */
    private void describeVehicle(Activity details) {
        ((EditText) details.findViewById(R.id.license_plate)).setText("KX-204");
        ((EditText) details.findViewById(R.id.make)).setText("FREIGHTLINER");
        ((EditText) details.findViewById(R.id.model_spinner)).setText("CASCADIA");
        ((EditText) details.findViewById(R.id.year)).setText("2019");
    }

    private JsonObject association(String tId) {
        // Finds the association by tId. Optional.get throws if none matches.
        return run.server.all("ASSOCIATION").stream().filter(a -> tId.equals(a.get("tId").getAsString())).findFirst().get();
    }

    @SuppressWarnings("unchecked")
    private List<InstallProperties> history(String file) throws Exception {
        // Reads the serialised list from the installer folder under the app's files directory.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(run.app.getFilesDir(), "installer/" + file)))) {
            return (List<InstallProperties>) in.readObject();
        }
    }
}
