/*
 * Holds the details of one order: origin and finish names, departure time, station and seat, a
 * price breakdown, and the order number with its payment state. Each value has a getter and setter
 * pair. Every field except childCount is a String, so amounts, counts and times reach callers
 * unparsed, and any sum or date handling needs parsing first. String fields that are never set
 * stay null, and childCount stays 0.
 */
package com.garneren.android.model.busticket;

import java.io.Serializable;

public class BusticketOrderEntity implements Serializable {
    private String getticketPassword;
    private String originName;
    private String finishName;
    private String departureTime;
    private String stationName;
    private String seatNo;

    /**
     * The amount fields below are Strings. Adding ticketPrice, bookFee and insurancepay to check
     * totalAmount means parsing each one, and this class does no such sum or check.
     */
    private String totalAmount;         // 订单总金额
    private String ticketPrice;         // 票价
    private String bookFee;             // 订票费用
    private String insurancepay;        // 保费
    /**
     * The ticket count is a String, unlike childCount below, which is an int.
     */
    private String billCount;           // 张数

    private String orderNumber;       //订单号
    /**
     * The payment time is held as text, with no date type or format enforced here.
     */
    private String payAt;             //支付时间
    /**
     * The status is a String, so any check against a value must use equals rather than ==.
     */
    private String orderStatus;       //支付状态
    private String classCode;
    /**
     * This is a primitive int, so an unset value reads as 0 rather than null and cannot mark
     * absence.
     */
    private int childCount;

    /**
     * The accessor name is the field name with get put in front, which gives the doubled form that
     * callers must use.
     */
    public String getGetticketPassword() {
        return getticketPassword;
    }

    public void setGetticketPassword(String getticketPassword) {
        this.getticketPassword = getticketPassword;
    }

    public String getOriginName() {
        return originName;
    }

    public void setOriginName(String originName) {
        this.originName = originName;
    }

    public String getFinishName() {
        return finishName;
    }

    public void setFinishName(String finishName) {
        this.finishName = finishName;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getSeatNo() {
        return seatNo;
    }

    public void setSeatNo(String seatNo) {
        this.seatNo = seatNo;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getTicketPrice() {
        return ticketPrice;
    }

    public void setTicketPrice(String ticketPrice) {
        this.ticketPrice = ticketPrice;
    }

    public String getBookFee() {
        return bookFee;
    }

    public void setBookFee(String bookFee) {
        this.bookFee = bookFee;
    }

    public String getInsurancepay() {
        return insurancepay;
    }

    public void setInsurancepay(String insurancepay) {
        this.insurancepay = insurancepay;
    }

    public String getBillCount() {
        return billCount;
    }

    public void setBillCount(String billCount) {
        this.billCount = billCount;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getPayAt() {
        return payAt;
    }

    public void setPayAt(String payAt) {
        this.payAt = payAt;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getClassCode() {
        return classCode;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }
}
