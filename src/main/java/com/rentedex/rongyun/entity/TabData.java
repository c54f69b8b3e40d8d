package com.rentedex.rongyun.entity;

/**
 * A card bag tab: a reimbursement template (id, templateId, formId, name, its place sortNO and
 * whether it is a frequently used one, isOften 1), or an invoice model of the default bag.
 */
public class TabData {
    private long id;
    private long templateId;
    private long formId;
    private String templateName;
    private long sortNO;
    private int isOften;

    public long getId() {
        return id;
    }

    public long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    public long getFormId() {
        return formId;
    }

    public void setFormId(long formId) {
        this.formId = formId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public long getSortNO() {
        return sortNO;
    }

    public int getIsOften() {
        return isOften;
    }
}
