/*
 * POST request builders for login, card details, verification code, mobile change and red
 * envelope. Login and verification code pass a null openId, so their header carries no user.
 */
package com.garneren.android.request;

import com.garneren.library.http.Request;
import com.garneren.library.http.RequestMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerRequest extends Request {

    public CustomerRequest(String url) {
        super();
        setRequestMethod(RequestMethod.POST);
        setOutTime(10000);
        setUrl(url);
    }

    /**
     * A null openId leaves the header's openId unset, and by RequestHeaderEntity's rule no sign
     * goes with it.
     */
    public JSONObject createLoginParams(String userName, String password) throws JSONException {
        return RequestParams.create(null, "userName", userName, "password", password);
    }

    public JSONObject createGetCardDetailsParams(String openId, String cardNumber) throws JSONException {
        return RequestParams.create(openId, "cardNumber", cardNumber);
    }

    public JSONObject createGetVerCodeParams(String mobile) throws JSONException {
        return RequestParams.create(null, "mobile", mobile);
    }

    /**
     * code travels with the new mobile and the card number in one body.
     */
    public JSONObject createChangeMobileParams(String openId, String cardNumber, String mobile, String code) throws JSONException {
        return RequestParams.create(openId, "cardNumber", cardNumber, "mobile", mobile, "code", code);
    }

    /**
     * Same body as TicketRequest's createrShareredEnvelopeParams: cardNumber and redEnvelopeId.
     */
    public JSONObject createrObredEnvelopeParams(String openId, String cardNumber, String redEnvelopeId) throws JSONException {
        return RequestParams.create(openId, "cardNumber", cardNumber, "redEnvelopeId", redEnvelopeId);
    }
}
