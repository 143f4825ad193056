/*
 * Wraps a list of BusTicketServiceEntity items. The setter and getter pass the same list reference
 * through without copying it.
 */
package com.garneren.android.model.busticket;

import java.io.Serializable;
import java.util.List;

public class BusTicketServicesEntity implements Serializable {
    List<BusTicketServiceEntity> list;

    public List<BusTicketServiceEntity> getList() {
        return list;
    }

    public void setList(List<BusTicketServiceEntity> list) {
        this.list = list;
    }
}
