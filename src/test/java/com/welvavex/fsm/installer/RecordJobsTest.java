/*
 * Covers four main-menu jobs, each started after the fresh login in setUp: the history list and
 * its detail screen, syncing pending installs, uploading the installer log, and opening the help
 * guide. Install records are prepared by serialising one ArrayList of InstallProperties into files
 * under the app's installer folder. The read helper later loads them back in that same form.
 * Results are checked on screen, in the latest dialog's message, and in what FleetRun's server has
 * stored or received.
 */
package com.welvavex.fsm.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvavex.fsm.fieldmaster.service.ServiceHelper;
import com.welvavex.fsm.installer.activity.FileUploadActivity;
import com.welvavex.fsm.installer.activity.HistoryActivity;
import com.welvavex.fsm.installer.activity.InstallerIDActivity;
import com.welvavex.fsm.installer.activity.MainmenuActivity;
import com.welvavex.fsm.installer.activity.PendingInstallActivity;
import com.welvavex.fsm.installer.activity.ShowHistoryActivity;
import com.welvavex.fsm.installer.common.HistoryPairings;
import com.welvavex.fsm.installer.common.InstallProperties;
import com.welvavex.fsm.installereu.R;
import com.welvavex.templatelibrary.formcontrols.FormGenerator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** History, pending installs, log upload and help, each from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {
    /**
     * Created anew for each test in setUp. menu is the main menu the login lands on and the start
     * point of every test.
     */
    private FleetRun run;
    private AppDriver driver;
    private MainmenuActivity menu;

    @Before
    public void setUp() throws Exception {
        run = new FleetRun();
        driver = new AppDriver();
        menu = driver.loginFromStart(FleetRun.EMAIL, FleetRun.PASSWORD);
    }

    @After
    public void tearDown() {
        run.server.stop();
    }

    /**
     * Message text of the most recent dialog, or an empty string when none has been shown yet.
     * This lets polling conditions call it before any alert exists.
     */
    private static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** An install record as SummaryActivity builds it for a vehicle install. */
    private static InstallProperties record(String date, String imei, String name, String year) throws Exception {
        // Builds a record with a fixed installer id, model and test results. The date is parsed as
        // local time. Its string form is the same text with the space turned into T and seconds
        // plus Z appended, so yyyy-MM-dd HH:mm becomes yyyy-MM-ddTHH:mm:00Z.
        InstallProperties rec = new InstallProperties();
        rec.setInstallDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date));
        rec.setInstallDateString(date.replace(' ', 'T') + ":00Z");
        rec.setInstallerID("TECH1");
        // The work order is WO- plus the name; the pending test uses it to recognise the posted
        // record.
        rec.setWorkOrder("WO-" + name);
        // IMEI, ESN and serial number all take the same value.
        rec.setIMEI(imei);
        rec.setESN(imei);
        rec.setSerialNumber(imei);
        rec.setMftgModel("LMU-4230");
        rec.setName(name);
        rec.setVehicleYear(year);
        rec.setGpsAcquired("PASS");
        rec.setCellAcquired("PASS");
        rec.setIgnAcquired("PASS");
        rec.setVehicleDiscStatus("FAIL");
        return rec;
    }

    private File file(String name) {
        // Every record file and the help guide sit in an installer folder inside the app's files
        // directory.
        return new File(run.app.getFilesDir(), "installer/" + name);
    }

    /** Writes the serialised list as SummaryActivity.persistInstallData does. */
    private void write(String name, InstallProperties... records) throws Exception {
        // Creates the installer folder first, because FileOutputStream cannot create a file in a
        // missing directory.
        file(name).getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(name)))) {
            // Written as a single ArrayList object, which read casts back to a List.
            out.writeObject(new ArrayList<>(Arrays.asList(records)));
        }
    }

    @SuppressWarnings("unchecked")
    private List<InstallProperties> read(String name) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(name)))) {
            // The cast is unchecked. It holds because the file contains the one list object that
            // write produced.
            return (List<InstallProperties>) in.readObject();
        }
    }

    @Test
    public void historyListsNewestFirstAndShowsTheTappedInstall() throws Exception {
        // The records are written in file order with the older install first.
        write("history.ser", record("2026-01-10 09:00", "357042060270270", "Van 1", "2018"),
                record("2026-01-12 14:30", "357042060270288", "Truck 2", "2020"));
        menu.findViewById(R.id.history_tableRow).performClick();
        ListView list = driver.waitFor(HistoryActivity.class).findViewById(R.id.history_list);
        // Truck 2 is listed at position 0, so the list shows the newest install first rather than
        // keeping file order.
        assertEquals(2, list.getCount());
        assertEquals("Truck 2", ((HistoryPairings) list.getItemAtPosition(0)).vehicleName);
        // Tapping row 0 opens the detail screen for that record, with its vehicle name, year and
        // serial.
        shadowOf(list).performItemClick(0);
        Activity summary = driver.waitFor(ShowHistoryActivity.class);
        assertEquals("Truck 2", ((TextView) summary.findViewById(R.id.summary_veh_data_name)).getText().toString());
        assertEquals("2020", ((TextView) summary.findViewById(R.id.summary_veh_data_year)).getText().toString());
        assertEquals("357042060270288", ((TextView) summary.findViewById(R.id.summary_lmu_sn)).getText().toString());
        // The activity that driver.turn returns still shows the same vehicle name.
        summary = driver.turn();
        assertEquals("Truck 2", ((TextView) summary.findViewById(R.id.summary_veh_data_name)).getText().toString());
    }

    @Test
    public void pendingSyncPostsEachGoesOnPastFailuresThenRefreshAndFinishWriteTheFiles() throws Exception {
        // Registers only the first record's serial as a SENSOR, which makes that record the one
        // the server accepts.
        JsonObject sensor = new JsonObject();
        sensor.addProperty("sn", "357042060270270");
        run.server.add("SENSOR", sensor);
        // Oldest first: a unit the server holds, one it refuses, one whose event can't be built (its year).
        InstallProperties[] recs = {record("2026-01-10 09:00", "357042060270270", "Van 1", "2018"),
                record("2026-01-11 09:00", "357042060279999", "Unknown unit", "2019"),
                record("2026-01-12 09:00", "357042060270288", "Bad year", "n/a")};
        // The same three records go into both files, so the history check afterwards can find the
        // synced record among them.
        write("history.ser", recs);
        write("pendingInstall.ser", recs);
        menu.findViewById(R.id.pending_tableRow).performClick();
        PendingInstallActivity pending = driver.waitFor(PendingInstallActivity.class);
        ListView list = pending.findViewById(R.id.PendingInstallList);
        // Menu item 1 starts the sync. The final alert reports how many of the three records were
        // posted.
        shadowOf(pending).clickMenuItem(1);
        // Posted 1/3 shows that the sync carried on past the refused and the unbuildable records.
        FleetRun.waitFor(() -> driver.settle() != null && alertText().contains("Posted 1/3"));
        // Each row's status shows its own outcome, in record order: synced, refused by the server,
        // and the event that could not be built.
        assertEquals("Sync Complete", ((HistoryPairings) list.getItemAtPosition(0)).getStatus());
        assertEquals("Failed to post Install Record.", ((HistoryPairings) list.getItemAtPosition(1)).getStatus());
        assertEquals("System error", ((HistoryPairings) list.getItemAtPosition(2)).getStatus());
        // Only one summary reached the server, and its work order identifies it as the first
        // record.
        List<JsonObject> posted = run.server.all("WSAPI_INSTALLATION_SUMMARY");
        assertEquals(1, posted.size());
        assertEquals("WO-Van 1", posted.get(0).getAsJsonObject("summaryData").get("workOrder").getAsString());

        // A long press on row 1 is not taken (false). Row 2 is taken and opens a dialog, and
        // confirming it drops that row, leaving two.
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1));
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();
        assertEquals(2, list.getCount());
        // Menu item 2 clears one more row at once, leaving a single entry.
        shadowOf(pending).clickMenuItem(2);
        assertEquals(1, list.getCount());
        // Menu item 3 returns to the main menu and writes both files. Pending keeps only the
        // refused record.
        shadowOf(pending).clickMenuItem(3);
        assertEquals(MainmenuActivity.class, driver.settle().getClass());
        assertEquals("Unknown unit", read("pendingInstall.ser").get(0).getName());
        assertEquals(1, read("pendingInstall.ser").size());
        // History now holds Van 1 at index 2 with status PASS, not at index 0 where it was
        // written, so the history file was rewritten with the synced record moved.
        InstallProperties synced = read("history.ser").get(2);
        assertEquals("Van 1", synced.getName());
        assertEquals("PASS", synced.getSummaryStatus());
    }

    private FileUploadActivity openLogUpload() throws Exception {
        // Opens the log upload screen from the main menu and waits for it to be in front.
        menu.findViewById(R.id.fileUpload_tableRow).performClick();
        return driver.waitFor(FileUploadActivity.class);
    }

    @Test
    public void logUploadZipsTheInstallerLogAndTheServerKeepsIt() throws Exception {
        FileUploadActivity upload = openLogUpload();
        ((EditText) upload.findViewById(R.id.log_upload_installerID_text)).setText("tech1");
        ((EditText) upload.findViewById(R.id.log_upload_title_text)).setText("Van 1, no GPS");
        ((EditText) upload.findViewById(R.id.log_upload_desc_text)).setText("Antenna moved.");
        // The calendar button opens a date picker. Month 0 there is January, and OK fills the date
        // field in the Mon d yyyy form asserted.
        upload.findViewById(R.id.calendar_image).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();
        assertEquals("Jan 15 2026", ((EditText) upload.findViewById(R.id.log_upload_date_text)).getText().toString());
        // Menu item 2 uploads. The typed id tech1 becomes TECH1 in the file name, followed by the
        // picked date without separators. The full name is cut from the completion alert.
        shadowOf(upload).clickMenuItem(2);
        FleetRun.waitFor(() -> alertText().startsWith("File Upload Complete - TECH1_20260115-"));
        String zip = alertText().substring("File Upload Complete - ".length());
        // The FILE record carries account 77 and the typed title and description.
        JsonObject file = run.server.all("FILE").get(0);
        assertEquals("77", file.get("accountTId").getAsString());
        assertEquals("Van 1, no GPS", file.get("name").getAsString());
        assertEquals("Antenna moved.", file.get("descr").getAsString());
        // The uploaded bytes form a zip whose first entry is installer.log, and that log contains
        // the text SplashActivity.
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(run.server.upload(zip)));
        assertEquals("installer.log", in.getNextEntry().getName());
        assertTrue(new String(in.readAllBytes()).contains("SplashActivity"));
        // No copy of the zip is left in the local logs folder after the upload.
        assertFalse(file("logs/" + zip).exists());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK on the completion alert returns to the main menu.
        assertEquals(MainmenuActivity.class, driver.settle().getClass());

        // As SummaryActivity opens it: Skip goes on to the signature form.
        driver.start(new Intent(run.app, FileUploadActivity.class).putExtra("LaunchFrom", "SummaryActivity")
                .putExtra("IMEI", "357042060270270"), null);
        // Started as from SummaryActivity with an IMEI, menu item 3 leads to FormGenerator without
        // any upload taking place.
        shadowOf(driver.settle()).clickMenuItem(3);
        driver.waitFor(FormGenerator.class);
    }

    /** Upload pressed: the text of the alert it shows. */
    private static String refusal(Activity upload) {
        // The previous dialog is captured so assertNotSame proves this press raised a new alert,
        // not that a stale one was read.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(upload).clickMenuItem(2);
        assertNotSame(before, ShadowDialog.getLatestDialog());
        return alertText();
    }

    @Test
    public void logUploadRefusesAnEmptyIdAndCharactersOutsideTheAllowedSet() throws Exception {
        FileUploadActivity upload = openLogUpload();
        // With every field empty, the installer id is the first thing refused.
        assertEquals(upload.getString(R.string.enter_installer_id), refusal(upload));
        ((EditText) upload.findViewById(R.id.log_upload_installerID_text)).setText("TECH1");
        ((EditText) upload.findViewById(R.id.log_upload_title_text)).setText("Van #1");
        // A # in the title is refused with the log title/description message.
        assertEquals(upload.getString(R.string.fix_log_desc_title), refusal(upload));
        ((EditText) upload.findViewById(R.id.log_upload_title_text)).setText("Van 1");
        ((EditText) upload.findViewById(R.id.log_upload_desc_text)).setText("Antenna\nmoved");
        // A line break in the description gets the same message as the bad title.
        assertEquals(upload.getString(R.string.fix_log_desc_title), refusal(upload));
        // No request reached the file upload path, so every refusal stopped before any network
        // call.
        assertTrue(run.server.requests().stream().noneMatch(r -> r.path.startsWith(ServiceHelper.getUrl("FILE_UPLOAD"))));
    }

    @Test
    public void helpOpensTheShippedGuideInAPdfViewerOrSaysItIsMissing() throws Exception {
        menu.findViewById(R.id.install_tableRow).performClick();
        InstallerIDActivity id = driver.waitFor(InstallerIDActivity.class);
        // driver.handedOff collects intents the app sends out, so its size before the press shows
        // exactly one was added.
        int handedOff = driver.handedOff.size();
        shadowOf(id).clickMenuItem(3);
        driver.settle();
        assertEquals(handedOff + 1, driver.handedOff.size());
        Intent view = driver.handedOff.get(handedOff);
        // A view intent for a PDF with a content URI from the app's file provider. The read grant
        // is what lets the receiving app open it.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        Uri guide = view.getData();
        assertEquals("content", guide.getScheme());
        assertEquals("com.welvavex.fsm.installereu.fileprovider", guide.getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("Installation Guide.pdf", guide.getLastPathSegment());
        // The guide was copied into help under the installer folder, and its first five bytes are
        // the PDF header.
        assertEquals("%PDF-", new String(Files.readAllBytes(file("help/Installation Guide.pdf").toPath()), 0, 5));

        // With the copy deleted, the same item sends no intent and shows the not-found alert
        // instead.
        assertTrue(file("help/Installation Guide.pdf").delete());
        shadowOf(id).clickMenuItem(3);
        driver.settle();
        assertEquals(handedOff + 1, driver.handedOff.size());
        assertEquals(id.getString(R.string.help_file_not_found), alertText());
    }
}
