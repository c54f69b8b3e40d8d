package com.rentedex.cpm.lib_cardbag.bean;

import java.io.Serializable;

/**
 * A reimbursement package (a "card"): its template and form, the form's summary once it is filled
 * in, its status (1 being filled, 2 in reimbursement, 3 reimbursed), its name and the sum of its
 * invoices.
 */
public class CardbagData implements Serializable {
    private long id;
    private long templateId;
    private long formId;
    private String summaryId;
    private int status;
    private String name;
    private String total;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public String getSummaryId() {
        return summaryId;
    }

    public void setSummaryId(String summaryId) {
        this.summaryId = summaryId;
    }

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getTotal() {
        return total;
    }
}
