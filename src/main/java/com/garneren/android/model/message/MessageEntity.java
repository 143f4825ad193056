/*
 * Read-only message record with ids, type, link type and URL, title, time, content, summary and
 * image URL. There are no setters, so every value is filled from outside.
 */
package com.garneren.android.model.message;

import java.io.Serializable;

/**
 * One message of a category list, also the extra of an opened push notification.
 */
public class MessageEntity implements Serializable {
    /**
     * apiId and messageId are ints that default to 0 when absent; every other field is a string
     * left null.
     */
    private int apiId;
    private int messageId;
    private String messageType;
    private String linkType;
    private String linkUrl;
    private String title;
    private String time;
    private String content;
    private String summary;
    private String imgUrl;

    public int getApiId() {
        return apiId;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getLinkType() {
        return linkType;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public String getSummary() {
        return summary;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
