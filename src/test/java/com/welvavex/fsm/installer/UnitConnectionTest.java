package com.welvavex.fsm.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavex.fsm.installer.activity.GPSFailActivity;
import com.welvavex.fsm.installer.activity.SensorDetailsActivity;
import com.welvavex.fsm.installer.activity.SensorStatusActivity;
import com.welvavex.fsm.installer.activity.SerialNumberActivity;
import com.welvavex.fsm.installereu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Unit trouble on the way to the vehicle data test, from the main menu with a stand-in unit in range. */
@RunWith(RobolectricTestRunner.class)
public class UnitConnectionTest {
    private static final String SERIAL = "353535093162285";
    private FleetRun run;
    private final AppDriver driver = new AppDriver();
    private InstallDrive drive;

    @Before
    public void setUp() throws Exception {
        run = new FleetRun();
        drive = new InstallDrive(run, driver, "675", SERIAL);
    }

    @After
    public void tearDown() {
        driver.radio.shutdown();
        run.server.stop();
    }

    @Test
    public void noUnitFoundThenALostLinkReconnectsAndARebootAskedOnTheGpsFailScreenFindsTheUnitAgain() throws Exception {
        drive.toSerialNumber(driver.loginFromStart(FleetRun.EMAIL, FleetRun.PASSWORD), "WO-6");
        drive.findUnit("353535093100000");
        waitForAlert(run.app.getString(R.string.bt_error_no_device_found)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Back to the serial number: the sensor screen and the one under it close.
        driver.waitFor(SerialNumberActivity.class);

        SensorDetailsActivity details = drive.connect();
        drive.unit.loseLink();
        waitForAlert("Lost connection to Sensor. Press Reconnect to retry or Back to restart the process.")
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drive.relinked();
        assertEquals(SERIAL, ((EditText) details.findViewById(R.id.serial_number)).getText().toString());

        // No GPS fix: the failure screen asks for a reboot, and the unit comes back with a fix.
        drive.unit.gpsFix = false;
        SensorStatusActivity status = drive.toStatus(null);
        assertEquals("FAIL", drive.status.getGpsStatus());
        status.findViewById(R.id.gps_fail_button).performClick();
        drive.unit.gpsFix = true;
        driver.waitFor(GPSFailActivity.class).findViewById(R.id.gpsRebootLmuButton).performClick();
        driver.until(() -> !drive.unit.isLinked());
        drive.relinked();
        driver.until(() -> "PASS".equals(drive.status.getGpsStatus()));
        assertTrue(((TextView) status.findViewById(R.id.gps_status_text)).getText().toString().startsWith("GPS fix: 51.50"));
        assertEquals("-71", drive.status.getRssi());
        assertEquals("PASS", drive.status.getLmuStatus());
    }

    private AlertDialog waitForAlert(String message) throws Exception {
        driver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
