/*
 * Pairs a request header with any body object. Each time the body is set, it stores a sign in the
 * header, computed from the body's Gson JSON and the header's openId.
 */
package com.garneren.android.model.request;

import com.garneren.library.utils.MD5Util;
import com.google.gson.Gson;

import java.io.Serializable;

public class RequestEntitiy implements Serializable {
    RequestHeaderEntity header;

    Object body;

    /**
     * This leaves header null, so setHeader must be called before setBody.
     */
    public RequestEntitiy(){

    }

    /**
     * The header is assigned first because setBody reads it to compute the sign.
     */
    public RequestEntitiy(RequestHeaderEntity header, Object body) {
        setHeader(header);
        setBody(body);
    }

    public RequestHeaderEntity getHeader() {
        return header;
    }

    public void setHeader(RequestHeaderEntity header) {
        this.header = header;
    }

    public Object getBody() {
        return body;
    }

    /**
     * Precondition: header must already be set, or header.getOpenId() throws NullPointerException.
     * If openId is null, the sign is left as it was. The sign is recomputed on every call, but
     * later header changes do not update it.
     */
    public void setBody(Object body) {
        this.body = body;
        String json = new Gson().toJson(body);
        String signHead;
        // sign = MD5 of the body JSON followed by a tail derived from the openId
        if(header.getOpenId() != null){
            signHead = MD5Util.GetMD5Code(json);
            String signTail = MD5Util.getTail(header.getOpenId());
            header.setSign(signHead + signTail);
        }
    }
}
