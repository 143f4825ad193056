/*
 * Wraps a page of messages in one list field, read through getList, which returns null until the
 * list is filled.
 */
package com.garneren.android.model.message;

import java.io.Serializable;
import java.util.List;

public class MessagesEntity implements Serializable {
    private List<MessageEntity> list;

    public List<MessageEntity> getList() {
        return list;
    }
}
