/*
 * Describes one message category as Gson maps it. Four fields take their JSON keys from
 * SerializedName annotations, while sort, notReadCount and hasNotRead use their own field names
 * under Gson's default naming. Every field has plain getters and setters. The setters are
 * independent, so nothing here keeps notReadCount and hasNotRead in agreement.
 */
package com.garneren.android.model.message;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageCategoryEntity implements Serializable{
    @SerializedName("app_message_category_id")
    private int  appMessageCategoryId;
    @SerializedName("category_name")
    private String categoryName;
    @SerializedName("category_img")
    private String categoryImg;
    /**
     * The JSON key messages_name differs from the field name messageName, so renaming the Java
     * field does not change the key that Gson reads.
     */
    @SerializedName("messages_name")
    private String messageName;
    /**
     * There is no annotation here, so with default naming Gson uses sort itself as the JSON key.
     */
    private int sort;
    private int notReadCount;
    private boolean hasNotRead;

    public int getAppMessageCategoryId() {
        return appMessageCategoryId;
    }

    public void setAppMessageCategoryId(int appMessageCategoryId) {
        this.appMessageCategoryId = appMessageCategoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryImg() {
        return categoryImg;
    }

    public void setCategoryImg(String categoryImg) {
        this.categoryImg = categoryImg;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getNotReadCount() {
        return notReadCount;
    }

    public void setNotReadCount(int notReadCount) {
        this.notReadCount = notReadCount;
    }

    public boolean isHasNotRead() {
        return hasNotRead;
    }

    public void setHasNotRead(boolean hasNotRead) {
        this.hasNotRead = hasNotRead;
    }

    public String getMessageName() {
        return messageName;
    }

    public void setMessageName(String messageName) {
        this.messageName = messageName;
    }
}
