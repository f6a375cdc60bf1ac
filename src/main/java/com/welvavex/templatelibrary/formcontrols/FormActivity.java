/*
 * Renders a template as one scrolling form, loads saved answers into it and writes the answers
 * back. generateForm must run after onCreate, because onCreate reads the intent extras that decide
 * whether saved data is filled in at the end of generateForm. generateForm walks the template
 * nodes, flattens each group into a label followed by its children, and records every control in
 * the static _map. save validates the controls in that map, builds JSON from the template nodes,
 * stores it through DelegateTemplateAPI and the preference map, and passes it to
 * sendActivityResult. populate fills the same map, and onActivityResult searches it.
 */
package com.welvavex.templatelibrary.formcontrols;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.common.ObscuredSharedPreferences;
import com.welvavex.templatelibrary.DelegateTemplateAPI;
import com.welvavex.templatelibrary.templatebeans.Node;
import com.welvavex.templatelibrary.templatebeans.Template;
import com.welvavex.templatelibrary.to.TemplateDataInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of FormGenerator: builds one control per template node (a group's children in its place),
 * fills them from saved data and saves them as {"id", "templateId", "values": {key: {"value"}}},
 * a group's value being [{child label: {"value"}}]. Saved data goes to the TemplateData table and
 * to the TEMPLATEID_FORMS_DATA_MAP preference the form list and history read.
 */
public abstract class FormActivity extends AppCompatActivity {
    private static final Logger mLog = Logger.getLogger(String.valueOf(FormActivity.class));

    public static final String EVALUATION_TYPE = "validation";
    public static final String OPERATION_EVALUATION_TYPE = "operation";
    public static final String EVALUATION_TASKREF_EXISTS = "exists";
    public static final String EVALUATION_TASKREF_DEFAULT = "default";
    public static final String EVALUATION_TASKREF_GREATERTHAN_EQUAL = "minLength";
    public static final String EVALUATION_TASKREF_RANGE = "range";
    public static final String EVALUATION_TASKREF_PAST = "past";
    public static final String OPERATION_SUM = "sum";
    public static final String EXPRESSION = "expression";
    public static final String THRESHOLD = "threshold";
    public static final String MIN = "min";
    public static final String MAX = "max";
    public static final String VALUETYPE_INTEGER = "integer";
    public static final String VALUETYPE_FLOAT = "float";
    /**
     * Preference key holding a JSON map from template id to the list of saved form JSON strings.
     */
    public static final String FORMS_DATA_MAP = "TEMPLATEID_FORMS_DATA_MAP";
    /** Request code of FormBarcode's scan. */
    public static final int SCAN_REQUEST = 0;

    public static final ViewGroup.LayoutParams defaultLayoutParams =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    /** The controls of the form shown, by node key, in form order. */
    public static Map<String, FormWidget> _map = new LinkedHashMap<String, FormWidget>();

    public interface FormWidgetToggleHandler {
        void toggle(FormWidget widget);
    }

    protected Map<String, ArrayList<String>> savedFormsDataList;
    protected boolean multiple;
    /** Forms are one page: no pager. */
    protected ViewPager pager;
    protected PagerAdapter pagerAdapter;
    /**
     * Built in onCreate and null until then.
     */
    protected SharedPreferences prefs;
    protected Gson gson = new Gson();
    protected Template template;
    /** Id of the stored data row; null for a new form. */
    protected String uuid;

    /** Saved form data sent by the form list and history, with its place in the preference list. */
    private String historyData;
    private boolean isHistory;
    private int historyPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new ObscuredSharedPreferences(ApplicationContextProvider.getContext(),
                PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()));
        // These extras must be read before generateForm runs, since it uses historyData. A missing
        // position defaults to 0, the first entry.
        historyData = getIntent().getStringExtra("templateData");
        isHistory = getIntent().getBooleanExtra("isHistory", false);
        historyPosition = getIntent().getIntExtra("formHistoryListPosition", 0);
    }

    /**
     * Replaces _map, so controls of a previously shown form are not validated or saved with this
     * one. readonly is passed to each control except a check-in control. A null title falls back
     * to the template's label.
     */
    public void generateForm(Template t, String title, String templateDataId, String readonly) {
        template = t;
        uuid = templateDataId;
        _map = new LinkedHashMap<String, FormWidget>();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (Node node : t.getNodes()) {
            addWidget(layout, node, readonly);
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
        setTitle(title != null ? title : t.getLabel());
        // Filling happens only after every control exists, since populate looks each one up in
        // _map by key.
        if (historyData != null) {
            populate(historyData);
        }
    }

    /**
     * Recursive. A group adds a white label and then its children to the same layout, so nested
     * groups flatten into one column, and only leaf nodes get a control and a _map entry. Any type
     * not listed becomes a text field.
     */
    private void addWidget(LinearLayout layout, Node node, String readonly) {
        if (node.getType().equals("group")) {
            TextView groupLabel = new TextView(this);
            groupLabel.setText(node.getLabel());
            groupLabel.setTextColor(Color.WHITE);
            layout.addView(groupLabel);
            for (Node child : node.getChildren()) {
                addWidget(layout, child, readonly);
            }
            return;
        }
        FormWidget widget;
        switch (node.getType()) {
            case "spinner":
                widget = new FormSpinner(this, node, readonly);
                break;
            case "date":
                widget = new FormDatePicker(this, node, readonly);
                break;
            case "time":
                widget = new FormTimePicker(this, node, readonly);
                break;
            case "barcode":
                widget = new FormBarcode(this, node, readonly);
                break;
            case "checkin":
                widget = new FormCheckIn(this, node);
                break;
            default:
                widget = new FormEditText(this, node, readonly);
                break;
        }
        // A later node with the same key replaces the earlier map entry, though both controls stay
        // in the layout.
        _map.put(node.getKey(), widget);
        layout.addView(widget._layout);
    }

    /**
     * Fills the controls from saved data (null: nothing to fill) and takes its id as the row to
     * update.
     */
    public void populate(String dataJson) {
        if (dataJson == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject(dataJson);
            // A missing id keeps the current uuid, so a later save targets that row.
            uuid = data.optString("id", uuid);
            // A missing values object throws, is logged below, and leaves every control unfilled.
            JSONObject values = data.getJSONObject("values");
            for (Node node : template.getNodes()) {
                JSONObject entry = values.optJSONObject(node.getKey());
                // Nodes absent from the saved data keep their controls' current values.
                if (entry == null) {
                    continue;
                }
                if (!node.getType().equals("group")) {
                    _map.get(node.getKey()).setValue(entry.getString("value"));
                    continue;
                }
                // Only the first row of a group's array is read, and a child is filled only when
                // that row has the child's label as a key. Example: {"value": [{"Qty": {"value":
                // "3"}}]} sets the control of the child labelled Qty to 3.
                JSONObject row = entry.getJSONArray("value").getJSONObject(0);
                for (Node child : node.getChildren()) {
                    if (row.has(child.getLabel())) {
                        _map.get(child.getKey()).setValue(row.getJSONObject(child.getLabel()).getString("value"));
                    }
                }
            }
        } catch (JSONException e) {
            // Controls filled before the failing entry keep their new values.
            mLog.error("Form data not readable: " + e);
        }
    }

    /**
     * Checks every control (the first failure is shown and nothing is saved), then stores the data
     * and hands it to sendActivityResult.
     */
    public void save(String templateData) {
        // Validates in form order, since _map keeps insertion order. The first control returning a
        // non-null message is shown and focused, and save stops there.
        for (FormWidget widget : _map.values()) {
            String error = widget.validate();
            if (error != null) {
                Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                widget.focus();
                return;
            }
        }
        // A new form gets a fresh random id here. A form loaded from saved data keeps its id, so
        // saving again passes the same uuid to storeOrUpdateTemplateData.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
        }
        String json;
        try {
            JSONObject values = new JSONObject();
            for (Node node : template.getNodes()) {
                // Every top-level node gets an entry, groups included; a group's value comes from
                // valueOf as a one-row array.
                values.put(node.getKey(), new JSONObject().put("value", valueOf(node)));
            }
            json = new JSONObject().put("id", uuid).put("templateId", template.getId()).put("values", values).toString();
        } catch (JSONException e) {
            mLog.error("Form data not written: " + e);
            // When the JSON cannot be built, nothing is stored and the result is reported as
            // failed.
            sendActivityResult(uuid, false, null);
            return;
        }
        TemplateDataInfo tdi = new TemplateDataInfo();
        tdi.setUuid(uuid);
        tdi.setTemplateId(template.getId());
        tdi.setTemplateData(json);
        tdi.setSyncStatus(0);
        DelegateTemplateAPI.getInstance().storeOrUpdateTemplateData(tdi);
        // Stored in the table first, then in the preference map, and only then reported.
        storeInFormsDataMap(json);
        sendActivityResult(uuid, true, json);
    }

    /**
     * Example: a group whose children are labelled Qty and Note, with controls holding 3 and ok,
     * gives [{"Qty": {"value": "3"}, "Note": {"value": "ok"}}].
     */
    private Object valueOf(Node node) throws JSONException {
        if (!node.getType().equals("group")) {
            return _map.get(node.getKey()).getValue();
        }
        JSONObject row = new JSONObject();
        for (Node child : node.getChildren()) {
            row.put(child.getLabel(), new JSONObject().put("value", _map.get(child.getKey()).getValue()));
        }
        return new JSONArray().put(row);
    }

    /**
     * Adds the data to the template's list in the preference map, or replaces the entry it was
     * opened from.
     */
    private void storeInFormsDataMap(String json) {
        // The anonymous subclass lets Gson see the full generic type Map<String,
        // ArrayList<String>>.
        Type type = new TypeToken<Map<String, ArrayList<String>>>() {
        }.getType();
        String mapString = prefs.getString(FORMS_DATA_MAP, null);
        // Read afresh on each save, so entries written elsewhere in the meantime are kept.
        savedFormsDataList = mapString != null ? gson.<Map<String, ArrayList<String>>>fromJson(mapString, type)
                : new HashMap<String, ArrayList<String>>();
        ArrayList<String> list = savedFormsDataList.get(template.getId());
        if (list == null) {
            list = new ArrayList<String>();
            savedFormsDataList.put(template.getId(), list);
        }
        // Example: a form opened from history at position 1 of a three-entry list replaces entry
        // 1. At position 5 it is appended as entry 3 instead. A form not opened from history
        // always appends.
        if (isHistory && historyPosition < list.size()) {
            list.set(historyPosition, json);
        } else {
            list.add(json);
        }
        prefs.edit().putString(FORMS_DATA_MAP, gson.toJson(savedFormsDataList)).apply();
    }

    /**
     * Empty here, for subclasses to override. It is called with result false and null JSON when
     * the data could not be built.
     */
    protected void sendActivityResult(String uuid, boolean result, String resultJson) {
    }

    /**
     * FormBarcode starts the scan; its result fills the first barcode control.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan with data counts. The text goes to the first barcode control in
        // form order, and any other barcode control is left alone.
        if (requestCode == SCAN_REQUEST && resultCode == RESULT_OK && data != null) {
            for (FormWidget widget : _map.values()) {
                if (widget instanceof FormBarcode) {
                    ((FormBarcode) widget)._input.setText(data.getStringExtra("SCAN_RESULT"));
                    break;
                }
            }
        }
    }
}
