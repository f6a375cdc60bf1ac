/*
 * Shows the template list. onCreate empties the local template and template data stores, shows a
 * progress view, registers mBroadcastReceiver and starts a server fetch through
 * DelegateTemplateAPI. When the RETURN_ACTION broadcast arrives, the receiver reads all templates,
 * installs a FormAttachmentArrayAdapter and hides the progress view. Forms started from the list
 * return here with request code 1; their returned JSON is shown in a toast and kept in a static
 * map.
 */
package com.welvavex.templatelibrary.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welvavex.templatelibrary.DelegateTemplateAPI;
import com.welvavex.templatelibrary.R;
import com.welvavex.templatelibrary.to.TemplateInfo;
import com.welvavex.templatelibrary.to.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * This class is executed when the user initially navigates the template
 * list.
 * 
 */
public class FormListActivity extends AppCompatActivity {
	private final static int MENUITEM = 1;
	/**
	 * Must equal the request code 1 used by FormAttachmentArrayAdapter.showNewTemplate, or
	 * onActivityResult skips the returned data.
	 */
	private final static int FORM_GENERATOR = 1;
	ActionBar mActionBar;
	FormAttachmentArrayAdapter formAttachmentArrayAdapter = null;
	ListView listView = null;
	Toolbar toolBar = null;
	private static String selectedFormId = null;
	/**
	 * Static, so stored results outlive this activity instance and are shared by all instances.
	 */
	private static HashMap<String, Object> formData = new HashMap<String, Object>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fileattachment_menu1);
		setTitle("Drivers Daily Log & Payroll report");
		toolBar = (Toolbar) findViewById(R.id.trimbletoolbar1);
		setSupportActionBar(toolBar);
		
		
		toolBar.setTitle("Drivers Daily Log & Payroll report");
		mProgressFormView = findViewById(R.id.templatestatus);
		listView = (ListView) findViewById(R.id.listview);
		System.out.println("listView ---- " + listView);
		// The progress view stays visible until the receiver finishes loading the list.
		showProgress(true);
		
		DelegateTemplateAPI.getInstance().deleteAllTemplates();
		DelegateTemplateAPI.getInstance().deleteAllTemplateData();
		// The fetch reports completion by broadcasting RETURN_ACTION, which mBroadcastReceiver
		// listens for.
		// Start listening for the loaded templates
		registerReceiver(mBroadcastReceiver, mFilter);
		// Registration comes before the fetch so that a completion broadcast sent quickly is not
		// lost.
		DelegateTemplateAPI.getInstance(RETURN_ACTION).getGenericTemplatesFromServer();
	}

	private static final String RETURN_ACTION = "com.welvavex.formlistactivity.ActionResult";
	View mProgressFormView;

	// Filters
	private final IntentFilter mFilter = new IntentFilter(RETURN_ACTION);

	@Override
	protected void onStart() {
		// The receiver is registered between onCreate and onDestroy, so a broadcast sent while the
		// activity is stopped is still received.
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate; without it, the activity would leak
		// the receiver.
		unregisterReceiver(mBroadcastReceiver);
	}



	@Override
	public void onResume() {
		super.onResume();

	}

	private void setupAdapter(List<TemplateInfo> templateList) {

		try{
			// A null or empty list leaves the list view as it was; any exception while building
			// the adapter is printed and swallowed.
			if (null != templateList && templateList.size() > 0) {
				formAttachmentArrayAdapter = new FormAttachmentArrayAdapter(FormListActivity.this,
						templateList);
				System.out.println("listView1 ---- " + listView);
				listView.setAdapter(formAttachmentArrayAdapter);
			}else {
				System.out.println("Templates not found");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// onReceive runs on the main thread, so the adapter can be set directly here. If
				// getAllTemplates returns null, toString throws, the catch prints the exception
				// and the progress view stays visible.
				List<TemplateInfo> templatelist = DelegateTemplateAPI.getInstance().getAllTemplates();
				System.out.println("formslist list activity - " + templatelist);
				Utils.printLongLog(templatelist.toString());

				setupAdapter(templatelist);
				System.out.println("adapter loaded - " + templatelist);
				showProgress(false);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	public void showProgress(final boolean show) {
		// findViewById returns null when the view is absent from the layout; in that case nothing
		// is shown or hidden.
		if (mProgressFormView != null)
		{
			mProgressFormView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);

		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// A result passes when it is RESULT_OK or carries request code 2 regardless of result;
		// anything else is logged and returns without calling super. For example, request 1 with
		// RESULT_CANCELED returns early, while request 1 with RESULT_OK stores the data.
		if (resultCode == RESULT_OK || requestCode == 2) {
			if (requestCode == FORM_GENERATOR) {
				final String templateDataJson = data.getStringExtra("TEMPLATE_DATA_JSON");
				Toast.makeText(FormListActivity.this, templateDataJson, Toast.LENGTH_LONG).show();
				final String templateDataId = data.getStringExtra("TEMPLATE_DATA_ID");
				System.out.println("FormDataid >>>>>>>>>>>" + templateDataId);
				// HashMap allows a null key, so while selectedFormId is null each result replaces
				// the previous one under that key.
				formData.put(selectedFormId, templateDataJson);
			}
		} else {
			System.out.println("exception result not ok");
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
