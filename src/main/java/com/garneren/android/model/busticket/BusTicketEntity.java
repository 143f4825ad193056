/*
 * Holds one bus ticket order as the server lists it, with its number, amount, status, date, route
 * and seat, and also serves as the order-list query. The three-argument constructor fills only
 * orderStatus, pageIndex and pageSize, and setStationId adds the station; in a query the order
 * fields stay unset.
 */
package com.garneren.android.model.busticket;

import java.io.Serializable;

/**
 * A bus ticket order; also the query of the order list (status and page).
 */
public class BusTicketEntity implements Serializable {
    private String orderId;
    private String orderNumber;
    private String amount;
    private String status;
    private String date;
    private String start;
    private String end;
    private String seatNumber;
    private long stationId;
    private String orderStatus;
    private String pageIndex;
    private String pageSize;

    public BusTicketEntity() {
    }

    /**
     * In this query form every order field stays null and stationId stays 0 until setStationId is
     * called.
     */
    public BusTicketEntity(String orderStatus, String pageIndex, String pageSize) {
        this.orderStatus = orderStatus;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getSeatNumber() {
        return seatNumber;
    }

    public void setStationId(long stationId) {
        this.stationId = stationId;
    }
}
