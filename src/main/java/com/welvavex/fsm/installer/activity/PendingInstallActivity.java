/*
 * Loads install records queued on the device from a serialized pending file, shows one list row
 * per record, and posts them to remote services one record at a time when the user picks Sync.
 * Each request is asynchronous, and its reply arrives as a broadcast that OculusServicesReceiver
 * handles. The reply either issues the next request for the same record or calls syncInstallRecord
 * to move on to the next row. While a run is going, the record and row being processed are held in
 * shared fields (currentInstallProp, curPosition, the found flags). pendingIpList must stay
 * index-aligned with the adapter rows. Refresh and Back drop completed rows, replace matching
 * history records, and rewrite the pending and history files on disk.
 */
package com.welvavex.fsm.installer.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.common.ObscuredSharedPreferences;
import com.welvavex.fsm.installer.common.DeviceType;
import com.welvavex.fsm.installer.common.HistoryPairings;
import com.welvavex.fsm.installer.common.InstallProperties;
import com.welvavex.fsm.installer.common.PendingInstallAdaptor;
import com.welvavex.fsm.installereu.R;
import com.welvavex.oculus.core.mobile.asset.DelegateAssetAPI;
import com.welvavex.oculus.core.mobile.asset.to.Asset;
import com.welvavex.oculus.core.mobile.asset.to.AssetSearchParameters;
import com.welvavex.oculus.core.mobile.association.DelegateAssociationAPI;
import com.welvavex.oculus.core.mobile.association.to.Association;
import com.welvavex.oculus.core.mobile.events.DelegateEventsAPI;
import com.welvavex.oculus.core.mobile.events.to.v4.EventRequest;
import com.welvavex.oculus.core.mobile.sensor.DelegateSensorAPI;
import com.welvavex.oculus.core.mobile.sensor.to.Sensor;
import com.welvavex.oculus.core.mobile.vehicle.DelegateVehicleAPI;
import com.welvavex.oculus.core.mobile.vehicle.to.Vehicle;
import com.welvavex.oculus.core.mobile.vehicle.to.VehicleSearchParameters;
import com.welvavex.oculus.fieldmaster.common.DialogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Only one record is in flight at a time, because every reply handler reads and writes the same
 * per-record fields and the row at curPosition.
 */
public class PendingInstallActivity extends AppCompatActivity {

    static final int GET_INSTALL = Menu.FIRST;
    /**
     * SYNC, REFRESH and BACK are consecutive IDs starting at Menu.FIRST, so the switch in
     * onOptionsItemSelected can tell the three items apart.
     */
    static final int SYNC = Menu.FIRST;
    static final int REFRESH  = Menu.FIRST + 1;
    static final int BACK = Menu.FIRST + 2;

    Logger mLog = Logger.getLogger(PendingInstallActivity.class);

    /**
     * Holds both the adapter row and the pendingIpList index of the record being synced.
     * clearInstallData sets it to -1 between records, and every reply handler writes its status to
     * this row.
     */
    private int curPosition = 0;

    private Button startButton;
    private Button stopButton;
    private Button refreshButton;

    private TextView syncStatusText;

    /**
     * Set when the VIN lookup returns a vehicle. postVehicleDetails uses it to choose update over
     * create, and the GET_VEHICLE name-conflict test uses it as well.
     */
    private boolean currentVehicleFound = false;
    /**
     * Set only when the serial-number search returns a list; postAssetDetails then updates the
     * found asset instead of creating one.
     */
    private boolean currentAssetFound = false;
    /**
     * Set by stopSync. While it is true, syncInstallRecord returns before doing anything, so
     * replies no longer advance the chain to later rows.
     */
    private boolean pauseSync = false;
    private boolean syncInProgress = false;
    /**
     * Accumulated with OR in refresh, so one replaced history record is enough for
     * updateInstallFiles to rewrite the history file.
     */
    boolean historyRecordUpdated = false;

    /**
     * Row count used as the denominator in the sync summaries. It is recomputed after refresh and
     * delete.
     */
    private int totalItems = 0;
    /**
     * Counts POST_EVENT successes since the last refresh, which resets it to zero.
     */
    private int totalSynced = 0;
    /**
     * Record count at load time. updateInstallFiles rewrites the pending file only when
     * pendingIpList.size() differs from this.
     */
    private int originalInstallRecordCnt = 0;

    /**
     * Kept so Sync and Refresh can be hidden and shown by index: getItem(0) is Sync and getItem(1)
     * is Refresh, in the order onCreateOptionsMenu adds them. It is null until the menu has been
     * created.
     */
    Menu mOptionsMenu;

    /**
     * The reply handlers mutate this record in place: they set tids, per-API PASS flags, and
     * possibly a replacement name. Because it is the same object held in pendingIpList, refresh
     * later writes these changes into the history.
     */
    private InstallProperties currentInstallProp;
    /**
     * Entry i must be the record shown in adapter row i. Sync, delete and refresh all index both
     * collections with the same position.
     */
    private ArrayList<InstallProperties> pendingIpList = null;
    /**
     * Filled from history.ser. refresh uses it to replace the history entry of each record that
     * has completed.
     */
    private ArrayList<InstallProperties> historyIpList = null;

    HistoryPairings newHist;

    ListView listView;
    PendingInstallAdaptor pendingListadapter;
    Toolbar toolBar;

    /**
     * The same action string is passed to every Delegate*API.getInstance call and used as the
     * receiver's filter action.
     */
    String RETURN_ACTION_OCULUS_SERVICES = "OCULUS_SERVICES";
    IntentFilter oculus_services_intent_filter = new IntentFilter(RETURN_ACTION_OCULUS_SERVICES);
    private OculusServicesReceiver oculusReceiver;

    /**
     * These field initializers read the application-wide context, so ApplicationContextProvider
     * must already hold one when this activity is constructed.
     */
    private SharedPreferences seqPrefs = ApplicationContextProvider.getContext().getSharedPreferences("seqPreferences", MODE_PRIVATE);
    private SharedPreferences.Editor seqEditor = seqPrefs.edit();

