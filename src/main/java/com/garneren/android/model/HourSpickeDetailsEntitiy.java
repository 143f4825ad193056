/*
 * Serializable holder for one code or voucher's details. It carries an order number, show id and
 * image, the code's name, amount, total and remaining quantity, and the next and usage start and
 * end times. It also holds exchange and tip texts, an organ code, a list of OrganEntitiy, a parent
 * flag and parent code list, a title, and take and period statuses. Each field has a plain getter
 * and setter with no checks, and every value except isParent and organList is a string.
 */
package com.garneren.android.model;

import java.io.Serializable;
import java.util.List;

public class HourSpickeDetailsEntitiy implements Serializable{
    private String orderNumber;
    private String showId;
    private String showImg;
    /**
     * Amount and quantities are strings; arithmetic on them needs parsing by the caller.
     */
    private String codeAmount;
    private String codeQty;
    private String surplusQty;
    /**
     * Times are plain strings; nothing here parses or orders them.
     */
    private String nextTime;
    private String codeName;
    /**
     * Null until set; the getter hands back this same list.
     */
    private List<OrganEntitiy> organList;
    private String usedEndTime;
    private String usedStartTime;
    private String exchangeDesc;
    private  String tipDesc;
    private  String organCode;
    /**
     * An int here, while MerchantOrganEntitiy keeps its isParent as a string.
     */
    private int isParent;
    /**
     * A single string, not a list; any splitting is up to the caller.
     */
    private String parentCodeList;
    private String title;
    private String takeStatus;

    /**
     * These accessors come before the periodStatus field declaration, which Java allows.
     */
    public String getPeriodStatus() {
        return periodStatus;
    }

    public void setPeriodStatus(String periodStatus) {
        this.periodStatus = periodStatus;
    }

    /**
     * Read and written only through the accessors just above.
     */
    private String periodStatus;

    public String getTakeStatus() {
        return takeStatus;
    }

    public void setTakeStatus(String takeStatus) {
        this.takeStatus = takeStatus;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getShowId() {
        return showId;

    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public String getShowImg() {
        return showImg;
    }

    public void setShowImg(String showImg) {
        this.showImg = showImg;
    }

    public String getCodeAmount() {
        return codeAmount;
    }

    public void setCodeAmount(String codeAmount) {
        this.codeAmount = codeAmount;
    }

    public String getCodeQty() {
        return codeQty;
    }

    public void setCodeQty(String codeQty) {
        this.codeQty = codeQty;
    }

    public String getSurplusQty() {
        return surplusQty;
    }

    public void setSurplusQty(String surplusQty) {
        this.surplusQty = surplusQty;
    }

    public String getNextTime() {
        return nextTime;
    }

    public void setNextTime(String nextTime) {
        this.nextTime = nextTime;
    }

    public String getCodeName() {
        return codeName;
    }

    public void setCodeName(String codeName) {
        this.codeName = codeName;
    }

    public List<OrganEntitiy> getOrganList() {
        return organList;
    }

    public void setOrganList(List<OrganEntitiy> organList) {
        this.organList = organList;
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

    public String getExchangeDesc() {
        return exchangeDesc;
    }

    public void setExchangeDesc(String exchangeDesc) {
        this.exchangeDesc = exchangeDesc;
    }

    public String getTipDesc() {
        return tipDesc;
    }

    public void setTipDesc(String tipDesc) {
        this.tipDesc = tipDesc;
    }

    public String getOrganCode() {
        return organCode;
    }

    public void setOrganCode(String organCode) {
        this.organCode = organCode;
    }

    public int getIsParent() {
        return isParent;
    }

    public void setIsParent(int isParent) {
        this.isParent = isParent;
    }

    public String getParentCodeList() {
        return parentCodeList;
    }

    public void setParentCodeList(String parentCodeList) {
        this.parentCodeList = parentCodeList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
