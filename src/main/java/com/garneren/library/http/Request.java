package com.garneren.library.http;

import com.garneren.library.http.listener.IRequestListener;

/**
 * One HTTP call: its method, timeout, address, entity (sent as JSON) and the listener of its
 * answer. execute() returns at once; the listener hears on the main thread.
 */
public class Request {
    /**
     * Any value other than POST, DELETE or PUT is sent as GET.
     */
    private int requestMethod = RequestMethod.GET;
    /**
     * In milliseconds; it is used for both the connect and the read timeout.
     */
    private int outTime = 10000;
    private String url;
    private Object entity;
    private IRequestListener iRequestListener;
    private RequestTask task;

    public Request() {
    }

    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    public int getRequestMethod() {
        return requestMethod;
    }

    public void setOutTime(int outTime) {
        this.outTime = outTime;
    }

    public int getOutTime() {
        return outTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * A JSONObject is sent as its text, any other entity as its Gson JSON.
     */
    public void setEntity(Object entity) {
        this.entity = entity;
    }

    public Object getEntity() {
        return entity;
    }

    public void setIRequestListener(IRequestListener iRequestListener) {
        this.iRequestListener = iRequestListener;
    }

    public IRequestListener getIRequestListener() {
        return iRequestListener;
    }

    /**
     * Set the listener first: the task calls it without a null check.
     */
    public void execute() {
        // Each call makes a new task, and cancel reaches only the latest one.
        task = new RequestTask(this);
        task.execute();
    }

    /**
     * After this the listener hears nothing more.
     */
    public void cancel() {
        if (task != null) {
            task.cancel();
        }
    }
}
