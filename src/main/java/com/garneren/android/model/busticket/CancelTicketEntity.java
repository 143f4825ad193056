/*
 * Holds the result of a cancellation: a success flag and a bookFee amount stored as a double. The
 * field IsSucessed keeps its capitalised name, and isSucessed and setSucessed read and write it.
 */
package com.garneren.android.model.busticket;

import java.io.Serializable;

public class CancelTicketEntity implements Serializable {
    boolean IsSucessed;
    double bookFee;

    public double getBookFee() {
        return bookFee;
    }

    public void setBookFee(double bookFee) {
        this.bookFee = bookFee;
    }

    public boolean isSucessed() {
        return IsSucessed;
    }

    public void setSucessed(boolean sucessed) {
        IsSucessed = sucessed;
    }
}
