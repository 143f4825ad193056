package com.garneren.android.model;

import java.io.Serializable;

/**
 * A company that takes bill payments (body.companyList[] of getcompaines).
 */
public class CompanyEntity implements Serializable {
    /**
     * There are no setters; the fields are filled only from the answer's JSON.
     */
    String companyId;
    String companyName;

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }
}
