/*
 * Wraps a list of BusTicketEntity items, and Java serialization succeeds only if that list and its
 * elements are serializable.
 */
package com.garneren.android.model.busticket;

import java.io.Serializable;
import java.util.List;

public class BusTicketsEntity implements Serializable {
    List<BusTicketEntity> list;

    public List<BusTicketEntity> getList() {
        return list;
    }

    public void setList(List<BusTicketEntity> list) {
        this.list = list;
    }
}
