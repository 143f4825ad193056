/*
 * Holds one entry: an id, an image, a name, a remaining quantity, a unit price and an address.
 * Each field has a plain getter and setter that store and return the value unchanged, and every
 * field is a String.
 */
package com.garneren.android.model;

import java.io.Serializable;

public class TodayTicketEntity implements Serializable{
    String showId;  //	饭店id
    String organImg;  //	图片
    String codeName;  //	名字
    /**
     * The quantity is kept as a String, so it must be parsed before it is compared with zero or
     * changed.
     */
    String surplusQty;  //	剩余数量
    /**
     * The price is text too, so any total needs parsing first, and nothing here checks its format.
     */
    String codeAmount;  //	单价
    String organAddress;  //	详细地址

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public String getOrganImg() {
        return organImg;
    }

    public void setOrganImg(String organImg) {
        this.organImg = organImg;
    }

    public String getCodeName() {
        return codeName;
    }

    public void setCodeName(String codeName) {
        this.codeName = codeName;
    }

    public String getSurplusQty() {
        return surplusQty;
    }

    public void setSurplusQty(String surplusQty) {
        this.surplusQty = surplusQty;
    }

    public String getCodeAmount() {
        return codeAmount;
    }

    public void setCodeAmount(String codeAmount) {
        this.codeAmount = codeAmount;
    }

    public String getOrganAddress() {
        return organAddress;
    }

    public void setOrganAddress(String organAddress) {
        this.organAddress = organAddress;
    }
}
