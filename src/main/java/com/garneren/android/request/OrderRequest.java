package com.garneren.android.request;

import com.garneren.library.http.Request;

public class OrderRequest extends Request {

    public OrderRequest(String url) {
        super();
        setRequestMethod(1);
        setOutTime(10000);
        setUrl(url);
    }
}
