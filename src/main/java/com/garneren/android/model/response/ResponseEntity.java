/*
 * Generic envelope for a server answer: a header object plus a body of type A, read and written
 * through plain getters and setters and serializable as a whole.
 */
package com.garneren.android.model.response;

import java.io.Serializable;

public class ResponseEntity<A>  implements Serializable{
    /**
     * 头部
     *
     */

    ResponseHeaderEntity header;

    /**
     * 内容
     */
    A body;

    public ResponseHeaderEntity getHeader() {
        return header;
    }

    public void setHeader(ResponseHeaderEntity header) {
        this.header = header;
    }

    public A getBody() {
        return body;
    }

    public void setBody(A body) {
        this.body = body;
    }
}
