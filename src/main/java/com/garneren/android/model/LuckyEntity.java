/*
 * Serializable record of one lucky entry with amount, card number and time, all strings with plain
 * accessors.
 */
package com.garneren.android.model;

import java.io.Serializable;

public class LuckyEntity implements Serializable{
    private String luckyAmt;
    private String cardNumber;
    private String luckyTime;

    public String getLuckyTime() {
        return luckyTime;
    }

    public void setLuckyTime(String luckyTime) {
        this.luckyTime = luckyTime;
    }

    public String getLuckyAmt() {
        return luckyAmt;
    }

    public void setLuckyAmt(String luckyAmt) {
        this.luckyAmt = luckyAmt;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }
}
