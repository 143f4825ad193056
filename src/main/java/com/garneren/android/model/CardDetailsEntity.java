/*
 * Serializable holder for a card summary: a list of LuckyEntity records plus earned and saved
 * amounts, coupon and consume counts, five subtitles and a phone-charge value. All scalar values
 * are strings, and each field has a plain getter and setter with no validation or conversion.
 */
package com.garneren.android.model;

import java.io.Serializable;
import java.util.List;

public class CardDetailsEntity implements Serializable{

    /**
     * Null until set; the getter returns this same list, so changes made through it are seen here.
     */
    private List<LuckyEntity> luckyList;
    /**
     * Amounts and counts are kept as strings, so callers parse them if they need numbers.
     */
    private String earnAmt;
    private String saveAmt;
    private String couponCount;
    private String consumeCount;
    /**
     * subTitle0 to subTitle4 are independent labels, each with its own getter and setter.
     */
    private String subTitle0;
    private String subTitle1;
    private String subTitle2;
    private String subTitle3;
    private String subTitle4;
    /**
     * Kept as a string; any meaning is up to its readers.
     */
    private String phoneChargeCanUsed;
    public List<LuckyEntity> getLuckyList() {
        return luckyList;
    }

    public void setLuckyList(List<LuckyEntity> luckyList) {
        this.luckyList = luckyList;
    }

    public String getEarnAmt() {
        return earnAmt;
    }

    public void setEarnAmt(String earnAmt) {
        this.earnAmt = earnAmt;
    }

    public String getSaveAmt() {
        return saveAmt;
    }

    public void setSaveAmt(String saveAmt) {
        this.saveAmt = saveAmt;
    }

    public String getCouponCount() {
        return couponCount;
    }

    public void setCouponCount(String couponCount) {
        this.couponCount = couponCount;
    }

    public String getConsumeCount() {
        return consumeCount;
    }

    public void setConsumeCount(String consumeCount) {
        this.consumeCount = consumeCount;
    }

    public String getSubTitle0() {
        return subTitle0;
    }

    public void setSubTitle0(String subTitle0) {
        this.subTitle0 = subTitle0;
    }

    public String getSubTitle1() {
        return subTitle1;
    }

    public void setSubTitle1(String subTitle1) {
        this.subTitle1 = subTitle1;
    }

    public String getSubTitle2() {
        return subTitle2;
    }

    public void setSubTitle2(String subTitle2) {
        this.subTitle2 = subTitle2;
    }

    public String getPhoneChargeCanUsed() {
        return phoneChargeCanUsed;
    }

    public void setPhoneChargeCanUsed(String phoneChargeCanUsed) {
        this.phoneChargeCanUsed = phoneChargeCanUsed;
    }

    public String getSubTitle3() {
        return subTitle3;
    }

    public void setSubTitle3(String subTitle3) {
        this.subTitle3 = subTitle3;
    }

    public String getSubTitle4() {
        return subTitle4;
    }

    public void setSubTitle4(String subTitle4) {
        this.subTitle4 = subTitle4;
    }
}
