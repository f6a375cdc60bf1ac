/*
 * Plain holder for one stored template row: its id, display name and the template JSON as text.
 * The no-argument constructor and setters fill an empty instance; the all-fields constructor
 * builds one at once.
 */
package com.welvavex.templatelibrary.db;

/**
 * Entity of the "Template" table: template id, name and the template JSON.
 */
public class DBTemplate {
    private String templateId;
    private String name;
    private String template;

    public DBTemplate() {
    }

    public DBTemplate(String templateId, String name, String template) {
        this.templateId = templateId;
        this.name = name;
        this.template = template;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }
}
