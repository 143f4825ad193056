/*
 * Serializable holder for a ticket's details. It holds the code name, remaining quantity, amount
 * and usage condition, plus usage start and end times. The organ's address, range, image, code and
 * service hours come with a tip text. All values are strings with plain getters and setters. The
 * service end time is exposed through the accessor pair getServieEndTime and setServieEndTime,
 * whose names differ from the field serviceEndTime.
 */
package com.garneren.android.model;

import java.io.Serializable;

public class TicketDetailsEntity implements Serializable{
    private String codeName;
    /**
     * Quantity and amount are strings; nothing here converts them.
     */
    private String surplusQty;
    private String codeAmount;
    private String conditionDesc;
    /**
     * Usage and service times are plain strings, neither parsed nor compared here.
     */
    private String usedStartTime;
    private String usedEndTime;
    private String organAddress;
    private String tipDesc;
    private String organRange;
    private String serviceStartTime;
    /**
     * Written only through setServieEndTime and read through getServieEndTime, the accessor names
     * below.
     */
    private String serviceEndTime;
    private String organImg;
    private String organCode;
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

    public String getConditionDesc() {
        return conditionDesc;
    }

    public void setConditionDesc(String conditionDesc) {
        this.conditionDesc = conditionDesc;
    }

    public String getUsedStartTime() {
        return usedStartTime;
    }

    public void setUsedStartTime(String usedStartTime) {
        this.usedStartTime = usedStartTime;
    }

    public String getUsedEndTime() {
        return usedEndTime;
    }

    public void setUsedEndTime(String usedEndTime) {
        this.usedEndTime = usedEndTime;
    }

    public String getOrganAddress() {
        return organAddress;
    }

    public void setOrganAddress(String organAddress) {
        this.organAddress = organAddress;
    }

    public String getTipDesc() {
        return tipDesc;
    }

    public void setTipDesc(String tipDesc) {
        this.tipDesc = tipDesc;
    }

    public String getOrganRange() {
        return organRange;
    }

    public void setOrganRange(String organRange) {
        this.organRange = organRange;
    }

    public String getServiceStartTime() {
        return serviceStartTime;
    }

    public void setServiceStartTime(String serviceStartTime) {
        this.serviceStartTime = serviceStartTime;
    }

    /**
     * Returns serviceEndTime despite the different spelling in the method name.
     */
    public String getServieEndTime() {
        return serviceEndTime;
    }

    /**
     * The parameter spelling follows the method name, but the value goes into serviceEndTime.
     */
    public void setServieEndTime(String servieEndTime) {
        this.serviceEndTime = servieEndTime;
    }

    public String getOrganCode() {
        return organCode;
    }

    public void setOrganCode(String organCode) {
        this.organCode = organCode;
    }
}
