/*
 * Serializable holder for one merchant organ. It holds a code, image, name, address, phone number,
 * discount and coupon info, distance and a parent flag, plus three flags. All values are strings
 * with plain getters and setters. Gson's SerializedName maps the JSON keys isSuper, isNew and
 * isMore onto the fields supers, news and more.
 */
package com.garneren.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MerchantOrganEntitiy implements Serializable{
    /**
     * The field name is all lowercase, so Gson matches it to the JSON key "organcode" exactly.
     */
    private String organcode;
    private String organImg;
    private String organName;
    private String organAddress;
    private String phoneNumber;
    private String discountInfo;
    private String couponInfo;
    /**
     * Distance is a string, so callers format or parse it.
     */
    private String distance;
    /**
     * A string here, unlike the int isParent in HourSpickeDetailsEntitiy.
     */
    private String isParent;
    @SerializedName("isSuper")
    private String supers;
    @SerializedName("isNew")
    private String news;
    @SerializedName("isMore")
    private String more;

    public String getOrgancode() {
        return organcode;
    }

    public void setOrgancode(String organcode) {
        this.organcode = organcode;
    }

    public String getIsParent() {
        return isParent;
    }

    public void setIsParent(String isParent) {
        this.isParent = isParent;
    }

    public String getOrganImg() {
        return organImg;
    }

    public void setOrganImg(String organImg) {
        this.organImg = organImg;
    }

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public String getOrganAddress() {
        return organAddress;
    }

    public void setOrganAddress(String organAddress) {
        this.organAddress = organAddress;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getDiscountInfo() {
        return discountInfo;
    }

    public void setDiscountInfo(String discountInfo) {
        this.discountInfo = discountInfo;
    }

    public String getCouponInfo() {
        return couponInfo;
    }

    public void setCouponInfo(String couponInfo) {
        this.couponInfo = couponInfo;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getSupers() {
        return supers;
    }

    public void setSupers(String supers) {
        this.supers = supers;
    }

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }

    public String getMore() {
        return more;
    }

    public void setMore(String more) {
        this.more = more;
    }
}
