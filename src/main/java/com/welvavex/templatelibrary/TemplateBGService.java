/*
 * Handles the BackgroundMethods identifiers that DelegateTemplateAPI sends with RunMethod; RunTask
 * switches on the identifier and each handler reads its parameters from the Bundle. The download
 * handlers call ServerTemplateAPI, parse the reply as a JSON array of template objects, and store
 * each one through a new DelegateTemplateAPI instance. The form-data handler posts one record and
 * marks it synced when the server echoes its uuid. Every handler returns null, so results show up
 * only in the local database and, for generic templates, in the STATUS flag put into extras.
 */
package com.welvavex.templatelibrary;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.welvavex.fsm.fieldmaster.service.IServiceProvider;
import com.welvavex.templatelibrary.to.TemplateDataInfo;
import com.welvavex.templatelibrary.to.TemplateInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateBGService implements IServiceProvider {   

    ServerTemplateAPI serverTemplateAPI = null;
    TemplateContentProviderHelper templateContentProviderHelper = null;
    
    public TemplateBGService() {
        try {
            // A failure creating the helper is only printed; the ServerTemplateAPI below is
            // created regardless.
            this.templateContentProviderHelper = new TemplateContentProviderHelper();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.serverTemplateAPI = new ServerTemplateAPI();
    }
    
    public ServerTemplateAPI getServerTemplateAPI() {
        // Recreates the server API if the field is null, so handlers always call through this
        // getter.
        if(this.serverTemplateAPI == null) {
            try {
                this.serverTemplateAPI = new ServerTemplateAPI();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return serverTemplateAPI;
    }
    
    
    @Override
    public String RunTask(int methodIdentifier, Bundle extras) {
        switch (methodIdentifier) {
            case DelegateTemplateAPI.BackgroundMethods.INSERT_TEMPLATEDATA:
                return insertTemplateDataInfo(extras);
            case DelegateTemplateAPI.BackgroundMethods.GET_TEMPLATE:
                return getTemplatesAndInsertInDB(extras);               
            case DelegateTemplateAPI.BackgroundMethods.GET_ALL_TEMPLATES:
                return syncAllTemplates(extras);                
            case DelegateTemplateAPI.BackgroundMethods.GET_ALL_GENERIC_TEMPLATES:
                return getGenericTemplates(extras);              
        }
        // Unknown identifiers fall through to a null result, the same value every handler returns.
        return null;
    }

    private String syncAllTemplates(Bundle extras) {
        String fetchAllTemplates = getServerTemplateAPI().syncTemplates();
        // A null reply means the server call failed, and nothing is stored.
        if (fetchAllTemplates == null) {
            return null;
        }
        try {
            JSONArray templates = new JSONArray(fetchAllTemplates);
            // Each element must carry an id. A JSONException on element i ends the loop, and
            // templates 0 to i-1 stay stored.
            if (templates.length() > 0) {               
                for (int i = 0; i < templates.length(); i++) {
                    TemplateInfo templateInfo = new TemplateInfo();
                    JSONObject template = templates.getJSONObject(i);
                    templateInfo.setTemplateId(template.getString("id"));
                    // The whole template object is stored as its JSON text, keyed by its id.
                    templateInfo.setTemplate(template.toString());
                    insertTemplate(templateInfo);                  
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
    
    private String getGenericTemplates(Bundle extras) {
        String fetchAllTemplates = getServerTemplateAPI().getGenericTemplates();
        if (fetchAllTemplates == null) {
            // STATUS goes into the same Bundle the handler received. It is false when the fetch or
            // parse fails and true only after every element was stored.
            extras.putBoolean(DelegateTemplateAPI.BackgroundMethods.STATUS, false);
            return null;
        }
        try {
            JSONArray templates = new JSONArray(fetchAllTemplates);
            if (templates.length() > 0) {               
                for (int i = 0; i < templates.length(); i++) {
                    TemplateInfo templateInfo = new TemplateInfo();
                    JSONObject template = templates.getJSONObject(i);
                    templateInfo.setTemplateId(template.getString("id"));
                    // Generic templates also need a name; a missing name throws before that
                    // template is inserted and sets STATUS to false.
                    templateInfo.setName(template.getString("name"));
                    templateInfo.setTemplate(template.toString());
                    insertTemplate(templateInfo);                  
                }
            }
            extras.putBoolean(DelegateTemplateAPI.BackgroundMethods.STATUS, true);
        } catch (JSONException e) {
            e.printStackTrace();
            extras.putBoolean(DelegateTemplateAPI.BackgroundMethods.STATUS, false);
        }

        return null;
    }

    private String getTemplatesAndInsertInDB(Bundle extras) {
        DelegateTemplateAPI api = DelegateTemplateAPI.getInstance();
        String[] templateIds = extras.getStringArray(DelegateTemplateAPI.BackgroundMethods.TEMPLATE_IDS);
        List<String> incomingTemplateIds = Arrays.asList(templateIds);
        List<TemplateInfo> templates = api.getAllTemplates();
        if(incomingTemplateIds != null && incomingTemplateIds.size() > 0) {
            if(templates == null || templates.size() <= 0) {
                // Nothing is stored yet, so every requested id is fetched in one call as a
                // comma-joined list.
                storeTemplate(getServerTemplateAPI().getTemplate(TextUtils.join(",", incomingTemplateIds)));    
            } else {
                List<String> existingTemplateIds = new ArrayList<String>();
                for (TemplateInfo existingTemplate : templates ) {
                    existingTemplateIds.add(existingTemplate.getTemplateId());
                }

                if(existingTemplateIds.size() > 0) {
                   // Example: incoming [a,b] with stored [a] gives idsToDownload [b], so a request
                   // is made. With stored [a,b,c] nothing is missing and no call is made.
                   List<String> idsToDownload = new ArrayList<String>();
                   for (String templateId : incomingTemplateIds ) {
                       if(!existingTemplateIds.contains(templateId)) {
                           idsToDownload.add(templateId);  
                       }
                   }
                   // when any id is missing locally, all incoming templates are fetched again
                   if(idsToDownload.size() > 0) {
                       storeTemplate(getServerTemplateAPI().getTemplate(TextUtils.join(",", incomingTemplateIds)));  
                   }                   
                }
            }
        }        
        return null;     
    }
    
    private void storeTemplate(String fetchAllTemplates) {
        // A null reply is ignored. Otherwise parsing matches syncAllTemplates: a bad element stops
        // the loop after the earlier ones are stored.
        if (fetchAllTemplates == null) {
            return;
        }
        try {
            JSONArray templates = new JSONArray(fetchAllTemplates);
            if (templates.length() > 0) {               
                for (int i = 0; i < templates.length(); i++) {
                    TemplateInfo templateInfo = new TemplateInfo();
                    JSONObject template = templates.getJSONObject(i);
                    templateInfo.setTemplateId(template.getString("id"));
                    templateInfo.setTemplate(template.toString());
                    insertTemplate(templateInfo);                  
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }            
    }
    

    private void insertTemplate(TemplateInfo template) {
        // A new DelegateTemplateAPI is created for each template inserted.
        DelegateTemplateAPI api = DelegateTemplateAPI.getInstance();
        api.insertTemplate(template);
    }
    
    private String insertTemplateDataInfo(Bundle extras) {
        Log.d("library","TemplateBGService - createTemplateData extras - " + extras);
        DelegateTemplateAPI api = DelegateTemplateAPI.getInstance();
        String response = null;
        try {
            String templateUuid = extras.getString(DelegateTemplateAPI.BackgroundMethods.INSERT_TEMPLATEDATA_PARAM_UUID);
            String json         = extras.getString(DelegateTemplateAPI.BackgroundMethods.INSERT_TEMPLATEDATA_PARAM_JSON);
            // createTemplateData returns null when the conversion or the POST fails, and the local
            // record is then left unchanged.
            response = getServerTemplateAPI().createTemplateData(templateUuid, json);    
            Log.d("library","TemplateBGService - createTemplateData -  response - " + response);
            if(response != null) {
                JSONObject jsonObject = new JSONObject(response);            
                // The record is marked synced only when the response id equals the uuid sent,
                // ignoring case. A reply without an id throws JSONException, which is caught
                // below.
                if(templateUuid.equalsIgnoreCase(jsonObject.getString("id"))) {
                    // The record is re-read by uuid; if it no longer exists locally, nothing is
                    // updated.
                    TemplateDataInfo templateInstance = api.getTemplateDataInfo(templateUuid);
                    if(templateInstance != null) {
                        // mark as synced to server
                        templateInstance.setSyncStatus(1);
                        api.updateTemplateDataInfo(templateInstance);
                    }
                }     
            }
        } catch (Exception e) {
            // Any failure is only printed, and the handler still returns null.
            e.printStackTrace();
        }
        return null;                
    }
}
