package com.garneren.android.model;

/**
 * A flash-sale period as the period list answers it: status "-1" ended, "0" running, "1" soon,
 * "2" tomorrow.
 */
public class PeriodEntity {
    String periodId;
    /**
     * Text: compare with "-1", "0", "1" or "2" as strings, not as numbers.
     */
    String periodStatus;
    String startTime;

    public String getPeriodId() {
        return periodId;
    }

    public String getPeriodStatus() {
        return periodStatus;
    }

    public String getStartTime() {
        return startTime;
    }
}
