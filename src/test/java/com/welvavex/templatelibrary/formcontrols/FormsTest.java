/*
 * Robolectric tests that drive form screens end to end. Each test builds a FormGenerator from an
 * intent, fills fields through the static FormActivity._map keyed by field id, and saves through
 * the OPTION_NEXT menu item. It then checks the result, a toast or the values in a reopened form.
 * The tests cover the signature form an inspection starts (from a refused save through sync to the
 * server), reopening a saved form from the list and history screens, and date and time pickers,
 * including across recreation. The checks read the map right after each open or recreate, so they
 * expect it to hold the fields of the form built last.
 */
package com.welvavex.templatelibrary.formcontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvavex.fsm.installer.FleetRun;
import com.welvavex.fsm.installer.InstallerAppResource;
import com.welvavex.fsm.installer.activity.InspectionActivity;
import com.welvavex.fsm.installer.common.InstallerStatus;
import com.welvavex.templatelibrary.DelegateTemplateAPI;
import com.welvavex.templatelibrary.R;
import com.welvavex.templatelibrary.activity.FormListActivity;
import com.welvavex.templatelibrary.activity.HistoryActivity;

import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FormsTest {
    /**
     * A new run is made for each test. setUp logs it in before any screen is built, and tearDown
     * stops its server, so no server outlives its test.
     */
    private FleetRun run;

    @Before
    public void setUp() throws Exception {
        run = new FleetRun();
        run.login(FleetRun.PASSWORD);
    }

    @After
    public void tearDown() {
        run.server.stop();
    }

    /**
     * Sets the text on the inner input of the text field under this key, as typing would. A key
     * naming another kind of control fails the cast.
     */
    private static void type(String key, String text) {
        ((FormEditText) FormActivity._map.get(key))._input.setText(text);
    }

    private static FormGenerator open(Intent intent) {
        return Robolectric.buildActivity(FormGenerator.class, intent).setup().get();
    }

    /**
     * Idling the main looper runs what the menu click posted, so the caller's checks of toast,
     * result and finishing see its effects.
     */
    private static void save(FormGenerator form) {
        shadowOf(form).clickMenuItem(FormGenerator.OPTION_NEXT);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The \\A delimiter matches only at the start of input, so next() returns the whole asset as
     * one token. An empty asset makes next() throw.
     */
    private String asset(String name) throws Exception {
        return new Scanner(run.app.getAssets().open(name), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void signatureIsRefusedUntilFilledThenStoredSentAndReopened() throws Exception {
        Activity inspection = Robolectric.buildActivity(InspectionActivity.class,
                new Intent(run.app, InspectionActivity.class).putExtra("inspection_type", 5)).setup().get();
        // Robolectric records started activities but does not launch them. So the captured intent
        // is built into the form here, and its result is handed back later with receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(inspection).getNextStartedActivityForResult();
        FormGenerator form = open(started.intent);
        ((FormSpinner) FormActivity._map.get("customerPresent"))._spinner.setSelection(1);
        type("customerName", "Carla Customer");
        // technicianName is still empty, so this save must be refused with the provide-value
        // toast. The form must stay open and no data may be stored for the template.
        save(form);
        assertEquals(run.app.getString(R.string.provide_value_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertNull(DelegateTemplateAPI.getInstance().getTemplateDataInfoByTemplateId("acknowledgement-of-service"));

        type("technicianName", "Terry Tech");
        // With every required field filled, the save succeeds and returns RESULT_OK with the
        // stored record's id under TEMPLATE_DATA_ID.
        save(form);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Intent result = shadowOf(form).getResultIntent();
        String id = result.getStringExtra(FormGenerator.TEMPLATE_DATA_ID);
        // Feeding the result back must make the inspection keep the id in InstallerStatus,
        // broadcast ACTION_FINISH and finish.
        shadowOf(inspection).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals(id, InstallerStatus.getInstance().getPostInstallationSignatureTemplateDataId());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> InstallerAppResource.ACTION_FINISH.equals(i.getAction())));
        assertTrue(inspection.isFinishing());

        // The record's sync status must reach 1 before the server is read, because the upload may
        // still be under way when the inspection finishes.
        FleetRun.waitFor(() -> DelegateTemplateAPI.getInstance().getTemplateDataInfo(id).getSyncStatus() == 1);
        JsonObject ack = run.server.all("WSAPI_INSTALLATION_ACK").get(0);
        assertEquals(id, ack.get("id").getAsString());
        // The values sit in acknowledgement[0].value[0], keyed by field. Spinner position 1 is
        // sent as Yes, under customerPresents rather than the form's customerPresent key.
        JsonObject values = ack.getAsJsonArray("acknowledgement").get(0).getAsJsonObject()
                .getAsJsonArray("value").get(0).getAsJsonObject();
        assertEquals("Carla Customer", values.getAsJsonObject("customerName").get("value").getAsString());
        assertEquals("Yes", values.getAsJsonObject("customerPresents").get("value").getAsString());

        // Copying the first intent keeps its extras. Adding templateDataId must load the stored
        // values back into the fields.
        open(new Intent(started.intent).putExtra("templateDataId", id));
        assertEquals("Terry Tech", FormActivity._map.get("technicianName").getValue());
        assertEquals("Yes", FormActivity._map.get("customerPresent").getValue());
    }

    @Test
    public void formListAndHistoryOpenASavedForm() throws Exception {
        JsonObject template = JsonParser.parseString(asset(InstallerAppResource.POST_INSPECTION_TEMPLATE_ASSET)).getAsJsonObject();
        run.server.add("TEMPLATE", template);
        FormListActivity list = Robolectric.buildActivity(FormListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.listview);
        FleetRun.waitFor(() -> listView.getAdapter() != null);

        listView.getAdapter().getView(0, null, listView).findViewById(R.id.catalogFilelayout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        FormGenerator form = open(started.intent);
        ((FormSpinner) FormActivity._map.get("warningLights"))._spinner.setSelection(1);
        ((FormSpinner) FormActivity._map.get("bodyDamage"))._spinner.setSelection(2);
        // With the spinners set above, the reopened forms below must show position 1 of
        // warningLights as Pass and position 2 of bodyDamage as Found.
        type("notes", "Cable tied behind the dash");
        save(form);
        // The list receives the form's result and must toast the TEMPLATE_DATA_JSON extra the form
        // returned.
        shadowOf(list).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals(shadowOf(form).getResultIntent().getStringExtra("TEMPLATE_DATA_JSON"), ShadowToast.getTextOfLatestToast());

        listView.getAdapter().getView(0, null, listView).findViewById(R.id.catalogFilelayout).performClick();
        open(shadowOf(list).getNextStartedActivity());
        assertEquals("Cable tied behind the dash", FormActivity._map.get("notes").getValue());
        assertEquals("Found", FormActivity._map.get("bodyDamage").getValue());

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, new Intent()
                .putExtra("templatejson", template.toString()).putExtra("templateid", "post-installation-inspection")
                .putExtra("templatename", "Post Installation Vehicle Inspection")).setup().get();
        RecyclerView rows = history.findViewById(R.id.history_recycler_view);
        // A RecyclerView makes no child views until it is measured and laid out. The 480 by 800
        // layout gives it room, so getChildAt(0), the saved entry, exists to click.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        rows.getChildAt(0).performClick();
        open(shadowOf(history).getNextStartedActivity());
        assertEquals("Pass", FormActivity._map.get("warningLights").getValue());
    }

    @Test
    public void dateAndTimeFieldsTakeAValue() throws Exception {
        open(new Intent().putExtra(FormGenerator.TEMPLATE_JSON, asset(InstallerAppResource.PRE_INSPECTION_TEMPLATE_ASSET)));
        ((FormDatePicker) FormActivity._map.get("inspectionDate"))._input.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month index 2 is March and the field must read Mar
        // 7 in the format asserted below.
        datePicker.updateDate(2024, 2, 7);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((FormTimePicker) FormActivity._map.get("inspectionTime"))._input.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(14, 5);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Mar 7, 2024", FormActivity._map.get("inspectionDate").getValue());
        // The pattern accepts both the 24-hour and the 12-hour rendering of 14:05, so the check
        // holds whichever clock format the form uses.
        assertTrue(FormActivity._map.get("inspectionTime").getValue().matches("14:05|02:05 PM"));

        // The device turns while a picker is open: the form is made again and takes the value.
        ActivityController<FormGenerator> turned = Robolectric.buildActivity(FormGenerator.class, new Intent()
                .putExtra(FormGenerator.TEMPLATE_JSON, asset(InstallerAppResource.PRE_INSPECTION_TEMPLATE_ASSET))).setup();
        ((FormDatePicker) FormActivity._map.get("inspectionDate"))._input.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys the form and builds a new instance while the picker is open. The
        // picker answered next must write into the rebuilt form's field.
        turned.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month index 3 is April, so the rebuilt field must read Apr 9.
        datePicker.updateDate(2024, 3, 9);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Apr 9, 2024", FormActivity._map.get("inspectionDate").getValue());
        ((FormTimePicker) FormActivity._map.get("inspectionTime"))._input.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        turned.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(9, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FormActivity._map.get("inspectionTime").getValue().matches("09:30|09:30 AM"));
    }
}
