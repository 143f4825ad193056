package com.garneren.android.model;

import java.io.Serializable;

/**
 * A parameter handed to a promotion page; the first one's value is the activity id.
 */
public class ParamListEntity implements Serializable {
    /**
     * The value as sent, or null when the answer leaves it out.
     */
    String value;

    public String getValue() {
        return value;
    }
}
