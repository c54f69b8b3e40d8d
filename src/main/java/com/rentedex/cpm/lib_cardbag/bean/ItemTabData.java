/*
 * Carries one template row of the template settings dialog: its id, the ids of the template and of
 * its form, and the name to show. Every field can be both read and set.
 */
package com.rentedex.cpm.lib_cardbag.bean;

/**
 * A template as the template settings dialog lists it.
 */
public class ItemTabData {
    private long id;
    private long formId;
    private long templateId;
    private String templateName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFormId() {
        return formId;
    }

    public void setFormId(long formId) {
        this.formId = formId;
    }

    public long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }
}
