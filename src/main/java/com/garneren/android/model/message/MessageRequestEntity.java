/*
 * Write-only list query: card number, page index, page size and type are set as text and never
 * read back here, so formatting the page numbers is up to the caller.
 */
package com.garneren.android.model.message;

import java.io.Serializable;

/**
 * The conditions of a category or message list request.
 */
public class MessageRequestEntity implements Serializable {
    private String cardNumber;
    private String pageIndex;
    private String pageSize;
    private String type;

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setPageIndex(String pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public void setType(String type) {
        this.type = type;
    }
}
