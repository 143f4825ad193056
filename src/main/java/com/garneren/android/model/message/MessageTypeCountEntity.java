/*
 * Holds a type count, its maximum and a card number, all as Strings. Comparing the count with its
 * maximum requires parsing both. TypeCount and TypeCountMax begin with a capital, so their setters
 * assign them directly without this.
 */
package com.garneren.android.model.message;

import java.io.Serializable;

public class MessageTypeCountEntity implements Serializable{
    private String TypeCount;
    private String TypeCountMax;
    private String cardNumber;

    public String getTypeCount() {
        return TypeCount;
    }

    public void setTypeCount(String typeCount) {
        TypeCount = typeCount;
    }

    public String getTypeCountMax() {
        return TypeCountMax;
    }

    public void setTypeCountMax(String typeCountMax) {
        TypeCountMax = typeCountMax;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }
}
