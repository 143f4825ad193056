/*
 * Passenger or taker record in which name, ID code, phone and insurance choice are editable, while
 * realName, cardNumber and mobile are read-only. Equality and hashing rest on the id field alone.
 */
package com.garneren.android.model.busticket;

import java.io.Serializable;

/**
 * A passenger or ticket taker; the bill details name the same person realName, cardNumber and
 * mobile. The server's id tells one stored passenger from another, also across copies.
 */
public class PassengerEntity implements Serializable {
    private String id;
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

    @Override
    public boolean equals(Object o) {
        // Two instances are equal only when they are the same object or both carry the same
        // non-null id. An instance with a null id equals only itself, so such passengers never
        // merge in a set.
        return o == this || o instanceof PassengerEntity && id != null && id.equals(((PassengerEntity) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which agrees with equals because null-id instances are equal only
        // to themselves.
        return id == null ? 0 : id.hashCode();
    }
}
