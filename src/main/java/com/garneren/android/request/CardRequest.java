package com.garneren.android.request;

import com.garneren.library.http.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class CardRequest extends Request {

    public CardRequest(String url) {
        super();
        setRequestMethod(1);
        setOutTime(10000);
        setUrl(url);
    }

    public JSONObject createCardDetailsParams(String openId, String cardNumber) throws JSONException {
        return RequestParams.create(openId, "cardNumber", cardNumber);
    }
}
