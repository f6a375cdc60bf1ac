/*
 * Plain holder for one row of filled-in form data: the row's uuid, the id of the template it
 * belongs to, the data JSON as text and a sync status, settable field by field or all at once.
 */
package com.welvavex.templatelibrary.db;

/**
 * Entity of the "TemplateData" table: a filled-in form's uuid, its template id, the data JSON and
 * the sync status (nullable).
 */
public class DBTemplateData {
    private String uuid;
    private String templateId;
    private String templateData;
    /**
     * Boxed, so the status can be null; unboxing a null value into an int throws
     * NullPointerException.
     */
    private Integer syncStatus;

    public DBTemplateData() {
    }

    public DBTemplateData(String uuid, String templateId, String templateData, Integer syncStatus) {
        this.uuid = uuid;
        this.templateId = templateId;
        this.templateData = templateData;
        this.syncStatus = syncStatus;
    }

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

    public Integer getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Integer syncStatus) {
        this.syncStatus = syncStatus;
    }
}
