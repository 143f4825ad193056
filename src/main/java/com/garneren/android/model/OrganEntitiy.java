package com.garneren.android.model;

import java.io.Serializable;

/**
 * A shop where a flash-sale coupon can be used.
 */
public class OrganEntitiy implements Serializable {
    String organName;
    String organCode;

    public OrganEntitiy() {
    }

    /**
     * Sets only the name; organCode stays null.
     */
    public OrganEntitiy(String organName) {
        this.organName = organName;
    }

    public String getOrganName() {
        return organName;
    }

    public String getOrganCode() {
        return organCode;
    }
}
