package com.welvavex.fsm.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvavex.fsm.installer.activity.IgnitionStatusActivity;
import com.welvavex.fsm.installer.activity.PerformInstallActivity;
import com.welvavex.fsm.installer.activity.SensorDetailsActivity;
import com.welvavex.fsm.installer.activity.SensorStatusActivity;
import com.welvavex.fsm.installer.activity.SerialNumberActivity;
import com.welvavex.fsm.installer.common.InstallerStatus;
import com.welvavex.fsm.installer.services.BTService;
import com.welvavex.fsm.installereu.R;
import com.welvavex.stubs.BluetoothRadio;
import com.welvavex.stubs.LmuUnit;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** From the serial number to the vehicle data test, with a stand-in unit in range. */
@RunWith(RobolectricTestRunner.class)
public class UnitConnectionTest {
    private static final String SERIAL = "353535093162285";
    /** The Next menu item of every screen on the way (Menu.FIRST + 1). */
    private static final int NEXT = 2;
    private FleetRun run;
    private BluetoothRadio radio;
    private LmuUnit unit;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        run = new FleetRun();
        run.login(FleetRun.PASSWORD);
        InstallerStatus.getInstance().clearInstallerStatus();
        InstallerStatus.getInstance().setLoginStatus("PASS");
        JsonObject sensor = new JsonObject();
        sensor.addProperty("sn", SERIAL);
        sensor.addProperty("mdl", "TVG675");
        run.server.add("SENSOR", sensor);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);
        radio = new BluetoothRadio();
        unit = radio.add(new LmuUnit("675", SERIAL));
    }

    @After
    public void tearDown() {
        radio.shutdown();
        run.server.stop();
    }

    @Test
    public void unitFoundConnectedAndItsReadingsPassTheIgnitionAndVdTests() throws Exception {
        SensorDetailsActivity details = findUnit(SERIAL);
        waitFor(() -> "PASS".equals(InstallerStatus.getInstance().getSensorAPIStatus()));
        assertEquals(SERIAL, ((EditText) details.findViewById(R.id.serial_number)).getText().toString());
        assertEquals("TVG675", InstallerStatus.getInstance().getDeviceType().getType());

        shadowOf(details).clickMenuItem(NEXT);
        SensorStatusActivity status = next(SensorStatusActivity.class);
        TextView gps = status.findViewById(R.id.gps_status_text);
        waitFor(() -> gps.getText().toString().startsWith("GPS fix: 51.50"));
        waitFor(() -> "-71".equals(InstallerStatus.getInstance().getRssi()));
        assertEquals("PASS", InstallerStatus.getInstance().getLmuStatus());

        shadowOf(status).clickMenuItem(NEXT);
        IgnitionStatusActivity ignition = next(IgnitionStatusActivity.class);
        int[] steps = {R.id.ignition_step0_unchecked, R.id.ignition_step1_unchecked, R.id.ignition_step2_unchecked,
                R.id.ignition_step3_unchecked, R.id.ignition_step4_unchecked};
        boolean[] ignitionOn = {false, true, true, false, true};
        for (int i = 0; i < steps.length; i++) {
            unit.ignition = ignitionOn[i];
            int step = i + 1;
            ignition.findViewById(steps[i]).performClick();
            waitFor(() -> ignition.findViewById(step < steps.length ? steps[step] : R.id.linearLayout5).isShown());
        }
        assertEquals("PASS", InstallerStatus.getInstance().getIgnitionStatus());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("PASS", InstallerStatus.getInstance().getVdStatus());

        shadowOf(ignition).clickMenuItem(NEXT);
        Intent hdCable = shadowOf(ignition).getNextStartedActivity();
        assertEquals(status.getIntent().getStringExtra("accountid"), hdCable.getStringExtra("accountid"));
        stack.remove(stack.size() - 1).pause().stop().destroy();
        Thread.sleep(20); // the screen stopped its own thread, not this one
    }

    @Test
    public void unknownSerialEndsInNoDeviceAlertAndALostLinkReconnects() throws Exception {
        findUnit("353535093100000");
        AlertDialog alert = waitForAlert(run.app.getString(R.string.bt_error_no_device_found));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back to the serial number: the sensor screen and the one under it close.
        assertTrue(stack.get(2).get().isFinishing() && stack.get(1).get().isFinishing());
        stack.remove(2).pause().stop().destroy();
        stack.remove(1).destroy();
        stack.get(0).restart().resume();

        SensorDetailsActivity details = findUnit(SERIAL);
        waitFor(() -> "PASS".equals(InstallerStatus.getInstance().getSensorAPIStatus()) && unit.isLinked());
        unit.loseLink();
        waitForAlert("Lost connection to Sensor. Press Reconnect to retry or Back to restart the process.")
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> BTService.isLmuConnected() && unit.isLinked());
        assertEquals(SERIAL, ((EditText) details.findViewById(R.id.serial_number)).getText().toString());
    }

    /** Types the serial number and goes on to the sensor screen, which starts the search. */
    private SensorDetailsActivity findUnit(String serial) {
        if (stack.isEmpty()) {
            start(SerialNumberActivity.class, new Intent().putExtra("workorder", "WO-6").putExtra("tasknumber", "T-1"));
        }
        Activity serialScreen = stack.get(stack.size() - 1).get();
        ((EditText) serialScreen.findViewById(R.id.sn)).setText(serial);
        shadowOf(serialScreen).clickMenuItem(NEXT);
        PerformInstallActivity perform = next(PerformInstallActivity.class);
        shadowOf(perform).clickMenuItem(NEXT);
        return next(SensorDetailsActivity.class);
    }

    private AlertDialog waitForAlert(String message) throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(stack.get(stack.size() - 1).get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        stack.get(stack.size() - 1).pause().stop();
        return start(type, intent);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller);
        return controller.get();
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            radio.pump();
            Thread.sleep(20);
        }
    }
}
