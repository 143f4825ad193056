/*
 * Holds one order as the order details endpoints return it, with every field a string, amounts
 * such as orderAmt, payAccountAmt, discountAmt and payCouponAmt included. Any parsing or
 * arithmetic on them happens in the caller. Only orderAmt, orderStatus, orderNumber, orderTime,
 * orderType and acctNumber have setters; the others have none, so they are changed only by direct
 * access to the package-private fields. Being Serializable, an instance can be put into an Intent
 * extra or a Bundle.
 */
package com.garneren.android.model;

import java.io.Serializable;

/**
 * An order as the order details endpoints answer it.
 */
public class OrderDetailsEntity implements Serializable {
    /**
     * Kept as the server's text; nothing in this class parses, validates or formats these values.
     */
    String orderAmt;
    String orderStatus;
    String paymentMethod;
    String orderNumber;
    String orderTime;
    String orderType;
    String publicUtilityComp;
    String phoneNumber;
    String payAccountAmt;
    String discountAmt;
    String payCouponAmt;
    String organName;
    String acctNumber;

    public String getOrderAmt() {
        return orderAmt;
    }

    public void setOrderAmt(String orderAmt) {
        this.orderAmt = orderAmt;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getPublicUtilityComp() {
        return publicUtilityComp;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPayAccountAmt() {
        return payAccountAmt;
    }

    public String getDiscountAmt() {
        return discountAmt;
    }

    public String getPayCouponAmt() {
        return payCouponAmt;
    }

    public String getOrganName() {
        return organName;
    }

    public String getAcctNumber() {
        return acctNumber;
    }

    public void setAcctNumber(String acctNumber) {
        this.acctNumber = acctNumber;
    }
}
