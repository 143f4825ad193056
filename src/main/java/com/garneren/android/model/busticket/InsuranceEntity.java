/*
 * Read-only insurance plan: its id and its premium as a double, with no setters.
 */
package com.garneren.android.model.busticket;

import java.io.Serializable;

/**
 * An insurance plan.
 */
public class InsuranceEntity implements Serializable {
    private String id;
    private double premium;

    public String getId() {
        return id;
    }

    public double getPremium() {
        return premium;
    }
}
