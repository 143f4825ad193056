/*
 * Listener base that binds the response body as an org.json JSONObject and turns malformed JSON
 * into RequestInterruptedException.
 */
package com.garneren.library.http.listener;

import com.garneren.library.http.RequestInterruptedException;
import com.garneren.library.http.RequestTask;
import com.garneren.library.http.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonRequestListener extends AbstractRequestListener {

    @Override
    public Object bindData(RequestTask task, Response response) throws RequestInterruptedException {
        String content = response.getEntity();
        try {
            // The body must be a JSON object; a top-level JSON array also fails here.
            return new JSONObject(content);
        } catch (JSONException e) {
            // The JSONException's own detail is not carried over; callers get only this fixed
            // message.
            throw new RequestInterruptedException("json格式错误");
        }
    }
}
