/*
 * Wraps the category list that Gson fills from the ShowCategoryList key. The getter and setter
 * return and store that same list reference.
 */
package com.garneren.android.model.message;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MessageCategorysEntity implements Serializable{
    @SerializedName("ShowCategoryList")
    private List<MessageCategoryEntity> list;

    public List<MessageCategoryEntity >getList() {
        return list;
    }

    public void setList(List<MessageCategoryEntity> list) {
        this.list = list;
    }
}
