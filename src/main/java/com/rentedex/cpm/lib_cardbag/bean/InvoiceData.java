package com.rentedex.cpm.lib_cardbag.bean;

import java.io.Serializable;

/**
 * One invoice of a card bag package, as the server lists it. mainDeputyTag: 1 a main invoice with
 * deputies, 2 a deputy (relationInvoiceId names its main invoice), 0 a single one. status: 1 free,
 * 2 in reimbursement, 3 reimbursed. groupTag is the heading it is listed under.
 */
public class InvoiceData implements Serializable {
    private long id;
    private long modelId;
    private String modelName;
    private String total;
    private String createDateDisplay;
    private int mainDeputyTag;
    private String relationInvoiceId;
    private int status;
    private String groupTag;

    public long getId() {
        return id;
    }

    public long getModelId() {
        return modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public String getTotal() {
        return total;
    }

    public String getCreateDateDisplay() {
        return createDateDisplay;
    }

    public int getMainDeputyTag() {
        return mainDeputyTag;
    }

    public String getRelationInvoiceId() {
        return relationInvoiceId;
    }

    public int getStatus() {
        return status;
    }

    public String getGroupTag() {
        return groupTag;
    }
}
