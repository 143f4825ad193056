/*
 * Read-only record of one bus service on a date: its ids, departure station, destination, time,
 * run time, fare, remaining seats, child limit, and class and seat types. The class has no
 * setters, so every value is filled from outside it.
 */
package com.garneren.android.model.busticket;

import java.io.Serializable;

/**
 * One bus service (班次) on a date.
 */
public class BusTicketServiceEntity implements Serializable {
    /**
     * id is the only numeric identifier here; siteId and stationId are strings, unlike the long
     * stationId of BusTicketStationEntitiy.
     */
    private long id;
    private String siteId;
    private String stationId;
    private String stationName;
    private String end;
    private String date;
    private String time;
    private String runTime;
    private String amount;
    private String remSeat;
    private String maxChild;
    private String classCode;
    private String classType;
    private String sittingType;

    public long getId() {
        return id;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getStationId() {
        return stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public String getEnd() {
        return end;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getRunTime() {
        return runTime;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * remSeat and maxChild are counts held as text, so callers must parse them before comparing or
     * counting.
     */
    public String getRemSeat() {
        return remSeat;
    }

    public String getMaxChild() {
        return maxChild;
    }

    public String getClassCode() {
        return classCode;
    }

    public String getClassType() {
        return classType;
    }

    public String getSittingType() {
        return sittingType;
    }
}
