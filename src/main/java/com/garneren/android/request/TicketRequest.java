/*
 * POST request builders for merchants, activities, seckill periods and orders, ticket periods,
 * lists and taking, QR codes and red envelope sharing. Each passes its name-value pairs and the
 * openId to RequestParams.create, so every value, numbers and flags included, goes into the body
 * as a string.
 */
package com.garneren.android.request;

import com.garneren.library.http.Request;
import com.garneren.library.http.RequestMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketRequest extends Request {

    public TicketRequest(String url) {
        super();
        setRequestMethod(RequestMethod.POST);
        setOutTime(10000);
        setUrl(url);
    }

    /**
     * Merchant list body of fourteen keys, all strings even for distance, coordinates, paging and
     * the is- flags, so numbers and flags are formatted by the caller.
     */
    public JSONObject createrMerchantsParams(String openId, String categoryCode, String circleId, String searchKey,
                                             String isNews, String isSupers, String isDiscount, String isCoupon,
                                             String parentCode, String distance, String longitude, String latitude,
                                             String pageIndex, String pageSize, String activityId) throws JSONException {
        return RequestParams.create(openId, "categoryCode", categoryCode, "circleId", circleId, "searchKey", searchKey,
                "isNews", isNews, "isSupers", isSupers, "isDiscount", isDiscount, "isCoupon", isCoupon,
                "parentCode", parentCode, "distance", distance, "longitude", longitude, "latitude", latitude,
                "pageIndex", pageIndex, "pageSize", pageSize, "activityId", activityId);
    }

    /**
     * With no pairs the loop in RequestParams.create never runs, so the body is an empty object
     * and only the header carries data.
     */
    public JSONObject createrSearchConditionsParams(String openId) throws JSONException {
        return RequestParams.create(openId);
    }

    /**
     * longitude and latitude are sent with the activity id, as in the merchant list, as text.
     */
    public JSONObject createrActivityDetailParams(String openId, String activityId, String longitude, String latitude) throws JSONException {
        return RequestParams.create(openId, "activityId", activityId, "longitude", longitude, "latitude", latitude);
    }

    /**
     * The body holds periodFlag alone.
     */
    public JSONObject createrSeckillPeriodsParams(String openId, String periodFlag) throws JSONException {
        return RequestParams.create(openId, "periodFlag", periodFlag);
    }

    /**
     * The details and seckill builders share cardNumber and periodId; the seckill itself adds
     * showId.
     */
    public JSONObject createrSeckillDetailsParams(String openId, String cardNumber, String periodId) throws JSONException {
        return RequestParams.create(openId, "cardNumber", cardNumber, "periodId", periodId);
    }

    public JSONObject createrSeckillParams(String openId, String cardNumber, String periodId, String showId) throws JSONException {
        return RequestParams.create(openId, "cardNumber", cardNumber, "periodId", periodId, "showId", showId);
    }

    public JSONObject createrSeckillOrderParams(String openId, String orderNumber, String orderSource) throws JSONException {
        return RequestParams.create(openId, "orderNumber", orderNumber, "orderSource", orderSource);
    }

    /**
     * Same empty body as createrSearchConditionsParams; only the URL differs.
     */
    public JSONObject createrTicketPeriodsParams(String openId) throws JSONException {
        return RequestParams.create(openId);
    }

    /**
     * periodId picks the list, and pageIndex and pageSize page it as text.
     */
    public JSONObject createrTicketListParams(String openId, String periodId, String pageIndex, String pageSize) throws JSONException {
        return RequestParams.create(openId, "periodId", periodId, "pageIndex", pageIndex, "pageSize", pageSize);
    }

    public JSONObject createrTicketDetailParams(String openId, String showId) throws JSONException {
        return RequestParams.create(openId, "showId", showId);
    }

    /**
     * showId names the ticket and cardNumber the card that takes it.
     */
    public JSONObject createrTakeTicketParams(String openId, String showId, String cardNumber) throws JSONException {
        return RequestParams.create(openId, "showId", showId, "cardNumber", cardNumber);
    }

    /**
     * cardNumber and featureCode are the only body keys.
     */
    public JSONObject createrQRCodeParams(String openId, String cardNumber, String featureCode) throws JSONException {
        return RequestParams.create(openId, "cardNumber", cardNumber, "featureCode", featureCode);
    }

    /**
     * Same keys as CustomerRequest's createrObredEnvelopeParams.
     */
    public JSONObject createrShareredEnvelopeParams(String openId, String cardNumber, String redEnvelopeId) throws JSONException {
        return RequestParams.create(openId, "cardNumber", cardNumber, "redEnvelopeId", redEnvelopeId);
    }
}
