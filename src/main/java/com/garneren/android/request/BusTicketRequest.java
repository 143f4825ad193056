package com.garneren.android.request;

import com.garneren.library.http.Request;
import com.garneren.library.http.RequestMethod;

public class BusTicketRequest extends Request {
    /**
     * A POST request preset with a 10000 ms timeout; only the URL varies per call.
     */
    public BusTicketRequest(String url) {
        super();
        setRequestMethod(RequestMethod.POST);
        setOutTime(10000);
        setUrl(url);
    }
}
