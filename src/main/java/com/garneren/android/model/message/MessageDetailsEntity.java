/*
 * Request and reply in one object: the caller sets only app_messages_id for the request, and the
 * content, time, name and images are read back from the reply.
 */
package com.garneren.android.model.message;

import java.io.Serializable;

/**
 * The request for one message's details and the details that come back.
 */
public class MessageDetailsEntity implements Serializable {
    /**
     * The id is the only field with a setter; the rest have getters only.
     */
    private int app_messages_id;
    private String message_content;
    private String createtime;
    private String messages_name;
    private String messages_images;

    public void setApp_messages_id(int app_messages_id) {
        this.app_messages_id = app_messages_id;
    }

    public String getMessage_content() {
        return message_content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getMessages_name() {
        return messages_name;
    }

    public String getMessages_images() {
        return messages_images;
    }
}
