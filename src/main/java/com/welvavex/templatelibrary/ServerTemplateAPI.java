/*
 * Builds server URLs from ServiceHelper's host name and a configured path, then calls
 * ServiceHelper.makeServerCall and returns the raw response text. The template methods fetch
 * templates by id, fetch all templates or only the generic category, or delete one.
 * createTemplateData first reshapes a filled acknowledgement form into the server's request body.
 * Each public method catches its own exceptions and returns null, so null signals that the call or
 * the conversion failed.
 */
package com.welvavex.templatelibrary;

import com.welvavex.fsm.fieldmaster.service.ServiceHelper;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServerTemplateAPI {
	private static final String URL_TEMPLATEDATA_SERVICE = "templatedata/v2";

	private static final Logger mLogger = Logger.getLogger("ServerTemplateAPI");
	private static final String URL_TEMPLATE_SERVICE = "templates/v2";
	private static final String URL_TEMPLATE_GENERIC_SERVICE = "templates/v2?category=generic";
		
	public String getTemplate(String templateId) {
	    System.out.println("getTemplate - " + templateId);
		String templateData = null;
		try {	
			// TemplateBGService passes several ids joined by commas, so ids a and b produce a path
			// ending in /a,b.
			String url = ServiceHelper.getHostName() + ServiceHelper.getUrl("TEMPLATE") + "/" + templateId;
			// 1 = GET request
			templateData = ServiceHelper.makeServerCall(url, null, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return templateData;	
	}

    public String syncTemplates() {
        String templateData = null;
        try {   
            String url = ServiceHelper.getHostName() + ServiceHelper.getUrl("TEMPLATE");
            templateData = ServiceHelper.makeServerCall(url, null, 1);
            System.out.println("SyncAllTemplates template - " + templateData);   
        } catch (Exception e) {
            e.printStackTrace();
        }
        return templateData;    
    }
    
    public String getGenericTemplates() {
        String templateData = null;
        try {   
            // Uses the same path as syncTemplates, with the generic category filter added as a
            // query string.
            String url = ServiceHelper.getHostName() + ServiceHelper.getUrl("TEMPLATE")  + "?category=generic";
            templateData = ServiceHelper.makeServerCall(url, null, 1);
            System.out.println("SyncAllTemplates template - " + templateData);   
        } catch (Exception e) {
            e.printStackTrace();
        }
        return templateData;    
    }

    public String deleteTemplate(String templateId) {
        String templateData = null;
        try {   
            String url = ServiceHelper.getHostName() + ServiceHelper.getUrl("TEMPLATE") + "/" + templateId;
            // 4 = DELETE request
            templateData = ServiceHelper.makeServerCall(url, null, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return templateData;    
    }
	
	/**
	 * Posts the converted acknowledgement body with the uuid as "id", not the raw form JSON;
	 * returns the server response, or null on failure.
	 */
	public String createTemplateData(String uuid, String jsonData) {
		String template = null;
		try {
			// The converted body gets the uuid as a top-level id field, giving
			// {"acknowledgement":[...],"id":"<uuid>"}. A conversion failure arrives here as a
			// RuntimeException and makes the method return null.
			String data = new JSONObject(convertJsonData(jsonData)).put("id", uuid).toString();
			String url = ServiceHelper.getHostName() + ServiceHelper.getUrl("WSAPI_INSTALLATION_ACK");
			// 3 = POST request
			template = ServiceHelper.makeServerCall(url, data, 3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return template;
	}
	
	/**
	 * Reads values, then the fixed field key, then its value array. For each row it copies the
	 * four labelled sub-objects under camelCase names: a row {"Customer Present":{..},"Date Of
	 * Service":{..},...} becomes
	 * {"customerPresents":{..},"dateOfService":{..},"customerName":{..},"technicianName":{..}}.
	 */
	private String convertJsonData(String jsonData) {
	    JSONObject rootObject = new JSONObject();
	    try {
            JSONObject inputJSON = new JSONObject(jsonData);
            JSONObject ackJson = new JSONObject();
            JSONObject valuesObj = inputJSON.getJSONObject("values");
            JSONObject ack = valuesObj.getJSONObject("2a0012a3c1d5dec887fdc3b3f17b5a4e");
            ackJson.put("label", "Acknowledgement of Service");
            JSONArray inputArray = ack.getJSONArray("value");
            JSONArray outputArray = new JSONArray();
            for(int i=0; i<inputArray.length(); i++) {
                JSONObject inputArrobj = inputArray.getJSONObject(i);
                JSONObject object = new JSONObject();
                // getJSONObject requires each of the four fields to be present and to be a JSON
                // object. One bad row throws, and no body is produced.
                object.put("customerPresents", inputArrobj.getJSONObject("Customer Present"));
                object.put("dateOfService", inputArrobj.getJSONObject("Date Of Service"));
                object.put("customerName", inputArrobj.getJSONObject("Customer Acceptance - First And Last Name"));
                object.put("technicianName", inputArrobj.getJSONObject("Technician Acceptance - First And Last Name"));
                
                outputArray.put(object);
            }
            // The result wraps a single labelled entry:
            // {"acknowledgement":[{"label":"Acknowledgement of Service","value":[rows...]}]}.
            ackJson.put("value", outputArray);
            JSONArray valuesArr = new JSONArray();
            valuesArr.put(ackJson);
            // The root is filled only as the last step; any earlier failure is rethrown to the caller.
            rootObject.put("acknowledgement", valuesArr);
            mLogger.info("Acknowledgement json request object " + rootObject.toString());
            
	    } catch(Exception e) {
	        e.printStackTrace();
	        throw new RuntimeException(e);
	    }
	    return rootObject.toString();
	}
}
