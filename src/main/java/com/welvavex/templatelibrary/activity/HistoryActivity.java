/*
 * Shows the saved form entries for one template as a list and lets the user start a new blank form
 * from it. onCreate reads the template name, id and JSON from the launching intent. onResume and
 * onActivityResult then refresh the screen in three steps: decode the template-id-to-entries map
 * from preferences into savedFormsDataList, turn the entry count for templateId into labels in
 * formHistoryDataList, and build a fresh adapter from both fields. Each step reads the fields the
 * previous one wrote, so the order must stay. The "NEW" menu item opens FormGenerator with the
 * template JSON.
 */
package com.welvavex.templatelibrary.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.common.ObscuredSharedPreferences;
import com.welvavex.templatelibrary.R;
import com.welvavex.templatelibrary.formcontrols.FormGenerator;
import com.welvavex.templatelibrary.to.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class HistoryActivity extends AppCompatActivity {

    ActionBar actionBar;
    Toolbar toolBar=null;
    /**
     * Initialised when the activity object is constructed, before onCreate runs, so it takes the
     * context from ApplicationContextProvider rather than from this activity.
     */
    SharedPreferences prefs = new ObscuredSharedPreferences(ApplicationContextProvider.getContext(),
            PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()));
    SharedPreferences.Editor editor = prefs.edit();

    /**
     * Item id given to the menu entry in onCreateOptionsMenu and matched in onOptionsItemSelected.
     */
    public static final int NEW_FORM = 1;
    RecyclerView recyclerView;
    String templateId, templateJson, templateName;
    ArrayList<String> formHistoryDataList;
    /**
     * Maps a template id to its saved entries; stays null until the preference key exists, and
     * keeps its last value if a later reload finds no key.
     */
    Map<String,ArrayList<String>> savedFormsDataList;
    FormHistoryListAdapter listAdapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        setTitle("Form History");
        toolBar = (Toolbar) findViewById(R.id.trimbletoolbar1);
        setSupportActionBar(toolBar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back1);
        // Any of these extras is null if the caller did not set it under these exact lowercase
        // keys.
        templateName = getIntent().getStringExtra("templatename");
        templateId = getIntent().getStringExtra("templateid");
        templateJson = getIntent().getStringExtra("templatejson");
        System.out.println("FormHistory: templateId:" + templateId);

    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("History Activity inside OnResume");
        loadSavedFormsDataListMapFromPref();
        setUpListData();
        setuprecyclerView();
    }

    private void loadSavedFormsDataListMapFromPref(){
        System.out.println("Inside loadSavedFormsDataListMapFromPref()");
        // A null default means a missing key skips decoding entirely instead of handing Gson a
        // null string.
        String templateidFormsDataMapJson = prefs.getString("TEMPLATEID_FORMS_DATA_MAP",null);
        if(templateidFormsDataMapJson != null) {
            System.out.println("TEMPLATEID_FORMS_DATA_MAP history activity: " + templateidFormsDataMapJson);
            Gson gson = new GsonBuilder().create();
            // The anonymous TypeToken subclass keeps the generic element types, so Gson builds a
            // Map of String to ArrayList of String.
            Type type = new TypeToken<Map<String, ArrayList<String>>>(){}.getType();
            savedFormsDataList = gson.fromJson(templateidFormsDataMapJson, type);
        }
    }

    private void setUpListData() {
        System.out.println("FormHistory: templateName:" + templateName);
        System.out.println("Forms: savedFormsDataList--->"+savedFormsDataList);
        // A null map or no entry for templateId gives null here, so the loop below runs zero times
        // and the list is empty.
        ArrayList<String> savedForms = savedFormsDataList == null ? null : savedFormsDataList.get(templateId);
        formHistoryDataList = new ArrayList<>();
        for(int i=0;savedForms != null && i<savedForms.size();i++){
            System.out.println("Inside loop i->" + i);
            // Only the number of saved entries is used; for example templateName "Inspection" with
            // three entries gives "Inspection1", "Inspection2", "Inspection3".
            formHistoryDataList.add(templateName+(i+1));
        }

    }

    private void setuprecyclerView() {
        recyclerView = (RecyclerView)findViewById(R.id.history_recycler_view);
        System.out.println("Forms History: formHistoryDataList--->"+formHistoryDataList.toString());
        // A new adapter is created on every refresh, so the list always reflects the map just
        // loaded.
        listAdapter = new FormHistoryListAdapter(formHistoryDataList, savedFormsDataList, templateJson, templateId,HistoryActivity.this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator( new DefaultItemAnimator());
        recyclerView.setAdapter(listAdapter);
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Group 0, order 0, forced into the action bar rather than the overflow menu.
        menu.add(0, NEW_FORM, 0, "NEW").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        // call the superclass method first
        super.onOptionsItemSelected(item);

        int itemId = item.getItemId();

        switch (itemId) {
            case NEW_FORM:
                showNewTemplate();
                break;
        }

        // Reports every item as handled, whatever its id.
        return true;
    }

    private void showNewTemplate(){
        Intent formGeneratorIntent = new Intent(HistoryActivity.this, FormGenerator.class);
        System.out.println("onlistItemClick - " + templateJson);
        // Forwarded under the uppercase key "TEMPLATE_JSON", not the "templatejson" key read in
        // onCreate.
        formGeneratorIntent.putExtra("TEMPLATE_JSON", templateJson);
        Utils.printLongLog(templateJson);
        startActivity(formGeneratorIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Repeats the onResume refresh so entries saved in the other screen show up.
        loadSavedFormsDataListMapFromPref();
        setUpListData();
        setuprecyclerView();
    }
}
