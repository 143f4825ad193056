package com.garneren.android.model;

/**
 * One period of today's coupons (everydayperiods body.periodList[]).
 */
public class TodayPeriodEntity {
    /**
     * All values are text as answered: compare periodType and periodStatus with "0" or "1", and
     * parse nextTime before counting.
     */
    String periodId;
    /** "0" today, "1" tomorrow. */
    String periodType;
    /** "0" running or ended, "1" not started. */
    String periodStatus;
    /** Seconds until the period starts or ends. */
    String nextTime;

    public String getPeriodId() {
        return periodId;
    }

    public String getPeriodType() {
        return periodType;
    }

    public String getPeriodStatus() {
        return periodStatus;
    }

    public String getNextTime() {
        return nextTime;
    }
}
