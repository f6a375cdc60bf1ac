/*
 * Backs the template list. Each row parses its template's JSON with Gson to show the name and
 * label, and a tap opens the form. On a tap it rereads the template at the same position from
 * DelegateTemplateAPI and checks whether any rule's evaluation has taskRef "isHistory". It also
 * reads a JSON map of template id to saved form data strings from ObscuredSharedPreferences under
 * TEMPLATEID_FORMS_DATA_MAP. From these it opens HistoryActivity, the first saved form in
 * FormGenerator, or an empty FormGenerator. The context must be a FormListActivity, because the
 * constructor casts it and new forms are started for a result on it.
 */
package com.welvavex.templatelibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.common.ObscuredSharedPreferences;
import com.welvavex.templatelibrary.DelegateTemplateAPI;
import com.welvavex.templatelibrary.R;
import com.welvavex.templatelibrary.formcontrols.FormGenerator;
import com.welvavex.templatelibrary.templatebeans.Rule;
import com.welvavex.templatelibrary.templatebeans.Template;
import com.welvavex.templatelibrary.to.TemplateInfo;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapter that shows the available templates as a list and opens the
 * selected form, its saved data or its history when an item is clicked.
 * 
 */

public class FormAttachmentArrayAdapter extends ArrayAdapter<TemplateInfo> {

    private Context context;
    /**
     * Copy of the list given to the constructor; getView reads its rows from this copy.
     */
    public List<TemplateInfo> templateInfoList;
    int selectedIndex = -1;
    /**
     * Overwritten with the row being bound on every getView call, so it holds whichever row was
     * bound last.
     */
    TemplateInfo templateInfo;
    FormListActivity formListActivity;

	public FormAttachmentArrayAdapter(Context context, List<TemplateInfo> templateList) {
		super(context, R.layout.fileattachment_row_layout1, templateList);
		System.out.println("FormAttachmentArrayAdapter  templateList - " + templateList);
		this.context = context;
		// The cast throws ClassCastException for any other context type.
		formListActivity = (FormListActivity) context;
		templateInfoList = new ArrayList<TemplateInfo>();
		templateInfoList.addAll(templateList);
	}

	/**
	 * Caches a row's child views so a recycled row skips findViewById; it is stored as the view's
	 * tag.
	 */
	class MyViewHolder {
		TextView catalogFileName;
		TextView catalogDescription;
		CheckBox checkBox;
		View cataloglayout;


	}

