package com.garneren.android.model;

/**
 * A flash-sale order as its details answer it; payLastTime is the seconds left to pay.
 */
public class HourSpikeOrderEntity {
    String codeName;
    /**
     * Text, not a number: "900" means 15 minutes left to pay and must be parsed before counting
     * down.
     */
    String payLastTime;
    String orderAmt;
    String cardBalance;

    public String getCodeName() {
        return codeName;
    }

    public String getPayLastTime() {
        return payLastTime;
    }

    public String getOrderAmt() {
        return orderAmt;
    }

    public String getCardBalance() {
        return cardBalance;
    }
}