    /**
     * Status texts stored on rows. Sync and delete compare the complete status with contains and
     * the two permanent-failure statuses with equals, so the exact text of these constants drives
     * which rows are retried or deletable.
     */
    static final String EVENT_API_FAILURE = "Failed to post Install Record.";
    static final String SYNC_INSTALL_EVENT_API_FAILURE = "Install event send failed";
    /**
     * Has the same text as SYNC_ITEM_STATUS_COMPLETE. A row whose install event posted is stored
     * with this status and therefore counts as complete in syncInstallRecord and refresh.
     */
    static final String SYNC_INSTALL_EVENT_API_SUCCESS = "Sync Complete";
    static final String SYNC_INSTALL_EVENT_API_SUCCESS2 = "Pending Install Sync Success";
    static final String SYNC_ASSET_API_FAILURE = "Equipment Create/Update failed ";
    static final String SYNC_VEHICLE_API_FAILURE = "Vehicle Create/Update failed ";
    static final String SYNC_ASSET_ASSOC_API_SUCCESS = "Sensor to Equipment association success";
    static final String SYNC_VEHICLE_ASSOC_API_SUCCESS = "Sensor to Vehicle association success";
    static final String SYNC_VEHICLE_ASSOC_API_FAILURE = "Sensor Association failed";
    static final String SYNC_SENSOR_API_FAILURE = "Failed to get Sensor";
    static final String SYNC_SENSOR_API_SUCCESS = "Fetched Sensor";
    static final String SYNC_ASSET_CREATE_API_SUCCESS = "Created Equipment";
    static final String SYNC_ASSET_UPDATE_API_SUCCESS = "Updated Equipment";
    static final String SYNC_ASSET_FETCH_API_SUCCESS = "Found Equipment";
    static final String SYNC_ASSET_FIND_FAILED = "Failed to find Equipment";
    static final String SYNC_VEHICLE_CREATE_API_SUCCESS =    "Created Vehicle";
    static final String SYNC_VEHICLE_NAME_CONFLICT =    "Vehicle Name conflict";
    static final String SYNC_VEHICLE_FETCH_API_SUCCESS = "Found Vehicle";
    static final String SYNC_VEHICLE_FIND_FAILED = "Failed to find Vehicle";
    /**
     * handleError compares its status argument against this and SYNC_SYSTEM_ERROR with ==, so
     * callers must pass these constants themselves, not equal strings.
     */
    static final String SYNC_NO_DATA_CONNECTION = "No Data Connection";
    static final String SYNC_ITEM_STATUS_COMPLETE = "Sync Complete";
    static final String SYNC_ITEM_STATUS_PROGRESS = "In Progress";
    static final String SYNC_ITEM_STATUS_ERROR = "Stopped";
    static final String SYNC_SYSTEM_ERROR = "System error";
    static final String SYNC_SENSOR_NOTFOUND = "Sensor Not Found";

