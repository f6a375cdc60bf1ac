package com.welvavex.fsm.installer.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welvavex.fsm.installer.InstallerAppResource;
import com.welvavex.fsm.installer.common.InstallerStatus;
import com.welvavex.templatelibrary.DelegateTemplateAPI;
import com.welvavex.templatelibrary.formcontrols.FormGenerator;
import com.welvavex.templatelibrary.to.TemplateInfo;

import java.io.InputStream;
import java.util.Scanner;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * The customer's acknowledgement of the install (inspection_type POST_INSTALLATION_SIGNATURE):
 * opens the acknowledgement template as a form, then keeps the saved form's id, sends it to the
 * server and ends the install flow.
 */
public class InspectionActivity extends AppCompatActivity {
    Logger mLog = Logger.getLogger(InspectionActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLog.debug("InspectionActivity inspection_type " + getIntent().getIntExtra("inspection_type", 0));
        if (savedInstanceState != null) {
            return;
        }
        try {
            Intent intent = new Intent(this, FormGenerator.class);
            intent.putExtra(FormGenerator.TEMPLATE_JSON, loadTemplate());
            startActivityForResult(intent, InstallerAppResource.POST_INSTALLATION_SIGNATURE);
        } catch (Exception e) {
            mLog.error("InspectionActivity:: acknowledgement template not loaded: " + e);
            finish();
        }
    }

    /**
     * The stored acknowledgement template, or else the one in the assets, which is then stored.
     */
    private String loadTemplate() throws Exception {
        DelegateTemplateAPI templateAPI = DelegateTemplateAPI.getInstance();
        TemplateInfo templateInfo = templateAPI.getTemplateByName(InstallerAppResource.ACKNOWLEDGEMENT_TEMPLATE);
        if (templateInfo == null) {
            templateInfo = new TemplateInfo();
            try (InputStream in = getAssets().open(InstallerAppResource.ACKNOWLEDGEMENT_TEMPLATE_ASSET)) {
                templateInfo.setTemplate(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
            templateInfo.setTemplateId(new JSONObject(templateInfo.getTemplate()).getString("id"));
            templateInfo.setName(InstallerAppResource.ACKNOWLEDGEMENT_TEMPLATE);
            templateAPI.insertTemplate(templateInfo);
        }
        return templateInfo.getTemplate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            String templateDataId = data.getStringExtra(FormGenerator.TEMPLATE_DATA_ID);
            mLog.info("InspectionActivity:: acknowledgement saved as " + templateDataId);
            InstallerStatus.getInstance().setPostInstallationSignatureTemplateDataId(templateDataId);
            DelegateTemplateAPI templateAPI = DelegateTemplateAPI.getInstance();
            templateAPI.callInsertFormData(templateAPI.getTemplateDataInfo(templateDataId));
            sendBroadcast(new Intent(InstallerAppResource.ACTION_FINISH));
        }
        finish();
    }
}
