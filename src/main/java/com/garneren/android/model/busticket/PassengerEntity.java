package com.garneren.android.model.busticket;

import java.io.Serializable;

/**
 * A passenger or ticket taker; the bill details name the same person realName, cardNumber and
 * mobile.
 */
public class PassengerEntity implements Serializable {
    private String name;
    private String cerCode;
    private String phone;
    private String realName;
    private String cardNumber;
    private String mobile;
    private boolean insurance;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCerCode() {
        return cerCode;
    }

    public void setCerCode(String cerCode) {
        this.cerCode = cerCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRealName() {
        return realName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getMobile() {
        return mobile;
    }

    public boolean isInsurance() {
        return insurance;
    }

    public void setInsurance(boolean insurance) {
        this.insurance = insurance;
    }
}
