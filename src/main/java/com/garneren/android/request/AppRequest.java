/*
 * POST request to a given URL, preset with an out time of 10000 and with no body builders of its
 * own.
 */
package com.garneren.android.request;

import com.garneren.library.http.Request;
import com.garneren.library.http.RequestMethod;

public class AppRequest extends Request {

    public AppRequest(String url) {
        super();
        setRequestMethod(RequestMethod.POST);
        setOutTime(10000);
        setUrl(url);
    }
}
