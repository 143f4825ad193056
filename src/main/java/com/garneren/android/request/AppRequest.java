package com.garneren.android.request;

import com.garneren.library.http.Request;

public class AppRequest extends Request {

    public AppRequest(String url) {
        super();
        setRequestMethod(1);
        setOutTime(10000);
        setUrl(url);
    }
}