    SharedPreferences prefs;
    /**
     * prefs is assigned inside this initializer, so prefs and editor refer to the same obscured
     * wrapper around the default preferences.
     */
    SharedPreferences.Editor editor =
            (prefs = new ObscuredSharedPreferences( ApplicationContextProvider.getContext(),
                    PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()))).edit();


    Map<String, Object> mEventData;

    //For storing Pending install records
    File installPendingFile = null;
    /**
     * Both file fields are set by the load methods in onCreate, and the update methods call
     * exists() on them, so loading must happen first.
     */
    File installHistoryFile = null;

    /**
     * Read from the REGION preference in onCreate, with "Americas" as the default. It only picks
     * which support contact appears in the sync summary.
     */
    String region = "";

    /**
     * Orders records by install date, oldest first. If either record or its date is null, the pair
     * is treated as equal.
     */
    private final Comparator<InstallProperties> comparatorDateAsc = new Comparator<InstallProperties>() {
        @Override
        public int compare(InstallProperties lhs, InstallProperties rhs) {
            if (lhs != null && rhs != null && lhs.getInstallDate() != null && rhs.getInstallDate() != null) {
                return lhs.getInstallDate().compareTo(rhs.getInstallDate());
            }
            return 0;
        }
    };

    /**
     * Same null handling as comparatorDateAsc, but the operands are swapped so the newest date
     * sorts first.
     */
    private final Comparator<InstallProperties> comparatorDateDesc = new Comparator<InstallProperties>() {
        @Override
        public int compare(InstallProperties lhs, InstallProperties rhs) {
            if (lhs != null && rhs != null && lhs.getInstallDate() != null && rhs.getInstallDate() != null) {
                return rhs.getInstallDate().compareTo(lhs.getInstallDate());
            }
            return 0;
        }
    };

    /**
     * Builds the list from the pending file, wires the tap and long-press handlers, creates the
     * broadcast receiver, loads the history and reads the region. The receiver is only registered
     * in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mLog.debug(String.format("PendingInstallActivity:: onCreate"));

        // The is_tablet boolean resource selects sensor landscape for tablets and sensor portrait
        // otherwise.
        if( ! this.getResources().getBoolean( R.bool.is_tablet ) )
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        else
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE );

        setContentView(R.layout.activity_pending_install);

        toolBar = (Toolbar) findViewById( R.id.trimbletoolbar);
        toolBar.setTitle(getString(R.string.pending_install_title));
        setSupportActionBar( toolBar);

        listView = findViewById(R.id.PendingInstallList);
        // Single choice mode lets a tap keep exactly one row highlighted while its status is
        // shown.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        syncStatusText = (TextView) findViewById(R.id.SyncStatusText);

        ArrayList<HistoryPairings> senArray = new ArrayList<HistoryPairings>();
        pendingListadapter = new PendingInstallAdaptor(this, senArray);

        // Both lists start empty before loading. If the pending file is unreadable, pendingIpList
        // stays this empty list and no rows are shown.
        pendingIpList = new ArrayList<InstallProperties>();
        historyIpList = new ArrayList<InstallProperties>();

        // The load returns true even when the file exists but could not be read. In that case the
        // list is empty and the loop adds nothing.
        if (loadPendingInstallRecords() == true) {
            /*If more than one entry, sort and display */

            if (pendingIpList.size() > 1) {
                // Sorting happens before rows are added, so row order and list order match.
                // Example: records dated day 3, day 1, day 2 end up as rows day 1, day 2, day 3.
                Collections.sort(pendingIpList, comparatorDateAsc);
            }

            // Every record gets a row, with an empty date when it has none. Sync and refresh index
            // pendingIpList by row position.
            for (InstallProperties install : pendingIpList) {
                // Gives minute precision plus the zone abbreviation in the device's default time
                // zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm z");
                if (install != null) {
                    newHist = new HistoryPairings(
                            install.getInstallDate() != null ? dateFormat.format(install.getInstallDate()) : "",
                            install.getName(),install.getESN(),"","");
                    pendingListadapter.add(newHist);
                }
            }
            // Both counts come from the rows just added. originalInstallRecordCnt is not changed
            // again, so any later removal makes updateInstallFiles rewrite the pending file.
            originalInstallRecordCnt = totalItems = pendingListadapter.getCount();
            listView.setAdapter(pendingListadapter);
        }

        // Covers both a missing file and an unreadable file, since in both cases no row was added.
        if (totalItems == 0)
        {
            syncStatusText.setText("No Pending Installs to sync!!!");
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {

                // Highlights the tapped row and writes that row's stored status and extras into
                // the status line.
                listView.setItemChecked(position, true);
                showStatus(position);
                if (pendingListadapter.getItem(position).getStatus().equals(SYNC_SYSTEM_ERROR) ||
                        pendingListadapter.getItem(position).getStatus().equals(SYNC_SENSOR_NOTFOUND)) {
                    showStatus(position);
                }

            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           final int position, long arg3) {

                // Only rows that failed permanently offer deletion; the sync scan already skips
                // rows with these statuses.
                if ((pendingListadapter.getItem(position).getStatus().equals(SYNC_SYSTEM_ERROR) ) ||
                        (pendingListadapter.getItem(position).getStatus().equals(SYNC_SENSOR_NOTFOUND))) {
                    showInstallRecordDeleteAlert(position);
                    return  true;
                }
                // Returning false leaves the long press unconsumed, so a normal item click may
                // follow on other rows.
                return  false;
            }
        });

        // Created here but registered only between onResume and onPause.
        oculusReceiver = new OculusServicesReceiver();

        // Loaded after the pending records; refresh relies on it to find the history entries of
        // synced records.
        loadHistoryRecords();
        ObscuredSharedPreferences obscureSharedPref = new ObscuredSharedPreferences( ApplicationContextProvider.getContext(),
                PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()));
        region = obscureSharedPref.getString("REGION", "Americas");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from within the app.
        ContextCompat.registerReceiver( this, oculusReceiver, oculus_services_intent_filter, ContextCompat.RECEIVER_NOT_EXPORTED );
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // A reply that arrives while the activity is paused is not delivered. The current row then
        // stays "In Progress", and the chain does not continue until Sync is chosen again.
        unregisterReceiver( oculusReceiver );
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onBackPressed() {

        // refresh runs first so completed records are gone from pendingIpList and their history
        // entries are replaced before updateInstallFiles compares sizes and writes.
        refresh();
        updateInstallFiles();
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState( Bundle b )
    {
        super.onSaveInstanceState(b);
    }

    @Override
    protected void onRestoreInstanceState( Bundle b )
    {
        super.onRestoreInstanceState(b);
    }

    // From activity
    public boolean onCreateOptionsMenu(Menu menu)
    {

        // Added first, so Sync is getItem(0). The sync code hides and restores items by this
        // position.
        menu.add( Menu.NONE, SYNC, 1, "Sync" ).setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM );

        MenuItem itemToHide = menu.add( Menu.NONE, REFRESH, 2,"Refresh" );
        itemToHide.setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM );
        // Refresh starts hidden. The end-of-run branch in syncInstallRecord and the no-connection
        // branch in handleError make it visible.
        itemToHide.setVisible( false );

        menu.add( Menu.NONE, BACK, 3, R.string.finish).setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM );

        mOptionsMenu = menu;
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch ( item.getItemId() )
        {
            case SYNC:
                // Sync and Refresh are hidden during a run so that a second chain cannot start,
                // and so rows cannot be removed while curPosition points into the list.
                mOptionsMenu.getItem(0).setVisible(false);
                mOptionsMenu.getItem(1).setVisible(false);
                syncStatusText.setText("");
                // Each run scans from the first row. Rows already complete or failed permanently
                // are skipped, and rows that failed with other statuses are tried again.
                syncInstallRecord(0);
                break;

            case REFRESH:
                // refresh changes the adapter's contents, so the list must be notified to redraw.
                refresh();
                pendingListadapter.notifyDataSetChanged();
                syncStatusText.setText("");
                break;

            case BACK:
                refresh();
                updateInstallFiles();
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false only when the pending file does not exist. Otherwise it returns true, after
     * loading the list or, on any read failure, after moving the file aside.
     */
    boolean loadPendingInstallRecords()
    {
        File installConfigDir = new File(ApplicationContextProvider.getContext().getFilesDir().getPath() + "/installer");
        // The directory is created so the exists() checks and later writes have a parent
        // directory.
        installConfigDir.mkdirs();
        installPendingFile = new File(installConfigDir, "pendingInstall.ser");

        if (installPendingFile.exists())
        {
            // retrieve old data
            FileInputStream pendingInstallFile = null;
            ObjectInputStream objectReader = null;
            try
            {
                pendingInstallFile = new FileInputStream(installPendingFile);
                objectReader = new ObjectInputStream(pendingInstallFile);
                // The file must hold a serialized ArrayList of InstallProperties. Any other
                // content, or an incompatible class, throws and ends up in the catch below.
                pendingIpList = (ArrayList<InstallProperties>) objectReader.readObject();
                objectReader.close();
                pendingInstallFile.close();
                return true;
            }
            catch (Exception e)
            {
                // On failure, pendingIpList keeps the empty list the caller created, so the
                // activity opens with no rows.
                mLog.error(String.format("loadPendingInstallRecords: Exception %s. Backup and create new.", e.toString()));
                try {
                    if (objectReader != null) {
                        objectReader.close();
                    }
                    if (pendingInstallFile != null) {
                        pendingInstallFile.close();
                    }
                    File installConfigDir1 = new File(ApplicationContextProvider.getContext().getFilesDir().getPath() + "/installer");
                    File bakfile = new File(installConfigDir1, "pendingInstall.bak");
                    // The previous backup is deleted so that only the latest unreadable file is
                    // kept as pendingInstall.bak.
                    if (bakfile.exists()) {
                        bakfile.delete();
                    }
                    // After the rename, no file exists at the pending path, so
                    // updatePendingInstallFile writes nothing for the rest of this session.
                    installPendingFile.renameTo(bakfile);
                    // The new handle points at the original pending path, which now has no file.
                    installPendingFile = new File(installConfigDir1, "pendingInstall.ser");
                }
                catch (IOException ioe) {
                    mLog.error("IOException backing up pendingInstall.ser");
                }
                e.printStackTrace();
                // Returns true so onCreate takes its normal path, which shows zero rows for the
                // empty list.
                return true;
            }
        }
        return false;
    }

    /**
     * try-with-resources closes both streams. If the file is missing or unreadable, historyIpList
     * stays the empty list from onCreate, and refresh then finds no matches.
     */
    void loadHistoryRecords()
    {
        File installConfigDir = new File(ApplicationContextProvider.getContext().getFilesDir().getPath() + "/installer");
        installConfigDir.mkdirs();
        installHistoryFile = new File(installConfigDir, "history.ser");
        if (installHistoryFile.exists())
        {
            // retrieve old data
            try (FileInputStream historyInstallFile = new FileInputStream(installHistoryFile);
                    ObjectInputStream objectReader = new ObjectInputStream(historyInstallFile))
            {
                historyIpList = (ArrayList<InstallProperties>) objectReader.readObject();
            }
            catch (Exception e)
            {
                mLog.error(String.format("Unable to open history file.  Exception: %s", e.toString()));
                e.printStackTrace();
            }
        }
    }

    /**
     * The row position is captured at long-press time, and deletePendingRecord checks that row's
     * status again before removing it.
     */
    private void showInstallRecordDeleteAlert(final int position) {

        AlertDialog.Builder builder = DialogHelper.createAlertDialog(this,
                "Delete Install Record",
                "Are you sure you want to delete this pending install record?");
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    deletePendingRecord(position);
                }
            }
        };
        // A non-cancelable dialog forces an explicit choice; only the positive button leads to
        // deletion.
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", listener);
        builder.setNegativeButton("No", listener);
        builder.show();
    }

    /**
     * The dialog has a single OK button whose listener does nothing, so pressing it just dismisses
     * the message.
     */
    private void showSyncAlert(String message) {

        AlertDialog.Builder builder = DialogHelper.createAlertDialog(this,
                "Sync Alert",
                message);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        builder.setCancelable(false);
        builder.setPositiveButton("OK", listener);
        builder.show();
    }

    /**
     * Clears per-record state so the found flags from the previous record do not steer the
     * create-or-update choices for the next one.
     */
    private void clearInstallData() {

        currentVehicleFound = false;
        currentAssetFound = false;
        curPosition = -1;
        currentInstallProp = null;
        pauseSync = false;
    }

    /**
     * Picks the first row at or after position whose status is neither complete nor a permanent
     * failure and starts its chain. Example: rows [Sync Complete, "", System error, ""] from
     * position 0 pick row 1. The reply then calls this with 2, which skips row 2 and picks row 3.
     * A call with 4 finds nothing and shows the summary.
     */
    private void syncInstallRecord(int position) {

        // This check comes before clearInstallData, which is the only place pauseSync is reset, so
        // once paused the flag stays set.
        if (pauseSync) return;
        int pos = -1;
        clearInstallData();
        // Scrolls the list to where the scan starts.
        listView.setSelection(position);
        for (int index = position; index < pendingListadapter.getCount(); index++) {
            // contains is used here so a completed status with a '*' appended by updateStatus
            // still counts as complete.
            if (!pendingListadapter.getItem(index).getStatus().contains(SYNC_ITEM_STATUS_COMPLETE) &&
                    !pendingListadapter.getItem(index).getStatus().equals(SYNC_SYSTEM_ERROR) &&
                    !pendingListadapter.getItem(index).getStatus().equals(SYNC_SENSOR_NOTFOUND)) {
                pos = index;
                break;
            }
        }
        if (pos >= 0)
        {
            curPosition = pos;
            // Valid only while pendingIpList is index-aligned with the adapter rows.
            currentInstallProp = pendingIpList.get(pos);
            mLog.info(String.format("Get sensor object - %s", currentInstallProp.getIMEI()));

            updateItemStatus(pos, SYNC_ITEM_STATUS_PROGRESS);

            // Sync of a record starts by posting its install event. The POST_EVENT case in the
            // receiver completes the record or marks it failed, and then moves on.
            sendInstallEvent();

        } else
        {
            // No eligible row is left, so the menu comes back. Example: totalSynced 2 of
            // totalItems 3 gives "Posted 2/3 installs." plus the Refresh hint, followed by the
            // connectivity and contact text.
            mOptionsMenu.getItem(0).setVisible(true);
            mOptionsMenu.getItem(1).setVisible(true);
            String synMsg =
                    String.format("Pending Install Sync complete. Posted %d/%d installs.", totalSynced, totalItems);
            if (totalSynced > 0) {
                synMsg +=  "\nPress Refresh to clear synced Install Records.";
            }
            if (totalSynced < totalItems) {
                String contactEmail;
                // An exact match on "Americas" selects one support-contact resource; any other
                // region selects the other.
                if (region.equals("Americas")) {
                   contactEmail = this.getResources().getString(R.string.customer_support_contact);
                } else {
                   contactEmail = this.getResources().getString(R.string.customer_support_contact_eu);
                }
                synMsg += "\nFor the failed items, check network connectivity and retry.\nIf the problem persists contact customer support at " + contactEmail + '.';
            }
            showSyncAlert(synMsg);
        }
    }

    /**
     * Marks the row at curPosition as stopped. Because pauseSync is set, the next
     * syncInstallRecord call returns without starting another row.
     */
    void stopSync() {

        pauseSync = true;
        mLog.info(String.format("Current position - %d", curPosition));
        updateStatus(curPosition, SYNC_ITEM_STATUS_ERROR, "");
    }

    /**
     * Removes the row and its record at the same index so the two stay aligned. It acts only if
     * the row still has one of the two permanent-failure statuses.
     */
    void deletePendingRecord(int position) {

        if (pendingListadapter.getItem(position).getStatus().equals(SYNC_SYSTEM_ERROR) ||
                pendingListadapter.getItem(position).getStatus().equals(SYNC_SENSOR_NOTFOUND))
        {
            // The adapter removes by object, here the row's own item, while the list removes by
            // index.
            pendingListadapter.remove(pendingListadapter.getItem(position));
            pendingIpList.remove(position);
        }
        pendingListadapter.notifyDataSetChanged();
        // totalItems drops, but originalInstallRecordCnt does not, so leaving the activity
        // rewrites the pending file without this record.
        totalItems = pendingListadapter.getCount();
    }

    /**
     * Removes every completed row together with its record and replaces the record's history entry
     * if one matches.
     */
    void refresh() {

        // Walking from the last row down keeps the indexes not yet visited valid. Example: with
        // rows 1 and 3 complete, row 3 is removed first and then row 1, whereas a forward walk
        // would skip the row that shifts into index 1.
        for(int i = pendingListadapter.getCount()-1; i >= 0; i--) {
            HistoryPairings hp = pendingListadapter.getItem(i);
            if ( pendingListadapter.getItem(i).getStatus().contains(SYNC_ITEM_STATUS_COMPLETE)) {
                pendingListadapter.remove(pendingListadapter.getItem(i));
                
                //true when the history record is updated
                historyRecordUpdated |= updateHistoryInstallRecord(pendingIpList.get(i));
                
                // Removal comes after the history update so that get(i) above still returned this
                // row's record.
                pendingIpList.remove(i);
                System.out.println(String.format("total %d cur %d", pendingListadapter.getCount(), i));
            }
        }
        
        // Completed rows are gone, so the synced counter restarts for the next run.
        totalItems = pendingListadapter.getCount();
        totalSynced = 0;
    }

    /**
     * Changes only the status TextView of the on-screen row and leaves the stored status
     * untouched. Child views exist only for visible rows, so the index is translated by the first
     * visible position. Example: first visible 5 and position 7 gives child 2. A row scrolled out
     * of view is left as is.
     */
    void updateItemStatus(int position, String message) {

        exit:
        {
            if (position < listView.getAdapter().getCount()) {
                // getChildAt returns null for a row that is off screen, and the labeled break then
                // skips the update.
                View v = listView.getChildAt(position - listView.getFirstVisiblePosition());
                if (v == null)
                    break exit;

                HistoryPairings hp = (HistoryPairings) listView.getAdapter().getItem(position);

                // After a name conflict, every status this row displays carries a trailing '*'.
                if (hp.getExtra2().contains(SYNC_VEHICLE_NAME_CONFLICT)) {
                    message += '*';
                }

                TextView statusView = (TextView) v.findViewById(R.id.sync_status);
                statusView.setText(message);
            }
        }
    }

    /**
     * Stores the status and extra text on the row's data and writes a one-line summary to the
     * status text.
     */
    void updateStatus(int position, String message, String message2) {

        if (position < listView.getAdapter().getCount()) {
            HistoryPairings hp = (HistoryPairings) listView.getAdapter().getItem(position);
            // The adapter is not notified here; on-screen text is changed separately through
            // updateItemStatus.
            hp.setStatus(message);
            hp.setExtra(message2);

            //If vehicle name conflict, record the replacement vehicle name
            if (message.equals(SYNC_VEHICLE_NAME_CONFLICT)) {
                // By this point the receiver has already replaced the record's name, so the row
                // shows the replacement name.
                hp.setVehicleName(currentInstallProp.getName());
                hp.setExtra2(message2);
            }
            // Once extra2 holds the conflict reason, each later status is stored with '*'.
            // Example: a later success is stored as "Sync Complete*", which still passes the
            // contains check for complete.
            if (hp.getExtra2().contains(SYNC_VEHICLE_NAME_CONFLICT)) {
                hp.setStatus(message + "*");
            }
            // The extra text is appended only when it is non-empty, for example the conflict
            // reason.
            if (!message2.isEmpty()) {
                syncStatusText.setText("Syncing " + hp.getVehicleName() + " : " + message + " : " + message2);
            } else {
                syncStatusText.setText("Syncing " + hp.getVehicleName() + " : " + message);
            }
        }
    }

    /**
     * Builds text such as "Sync Status : <name> Stopped" and appends the two extras only when they
     * are non-empty.
     */
    void showStatus(int position) {

        if (position < listView.getAdapter().getCount()) {
            HistoryPairings hp = (HistoryPairings) listView.getAdapter().getItem(position);
            String status = "Sync Status : " + hp.getVehicleName() + " " + hp.getStatus();
            if (!hp.getExtra().isEmpty()) {
                status += " : " + hp.getExtra();
            }
            if (!hp.getExtra2().isEmpty()) {
                status += ", " + hp.getExtra2();
            }
            syncStatusText.setText(status);
        } else {
            // Reached for a position at or past the end of the adapter.
            syncStatusText.setText(String.format("Row %d - Invalid entry", position));
        }
    }

    /**
     * Runs when the user leaves, after refresh.
     */
    private void updateInstallFiles() {

        // Only a change in record count triggers a rewrite, so changes made to records that remain
        // in the list are not written by this check.
        if (originalInstallRecordCnt != pendingIpList.size()) {
            updatePendingInstallFile();
        }
        if (historyRecordUpdated) {
            updateHistoryInstallFile();
        }
    }

    /**
     * Replaces the history record with the same install date and IMEI by the given record.
     * @param p the synced install record
     * @return true if a matching history record was replaced, false otherwise
     */
    private boolean updateHistoryInstallRecord(InstallProperties p) {
        // Only the first match is replaced, and the synced record is appended at the end instead
        // of being put back at i, so the history order changes.
        for (int i = 0; i < historyIpList.size(); i++)
        {
            InstallProperties p1 = historyIpList.get(i);
            // String.valueOf makes the date comparison work with null dates: two null dates both
            // become "null" and match.
            if (String.valueOf(p.getInstallDate()).equals(String.valueOf(p1.getInstallDate())) &&
                    (p.getIMEI().equals(p1.getIMEI())))
            {
                historyIpList.remove(i);
                historyIpList.add(p);   
                return true;
            }
        }
        return false;
    }

    void updateHistoryInstallFile() {

        // The history file is only rewritten if it already exists; this method never creates it.
        if (installHistoryFile.exists()) {
            try {
                // replace file
                InstallProperties.writeList(installHistoryFile, historyIpList);
            } catch (IOException e) {
                mLog.error(String.format("updateHistoryInstallFile: Exception %s", e.toString()));
                e.printStackTrace();
            } catch (Exception e) {
                mLog.error(String.format("updateHistoryInstallFile: Exception %s", e.toString()));
                e.printStackTrace();
            }
        }
    }

    void updatePendingInstallFile() {

        if (installPendingFile.exists()) {
            // An emptied list deletes the file, so the next launch finds no file and shows the
            // no-pending message.
            if (pendingIpList.size() > 0) {
                try {
                    // replace file
                    InstallProperties.writeList(installPendingFile, pendingIpList);
                } catch (IOException e) {
                    mLog.error(String.format("updatePendingInstallFile: Exception %s", e.toString()));
                    e.printStackTrace();
                } catch (Exception e) {
                    mLog.error(String.format("updatePendingInstallFile: Exception %s", e.toString()));
                    e.printStackTrace();
                }
            } else {
                // The file is deleted only after the exists() check above, so nothing happens when
                // an unreadable file was already moved to the backup.
                installPendingFile.delete();
            }
        }
    }

    /**
     * Looks up vehicles by account tid and name. The GET_VEHICLE case in the receiver uses the
     * result to detect a name conflict.
     */
    private void getVehicleListByName(String accountTid, String name)
    {
        VehicleSearchParameters search = new VehicleSearchParameters();
        search.setAccountTId(accountTid);
        search.setName(name);
        mLog.info(String.format("getVehicleListByName:: vehicle name - %s", name));
        DelegateVehicleAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).getVehicle(search);
    }

    /**
     * Records the failure on the current row. For SYNC_SYSTEM_ERROR it continues at the next row.
     * For SYNC_NO_DATA_CONNECTION it stops the chain, shows counts and restores the menu. Any
     * other status only marks the row.
     */
    private void handleError(int apiDescription, String status, String error)
    {
        updateStatus(curPosition, status, error);
        updateItemStatus(curPosition, SYNC_ITEM_STATUS_ERROR);

        // Reference comparison: this matches only when the caller passed the constant itself.
        if (status == SYNC_SYSTEM_ERROR) {
            // continue with the next item sync
            mLog.error(String.format("handleError System error:: API %d Error %s ", apiDescription, error));
            syncInstallRecord(curPosition+1);
        }
        else if (status == SYNC_NO_DATA_CONNECTION) {
            // The chain stops here: syncInstallRecord is not called, so Sync has to be chosen
            // again.
            mLog.error(String.format("handleError Connectivity error:: API %d Error %s ", apiDescription, error));
            String alertMsg =
                    String.format("Sync Stopped. Please check data connectivity and retry. Posted %d/%d installs.", totalSynced, totalItems);
            showSyncAlert(alertMsg);
            mOptionsMenu.getItem(0).setVisible(true);
            mOptionsMenu.getItem(1).setVisible(true);
        }
    }

    /**
     * Builds the vehicle from the current record and then either creates it under the account tid
     * or updates the vehicle found by VIN, using its tid.
     */
    private void postVehicleDetails()
    {
        Vehicle vehicleObj = new Vehicle();

        vehicleObj.setName(currentInstallProp.getName());
        vehicleObj.setSn(currentInstallProp.getVin());
        vehicleObj.setMdl(currentInstallProp.getVehicleModel());
        vehicleObj.setMnf(currentInstallProp.getVehicleMake());

        vehicleObj.setMdlYr(currentInstallProp.getVehicleYear());
        vehicleObj.setLic(currentInstallProp.getLicense());
        vehicleObj.setBusType(currentInstallProp.getBusType());

        // The account tid was copied from the sensor reply in the GET_SENSOR_BY_SNO case.
        vehicleObj.setAccountTId(currentInstallProp.getAccountTid());

        vehicleObj.setCls("");
        vehicleObj.setDesc("");
        vehicleObj.settId("");
        
        // currentVehicleFound comes from the VIN lookup; the name lookup does not change it.
        if (currentVehicleFound == false)
        {
            // create vehicle
            mLog.info(String.format("postVehicleDetails::  create new vehicle- %s", vehicleObj.toString()));
            DelegateVehicleAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).createVehicle(currentInstallProp.getAccountTid(), vehicleObj);
        }
        else
        {
            mLog.info(String.format("Updating vehicle - %s", vehicleObj.toString()));
            DelegateVehicleAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).updateVehicle(currentInstallProp.getVehicleTId(), vehicleObj);
        }
    }

    /**
     * Formats an instant as UTC with seconds and a literal 'Z'. A new formatter is built on each
     * call, so no formatter state is shared.
     */
    private String getCurrentDateTime(Date dateTime)
    {
        String strDate = "";
        TimeZone  zone = TimeZone.getTimeZone("UTC");
        // The quotes make 'T' and 'Z' literal characters, while setTimeZone below makes the
        // numbers UTC.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(zone);
        strDate = format.format(dateTime);
        return strDate;
    }
    //create new association between sensor and vehicle
    private void postSensorVehicleAssociation()
    {
        //create sensor vehicle association
        mLog.info(String.format("postSensorVehicleAssociation:: creating new association - name: %s, sensor: %s, vehicle: %s ", currentInstallProp.getName(),
                currentInstallProp.getSensorTId(), currentInstallProp.getVehicleTId()));
        // The sensor is the primary side and the vehicle the secondary side. The start date comes
        // from the record's install date, not from the current time.
        Association associationObj = new Association();

        associationObj.setAccountTId(currentInstallProp.getAccountTid());
        associationObj.setName(currentInstallProp.getName());
        associationObj.setDescr(currentInstallProp.getDesc());
        associationObj.setType("INSTALLED_IN");
        associationObj.setPmryTId(currentInstallProp.getSensorTId());
        associationObj.setScdyTId(currentInstallProp.getVehicleTId());
        associationObj.setStartDt(getCurrentDateTime(currentInstallProp.getInstallDate())); //get installdate from installPropObj
        associationObj.setLifeState("ACTV");
        associationObj.setQueryParam("?existing=end"); //Set this if you want existing installation to end

        HashMap<String, String>hashMap = new HashMap<String, String>();
        // Outcome by value: BUS and SPEED are passed through, GPS adds no odoSource entry, and any
        // other value is sent as BUS.
        if (currentInstallProp.getOdoSrc().equals("BUS")) {
            hashMap.put("odoSource", "BUS");
        }
        else if (currentInstallProp.getOdoSrc().equals("SPEED")) {
            hashMap.put("odoSource", "SPEED");
        }
        else if (currentInstallProp.getOdoSrc().equals("GPS")) {

        }
        else if (!currentInstallProp.getOdoSrc().equals("GPS")) {
            if (currentInstallProp.getOdoSrc().equals("GPS")) {
                hashMap.put("odoSource", "GPS");
            } else {
                hashMap.put("odoSource", "BUS");
            }
        }
        hashMap.put("engineRunTimeSrc", currentInstallProp.getEHSrc());
        if (currentInstallProp.getEHSrc().equals("DERIVED")) {
            // Converts engine hours to whole seconds and keeps the low 32 bits. Example: "12.5"
            // gives 45000, and "-1" gives -3600 masked to 4294963696. Text that is not a number
            // throws inside the receiver, so the row is marked as a system error.
            long seconds = ((long) (Double.parseDouble(currentInstallProp.getEngineHours()) * (double) 3600)) & 0xFFFFFFFFL;
            hashMap.put("engineRunTimeOffset", Long.toString(seconds));
        }
        // Always sent as "true", whatever the record holds.
        hashMap.put("fuelAvailability", "true");
        associationObj.setProp(hashMap);
        DelegateAssociationAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).createAssociation(associationObj);
    }

    //Create or update the asset
    private void postAssetDetails()
    {
        // Builds the asset from the current record and either updates the asset found by serial
        // number or creates a new one under the account tid.
        Asset assetObj = new Asset();

        assetObj.setName(currentInstallProp.getName());
        assetObj.setSn(currentInstallProp.getAssetSn());
        assetObj.setMdl(currentInstallProp.getAssetModel());
        assetObj.setMnf(currentInstallProp.getAssetMake());
        assetObj.setMdlYr(currentInstallProp.getAssetModelYear());
        assetObj.setType(currentInstallProp.getAssetType());

        assetObj.setAccountTId(currentInstallProp.getAccountTid()); //accounttid from sensor info

        // The tid is set by the GET_ASSET_BY_SN case when a match is found, and is what the update
        // call uses.
        assetObj.settId(currentInstallProp.getAssetTid());
        assetObj.setMdlTId(currentInstallProp.getModelTid());
        assetObj.setTypeTId(currentInstallProp.getTypeTid());

        if (currentAssetFound) {
            mLog.info(String.format("postAssetDetails:: updating asset - %s", assetObj.toString()));
            DelegateAssetAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).updateAsset(assetObj.gettId(), assetObj);
        } else {
            mLog.info(String.format("postAssetDetails::  create new asset- %s", assetObj.toString()));
            DelegateAssetAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).createAsset(assetObj.getAccountTId(), assetObj);
        }
    }

    //Create a new association between sensor and asset
    private void postSensorAssetAssociation()
    {
        //create sensor asset association
        mLog.info(String.format("postSensorAssetAssociation:: creating new association - name: %s, sensor: %s, asset: %s ", currentInstallProp.getName(),
                currentInstallProp.getSensorTId(), currentInstallProp.getAssetTid()));
        // Carries fewer fields than the vehicle association: no description, life state or
        // property map.
        Association associationObj = new Association();

        associationObj.setAccountTId(currentInstallProp.getAccountTid());
        associationObj.setName(currentInstallProp.getName());
        associationObj.setType("INSTALLED_IN");
        associationObj.setPmryTId(currentInstallProp.getSensorTId());
        associationObj.setScdyTId(currentInstallProp.getAssetTid());
        associationObj.setStartDt(getCurrentDateTime(currentInstallProp.getInstallDate())); //get installdate from installPropObj
        associationObj.setQueryParam("?existing=end");
        DelegateAssociationAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).createAssociation(associationObj);
    }

    /**
     * The search is scoped to the account tid that the sensor reply stored on the record.
     */
    private void getAssetListBySn(String assetSn)
    {
        AssetSearchParameters search = new AssetSearchParameters();

        search.setAccountTId(currentInstallProp.getAccountTid());
        search.setSn(assetSn);

        mLog.info(String.format("getAssetListBySn:: %s", assetSn));

        DelegateAssetAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).getAssetsBySn(search);
    }

    /**
     * Without a current record nothing is posted. No reply then arrives, so the row stays in
     * progress and the chain stops.
     */
    private void sendInstallEvent() {

        if ( currentInstallProp != null ) {
            EventRequest newEvent = currentInstallProp.constructEventData();
            mLog.info(String.format("sendInstallEvent:: post Event call being made - %s", newEvent.toString()));
            DelegateEventsAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).postEvent(newEvent);
        } else
            mLog.error("sendInstallEvent() : install property record not created!!!");
    }

    //BroadcastReceiver for receiving responses from server
    private final class OculusServicesReceiver extends BroadcastReceiver
    {
        /**
         * Dispatches each reply by METHOD_EXTRA and applies it to currentInstallProp and the row
         * at curPosition. Each case ends by issuing the next request, by moving on with
         * syncInstallRecord, or through handleError. Any exception marks the row as a system error
         * and continues with the next row.
         */
        @Override
        public void onReceive( Context context, Intent intent )
        {
            Bundle extras = intent.getExtras();
            // A broadcast without extras carries neither a method id nor a payload, so it is
            // ignored.
            if ( extras == null )
                return;
            int methodID = extras.getInt ("METHOD_EXTRA");

            //store error returned from server
            String errorMessage = intent.getExtras().getString("ERROR_KEY", null);
            // ERROR_KEY is read once for all cases. Some cases use it to tell a failed call apart
            // from an empty result.
            mLog.info (String.format("OculusServicesReceiver method ID %d error %s", methodID, errorMessage));
            try
            {
                switch(methodID)
                {
                    case DelegateSensorAPI.BackgroundMethods.GET_SENSOR_BY_SNO: // sensor object
                    {
                        // The sensor's tid and account tid are stored on the record, and the later
                        // asset search, vehicle creation and both association kinds all depend on
                        // them.
                        Sensor sensorObject = ( Sensor ) extras.get("SENSOR_RESPONSE_OBJECT");
                        if(sensorObject != null)
                        {
                            currentInstallProp.setSensorAPIStatus("PASS");
                            currentInstallProp.setSensorTId(sensorObject.gettId());
                            currentInstallProp.setAccountTid(sensorObject.getAccountTId());
                            //update resource  - sensortid in installproperties
                            updateStatus(curPosition, SYNC_SENSOR_API_SUCCESS, "");
                            // From here the chain goes either through asset lookup and
                            // create-or-update, or through the VIN and name lookups for a vehicle.
                            if ( DeviceType.isAssetType( currentInstallProp.getDeviceType() ) ) {   //Process asset type
                                getAssetListBySn(currentInstallProp.getAssetSn());
                            } else {
                                //Process vehicle type
                                DelegateVehicleAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES).getVehicleInfoByVin(currentInstallProp.getVin());
                            }
                        } else {
                            // A missing sensor together with an error message is treated as lost
                            // connectivity and stops the run. Without an error, the sensor is
                            // reported as not found, which is a permanent status that later runs
                            // skip.
                            if (errorMessage != null) {
                                handleError(methodID, SYNC_NO_DATA_CONNECTION, errorMessage);
                                break;
                            }
                            mLog.error(String.format("OculusServicesReceiver:: Sensor not found "));
                            updateStatus(curPosition, SYNC_SENSOR_NOTFOUND, "");
                            updateItemStatus(curPosition, SYNC_SENSOR_NOTFOUND);
                            // continue with the next item sync
                            syncInstallRecord(curPosition+1);
                        }
                        break;
                    }
                    case DelegateVehicleAPI.BackgroundMethods.GET_VEHICLE_VIN: // vehicle info by VIN
                    {
                        Vehicle vehicle = ( Vehicle )extras.get("VEHICLE_RESPONSE_OBJECT");
                        // Without an error, the name lookup always follows, whether or not the VIN
                        // matched a vehicle. Its result decides whether the record's name must be
                        // replaced.
                        if(errorMessage == null)
                        {
                            if(vehicle != null)
                            {
                                currentVehicleFound = true;
                                currentInstallProp.setVehicleTId(vehicle.gettId());
                            }
                            getVehicleListByName(currentInstallProp.getAccountTid(), currentInstallProp.getName());
                        }
                        else {
                            updateStatus(curPosition, SYNC_VEHICLE_FIND_FAILED, "");
                            updateItemStatus(curPosition, SYNC_VEHICLE_FIND_FAILED);
                            // continue with the next item sync
                            syncInstallRecord(curPosition+1);
                        }
                        break;
                    }
                    case DelegateVehicleAPI.BackgroundMethods.GET_VEHICLE: // vehicles by name
                    {
                        ArrayList<Vehicle> vehicleList = (ArrayList<Vehicle>) extras.get("ASSOCIATION_RESPONSE_AS_LIST");
                        if(vehicleList != null )
                        {
                            for(Vehicle vehicle : vehicleList)
                            {
                                // A vehicle with the same name conflicts unless it is the very
                                // vehicle that the VIN lookup found. Only the first conflict is
                                // handled, because of the break below.
                                if ((vehicle.getName().equals(currentInstallProp.getName())) &&
                                        (!currentVehicleFound || (currentVehicleFound && !vehicle.gettId().equals(currentInstallProp.getVehicleTId())))) {
                                    mLog.info(String.format("OculusServicesReceiver:: Name conflict - Replace vehicle label "));
                                    String imeiOrig = currentInstallProp.getIMEI();
                                    // Uses the last ten characters of the IMEI as the replacement
                                    // name. Example: for a 15-character IMEI, substring(5, 15)
                                    // keeps characters 5 to 14.
                                    String newEsn = imeiOrig.substring(imeiOrig.length() - 10, imeiOrig.length());
                                    String reason = String.format("Vehicle Name conflict. %s replaced with %s", currentInstallProp.getName(), newEsn);
                                    currentInstallProp.setName(newEsn);
                                    updateStatus(curPosition, SYNC_VEHICLE_NAME_CONFLICT, reason);
                                    break;              //Conflict handled
                                }
                            }
                            // Runs after the loop whether or not a conflict was found, using the
                            // name as it now stands.
                            postVehicleDetails();
                        } else {
                            // A null list without an error means no vehicle has this name.
                            if (errorMessage == null)   //No vehicles with same name, go ahead with logging new vehicle
                            {
                                postVehicleDetails();
                            }
                            else {
                                updateStatus(curPosition, SYNC_VEHICLE_FIND_FAILED, "");
                                updateItemStatus(curPosition, SYNC_VEHICLE_FIND_FAILED);
                                // continue with the next item sync
                                syncInstallRecord(curPosition+1);
                            }
                        }
                        break;
                    }
                    case DelegateVehicleAPI.BackgroundMethods.UPDATE_VEHICLE_TID: // vehicle update
                    {
                        String vehicleStatus = (String)extras.get("VEHICLE_UPDATION_STATUS");
                        // Only the exact text "SUCCESS" counts as an updated vehicle.
                        if((vehicleStatus != null) && (vehicleStatus.equals("SUCCESS")))
                        {
                            currentInstallProp.setVehicleAPIStatus("PASS");
                            updateStatus(curPosition, SYNC_VEHICLE_FETCH_API_SUCCESS, "");
                            postSensorVehicleAssociation();
                        } else {
                            updateStatus(curPosition, SYNC_VEHICLE_API_FAILURE, "");
                            updateItemStatus(curPosition, SYNC_VEHICLE_API_FAILURE);
                            // continue with the next item sync
                            syncInstallRecord(curPosition+1);
                        }
                        break;
                    }
                    case DelegateVehicleAPI.BackgroundMethods.CREATE_VEHICLE: // vehicle creation
                    {
                        String errorCode = ( String ) extras.get("VEHICLE_CREATION_STATUS");

                        if(errorCode != null)
                        {
                            // Despite its variable name, the creation extra holds the new
                            // vehicle's tid, which the association needs. A null value means the
                            // creation failed.
                            currentInstallProp.setVehicleTId(errorCode);
                            currentInstallProp.setVehicleAPIStatus("PASS");
                            updateStatus(curPosition, SYNC_VEHICLE_CREATE_API_SUCCESS, "");
                            postSensorVehicleAssociation();
                        } else {
                            updateStatus(curPosition, SYNC_VEHICLE_API_FAILURE, "");
                            updateItemStatus(curPosition, SYNC_VEHICLE_API_FAILURE);
                            // continue with the next item sync
                            syncInstallRecord(curPosition+1);
                        }
                        break;
                    }
                    case DelegateAssetAPI.BackgroundMethods.CREATE_ASSET: // asset creation
                    {
                        // A non-null value is the new asset's tid, which is stored for the
                        // sensor-to-asset association.
                        String assetCreationStatus = (String)extras.get("ASSET_CREATION_STATUS");
                        if((assetCreationStatus != null)) {
                            currentInstallProp.setAssetAPIStatus("PASS");
                            currentInstallProp.setAssetTid(assetCreationStatus);
                            updateStatus(curPosition, SYNC_ASSET_CREATE_API_SUCCESS, "");
                            postSensorAssetAssociation();
                        } else {
                            updateStatus(curPosition, SYNC_ASSET_API_FAILURE, "");
                            updateItemStatus(curPosition, SYNC_ASSET_API_FAILURE);
                            // continue with the next item sync
                            syncInstallRecord(curPosition+1);
                        }
                        break;
                    }
                    case DelegateAssetAPI.BackgroundMethods.UPDATE_ASSET_TID: // asset update
                    {
                        String assetUpdationStatus = (String)extras.get("ASSET_UPDATION_STATUS");
                        // As with vehicles, only the exact text "SUCCESS" counts as an updated
                        // asset.
                        if((assetUpdationStatus != null) && (assetUpdationStatus.equals("SUCCESS")))
                        {
                            currentInstallProp.setAssetAPIStatus("PASS");
                            updateStatus(curPosition, SYNC_ASSET_UPDATE_API_SUCCESS, "");
                            postSensorAssetAssociation();
                        } else {
                            updateStatus(curPosition, SYNC_ASSET_API_FAILURE, "");
                            updateItemStatus(curPosition, SYNC_ASSET_API_FAILURE);
                            // continue with the next item sync
                            syncInstallRecord(curPosition+1);
                        }
                        break;
                    }

                    case DelegateAssetAPI.BackgroundMethods.GET_ASSET_BY_SN: // assets by serial number
                    {
                        String errorMsg = intent.getExtras().getString("ERROR_KEY", null);
                        ArrayList<Asset> assetList = (ArrayList<Asset>) extras.get("ASSET_RESPONSE_AS_LIST");
                        // Reset before the result is read, so an error or an empty result leads to
                        // asset creation instead of an update.
                        currentAssetFound = false;
                        if(errorMsg == null)
                        {
                            if(assetList != null) {
                                mLog.debug(String.format("OculusServicesReceiver:: ASSET_RESPONSE_AS_LIST received - count: %d", assetList.size()));
                                // Takes the first match. An empty list throws here, and the catch
                                // below marks the row as a system error.
                                Asset asset = assetList.get(0);
                                currentAssetFound = true;
                                currentInstallProp.setAssetTid(asset.gettId());

                                updateStatus(curPosition, SYNC_ASSET_FETCH_API_SUCCESS, "");
                            }
                            //create new/update asset
                            postAssetDetails();

                        } else {
                            updateStatus(curPosition, SYNC_ASSET_FIND_FAILED, "");
                            updateItemStatus(curPosition, SYNC_ASSET_FIND_FAILED);
                            // continue with the next item sync
                            syncInstallRecord(curPosition+1);
                        }
                        break;
                    }
                    case DelegateAssociationAPI.BackgroundMethods.CREATE_ASSOCIATION: // create association
                    {
                        String assocPost = (String) extras.get("CREATE_ASSOCIATION_RESULT");
                        if(assocPost != null)
                        {
                            // The device type decides which PASS flag is set, matching the branch
                            // taken in the sensor case.
                            if (DeviceType.isAssetType(currentInstallProp.getDeviceType())){
                                currentInstallProp.setS2aAPIStatus("PASS");
                                updateStatus(curPosition, SYNC_ASSET_ASSOC_API_SUCCESS, "");
                            } else {
                                currentInstallProp.setS2vAPIStatus("PASS");
                                updateStatus(curPosition, SYNC_VEHICLE_ASSOC_API_SUCCESS, "");
                            }
                            // Posting the install event again is the last step of the chain; its
                            // reply completes the record.
                            sendInstallEvent();
                        } else {
                            updateStatus(curPosition, SYNC_VEHICLE_ASSOC_API_FAILURE, "");
                            updateItemStatus(curPosition, SYNC_VEHICLE_ASSOC_API_FAILURE);
                            // continue with the next item sync
                            syncInstallRecord(curPosition+1);
                        }
                        break;
                    }
                    case DelegateEventsAPI.BackgroundMethods.POST_EVENT: // post event
                    {
                        Object result = extras.get("EVENT_RESPONSE");
                        // Success requires both a response object and no error. The stored status
                        // then equals the complete text, so the row is skipped by later runs and
                        // removed by refresh.
                        if (result != null && errorMessage == null) {
                            currentInstallProp.setSummaryStatus("PASS");
                            updateStatus(curPosition, SYNC_INSTALL_EVENT_API_SUCCESS, "");
                            updateItemStatus(curPosition, SYNC_ITEM_STATUS_COMPLETE);
                            // Counted before moving on, so the end-of-run summary includes this
                            // record.
                            totalSynced++;
                            // continue with the next item sync
                            syncInstallRecord(curPosition + 1);
                        } else {
                            // This status is not a permanent failure, so the next Sync run tries
                            // the record again.
                            updateStatus(curPosition, EVENT_API_FAILURE, "");
                            updateItemStatus( curPosition, EVENT_API_FAILURE );
                            // continue with the next item sync
                            syncInstallRecord( curPosition + 1 );
                        }
                    }
                    break;
                }
            }
            catch (Exception e)
            {
                // Any exception from a handler, such as a missing record or an unparsable
                // engine-hours value, ends up here. The row then gets the permanent system-error
                // status and the run continues with the next row.
                mLog.error(String.format("OculusServicesReceiver - %s", e.getMessage()));
                e.printStackTrace();
                // mark the current item as failed and continue with the next one
                handleError(methodID, SYNC_SYSTEM_ERROR, e.getMessage());
            }
        }
    }
}
