/*
 * Read-only pair of a departure station's numeric id and its name, with no setters.
 */
package com.garneren.android.model.busticket;

import java.io.Serializable;

/**
 * A departure station.
 */
public class BusTicketStationEntitiy implements Serializable {
    private long stationId;
    private String stationName;

    public long getStationId() {
        return stationId;
    }

    public String getStationName() {
        return stationName;
    }
}
