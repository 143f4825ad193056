package com.garneren.android.model.request;

import com.garneren.android.model.HeaderEntity;

/**
 * Request header: the user's openId and the sign of the body; without an openId there is no sign.
 */
public class RequestHeaderEntity extends HeaderEntity {
    String openId;

    public RequestHeaderEntity() {
    }

    /**
     * openId may be null; the login and verification-code requests pass null.
     */
    public RequestHeaderEntity(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
