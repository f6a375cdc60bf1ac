/*
 * Shows a password recovery page in a WebView under a toolbar with a back arrow. The base address
 * comes from a JSON map kept in obscured shared preferences under OCULUS_GM_URL_MAP_KEY. That map
 * is looked up by the stack name saved under STACK, and a fixed recovery path is appended to the
 * result. A progress dialog covers the screen while the page loads.
 */
package com.welvavex.oculus.fieldmaster.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.common.ObscuredSharedPreferences;
import com.welvavex.oculus.fieldmaster.R;
import com.welvavex.oculus.fieldmaster.common.DialogHelper;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ChangePasswordActivity extends AppCompatActivity {
    Toolbar toolBar;
    WebView webView;

    /**
     * The preferences are built when the activity object is constructed, so
     * ApplicationContextProvider must already return a context by then.
     */
    SharedPreferences pref = new ObscuredSharedPreferences(ApplicationContextProvider.getContext(),
            PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()));
    SharedPreferences.Editor editor = pref.edit();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        toolBar = (Toolbar) findViewById(R.id.trimbletoolbar);
        setSupportActionBar(toolBar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ChangePasswordActivity.this.setTitle(R.string.reset_password);
        // The dialog is hidden by onPageFinished in the WebViewClient below, or at once if no page is loaded.
        DialogHelper.showProgressDialog(ChangePasswordActivity.this, getString(R.string.progress_loading));
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        Gson gson = new GsonBuilder().create();
        // The TypeToken keeps the HashMap<String, String> generic type, so Gson can parse the
        // stored JSON into string keys and values.
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        // Both the URL map and the stack name must be present for a page to load. If either is
        // missing, no URL is loaded and the dialog is hidden at once, leaving the WebView empty.
        String appUrlJsonStr = pref.getString("OCULUS_GM_URL_MAP_KEY", null);
        if (appUrlJsonStr != null) {
            HashMap<String, String> appUrlMap = gson.fromJson(appUrlJsonStr, type);
            String currentStackName = pref.getString("STACK", null);
            if (currentStackName != null) {
                // Stack names are the keys of the stored map, and each value is the base address
                // to which the recovery path is appended.
                String fleetManagerAppURL = appUrlMap.get(currentStackName);
                System.out.println("FMLH reset password url: " + fleetManagerAppURL + "/wsclientadmin/authentication/recover");
                webView.loadUrl(fleetManagerAppURL + "/wsclientadmin/authentication/recover");
            } else {
                DialogHelper.hideProgressDialog();
            }
        } else {
            DialogHelper.hideProgressDialog();
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                DialogHelper.hideProgressDialog();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Only the toolbar's up arrow is handled, and it closes this screen. True is returned for
        // every item, which marks the selection as consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        return true;
    }
}
