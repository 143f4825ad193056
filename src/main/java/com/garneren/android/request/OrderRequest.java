/*
 * POST request builders for bill payment: company lookup, bill query, order creation for a phone
 * number, a fuel card, an account charge or a public utility, and order details. Each builder
 * hands its arguments as name-value pairs, together with the openId, to RequestParams.create, so
 * every value travels in the body as a string.
 */
package com.garneren.android.request;

import com.garneren.library.http.Request;
import com.garneren.library.http.RequestMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderRequest extends Request {

    public OrderRequest(String url) {
        super();
        setRequestMethod(RequestMethod.POST);
        setOutTime(10000);
        setUrl(url);
    }

    /**
     * type, provinceCode and cityId are the only body keys; the caller picks which companies are
     * listed by them.
     */
    public JSONObject createGetCompanyParam(String openId, String type, String provinceCode, String cityId) throws JSONException {
        return RequestParams.create(openId, "type", type, "provinceCode", provinceCode, "cityId", cityId);
    }

    /**
     * The body holds only companyId and billNumber; the bill fields WegTransactionEntity models
     * come back in the answer.
     */
    public JSONObject createQueryBillsParam(String openId, String companyId, String billNumber) throws JSONException {
        return RequestParams.create(openId, "companyId", companyId, "billNumber", billNumber);
    }

    /**
     * Order for a phone number: amount, source and payment method, then the phone number, company,
     * channelId and the user's card. channelId has the same name as the field WegTransactionEntity
     * carries.
     */
    public JSONObject createCreateFbcOrder(String openId, String orderAmt, String orderSource, String paymentMethod,
                                           String phoneNumber, String companyId, String channelId, String cardNumber) throws JSONException {
        return RequestParams.create(openId, "orderAmt", orderAmt, "orderSource", orderSource, "paymentMethod", paymentMethod,
                "phoneNumber", phoneNumber, "companyId", companyId, "channelId", channelId, "cardNumber", cardNumber);
    }

    /**
     * Order details are looked up by orderNumber with orderSource; TicketRequest's
     * createrSeckillOrderParams builds the same body.
     */
    public JSONObject createOrderDetailsParms(String openId, String orderNumber, String orderSource) throws JSONException {
        return RequestParams.create(openId, "orderNumber", orderNumber, "orderSource", orderSource);
    }

    /**
     * The keys here are companyNo and cardNo, not the companyId and cardNumber used by the other
     * builders.
     */
    public JSONObject createQueryOilParam(String openId, String companyNo, String cardNo) throws JSONException {
        return RequestParams.create(openId, "companyNo", companyNo, "cardNo", cardNo);
    }

    /**
     * Unlike the other order builders, this one takes no paymentMethod, and the fuel card goes as
     * oilCardNo beside the user's cardNumber.
     */
    public JSONObject createCreatePetrolOrder(String openId, String orderAmt, String orderSource, String oilCardNo,
                                              String companyId, String channelId, String cardNumber) throws JSONException {
        return RequestParams.create(openId, "orderAmt", orderAmt, "orderSource", orderSource, "oilCardNo", oilCardNo,
                "companyId", companyId, "channelId", channelId, "cardNumber", cardNumber);
    }

    /**
     * An account charge carries only amount, source, payment method and card number, with no
     * company or bill.
     */
    public JSONObject createCreateAccountChargeOrder(String openId, String orderAmt, String orderSource, String paymentMethod,
                                                     String cardNumber) throws JSONException {
        return RequestParams.create(openId, "orderAmt", orderAmt, "orderSource", orderSource, "paymentMethod", paymentMethod,
                "cardNumber", cardNumber);
    }

    /**
     * billNumber and billDate identify the bill and match the field names of WegTransactionEntity.
     */
    public JSONObject createCreatePublicUtilityOrder(String openId, String orderAmt, String orderSource, String paymentMethod,
                                                     String billNumber, String billDate, String companyId, String cardNumber) throws JSONException {
        return RequestParams.create(openId, "orderAmt", orderAmt, "orderSource", orderSource, "paymentMethod", paymentMethod,
                "billNumber", billNumber, "billDate", billDate, "companyId", companyId, "cardNumber", cardNumber);
    }
}
