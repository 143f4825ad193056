/*
 * POST request with an out time of 10000 whose builders turn card operations into header-and-body
 * JSON through RequestParams.create. The operations are card details, the no-password-pay query
 * and switch, password change and certification. Each body starts with cardNumber, and the openId
 * goes into the header.
 */
package com.garneren.android.request;

import com.garneren.library.http.Request;
import com.garneren.library.http.RequestMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class CardRequest extends Request {

    public CardRequest(String url) {
        super();
        setRequestMethod(RequestMethod.POST);
        setOutTime(10000);
        setUrl(url);
    }

    /**
     * The details and no-password-pay builders produce identical bodies holding only cardNumber,
     * so only the URL given to the constructor tells the two calls apart.
     */
    public JSONObject createCardDetailsParams(String openId, String cardNumber) throws JSONException {
        return RequestParams.create(openId, "cardNumber", cardNumber);
    }

    public JSONObject createCardNoPwdPayParams(String openId, String cardNumber) throws JSONException {
        return RequestParams.create(openId, "cardNumber", cardNumber);
    }

    /**
     * status and noPwdPayAmt travel as text, so the caller fixes their format; cardPwd goes in the
     * body as given.
     */
    public JSONObject createSwitchNoPwdPayParams(String openId, String cardNumber, String cardPwd, String noPwdPayAmt,
            String status) throws JSONException {
        return RequestParams.create(openId, "cardNumber", cardNumber, "cardPwd", cardPwd, "noPwdPayAmt", noPwdPayAmt,
                "status", status);
    }

    public JSONObject createChangeCardPwdParams(String openId, String cardNumber, String oldPwd, String newPwd)
            throws JSONException {
        return RequestParams.create(openId, "cardNumber", cardNumber, "oldPwd", oldPwd, "newPwd", newPwd);
    }

    /**
     * personName and idNumber are placed beside cardNumber in the same flat body.
     */
    public JSONObject createCertificationParams(String openId, String cardNumber, String personName, String idNumber)
            throws JSONException {
        return RequestParams.create(openId, "cardNumber", cardNumber, "personName", personName, "idNumber", idNumber);
    }
}
