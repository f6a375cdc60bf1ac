/*
 * Drives the PTO screen's input-definition controls end to end against FleetRun's server. The test
 * seeds two PROFILE records, one under the logged-in user and one under another user id, then
 * opens PtoStatusActivity with a sensor, an asset and account 77. It checks the spinner, the edit
 * button and the switch labels. Through define it adds a definition, then edits it, deletes it,
 * and finally chooses the seeded one and presses Next. Results are checked in the stored profiles
 * and in the CONFIGURED_BY association the server records. The run field is assigned inside the
 * test and read by tearDown.
 */
package com.welvavex.fsm.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvavex.fsm.installer.activity.InputDefinitionActivity;
import com.welvavex.fsm.installer.activity.PtoStatusActivity;
import com.welvavex.fsm.installer.common.InstallerStatus;
import com.welvavex.fsm.installereu.R;
import com.welvavex.oculus.core.mobile.asset.to.Asset;
import com.welvavex.oculus.core.mobile.sensor.to.Sensor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The PTO step's input definitions: listed from the server, added, edited, deleted, one associated. */
@RunWith(RobolectricTestRunner.class)
public class PtoInputDefinitionTest {
    /**
     * Menu item id that acts as Next on both the editor and the PTO screen, passed to
     * clickMenuItem.
     */
    private static final int NEXT = 2;
    private FleetRun run;

    @After
    public void tearDown() {
        // Stops the server that the test's FleetRun started.
        run.server.stop();
    }

    private String profile(String name, String userId, String on, String off) {
        // Seeds an active IO_DEFINITION profile for account 77 with one input-1 configuration and
        // returns the id the server assigns. The JSON is built by concatenation, so names and
        // labels passed in must not contain quotes.
        return run.server.add("PROFILE", JsonParser.parseString("{\"name\":\"" + name + "\",\"type\":\"IO_DEFINITION\",\"accountTId\":\"77\","
                + "\"lifeState\":\"ACTV\",\"userId\":\"" + userId + "\",\"inputConfigurations\":[{\"type\":\"input\",\"ioNumber\":\"1\","
                + "\"onLabel\":\"" + on + "\",\"offLabel\":\"" + off + "\"}]}").getAsJsonObject());
    }

    private JsonObject stored(String name) {
        // Returns the first stored PROFILE with this name, or null. A deleted definition stays
        // stored with only its lifeState changed, so it is still found here.
        return run.server.all("PROFILE").stream().filter(p -> p.get("name").getAsString().equals(name)).findFirst().orElse(null);
    }

    /** The editor opened from the PTO screen: name and input 1 typed, Next, back on the PTO screen. */
    private void define(AppDriver driver, View button, String name, String on) throws Exception {
        // The add and edit buttons open the same editor, so this one helper serves both.
        button.performClick();
        Activity editor = driver.waitFor(InputDefinitionActivity.class);
        ((EditText) editor.findViewById(R.id.iodef_name)).setText(name);
        ((EditText) editor.findViewById(R.id.iodef_input1_on)).setText(on);
        ((EditText) editor.findViewById(R.id.iodef_input1_off)).setText("Off");
        // Next saves the definition; the helper returns only once the PTO screen is in front
        // again.
        shadowOf(editor).clickMenuItem(NEXT);
        driver.waitFor(PtoStatusActivity.class);
    }

    @Test
    public void definitionsAreListedAddedEditedDeletedAndTheChosenOneConfiguresTheAsset() throws Exception {
        run = new FleetRun();
        AppDriver driver = new AppDriver();
        driver.loginFromStart(FleetRun.EMAIL, FleetRun.PASSWORD);
        // The id is kept so it can be matched against the association's scdyTId at the end.
        String boom = profile("Boom", FleetRun.EMAIL, "Up", "Down");
        // A second profile under another user id, so the spinner should hold three entries.
        profile("Theirs", "other@fleet.example", "A", "B");
        InstallerStatus.getInstance().setDeviceType("TVG680");
        Sensor sensor = new Sensor();
        sensor.settId("S-1");
        sensor.setAccountTId("77");
        Asset asset = new Asset();
        asset.settId(run.server.add("ASSET", new JsonObject()));
        PtoStatusActivity pto = (PtoStatusActivity) driver.start(new Intent(run.app, PtoStatusActivity.class)
                .putExtra("sensor", sensor).putExtra("asset", asset).putExtra("accountid", "77"), null);

        ((RadioGroup) pto.findViewById(R.id.radioGroup_test_yesno)).getChildAt(0).performClick();
        Spinner spinner = pto.findViewById(R.id.input_def_spinner);
        // Waits for the spinner to be filled from the server. It ends up with three entries from
        // the two seeded profiles.
        FleetRun.waitFor(() -> spinner.getAdapter().getCount() == 3);
        View edit = pto.findViewById(R.id.ptotest_iodef_edit);
        // Item 2 leaves the edit button hidden while item 1 shows it. settle lets the selection
        // listener run before each visibility check.
        spinner.setSelection(2);
        driver.settle();
        assertTrue(edit.getVisibility() != View.VISIBLE);
        spinner.setSelection(1);
        driver.settle();
        assertEquals(View.VISIBLE, edit.getVisibility());
        // The fourth radio in the switch group ends its label with the selected definition's
        // on/off labels, here Up/Down from the Boom profile.
        RadioButton switch1 = (RadioButton) ((RadioGroup) pto.findViewById(R.id.radioGroup_switches)).getChildAt(3);
        assertTrue(switch1.getText().toString().endsWith("Up/Down"));

        define(driver, pto.findViewById(R.id.ptotest_iodef_add), "Tipper", "Raised");
        // Once the PTO screen is back, the new definition becomes the spinner's selection. It is
        // stored under the logged-in user's id with input 1's on label as typed.
        FleetRun.waitFor(() -> driver.settle() == pto && "Tipper".equals(spinner.getSelectedItem()));
        assertEquals(FleetRun.EMAIL, stored("Tipper").get("userId").getAsString());
        assertEquals("Raised", stored("Tipper").getAsJsonArray("inputConfigurations").get(0).getAsJsonObject().get("onLabel").getAsString());
        // Edit reopens the editor, and saving under the same name updates that record, so the
        // polled Tipper record ends up holding the new label.
        define(driver, edit, "Tipper", "Tipped");
        FleetRun.waitFor(() -> stored("Tipper").toString().contains("Tipped"));

        // Delete asks for confirmation. After OK the spinner is back to three entries, and the
        // record stays on the server with lifeState INACTV rather than being removed.
        pto.findViewById(R.id.ptotest_iodef_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FleetRun.waitFor(() -> spinner.getAdapter().getCount() == 3 && "INACTV".equals(stored("Tipper").get("lifeState").getAsString()));

        // With item 1 (Boom) chosen, Next records Boom as the switch definition. It also adds a
        // CONFIGURED_BY association with the asset as pmryTId and the Boom profile as scdyTId.
        spinner.setSelection(1);
        driver.settle();
        shadowOf(pto).clickMenuItem(NEXT);
        FleetRun.waitFor(() -> "Boom".equals(InstallerStatus.getInstance().getSwitchDefinition()));
        assertTrue(run.server.all("ASSOCIATION").stream().anyMatch(a -> a.get("type").getAsString().equals("CONFIGURED_BY")
                && a.get("pmryTId").getAsString().equals(asset.gettId()) && a.get("scdyTId").getAsString().equals(boom)));
    }
}
