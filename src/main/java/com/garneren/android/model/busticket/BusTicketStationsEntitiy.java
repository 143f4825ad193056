/*
 * Wraps a list of BusTicketStationEntitiy items. The setter and getter pass the same list
 * reference through without copying it.
 */
package com.garneren.android.model.busticket;

import java.io.Serializable;
import java.util.List;

public class BusTicketStationsEntitiy implements Serializable {
    List<BusTicketStationEntitiy> list;

    public List<BusTicketStationEntitiy> getList() {
        return list;
    }

    public void setList(List<BusTicketStationEntitiy> list) {
        this.list = list;
    }
}
