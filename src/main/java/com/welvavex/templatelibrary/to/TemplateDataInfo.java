package com.welvavex.templatelibrary.to;

/**
 * A filled-in form: its uuid, the template it fills, the data JSON and its sync status (0 not yet
 * sent, 1 accepted by the server).
 */
public class TemplateDataInfo {
    private String uuid;
    private String templateId;
    private String templateData;
    private int syncStatus;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getTemplateData() {
        return templateData;
    }

    public void setTemplateData(String templateData) {
        this.templateData = templateData;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }
}
