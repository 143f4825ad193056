package com.garneren.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * A bill as querybills answers it (body.billList[]): the customer, the amount owed or the balance,
 * and for a phone number its carrier, area, channel and top-up amounts.
 */
public class WegTransactionEntity implements Serializable {
    String customerName;
    /**
     * Amounts are kept as strings; parse them before any arithmetic.
     */
    String billAmt;
    String billBalance;
    String channelId;
    String busName;
    String showAreaName;
    String billNumber;
    String billDate;
    String delayAmt;
    /**
     * Has no initializer, unlike UserEntity.cards, so this stays null when no top-up amounts are
     * set. Check for null before iterating.
     */
    List<String> phoneChargeAmt;

    public String getCustomerName() {
        return customerName;
    }

    public String getBillAmt() {
        return billAmt;
    }

    public String getBillBalance() {
        return billBalance;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getBusName() {
        return busName;
    }

    public String getShowAreaName() {
        return showAreaName;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public String getBillDate() {
        return billDate;
    }

    public String getDelayAmt() {
        return delayAmt;
    }

    public List<String> getPhoneChargeAmt() {
        return phoneChargeAmt;
    }
}
