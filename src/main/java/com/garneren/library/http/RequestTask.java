/*
 * Carries one Request to the limited pool and back. run() on a pool thread builds an OkHttp call,
 * executes it and passes the Response to the listener's bindData, still off the main thread. The
 * bound value, or any exception from sending or binding, is then posted to the main looper, which
 * calls onSuccess or onFilure unless cancel() ran first. cancelled and call are volatile because
 * cancel() runs on a different thread from run().
 */
package com.garneren.library.http;

import android.os.Handler;
import android.os.Looper;

import com.garneren.library.http.listener.IRequestListener;
import com.garneren.library.thread.ThreadPoolManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Runs a Request on the pool: sends it with OkHttp, lets the listener bind the answer there, and
 * hands the result or the failure to the listener on the main thread. When the system property
 * garneren.server holds a base URL, every request goes to that base with its own path and query.
 */
public class RequestTask implements Runnable {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final Request request;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private volatile Call call;

    RequestTask(Request request) {
        this.request = request;
    }

    void execute() {
        ThreadPoolManager.getInstance().getLimitedTaskExecutor().execute(this);
    }

    void cancel() {
        cancelled = true;
        // Cancelling the live call makes execute() throw on the pool thread; the cancelled flag
        // keeps that failure from reaching the listener.
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    @Override
    public void run() {
        Object data = null;
        Exception failure = null;
        try {
            // Both the network call and bindData run here on the pool thread, so bindData can do
            // slow parsing but must not touch views.
            data = request.getIRequestListener().bindData(this, send());
        } catch (Exception e) {
            failure = e;
        }
        final Object result = data;
        final Exception exception = failure;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread at delivery time, so a cancel made any time before
                // this point silences the listener.
                if (cancelled) {
                    return;
                }
                if (exception != null) {
                    request.getIRequestListener().onFilure(exception);
                } else {
                    request.getIRequestListener().onSuccess(result);
                }
            }
        });
    }

    private Response send() throws IOException {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(request.getOutTime(), TimeUnit.MILLISECONDS);
        client.setReadTimeout(request.getOutTime(), TimeUnit.MILLISECONDS);
        Object entity = request.getEntity();
        // Every method gets a JSON body and a null entity becomes Gson's "null"; builder.get()
        // below does not attach it.
        String json = entity instanceof JSONObject ? entity.toString() : new Gson().toJson(entity);
        RequestBody body = RequestBody.create(JSON, json);
        com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder().url(address(request.getUrl()));
        // Any method number other than POST, DELETE and PUT falls back to GET.
        switch (request.getRequestMethod()) {
            case RequestMethod.POST:
                builder.post(body);
                break;
            case RequestMethod.DELETE:
                builder.delete(body);
                break;
            case RequestMethod.PUT:
                builder.put(body);
                break;
            default:
                builder.get();
        }
        // Stored before execute() so that cancel() on another thread can abort the request while
        // it is in flight.
        call = client.newCall(builder.build());
        com.squareup.okhttp.Response response = call.execute();
        // A non-2xx code becomes an IOException that reaches onFilure, e.g. "HTTP 404 " followed
        // by the url.
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " " + request.getUrl());
        }
        return new Response(response);
    }

    static String address(String url) {
        String server = System.getProperty("garneren.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        HttpUrl httpUrl = HttpUrl.parse(url);
        String query = httpUrl.encodedQuery();
        return server.replaceAll("/+$", "") + httpUrl.encodedPath() + (query == null ? "" : "?" + query);
    }
}
