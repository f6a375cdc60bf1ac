package com.welvavex.fsm.installer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.welvavex.fsm.installer.activity.HdCableActivity;
import com.welvavex.fsm.installer.activity.IgnitionStatusActivity;
import com.welvavex.fsm.installer.activity.InstallerIDActivity;
import com.welvavex.fsm.installer.activity.PerformInstallActivity;
import com.welvavex.fsm.installer.activity.SensorDetailsActivity;
import com.welvavex.fsm.installer.activity.SensorStatusActivity;
import com.welvavex.fsm.installer.activity.SerialNumberActivity;
import com.welvavex.fsm.installer.activity.VINActivity;
import com.welvavex.fsm.installer.activity.WorkOrderActivity;
import com.welvavex.fsm.installer.common.InstallerStatus;
import com.welvavex.fsm.installer.services.BTService;
import com.welvavex.fsm.installereu.R;
import com.welvavex.stubs.BluetoothRadio;
import com.welvavex.stubs.LmuUnit;

import java.time.Duration;

import org.robolectric.shadows.ShadowDialog;

/**
 * A vehicle install driven as the technician does it, on an AppDriver whose radio holds the unit:
 * Install on the main menu, installer id, work order, serial number, the unit found, paired and
 * connected, its status, the ignition steps and the vehicle data test, the HD cable part number
 * when that screen shows, up to the VIN screen.
 */
public class InstallDrive {
    /** The Next menu item of the screens on the way (Menu.FIRST + 1). */
    public static final int NEXT = 2;
    public final AppDriver driver;
    public final LmuUnit unit;
    public final InstallerStatus status = InstallerStatus.getInstance();

    /** A unit of the model ("670", "675"...) in the driver's radio range, known to the server as a sensor. */
    public InstallDrive(FleetRun run, AppDriver driver, String model, String serial) {
        this.driver = driver;
        JsonObject sensor = new JsonObject();
        sensor.addProperty("sn", serial);
        sensor.addProperty("mdl", "TVG" + model);
        run.server.add("SENSOR", sensor);
        if (driver.radio == null) {
            driver.radio = new BluetoothRadio();
        }
        unit = driver.radio.add(new LmuUnit(model, serial));
    }

    /** Install on the main menu, the installer id and the work order: the serial number screen. */
    public SerialNumberActivity toSerialNumber(Activity menu, String workOrder) throws Exception {
        menu.findViewById(R.id.install_tableRow).performClick();
        Activity id = driver.waitFor(InstallerIDActivity.class);
        ((EditText) id.findViewById(R.id.installer_id_edit)).setText("TECH-7");
        shadowOf(id).clickMenuItem(NEXT);
        Activity order = driver.waitFor(WorkOrderActivity.class);
        ((EditText) order.findViewById(R.id.workorder)).setText(workOrder);
        ((EditText) order.findViewById(R.id.tasknumber)).setText("T-1");
        shadowOf(order).clickMenuItem(NEXT);
        return driver.waitFor(SerialNumberActivity.class);
    }

    /** The serial typed on the serial number screen in front, on to the sensor screen, which starts the search. */
    public SensorDetailsActivity findUnit(String serial) throws Exception {
        Activity serialScreen = driver.waitFor(SerialNumberActivity.class);
        ((EditText) serialScreen.findViewById(R.id.sn)).setText(serial);
        shadowOf(serialScreen).clickMenuItem(NEXT);
        shadowOf(driver.waitFor(PerformInstallActivity.class)).clickMenuItem(NEXT);
        return driver.waitFor(SensorDetailsActivity.class);
    }

    /** The unit found, connected and known to the server. */
    public SensorDetailsActivity connect() throws Exception {
        SensorDetailsActivity details = findUnit(unit.serial);
        EditText serial = details.findViewById(R.id.serial_number);
        driver.until(() -> "PASS".equals(status.getSensorAPIStatus()) && unit.serial.equals(serial.getText().toString()));
        return details;
    }

    /** Next on the sensor screen (a TVG670 asks for the bus type, "VPOD2" or "JPOD2"), the status screen once GPS and cell readings are in. */
    public SensorStatusActivity toStatus(String busType) throws Exception {
        Activity details = driver.waitFor(SensorDetailsActivity.class);
        shadowOf(details).clickMenuItem(NEXT);
        if (busType != null) {
            shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick("JPOD2".equals(busType) ? 1 : 0);
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        SensorStatusActivity sensorStatus = driver.waitFor(SensorStatusActivity.class);
        driver.until(() -> !InstallerStatus.NOSTATUS.equals(status.getGpsStatus()) && !InstallerStatus.NOSTATUS.equals(status.getModemStatus()));
        return sensorStatus;
    }

    /** Next on the status screen, the ignition steps from the current one on, and the vehicle data test passed. */
    public IgnitionStatusActivity ignitionAndVdTest() throws Exception {
        shadowOf(driver.waitFor(SensorStatusActivity.class)).clickMenuItem(NEXT);
        return ignitionSteps(driver.waitFor(IgnitionStatusActivity.class));
    }

    /** Ticks each ignition step shown, switching the unit's ignition as asked, then runs the VD test's clock until it passes. */
    public IgnitionStatusActivity ignitionSteps(IgnitionStatusActivity ignition) throws Exception {
        int[] steps = {R.id.ignition_step0_unchecked, R.id.ignition_step1_unchecked, R.id.ignition_step2_unchecked,
                R.id.ignition_step3_unchecked, R.id.ignition_step4_unchecked, R.id.linearLayout5};
        boolean[] ignitionOn = {false, true, true, false, true};
        for (int i = 0; i < 5; i++) {
            if (ignition.findViewById(steps[i]).isShown()) {
                unit.ignition = ignitionOn[i];
                ignition.findViewById(steps[i]).performClick();
                int next = steps[i + 1];
                driver.until(() -> ignition.findViewById(next).isShown());
            }
        }
        // The test passes from its 10th second on, once the unit's rpm changed often enough.
        driver.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "PASS".equals(status.getVdStatus());
        });
        return ignition;
    }

    /** Next on the ignition screen and the HD cable part number when asked: the VIN screen. */
    public VINActivity toVin() throws Exception {
        shadowOf(driver.waitFor(IgnitionStatusActivity.class)).clickMenuItem(NEXT);
        Activity screen = driver.settle();
        if (screen instanceof HdCableActivity) {
            ((EditText) screen.findViewById(R.id.cable_prod_editview)).setText("HD-9PIN-01");
            shadowOf(screen).clickMenuItem(NEXT);
        }
        return driver.waitFor(VINActivity.class);
    }

    /** From the main menu to the VIN screen. */
    public VINActivity fromMenuToVin(Activity menu, String workOrder, String busType) throws Exception {
        toSerialNumber(menu, workOrder);
        connect();
        toStatus(busType);
        ignitionAndVdTest();
        return toVin();
    }

    /** Presses a button of the dialog in front. */
    public void answer(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        driver.settle();
    }

    /** Waits until the unit is linked again after a reboot or a lost link. */
    public void relinked() throws Exception {
        driver.until(() -> BTService.isLmuConnected() && unit.isLinked());
    }
}
