/*
 * Holds a stored template's id, its name and its full JSON as plain get/set fields.
 */
package com.welvavex.templatelibrary.to;

/**
 * A stored template: its id, its name and the whole template JSON.
 */
public class TemplateInfo {
    private String templateId;
    private String name;
    private String template;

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

    /**
     * Leaves out the template JSON, which holds the whole form, so logging one prints just its id
     * and name.
     */
    @Override
    public String toString() {
        return "TemplateInfo [templateId=" + templateId + ", name=" + name + "]";
    }
}
