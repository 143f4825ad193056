/*
 * Groups one order object with a separate ticket holder and a list of passengers. All three are
 * exposed through plain getters and setters.
 */
package com.garneren.android.model.busticket;

import java.io.Serializable;
import java.util.List;

public class BusTicketDetailsEntity implements Serializable{
    BusticketOrderEntity billvm;
    PassengerEntity ticketholder;
    /**
     * The setter keeps the given list reference and the getter returns that same list, so changes
     * made through either show up here.
     */
    List<PassengerEntity> passengers;

    public BusticketOrderEntity getBillvm() {
        return billvm;
    }

    public void setBillvm(BusticketOrderEntity billvm) {
        this.billvm = billvm;
    }

    public PassengerEntity getTicketholder() {
        return ticketholder;
    }

    public void setTicketholder(PassengerEntity ticketholder) {
        this.ticketholder = ticketholder;
    }

    public List<PassengerEntity> getPassengers() {
        return passengers;
    }

    public void setPassengers(List<PassengerEntity> passengers) {
        this.passengers = passengers;
    }

}
