/*
 * Write-only request for submitting a bus ticket order. Callers set the booker's card, name and
 * phone, the fee, the adult, child and free counts, the insurance flag, the plan and order ids,
 * and the passenger list; this class reads none of them back.
 */
package com.garneren.android.model.busticket;

import java.io.Serializable;
import java.util.List;

/**
 * The submit of a bus ticket order: the taker, the counts, the insurance and the passengers.
 */
public class ConfirmOrderEntity implements Serializable {
    private String bookerCard;
    private String bookerName;
    private String bookerPhone;
    /**
     * bookFee is the only numeric field; the counts and the insurance flag are strings, so their
     * format is up to the caller.
     */
    private double bookFee;
    private String adult;
    private String child;
    private String free;
    private String isInsurance;
    private String planId;
    private String orderId;
    private List<PassengerEntity> passenger;

    public void setBookerCard(String bookerCard) {
        this.bookerCard = bookerCard;
    }

    public void setBookerName(String bookerName) {
        this.bookerName = bookerName;
    }

    public void setBookerPhone(String bookerPhone) {
        this.bookerPhone = bookerPhone;
    }

    public void setBookFee(double bookFee) {
        this.bookFee = bookFee;
    }

    public void setAdult(String adult) {
        this.adult = adult;
    }

    public void setChild(String child) {
        this.child = child;
    }

    public void setFree(String free) {
        this.free = free;
    }

    public void setIsInsurance(String isInsurance) {
        this.isInsurance = isInsurance;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * The list is stored by reference, so later changes the caller makes to it show up in this
     * object.
     */
    public void setPassenger(List<PassengerEntity> passenger) {
        this.passenger = passenger;
    }
}
