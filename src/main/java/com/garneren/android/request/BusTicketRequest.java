package com.garneren.android.request;

import com.garneren.library.http.Request;

public class BusTicketRequest extends Request {
    /**
     * A request preset with method 1 and a 10000 ms timeout; only the URL varies per call.
     */
    public BusTicketRequest(String url) {
        super();
        setRequestMethod(1);
        setOutTime(10000);
        setUrl(url);
    }
}
