package com.garneren.android.model;

import java.io.Serializable;

/**
 * A card as card/card/cardinfo answers it: balance, certification and the bound mobile.
 */
public class CardInfoEntity implements Serializable {
    private String mobile;
    /**
     * Balance and certification stay text as answered; nothing here parses or checks them.
     */
    private String cardBalance;
    private String certStatus;
    private String personName;

    public String getMobile() {
        return mobile;
    }

    public String getCardBalance() {
        return cardBalance;
    }

    public String getCertStatus() {
        return certStatus;
    }

    public String getPersonName() {
        return personName;
    }
}