	/**
	 * Builds the view of a template list item.
	 * 
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		
		MyViewHolder holder = null;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder attached; otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            convertView = ((FormListActivity) context).getLayoutInflater().inflate(
                    R.layout.fileattachment_row_layout1, parent, false);
            holder = new MyViewHolder();
            holder.catalogFileName = (TextView) convertView.findViewById(R.id.catalogFileName);
            holder.catalogDescription = (TextView) convertView.findViewById(R.id.catalogDescription);
            holder.cataloglayout = convertView.findViewById(R.id.catalogFilelayout);
            
            convertView.setTag(holder);

        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        
        

		templateInfo = templateInfoList.get(position);
		Gson gson = new Gson();
		JsonReader reader = new JsonReader(new StringReader(templateInfo.getTemplate()));
		// Lenient parsing accepts JSON that strict mode rejects, such as unquoted names or
		// single-quoted strings.
		reader.setLenient(true);
		Template template = gson.fromJson(reader, Template.class);
		
		holder.catalogFileName.setText(template.getName());
		holder.catalogDescription.setText(template.getLabel());
		
		// Each bind sets a new listener that replaces the one from the row's previous position, so
		// a recycled row opens the template at its current position.
		holder.cataloglayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                SharedPreferences mSharedPreferences = new ObscuredSharedPreferences(
                        ApplicationContextProvider.getContext(), PreferenceManager
                                .getDefaultSharedPreferences(ApplicationContextProvider.getContext()));
                // Reads the template at this position from DelegateTemplateAPI rather than from
                // templateInfoList, so both lists must be in the same order for the tap to open
                // the row shown.
                TemplateInfo templateinfo = 
                        DelegateTemplateAPI.getInstance().getAllTemplates().get(position);
                
                System.out.println("Inside FormAttachmentArrayAdapter onClick templateinfo ---> "
                        + templateinfo.toString());
                
                JsonReader reader = new JsonReader(new StringReader(templateinfo.getTemplate()));
                Template template = gson.fromJson(reader, Template.class);
                
                System.out.println("Inside FormAttachmentArrayAdapter onClick template ---> "
                        + template.toString());
                
                boolean isHistoryForForm = false;
                // One rule whose evaluation has taskRef "isHistory" routes the form through its
                // history; the loop stops at the first such rule.
                for(Rule rule: template.getRules()) {
                    if (rule.getEvaluation().getTaskRef().equals("isHistory")) {
                        isHistoryForForm = true;
                        break;
                    }
                }
                
                Map<String, ArrayList<String>> allForm = null;
                String formDataJson = mSharedPreferences.getString(
                        "TEMPLATEID_FORMS_DATA_MAP", null);
                
                // A TypeToken keeps the generic map type, which a plain Map.class would lose to
                // erasure, so Gson builds String keys and ArrayList<String> values.
                Type type = new TypeToken<Map<String, ArrayList<String>>>() {
                }.getType();
                
                if (formDataJson != null) {
                    allForm = gson.fromJson(formDataJson, type);    
                }
                
                // History forms open HistoryActivity only when the map has a list for this
                // template id; with no stored map or no entry, they start a new form.
                if (isHistoryForForm) {
                    if (allForm != null) {
                        ArrayList<String> formHistoryDataList = allForm.get(template.getId());
                        if(formHistoryDataList != null) {
                            Intent intent1 = new Intent(context, HistoryActivity.class);
                            intent1.putExtra("templatejson", templateinfo.getTemplate());
                            intent1.putExtra("templateid", template.getId());
                            intent1.putExtra("templatename", template.getName());
                            intent1.putExtra("TEMPLATEID_FORMS_DATA_MAP", formDataJson);
                            context.startActivity(intent1);
                        }else {
                            showNewTemplate(templateinfo);
                        }
                    }else {
                        showNewTemplate(templateinfo);
                    }
                }else {
                    // Other forms reopen their first saved entry when one exists. For example,
                    // with the stored map {"T1": ["{...}"]} and template id "T1",
                    // showSavedTemplate receives that first string; with no "T1" key, a new form
                    // starts.
                    if (allForm != null && allForm.get(template.getId()) != null
                            && allForm.get(template.getId()).get(0) != null) {
                        showSavedTemplate(templateinfo, template, allForm);
                    }else {
                        showNewTemplate(templateinfo);
                    }
                }
            }
        });
		
		return convertView;

	}

    /**
     * Starts FormGenerator for a result with request code 1, which FormListActivity handles as its
     * FORM_GENERATOR result.
     */
    private void showNewTemplate(TemplateInfo templateInfo) {
        Intent intent = new Intent(getContext(), FormGenerator.class);
        System.out.println("onlistItemClick - " + templateInfo.getTemplate());
        intent.putExtra("TEMPLATE_JSON", templateInfo.getTemplate());
        printLongLog(templateInfo.getTemplate());
        formListActivity.startActivityForResult(intent, 1);
    }
    
    /**
     * Opens FormGenerator in history mode on the template's first saved entry; it is started
     * without a result, so FormListActivity.onActivityResult is not called for it.
     */
    private void showSavedTemplate(TemplateInfo templateInfo , Template template, Map<String, ArrayList<String>> allForm) {
        Intent intent1 = new Intent(context, FormGenerator.class);
        intent1.putExtra("TEMPLATE_JSON", templateInfo.getTemplate());
        intent1.putExtra("isHistory", true);
        intent1.putExtra("formHistoryListPosition", 0);
        intent1.putExtra("templateData",
                allForm.get(template.getId()).get(0));
        context.startActivity(intent1);
    }

	/**
	 * Prints the string in two halves split at length / 2; a 9-character string prints 4
	 * characters, then 5. An empty string prints two empty lines.
	 */
	public void printLongLog(String json) {
		StringBuffer sb = new StringBuffer(json);

		System.out.println("******************** start of printlog ***************");
		System.out.println("onlistItemClick in printLongLog");
		String firstHalf = json.substring(0, json.length() / 2);
		String secondHalf = json.substring(json.length() / 2);
		System.out.println(firstHalf);
		System.out.println(secondHalf);
		System.out.println("******************** end of printlog ***************");
	}
	

	
}
