package com.garneren.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user; a signed-out user has an empty openId.
 */
public class UserEntity implements Serializable {
    String openId = "";
    /**
     * Starts as an empty list rather than null, so getFirstCard can call isEmpty on a user without
     * cards.
     */
    List<String> cards = new ArrayList<>();
    String minCardNumber;
    String mobile = "";

    public String getOpenId() {
        return openId;
    }

    public List<String> getCards() {
        return cards;
    }

    /**
     * The first card's number, or "" for a user without cards.
     */
    public String getFirstCard() {
        return cards.isEmpty() ? "" : cards.get(0);
    }

    public String getMinCardNumber() {
        // Unlike openId and mobile, this field has no default, so it can return null.
        return minCardNumber;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
