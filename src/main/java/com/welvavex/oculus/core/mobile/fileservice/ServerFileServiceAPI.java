package com.welvavex.oculus.core.mobile.fileservice;

import com.welvavex.fsm.fieldmaster.service.ResourceError;
import com.welvavex.fsm.fieldmaster.service.ServiceHelper;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fleet server's file calls: register a file, and upload its content.
 */
public class ServerFileServiceAPI {
    static Logger mLog = Logger.getLogger(String.valueOf(ServerFileServiceAPI.class));

    /**
     * Registers the file and returns the URL its content goes to, or null.
     */
    public String createFile(String accountTId, String type, String name, String descr, String lifeState,
                             String fileName) throws IOException, JSONException, ResourceError {
        JSONObject file = new JSONObject();
        file.put("accountTId", accountTId);
        file.put("type", type);
        file.put("name", name);
        file.put("descr", descr);
        file.put("lifeState", lifeState);
        file.put("fileName", fileName);
        String body = ServiceHelper.makeServerCall(ServiceHelper.getHostName() + ServiceHelper.getUrl("FILE"),
                new JSONObject().put("files", new JSONArray().put(file)).toString(), 3);
        return body == null ? null : new JSONObject(body).optString("uploadUrl", null);
    }

    /**
     * Uploads the file to the URL that createFile gave. Returns "OK", or the server's refusal.
     */
    public String uploadFileToUrl(File file, String url) throws IOException {
        try {
            if (ServiceHelper.uploadFile(url, file) == null) {
                return "Not found: " + url;
            }
            mLog.info("Uploaded " + file + " to " + url);
            return "OK";
        } catch (ResourceError e) {
            return e.getMessage();
        }
    }
}
