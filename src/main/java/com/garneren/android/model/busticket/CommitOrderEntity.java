/*
 * Carries the values used to commit an order: a locked ticket count, station, site and class ids
 * stored as longs, and a site name. The fields are public and also have getters and setters, so
 * either route reads or changes the same values. Numeric fields that are never set read as 0.
 */
package com.garneren.android.model.busticket;

import java.io.Serializable;

public class CommitOrderEntity implements Serializable {
    public int lockTicketCount;

    public long stationId;

    public long siteId;

    public long classId;

    public String siteName;

    public long getStationId() {
        return stationId;
    }

    public void setStationId(long stationId) {
        this.stationId = stationId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public long getClassId() {
        return classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public int getLockTicketCount() {
        return lockTicketCount;
    }

    public void setLockTicketCount(int lockTicketCount) {
        this.lockTicketCount = lockTicketCount;
    }

    public long getSiteId() {
        return siteId;
    }

    public void setSiteId(long siteId) {
        this.siteId = siteId;
    }
}
