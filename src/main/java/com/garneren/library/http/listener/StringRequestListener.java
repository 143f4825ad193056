/*
 * Listener base that binds the raw response body as a String and leaves the success and failure
 * callbacks to subclasses.
 */
package com.garneren.library.http.listener;

import com.garneren.library.http.RequestInterruptedException;
import com.garneren.library.http.RequestTask;
import com.garneren.library.http.Response;

public abstract class StringRequestListener extends AbstractRequestListener {

    @Override
    public Object bindData(RequestTask task, Response response) throws RequestInterruptedException {
        // Reading the entity consumes the body.
        return response.getEntity();
    }
}
