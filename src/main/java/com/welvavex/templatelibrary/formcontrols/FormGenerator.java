/*
 * Builds a dynamic form screen from a template passed as JSON in the launching intent, fills it
 * with stored or supplied data, and hands the entered data back to the caller. onCreate reads the
 * extras, parses the template with a lenient Gson reader and calls generateForm before any
 * populate call. Data comes from one of three places: the TEMPLATE_DATA_JSON extra in read-only
 * mode, a stored record found by templateDataId through DelegateTemplateAPI, or the
 * TEMPLATE_DATA_JSON extra, which is first stored as a new record. The single menu item then steps
 * through the pager pages and saves on the last one. The back key and the exit dialog decide
 * whether the screen closes without saving.
 */
package com.welvavex.templatelibrary.formcontrols;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.welvavex.templatelibrary.DelegateTemplateAPI;
import com.welvavex.templatelibrary.R;
import com.welvavex.templatelibrary.activity.HistoryActivity;
import com.welvavex.templatelibrary.templatebeans.Template;
import com.welvavex.templatelibrary.to.TemplateDataInfo;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FormGenerator extends FormActivity {

    /**
     * Keys of intent extras; those read in onCreate choose the template, its data, the read-only
     * mode, the orientation and the back-key handling.
     */
    public static final String SCREEN_ORIENTATION = "SCREEN_ORIENTATION";
    public static final String TEMPLATE_DATA_JSON = "TEMPLATE_DATA_JSON";
    public static final String TEMPLATE_JSON = "TEMPLATE_JSON";
    public static final String TEMPLATE_DATA_ID = "TEMPLATE_DATA_ID";
    public static final String READ_ONLY = "READ_ONLY";
    public static final String BACK_PRESS_IGNORE = "BACK_PRESS_IGNORE";
    public static final String BACK_ICON = "BACK_ICON";
    /**
     * Menu item ids handled in onOptionsItemSelected.
     */
    public static final int OPTION_SAVE = 0;
    public static final int OPTION_PREV = 1;
    public static final int OPTION_NEXT = 2;
    public static final int OPTION_HISTORY = 3;
    public static final String DATA_JSON = "DATA_JSON";
    public static final String TEMPLATE_ID = "TEMPLATE_ID";
    protected static String groupJSON;
    /**
     * Holds the READ_ONLY extra; only a case-insensitive "yes" switches to read-only, and any
     * other value or null leaves the form editable.
     */
    public String readonly = null;
    Menu thisMenu = null;
    String templateJson = null;
    String templateData = null;

    /**
     * When true, both the back key and the home button leave the activity open, since both end in
     * onBackPressed.
     */
    Boolean ignoreBackPress = false;

    @SuppressWarnings("rawtypes")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created only when null, so an existing map is kept rather than replaced.
        if (savedFormsDataList == null) {
            savedFormsDataList = new HashMap<String, ArrayList<String>>();
        }

        Bundle extras = getIntent().getExtras();
        String title = null;
        String templateDataId = null;
        // Reset to false on every create and set to true only when the "multiple" extra is true.
        multiple = false;
        if (extras != null) {
            // Only sensor landscape and sensor portrait are applied; any other orientation value
            // is ignored and the default orientation stays.
            if (extras.containsKey(SCREEN_ORIENTATION)) {
                if (extras.getInt(SCREEN_ORIENTATION) == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                    setRequestedOrientation(extras.getInt(SCREEN_ORIENTATION));
                if (extras.getInt(SCREEN_ORIENTATION) == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
                    setRequestedOrientation(extras.getInt(SCREEN_ORIENTATION));
            }
            // Each string extra counts only when it is non-null and non-empty, so an empty string
            // leaves the earlier value in place.
            if (extras.getString("title") != null && extras.getString("title").length() > 0) {
                title = extras.getString("title");
            }
            if (extras.getString("templateDataId") != null && extras.getString("templateDataId").length() > 0) {
                templateDataId = extras.getString("templateDataId");
            }
            if (extras.getString("template") != null && extras.getString("template").length() > 0) {
                templateJson = extras.getString("template");
            }
            if (extras.getBoolean("multiple")) {
                multiple = true;
            }

            // Read after the "template" key, so when both are given the TEMPLATE_JSON value wins.
            if (extras.getString(TEMPLATE_JSON) != null && extras.getString(TEMPLATE_JSON).length() > 0) {
                templateJson = extras.getString(TEMPLATE_JSON);// Template as json string
            }
            if (extras.getString(TEMPLATE_DATA_JSON) != null && extras.getString(TEMPLATE_DATA_JSON).length() > 0) {
                templateData = extras.getString(TEMPLATE_DATA_JSON);// json string contains the template data values
            }
            if (extras.getString(READ_ONLY) != null && extras.getString(READ_ONLY).length() > 0) {
                readonly = extras.getString(READ_ONLY);// READ_ONLY="yes" or "no"
            }
            if (extras.containsKey(BACK_PRESS_IGNORE)) {
                ignoreBackPress = extras.getBoolean(BACK_PRESS_IGNORE);// BACK_PRESS_IGNORE=true or BACK_PRESS_IGNORE=false the initial value is false
            }
            System.out.println("Passed values - " + title + ", " + templateDataId + " ," + templateData + ",  " + readonly + ", " + templateJson);
        }

        Template t = null;

        if (templateJson != null) {
            Gson gson = new Gson();
            JsonReader jr = new JsonReader(new StringReader(templateJson));
            // Lenient mode lets Gson accept template JSON that strict parsing would reject, such
            // as unquoted names or single-quoted strings.
            jr.setLenient(true);
            t = gson.fromJson(jr, Template.class);
            setTheme(0);
            generateForm(t, title, templateDataId, readonly);
        }


        // In read-only mode the TEMPLATE_DATA_JSON data is shown as given and the insert branch
        // below is skipped; a templateDataId can still load a stored record on top of it.
        if (readonly != null && readonly.equalsIgnoreCase("yes")) {
            populate(templateData);
        }


        // A stored record found by id is loaded and shown; if the lookup returns null, the form
        // stays as generated.
        if (templateDataId != null) {
            DelegateTemplateAPI dt = DelegateTemplateAPI.getInstance();
            TemplateDataInfo tdi = dt.getTemplateDataInfo(templateDataId);
            if (tdi != null) {
                String data = tdi.getTemplateData();
                populate(data);
            }
        } else if (templateDataId == null && templateData != null && (readonly == null || !readonly.equalsIgnoreCase("yes"))) {
            //create the templatedataInfo item and populate
            DelegateTemplateAPI dta = DelegateTemplateAPI.getInstance();

            // For a new record the uuid comes from the "id" key of the data JSON, the sync status
            // starts at 0 and the template id comes from the parsed template.
            TemplateDataInfo tdi = new TemplateDataInfo();

            try {
                JSONObject dataJSON = new JSONObject(templateData);
                tdi.setUuid(dataJSON.getString("id"));
                tdi.setSyncStatus(0);
                tdi.setTemplateId(t.getId());
                tdi.setTemplateData(templateData);
            } catch (JSONException e) {
                // If the data is not valid JSON or has no "id", onCreate returns here, so the form
                // stays generated but unfilled and nothing is stored.
                e.printStackTrace();
                return;
            }

            // A record already stored under the same uuid is deleted before the insert, so the
            // supplied data replaces it instead of adding a second copy.
            TemplateDataInfo tempDI = dta.getTemplateDataInfo(tdi.getUuid());
            if (tempDI != null)
                dta.deleteTemplateData(tempDI.getUuid());

            dta.insertTemplateDataInfo(tdi);

            populate(tdi.getTemplateData());
        }

    }

    /**
     * The single action item always has id OPTION_NEXT; its title is "Next" only when the pager
     * has more than one child, and "Save" when there is no pager or only one page.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        thisMenu = menu;
        if (pager == null)
            menu.add(0, OPTION_NEXT, 0, "Save").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        else if (pager.getChildCount() > 1)
            menu.add(0, OPTION_NEXT, 0, "Next").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        else
            menu.add(0, OPTION_NEXT, 0, "Save").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    /**
     * On success, the result code is RESULT_OK. The JSON and the uuid are each put under two keys, so
     * callers can read either name.
     */
    protected void sendActivityResult(String uuid, boolean result, String resultJson) {
        System.out.println("sending activity for result - " + uuid + ",success - " + result);
        if (result) {
            Intent resultData = new Intent();
            resultData.putExtra("uuid", uuid);
            resultData.putExtra("RESULT_FORM_JSON", resultJson);
            resultData.putExtra("TEMPLATE_DATA_JSON", resultJson);
            resultData.putExtra("TEMPLATE_DATA_ID", uuid);
            this.setResult(RESULT_OK, resultData);
            finish();
        } else {
            // On failure the result is RESULT_CANCELED with no data; both branches close the
            // activity.
            this.setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Only logs the returned uuid and JSON; request code 101 changes nothing but the log message.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            System.out.println("In FormGenarator onActivityResult TEMPLATE_MULTIPLE_DATA_RESULT_CODE");
        } else {
            System.out.println("In FormGenarator onActivityResult not in TEMPLATE_MULTIPLE_DATA_RESULT_CODE");
        }
        if (data != null) {
            System.out.println("n FormGenarator onActivityResult data uuid: " + data.getStringExtra("uuid"));
            System.out.println("In FormGenarator onActivityResult data result json: " + data.getStringExtra("RESULT_FORM_JSON"));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case OPTION_SAVE:
                save(templateData);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            case OPTION_NEXT:
                // Example with three pages: on page 0 the item moves to page 1; on page 1, 1 + 2
                // == 3, so it moves to the last page and retitles itself "Save"; on page 2, 2 + 1
                // == 3, so it saves. Without a pager it saves at once.
                if (pager == null)
                    save(templateData);
                else if (pager.getCurrentItem() + 2 == pagerAdapter.getCount()) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                    item.setTitle("Save");
                } else if (pager.getCurrentItem() + 1 == pagerAdapter.getCount())
                    save(templateData);
                else
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                break;
            case OPTION_HISTORY:
                // The preference holds a JSON map from template id to a list of saved data ids;
                // history opens only when the current template has an entry in it.
                String mapString = prefs.getString("TEMPLATEID_FORMS_DATA_MAP", null);
                Map<String, ArrayList<String>> formsDataMap = null; // Map<TemplateId, ArrayList<TemplateDataId>>
                // The anonymous TypeToken subclass keeps the generic type, so Gson builds a Map of
                // String to ArrayList instead of raw collections.
                Type type = new TypeToken<Map<String, ArrayList<String>>>() {
                }.getType();
                if (mapString != null) {
                    formsDataMap = gson.fromJson(mapString, type);
                }

                // mapString is tested first and || short-circuits, so formsDataMap is never read
                // when the preference is missing.
                if (mapString == null || formsDataMap.get(template.getId()) == null)
                    break;
                // The map is passed on as its raw JSON string, next to the template JSON, id and
                // name.
                Intent i = new Intent(this, HistoryActivity.class);
                i.putExtra("templatejson", templateJson);
                i.putExtra("templateid", template.getId());
                i.putExtra("templatename", template.getName());
                i.putExtra("TEMPLATEID_FORMS_DATA_MAP", mapString);
                startActivity(i);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Does not call the superclass, so the activity closes only through finish and only when
     * ignoreBackPress is false.
     */
    public void onBackPressed() {
        if (!ignoreBackPress)
            finish();
    }

    /**
     * Finishes at once when nothing has changed; otherwise it shows the exit dialog and leaves
     * closing to its buttons.
     */
    private void checkSaveOptions() {
        // If the data is already present in template data table check with input data and check for updates
        boolean noUpdates = true;
        // For a stored record, each entry of its "values" object is compared case-insensitively
        // with the widget under the same key; a missing widget or a differing value counts as a
        // change. Example: stored "Yes" against a widget value "yes" counts as unchanged.
        if (uuid != null) {
            DelegateTemplateAPI dta = DelegateTemplateAPI.getInstance();
            TemplateDataInfo tdif = dta.getTemplateDataInfo(uuid);
            String tdifStr = tdif.getTemplateData();
            Map<String, HashMap<String, String>> tdMap = null;
            try {
                // get values info from tdifStr string
                JSONObject valuesObj = new JSONObject(tdifStr).getJSONObject("values");
                Type type = new TypeToken<HashMap<String, HashMap>>() { }.getType();
                tdMap = new Gson().fromJson(valuesObj.toString(), type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // With no parsable "values" object, or an empty one, noUpdates stays true and the
            // activity finishes.
            if (tdMap != null && tdMap.size() > 0) {
                for (Object mapKey: tdMap.keySet()) {
                    if(_map.containsKey((String) mapKey) && _map.get((String) mapKey).getValue().equalsIgnoreCase((String) tdMap.get(mapKey).get("value")))
                        continue;
                     else {
                        noUpdates = false;
                        // The dialog is shown once, at the first change found, and the loop stops
                        // there.
                        checkFormExitOptions();
                        break;
                    }
                }
            }
        } else {
            // For new data, prompt if any field widget has content
            for (Map.Entry<String, FormWidget> e : _map.entrySet()) {
                String key = e.getKey();
                FormWidget fw = e.getValue();

                // For new data, a widget counts as filled when its toString is non-empty.
                if (fw.toString().length() > 0) {
                    noUpdates = false;
                    checkFormExitOptions();
                    break;
                }
            }
        }

        if (noUpdates) {
            finish();
        }
    }
    /**
     * Yes saves with the current data, No closes without saving, and Cancel only dismisses the
     * dialog so editing can go on.
     */
    private void checkFormExitOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getText(R.string.formexitmessage))
                .setTitle(getResources().getText(R.string.alert))
                .setPositiveButton(getResources().getText(R.string.Yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        save(templateData);
                    }
                })
                .setNegativeButton(getResources().getText(R.string.No), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                })
                .setNeutralButton(getResources().getText(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
    }

}
