/*
 * Callback contract for a request. bindData converts the Response into a data object. onSuccess,
 * onFilure and onProgressUpdate receive the result, a failure and progress.
 */
package com.garneren.library.http.listener;

import com.garneren.library.http.RequestInterruptedException;
import com.garneren.library.http.RequestTask;
import com.garneren.library.http.Response;

public interface IRequestListener {

    Object bindData(RequestTask task, Response response) throws RequestInterruptedException;

    void onSuccess(Object data);

    void onFilure(Exception ex);

    void onProgressUpdate(int max, int progress);


}
