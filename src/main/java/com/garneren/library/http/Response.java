/*
 * Wraps an OkHttp response and exposes its status code, its body as a string or a stream, and its
 * content length. Any IOException from reading the body is rethrown as RequestInterruptedException
 * carrying the original message. A separate exception slot lets a caller attach a failure to the
 * response.
 */
package com.garneren.library.http;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;

public class Response {

    com.squareup.okhttp.Response response;

    private Exception exception;

    /**
     * Only stores the response; the body is not read until one of the accessors is called.
     */
    public Response(com.squareup.okhttp.Response response) throws IOException, JsonSyntaxException {
        this.response = response;
    }

    public int getResponseCode() {
        return response.code();
    }

    public String getEntity() throws RequestInterruptedException {
        try {
            // Reads the whole body into memory. An OkHttp body can be consumed once, so a caller
            // uses either getEntity or getStream.
            return response.body().string();
        } catch (IOException e) {
            throw new RequestInterruptedException(e.getMessage());
        }
    }

    public InputStream getStream() throws RequestInterruptedException {
        try {
            return response.body().byteStream();
        } catch (IOException e) {
            throw new RequestInterruptedException(e.getMessage());
        }
    }

    /**
     * Holds whatever setException stored; nothing in this class sets it.
     */
    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public long getContentLength(){
        long size = 0;
        try {
            // Returns OkHttp's reported length, which is -1 when unknown. A failure is printed and
            // yields 0.
            size = response.body().contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }
}
