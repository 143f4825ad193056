/*
 * Stand-in for the app's servers, which can't be had here: one HTTP server, on the JDK's
 * com.sun.net.httpserver, for every endpoint the app calls. It routes on the URL path alone,
 * case-insensitively (the app names one API under several host names), keeps its state in memory,
 * seeded from data.json beside it, and computes every answer from the request and that state.
 * Requests are {"header":{"openId","sign"},"body":{...}}; answers are
 * {"header":{"code":"0000" or another code,"desc"},"body":{...}}; an unknown path answers 404.
 * Start it with `backend.Backend <port>` and point the app at it with -Dgarneren.server.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class Backend {
    private final HttpServer server;
    private final JsonObject data;
    /** The orders it created, by order number, each with its source, amount, status and time. */
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    /** The last code it sent to each mobile number, as the user reads it in the SMS. */
    public final Map<String, String> codes = new HashMap<>();
    /** Each card's state by card number: balance, password, certification, no-password pay. */
    public final JsonObject cards;
    /** Today's coupon periods that everydayperiods answers (data.json's); a test may drop or add one. */
    public final JsonArray everydayPeriods;
    private final Random random = new Random();

    public Backend(int port) throws IOException {
        InputStream in = Backend.class.getResourceAsStream("data.json");
        data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        in.close();
        cards = data.getAsJsonObject("cards");
        everydayPeriods = data.getAsJsonArray("everydayPeriods");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(Integer.parseInt(args[0]));
        System.out.println("backend stand-in at " + backend.getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = exchange.getRequestBody().read(buffer)) > 0) {
            request.write(buffer, 0, length);
        }
        JsonObject answer = new JsonObject();
        int status = 200;
        try {
            JsonElement json = JsonParser.parseString(new String(request.toByteArray(), StandardCharsets.UTF_8));
            JsonObject header = object(json, "header");
            JsonObject body = object(json, "body");
            answer.add("header", header("0000", "成功"));
            answer.add("body", route(exchange.getRequestURI().getPath().toLowerCase(Locale.ROOT), header, body));
        } catch (Failure failure) {
            answer.add("header", header(failure.code, failure.getMessage()));
            answer.add("body", failure.body);
        } catch (UnsupportedOperationException e) {
            status = 404;
        } catch (RuntimeException e) {
            status = 500;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized JsonElement route(String path, JsonObject header, JsonObject body) throws Failure {
        switch (path) {
            case "/customer/customer/login":
                return login(body);
            case "/organ/organ/merchants":
                return merchants(body);
            case "/organ/organ/searchconditions":
                return searchConditions();
            case "/promotion/promotion/activitydetail":
                return activityDetail(body);
            case "/message/message/getcategory":
                return messageCategories(body);
            case "/message/message/getlistbytype":
                return messagesByType(body);
            case "/message/message/getcategorydetail":
                return messageDetail(body);
            case "/message/message/gettypecount":
                return messageTypeCount(body);
            case "/cardpay/cardpay/pay":
                return pay(body);
            case "/promotion/seckill/seckillperiods":
                return seckillPeriods(body);
            case "/promotion/seckill/seckilldetail":
                return seckillDetail(header, body);
            case "/promotion/seckill/takecoupon":
                return takeSeckill(header, body);
            case "/order/seckillorder/orderdetail":
                return seckillOrder(body);
            case "/ecommerce/ecommerce/getcompaines":
                return companies(body);
            case "/ecommerce/ecommerce/querybills":
                return bills(body.get("companyId"), body.get("billNumber"));
            case "/oilcard/oilcard/querycardinfo":
                return oilCard(body.get("cardNo"));
            case "/order/phonechargeorder/createorder":
                return phoneChargeOrder(header, body);
            case "/order/oilcardorder/createorder":
                return oilCardOrder(header, body);
            case "/order/publicutilityorder/orderdetail":
                return orderDetail(body, "1");
            case "/order/accountconsumeorder/orderdetail":
                return orderDetail(body, "2");
            case "/order/phonechargeorder/orderdetail":
                return orderDetail(body, "4");
            case "/order/oilcardorder/orderdetail":
                return orderDetail(body, "8");
            case "/promotion/everyday/everydayperiods":
                return everydayPeriods();
            case "/promotion/everyday/couponlist":
                return couponList(body);
            case "/promotion/everyday/coupondetail":
                return coupon(body).deepCopy();
            case "/promotion/everyday/takecoupon":
                return takeCoupon(header, body);
            case "/ticket/busticket/getcentersites":
                return busSites(false);
            case "/ticket/busticket/gethotsites":
                return busSites(true);
            case "/ticket/busticket/getstationname":
                return busStations(body);
            case "/ticket/busticket/getcentertickets":
                return busServices(body);
            // Settings, card password, no-password pay, certification, card info.
            case "/system/system/sendcode":
                return sendCode(body);
            case "/customer/customer/bindmobile":
            case "/customer/customer/changemobile":
                return bindMobile(header, body);
            case "/card/card/changecardpwd":
                return changeCardPwd(header, body);
            case "/card/card/cardnopwdpay":
                return noPwdPay(header, body);
            case "/card/card/switchnopwdpay":
                return switchNoPwdPay(header, body);
            case "/card/card/certification":
                return certification(header, body);
            case "/card/card/cardinfo":
                return cardInfo(header, body);
            // Card top-up paid with WeChat, water/electricity/gas bills, payment codes.
            case "/order/accountchargeorder/createorder":
                return accountChargeOrder(header, body);
            case "/order/accountchargeorder/orderdetail":
                return orderDetail(body, "3");
            case "/wxpay/wxpay/notify":
                return weChatPaid(body);
            case "/order/publicutilityorder/createorder":
                return publicUtilityOrder(header, body);
            case "/card/card/paymentqrcode":
                return paymentCode(header, body);
            // The red envelope.
            case "/promotion/redenvelope/robredenvelope":
                return robRedEnvelope(header, body);
            case "/promotion/redenvelope/shareredenvelope":
                return shareRedEnvelope(header, body);
            case "/home/home/homeinfo":
                return homeInfo(header, body);
            case "/ticket/busticket/selectpassenger":
                return busPassengers(header);
            case "/ticket/busticket/addpassenger":
                return saveBusPassenger(header, body, true);
            case "/ticket/busticket/updatepassenger":
                return saveBusPassenger(header, body, false);
            case "/ticket/busticket/deletepassenger":
                data.getAsJsonArray("busPassengers").remove(busPassenger(header, body));
                return busPassengers(header);
            case "/ticket/busticket/orderapply":
                return busOrderApply(header, body);
            case "/ticket/busticket/insuranceplan":
                return busInsurances(body);
            case "/ticket/busticket/ordersubmit":
                return busOrderSubmit(header, body);
            case "/ticket/busticket/getbills/":
                return busBills(header, body);
            case "/ticket/busticket/getbilldetail/":
                return busBillDetail(header, body);
            case "/ticket/busticket/cancelbill":
                return busCancel(header, body);
            case "/ticket/busticket/orderapplyrefund":
                return busApplyRefund(header, body);
            case "/ticket/busticket/orderrefund":
                return busRefund(header, body);
            default:
                throw new UnsupportedOperationException(path);
        }
    }

    private JsonObject login(JsonObject body) throws Failure {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("userName").getAsString().equals(string(body, "userName"))
                    && user.get("password").getAsString().equals(string(body, "password"))) {
                JsonObject answer = user.deepCopy();
                answer.remove("userName");
                answer.remove("password");
                return answer;
            }
        }
        throw new Failure("0001", "用户名或密码错误");
    }

    /**
     * The merchants that match the request's filters, nearest first when it gives a position, one
     * page of them.
     */
    private JsonObject merchants(JsonObject body) {
        final double[] here = position(body);
        String distance = string(body, "distance");
        String activityId = string(body, "activityId");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("merchants")) {
            JsonObject merchant = element.getAsJsonObject();
            boolean match = string(merchant, "parentCode").equals(string(body, "parentCode"))
                    && (activityId.isEmpty() || merchant.getAsJsonArray("activityIds").contains(new JsonPrimitive(activityId)))
                    && filter(body, "categoryCode", merchant, "categoryCode")
                    && filter(body, "circleId", merchant, "circleId")
                    && string(merchant, "organName").contains(string(body, "searchKey"))
                    && (!"1".equals(string(body, "isNews")) || "1".equals(string(merchant, "isNew")))
                    && (!"1".equals(string(body, "isSupers")) || "1".equals(string(merchant, "isSuper")))
                    && (!"1".equals(string(body, "isDiscount")) || !string(merchant, "discountInfo").isEmpty())
                    && (!"1".equals(string(body, "isCoupon")) || !string(merchant, "couponInfo").isEmpty())
                    && (here == null || distance.isEmpty() || kilometres(here, merchant) <= kilometres(distance));
            if (match) {
                found.add(merchant);
            }
        }
        if (here != null) {
            Collections.sort(found, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Double.compare(kilometres(here, a), kilometres(here, b));
                }
            });
        }
        JsonArray organList = new JsonArray();
        for (JsonElement merchant : page(found, body)) {
            JsonObject row = merchant.getAsJsonObject().deepCopy();
            double km = here == null ? -1 : kilometres(here, row);
            row.addProperty("distance", km < 0 ? "" : km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.ROOT, "%.1fkm", km));
            organList.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.add("organList", organList);
        return answer;
    }

    /**
     * The area filter: the distances first, then each district with its circles and how many
     * merchants each holds.
     */
    private JsonObject searchConditions() {
        JsonArray areaList = new JsonArray();
        JsonArray distances = new JsonArray();
        for (JsonElement name : data.getAsJsonArray("distances")) {
            JsonObject circle = new JsonObject();
            circle.addProperty("circleId", "");
            circle.add("circleName", name);
            distances.add(circle);
        }
        areaList.add(area("附近", distances));
        for (JsonElement element : data.getAsJsonArray("areas")) {
            JsonArray circles = new JsonArray();
            for (JsonElement circleElement : element.getAsJsonObject().getAsJsonArray("circles")) {
                JsonObject circle = circleElement.getAsJsonObject().deepCopy();
                int quantity = 0;
                for (JsonElement merchant : data.getAsJsonArray("merchants")) {
                    if (string(merchant.getAsJsonObject(), "circleId").equals(string(circle, "circleId"))
                            && string(merchant.getAsJsonObject(), "parentCode").isEmpty()) {
                        quantity++;
                    }
                }
                circle.addProperty("quantity", String.valueOf(quantity));
                circles.add(circle);
            }
            areaList.add(area(string(element.getAsJsonObject(), "areaName"), circles));
        }
        JsonObject answer = new JsonObject();
        answer.add("areaList", areaList);
        return answer;
    }

    private JsonObject activityDetail(JsonObject body) throws Failure {
        for (JsonElement element : data.getAsJsonArray("activities")) {
            JsonObject activity = element.getAsJsonObject();
            if (string(activity, "activityId").equals(string(body, "activityId"))) {
                JsonObject page = body.deepCopy();
                page.addProperty("pageIndex", "0");
                page.addProperty("pageSize", "10");
                JsonObject answer = activity.deepCopy();
                answer.add("organList", merchants(page).get("organList"));
                return answer;
            }
        }
        throw new Failure("0001", "活动不存在");
    }

    /**
     * Keeps a new unpaid order of the source for the request's user and answers with its number.
     * The fields give what the order details show beside the amount.
     */
    JsonObject createOrder(JsonObject header, String orderSource, String orderAmt, JsonObject fields) {
        JsonObject order = fields.deepCopy();
        String orderNumber = orderSource + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date())
                + String.format(Locale.ROOT, "%04d", orders.size() + 1);
        order.addProperty("orderNumber", orderNumber);
        order.addProperty("orderSource", orderSource);
        order.addProperty("orderAmt", orderAmt);
        order.addProperty("orderStatus", "0");
        order.addProperty("orderTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        order.addProperty("openId", string(header, "openId"));
        orders.put(orderNumber, order);
        JsonObject answer = new JsonObject();
        answer.addProperty("orderNumber", orderNumber);
        answer.addProperty("orderAmt", orderAmt);
        return answer;
    }

    /**
     * The order of that number and source, as the order details show it.
     */
    JsonObject order(JsonObject body) throws Failure {
        JsonObject order = orders.get(string(body, "orderNumber"));
        if (order == null || !string(order, "orderSource").equals(string(body, "orderSource"))) {
            throw new Failure("0001", "订单不存在");
        }
        return order.deepCopy();
    }

    /**
     * The card payment service's report: the unpaid order of that number and amount is paid with
     * the life card, the order's card or else its user's first, at the clock's time (setTime);
     * "0003" when that card holds less.
     */
    private JsonObject pay(JsonObject body) throws Failure {
        JsonObject order = orders.get(string(body, "orderNumber"));
        if (order == null || !"0".equals(string(order, "orderStatus"))) {
            throw new Failure("0001", "订单不存在或已支付");
        }
        if (Double.parseDouble(string(order, "orderAmt")) != Double.parseDouble(string(body, "orderAmt"))) {
            throw new Failure("0002", "支付金额不符");
        }
        String cardNumber = order.has("cardNumber") ? string(order, "cardNumber") : user(order).getAsJsonArray("cards").get(0).getAsString();
        JsonObject card = cards.getAsJsonObject(cardNumber);
        if (card == null || Double.parseDouble(string(card, "cardBalance")) < Double.parseDouble(string(order, "orderAmt"))) {
            throw new Failure("0003", "卡内余额不足");
        }
        addBalance(cardNumber, "-" + string(order, "orderAmt"));
        order.addProperty("payAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(now())));
        order.addProperty("orderStatus", "1");
        order.addProperty("paymentMethod", "4");
        order.addProperty("payAccountAmt", string(order, "orderAmt"));
        return order.deepCopy();
    }

    /** How far the flash sale's clock is from the system's; a test moves it with setTime. */
    private long clockOffset;

    /**
     * Sets the flash sale's clock to the time ("yyyy-MM-dd HH:mm:ss"); it runs on from there.
     */
    public void setTime(String time) throws ParseException {
        clockOffset = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(time).getTime() - System.currentTimeMillis();
    }

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /**
     * The flash sale's day (yyyyMMdd) that many days after the clock's.
     */
    String seckillDay(int days) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now());
        day.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(day.getTime());
    }

    /**
     * The time of day ("HH:mm") on the day (yyyyMMdd), in milliseconds.
     */
    static long at(String day, String time) {
        try {
            return new SimpleDateFormat("yyyyMMddHH:mm", Locale.ROOT).parse(day + time).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * "2" on a later day, "-1" on an earlier one, else by the clock: "1" not started, "0" running,
     * "-1" ended.
     */
    String periodStatus(String day, JsonObject period) {
        int later = day.compareTo(seckillDay(0));
        if (later != 0) {
            return later > 0 ? "2" : "-1";
        }
        if (now() < at(day, string(period, "startTime"))) {
            return "1";
        }
        return now() < at(day, string(period, "endTime")) ? "0" : "-1";
    }

    /**
     * The periods of today (periodFlag "0") or tomorrow ("1"): "0001" when that day is past the
     * sale's end, "0002" when today's are all over.
     */
    private JsonObject seckillPeriods(JsonObject body) throws Failure {
        JsonObject seckill = data.getAsJsonObject("seckill");
        String day = seckillDay("1".equals(string(body, "periodFlag")) ? 1 : 0);
        if (day.compareTo(string(seckill, "endDate")) > 0) {
            throw new Failure("0001", "秒杀活动已结束");
        }
        JsonArray periodList = new JsonArray();
        boolean over = true;
        for (JsonElement element : seckill.getAsJsonArray("periods")) {
            JsonObject period = element.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("periodId", day + string(period, "periodId"));
            row.addProperty("periodStatus", periodStatus(day, period));
            row.add("startTime", period.get("startTime"));
            over &= "-1".equals(string(row, "periodStatus"));
            periodList.add(row);
        }
        if (over) {
            throw new Failure("0002", "今日秒杀已结束");
        }
        JsonObject answer = new JsonObject();
        answer.add("periodList", periodList);
        return answer;
    }

    /**
     * The period of that id (day and period), "0001" when there is none.
     */
    private JsonObject seckillPeriod(String periodId) throws Failure {
        for (JsonElement element : data.getAsJsonObject("seckill").getAsJsonArray("periods")) {
            if (periodId.length() > 8 && string(element.getAsJsonObject(), "periodId").equals(periodId.substring(8))) {
                return element.getAsJsonObject();
            }
        }
        throw new Failure("0001", "场次不存在");
    }

    /**
     * The coupons left in the period of that day: the period's stock less its live orders.
     */
    private int seckillStock(String periodId) throws Failure {
        int stock = seckillPeriod(periodId).get("surplusQty").getAsInt();
        for (JsonObject order : orders.values()) {
            stock -= seckillLive(order, periodId) ? 1 : 0;
        }
        return stock;
    }

    /** The seconds left to pay the seckill order, below 0 once its payMinutes are over. */
    private long seckillPayLeft(JsonObject order) {
        return data.getAsJsonObject("seckill").get("payMinutes").getAsLong() * 60 - (now() - order.get("takeTime").getAsLong()) / 1000;
    }

    /** True for a seckill order of the period that is paid or still in its time to pay. */
    private boolean seckillLive(JsonObject order, String periodId) {
        return "10".equals(string(order, "orderSource")) && periodId.equals(string(order, "periodId"))
                && (!"0".equals(string(order, "orderStatus")) || seckillPayLeft(order) > 0);
    }

    /**
     * The user's live seckill order of the period, or null.
     */
    private JsonObject seckillOrderOf(JsonObject header, String periodId) {
        for (JsonObject order : orders.values()) {
            if (seckillLive(order, periodId) && string(header, "openId").equals(string(order, "openId"))) {
                return order;
            }
        }
        return null;
    }

    /**
     * The period's coupon: stock, state, seconds to its next change (start, end, or the day's end
     * once ended), shops, and the user's unpaid order (takeStatus "0") if any.
     */
    private JsonObject seckillDetail(JsonObject header, JsonObject body) throws Failure {
        String periodId = string(body, "periodId");
        JsonObject period = seckillPeriod(periodId);
        String day = periodId.substring(0, 8);
        JsonObject answer = period.deepCopy();
        answer.remove("organCodes");
        answer.addProperty("periodId", periodId);
        answer.addProperty("surplusQty", String.valueOf(seckillStock(periodId)));
        String status = periodStatus(day, period);
        answer.addProperty("periodStatus", status);
        long next = "0".equals(status) ? at(day, string(period, "endTime"))
                : "-1".equals(status) ? at(seckillDay(1), "00:00") : at(day, string(period, "startTime"));
        answer.addProperty("nextTime", String.valueOf((next - now()) / 1000));
        JsonArray organList = new JsonArray();
        for (JsonElement code : period.getAsJsonArray("organCodes")) {
            for (JsonElement merchant : data.getAsJsonArray("merchants")) {
                if (string(merchant.getAsJsonObject(), "organcode").equals(code.getAsString())) {
                    JsonObject organ = new JsonObject();
                    organ.add("organName", merchant.getAsJsonObject().get("organName"));
                    organ.add("organCode", code);
                    organList.add(organ);
                }
            }
        }
        answer.add("organList", organList);
        JsonObject order = seckillOrderOf(header, periodId);
        boolean unpaid = order != null && "0".equals(string(order, "orderStatus"));
        answer.addProperty("takeStatus", unpaid ? "0" : "1");
        if (unpaid) {
            answer.add("orderNumber", order.get("orderNumber"));
        }
        return answer;
    }

    /**
     * Takes the period's coupon for the card: an unpaid seckill order, one coupon less. "0003" when
     * the period isn't running, "0002" when the user holds its unpaid order, "0004" when paid,
     * "0001" when none is left.
     */
    private JsonObject takeSeckill(JsonObject header, JsonObject body) throws Failure {
        String periodId = string(body, "periodId");
        JsonObject period = seckillPeriod(periodId);
        if (!string(period, "showId").equals(string(body, "showId"))) {
            throw new Failure("0005", "秒杀券不存在");
        }
        if (!"0".equals(periodStatus(periodId.substring(0, 8), period))) {
            throw new Failure("0003", "不在本场秒杀时间内");
        }
        JsonObject order = seckillOrderOf(header, periodId);
        if (order != null) {
            if ("0".equals(string(order, "orderStatus"))) {
                throw new Failure("0002", "您已抢到本场的券，请尽快支付");
            }
            throw new Failure("0004", "您已抢过本场的券");
        }
        if (seckillStock(periodId) == 0) {
            throw new Failure("0001", "本场的券已被抢光");
        }
        JsonObject fields = new JsonObject();
        fields.add("codeName", period.get("codeName"));
        fields.addProperty("periodId", periodId);
        fields.addProperty("cardNumber", string(body, "cardNumber"));
        fields.addProperty("takeTime", now());
        JsonObject answer = createOrder(header, "10", string(period, "codeAmount"), fields);
        answer.add("orderAmount", answer.get("orderAmt"));
        return answer;
    }

    /**
     * The seckill order with the seconds left to pay it and its card's balance.
     */
    private JsonObject seckillOrder(JsonObject body) throws Failure {
        JsonObject order = order(body);
        order.addProperty("payLastTime", String.valueOf(Math.max(0, seckillPayLeft(order))));
        order.add("cardBalance", cards.getAsJsonObject(string(order, "cardNumber")).get("cardBalance"));
        return order;
    }

    /**
     * The message categories by their sort, each with the title of its newest message, one page.
     */
    private JsonObject messageCategories(JsonObject body) {
        List<JsonObject> categories = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("messageCategories")) {
            JsonObject category = element.getAsJsonObject().deepCopy();
            List<JsonObject> messages = messages(category.get("app_message_category_id").getAsString());
            category.addProperty("messages_name", messages.isEmpty() ? "" : string(messages.get(0), "title"));
            categories.add(category);
        }
        Collections.sort(categories, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return a.get("sort").getAsInt() - b.get("sort").getAsInt();
            }
        });
        JsonObject answer = new JsonObject();
        answer.add("ShowCategoryList", page(categories, body));
        return answer;
    }

    /**
     * One page of the messages of the request's type, newest first.
     */
    private JsonObject messagesByType(JsonObject body) {
        JsonObject answer = new JsonObject();
        answer.add("list", page(messages(string(body, "type")), body));
        return answer;
    }

    private JsonObject messageDetail(JsonObject body) throws Failure {
        for (JsonElement element : data.getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            if (message.get("apiId").getAsString().equals(string(body, "app_messages_id"))) {
                JsonObject answer = new JsonObject();
                answer.add("app_messages_id", message.get("apiId"));
                answer.add("message_content", message.get("content"));
                answer.add("createtime", message.get("time"));
                answer.add("messages_name", message.get("title"));
                answer.add("messages_images", message.get("imgUrl"));
                return answer;
            }
        }
        throw new Failure("0001", "消息不存在");
    }

    /**
     * For each of the types 1, 2 and 3, how many of its messages are newer than the id the app
     * last saw of it ("TypeCountMax", comma separated).
     */
    private JsonObject messageTypeCount(JsonObject body) {
        String[] seen = string(body, "TypeCountMax").split(",");
        StringBuilder counts = new StringBuilder();
        for (int type = 1; type <= 3; type++) {
            int count = 0;
            for (JsonObject message : messages(type + "")) {
                if (message.get("apiId").getAsInt() > Integer.parseInt(seen[type - 1].trim())) {
                    count++;
                }
            }
            counts.append(type > 1 ? "," : "").append(count);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("TypeCount", counts.toString());
        return answer;
    }

    /** The messages of the type, newest (highest apiId) first, each with its messageId. */
    private List<JsonObject> messages(String type) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            if (string(message, "messageType").equals(type)) {
                JsonObject row = message.deepCopy();
                row.add("messageId", message.get("apiId"));
                found.add(row);
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("apiId").getAsInt() - a.get("apiId").getAsInt();
            }
        });
        return found;
    }

    /** The page of the rows that the request's pageIndex and pageSize name. */
    static JsonArray page(List<JsonObject> rows, JsonObject body) {
        int pageSize = Integer.parseInt(string(body, "pageSize"));
        int from = Integer.parseInt(string(body, "pageIndex")) * pageSize;
        JsonArray page = new JsonArray();
        for (JsonObject row : rows.subList(Math.min(from, rows.size()), Math.min(from + pageSize, rows.size()))) {
            page.add(row);
        }
        return page;
    }

    /**
     * The companies of the request's type in its city, each with its id and name.
     */
    private JsonObject companies(JsonObject body) {
        JsonArray companyList = new JsonArray();
        for (JsonElement element : joined("companies", "utilityCompanies")) {
            JsonObject company = element.getAsJsonObject();
            if (string(company, "type").equals(string(body, "type")) && string(company, "cityId").equals(string(body, "cityId"))) {
                JsonObject item = new JsonObject();
                item.add("companyId", company.get("companyId"));
                item.add("companyName", company.get("companyName"));
                companyList.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("companyList", companyList);
        return answer;
    }

    /**
     * The bills of the number at the company (company "0": the phone carriers); none is refused.
     */
    private JsonObject bills(JsonElement companyId, JsonElement billNumber) throws Failure {
        JsonArray billList = new JsonArray();
        for (JsonElement element : joined("bills", "utilityBills")) {
            JsonObject bill = element.getAsJsonObject();
            if (bill.get("companyId").equals(companyId) && bill.get("billNumber").equals(billNumber) && !paid(bill)) {
                billList.add(bill.deepCopy());
            }
        }
        if (billList.size() == 0) {
            throw new Failure("0001", "未查询到该号码的缴费信息");
        }
        JsonObject answer = new JsonObject();
        answer.add("billList", billList);
        return answer;
    }

    private JsonObject oilCard(JsonElement cardNo) throws Failure {
        for (JsonElement element : data.getAsJsonArray("oilCards")) {
            JsonObject card = element.getAsJsonObject();
            if (card.get("cardNo").equals(cardNo)) {
                JsonObject answer = new JsonObject();
                answer.add("userName", card.get("userName"));
                answer.add("chargeAmount", card.get("chargeAmount"));
                return answer;
            }
        }
        throw new Failure("0001", "加油卡号不存在");
    }

    /**
     * An unpaid top-up of a phone number (company "0", an amount its carrier offers) or a bill
     * payment of a fixed line, broadband or TV number of a company.
     */
    private JsonObject phoneChargeOrder(JsonObject header, JsonObject body) throws Failure {
        JsonObject bill = bills(body.get("companyId"), body.get("phoneNumber")).getAsJsonArray("billList").get(0).getAsJsonObject();
        JsonObject fields = new JsonObject();
        fields.add("phoneNumber", body.get("phoneNumber"));
        if ("0".equals(string(body, "companyId"))) {
            if (!bill.getAsJsonArray("phoneChargeAmt").contains(body.get("orderAmt"))) {
                throw new Failure("0002", "不支持该充值金额");
            }
            fields.add("publicUtilityComp", bill.get("busName"));
            fields.addProperty("orderType", "话费充值");
        } else {
            for (JsonElement element : data.getAsJsonArray("companies")) {
                if (element.getAsJsonObject().get("companyId").equals(body.get("companyId"))) {
                    fields.add("publicUtilityComp", element.getAsJsonObject().get("companyName"));
                    fields.add("orderType", element.getAsJsonObject().get("orderType"));
                }
            }
        }
        return createOrder(header, "4", string(body, "orderAmt"), fields);
    }

    /**
     * An unpaid top-up of a known petrol card by one of the amounts its card offers.
     */
    private JsonObject oilCardOrder(JsonObject header, JsonObject body) throws Failure {
        if (!oilCard(body.get("oilCardNo")).getAsJsonArray("chargeAmount").contains(body.get("orderAmt"))) {
            throw new Failure("0002", "不支持该充值金额");
        }
        JsonObject fields = new JsonObject();
        fields.add("oilCardNumber", body.get("oilCardNo"));
        return createOrder(header, "8", string(body, "orderAmt"), fields);
    }

    /**
     * The order of the endpoint's source, as the order details show it.
     */
    private JsonObject orderDetail(JsonObject body, String orderSource) throws Failure {
        if (!orderSource.equals(string(body, "orderSource"))) {
            throw new Failure("0001", "订单不存在");
        }
        return order(body);
    }

    /** Today's coupons taken, the code by openId + "/" + periodId. */
    final Map<String, String> takes = new LinkedHashMap<>();

    /**
     * Today's and tomorrow's coupon periods: periodType is the day, a period of today runs from its
     * start time, nextTime counts the seconds to its end while it runs, else to its start.
     */
    private JsonObject everydayPeriods() {
        int now = java.time.LocalTime.now().toSecondOfDay();
        JsonArray periodList = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("everydayPeriods")) {
            JsonObject period = element.getAsJsonObject();
            int day = Integer.parseInt(string(period, "day"));
            boolean running = day == 0 && now >= java.time.LocalTime.parse(string(period, "startTime")).toSecondOfDay();
            JsonObject answer = new JsonObject();
            answer.addProperty("periodId", string(period, "periodId"));
            answer.addProperty("periodType", String.valueOf(day));
            answer.addProperty("periodStatus", running ? "0" : "1");
            answer.addProperty("nextTime", String.valueOf(running
                    ? java.time.LocalTime.parse(string(period, "endTime")).toSecondOfDay() - now
                    : day * 86400 + java.time.LocalTime.parse(string(period, "startTime")).toSecondOfDay() - now));
            periodList.add(answer);
        }
        JsonObject answer = new JsonObject();
        answer.add("periodList", periodList);
        return answer;
    }

    /**
     * One page of the period's coupons with their stock.
     */
    private JsonObject couponList(JsonObject body) {
        List<JsonObject> coupons = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("everydayCoupons")) {
            if (string(element.getAsJsonObject(), "periodId").equals(string(body, "periodId"))) {
                coupons.add(element.getAsJsonObject().deepCopy());
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("showList", page(coupons, body));
        return answer;
    }

    private JsonObject coupon(JsonObject body) throws Failure {
        for (JsonElement element : data.getAsJsonArray("everydayCoupons")) {
            if (string(element.getAsJsonObject(), "showId").equals(string(body, "showId"))) {
                return element.getAsJsonObject();
            }
        }
        throw new Failure("0005", "券不存在");
    }

    /**
     * Takes one of the coupon for the user: one coupon a user and period, while the period runs,
     * the coupon's plan lasts and stock is left.
     */
    private JsonObject takeCoupon(JsonObject header, JsonObject body) throws Failure {
        JsonObject coupon = coupon(body);
        if (string(coupon, "usedEndTime").compareTo(java.time.LocalDate.now().toString()) < 0) {
            throw new Failure("0001", "卡券计划已经结束");
        }
        for (JsonElement period : everydayPeriods().getAsJsonArray("periodList")) {
            if (string(period.getAsJsonObject(), "periodId").equals(string(coupon, "periodId"))
                    && !"0".equals(string(period.getAsJsonObject(), "periodStatus"))) {
                throw new Failure("0004", "活动尚未开始");
            }
        }
        String taker = string(header, "openId") + "/" + string(coupon, "periodId");
        if (takes.containsKey(taker)) {
            JsonObject taken = new JsonObject();
            taken.addProperty("codeId", takes.get(taker));
            throw new Failure("0002", "已经参与过该活动", taken);
        }
        int surplusQty = Integer.parseInt(string(coupon, "surplusQty"));
        if (surplusQty == 0) {
            throw new Failure("0003", "今日的券已抢光");
        }
        coupon.addProperty("surplusQty", String.valueOf(surplusQty - 1));
        String codeId = string(coupon, "showId") + String.format(Locale.ROOT, "%04d", takes.size() + 1);
        takes.put(taker, codeId);
        JsonObject answer = new JsonObject();
        answer.addProperty("codeId", codeId);
        answer.addProperty("codeName", string(coupon, "codeName"));
        return answer;
    }

    /**
     * The bus sites, or only the hot ones, with their ids and initials.
     */
    private JsonObject busSites(boolean hotOnly) {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("busSites")) {
            JsonObject site = element.getAsJsonObject().deepCopy();
            if (!hotOnly || site.has("hot")) {
                site.remove("hot");
                list.add(site);
            }
        }
        return busList(list);
    }

    /**
     * The departure stations that have services to the request's destination (endSiteId).
     */
    private JsonObject busStations(JsonObject body) {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("busStations")) {
            JsonObject station = element.getAsJsonObject();
            for (JsonElement service : data.getAsJsonArray("busServices")) {
                if (string(service.getAsJsonObject(), "siteId").equals(string(body, "endSiteId"))
                        && string(service.getAsJsonObject(), "stationId").equals(string(station, "stationId"))) {
                    list.add(station.deepCopy());
                    break;
                }
            }
        }
        return busList(list);
    }

    /**
     * The services from the request's station to its destination that run on the weekday of its
     * classDate (yyyy-MM-dd), earliest first, each with its seats less those held on that run.
     */
    private JsonObject busServices(JsonObject body) throws Failure {
        int weekday;
        try {
            weekday = java.time.LocalDate.parse(string(body, "classDate")).getDayOfWeek().getValue();
        } catch (java.time.format.DateTimeParseException e) {
            throw new Failure("0001", "日期有误");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("busServices")) {
            JsonObject service = element.getAsJsonObject();
            if (string(service, "siteId").equals(string(body, "endSiteId"))
                    && string(service, "stationId").equals(string(body, "stationId"))
                    && service.getAsJsonArray("days").contains(new JsonPrimitive(weekday))) {
                JsonObject answer = service.deepCopy();
                answer.remove("days");
                answer.addProperty("stationId", string(service, "stationId"));
                answer.addProperty("date", string(body, "classDate"));
                answer.addProperty("remSeat", String.valueOf(service.get("remSeat").getAsInt()
                        - busHeld(string(service, "classCode"), string(body, "classDate") + " " + string(service, "time")).size()));
                // The run's id: the service's id followed by its date, which the order names.
                answer.addProperty("id", Long.parseLong(string(service, "id") + string(body, "classDate").replace("-", "")));
                answer.addProperty("stationName", busRow("busStations", "stationId", string(service, "stationId")).get("stationName").getAsString());
                answer.addProperty("end", busRow("busSites", "siteId", string(service, "siteId")).get("name").getAsString());
                found.add(answer);
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return string(a, "time").compareTo(string(b, "time"));
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject service : found) {
            list.add(service);
        }
        return busList(list);
    }

    private JsonObject busRow(String key, String field, String value) {
        for (JsonElement element : data.getAsJsonArray(key)) {
            if (string(element.getAsJsonObject(), field).equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    static JsonObject busList(JsonArray list) {
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return answer;
    }

    /**
     * Sends a new six-digit code to the mobile number and keeps it.
     */
    private JsonObject sendCode(JsonObject body) throws Failure {
        String mobile = string(body, "mobile");
        if (!mobile.matches("1[0-9]{10}")) {
            throw new Failure("0001", "手机号码格式不正确");
        }
        codes.put(mobile, String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
        return new JsonObject();
    }

    /**
     * The user of the request's openId.
     */
    private JsonObject user(JsonObject header) throws Failure {
        for (JsonElement element : data.getAsJsonArray("users")) {
            if (string(element.getAsJsonObject(), "openId").equals(string(header, "openId"))) {
                return element.getAsJsonObject();
            }
        }
        throw new Failure("0001", "请先登录");
    }

    /**
     * The state of the request's card, which must be one of the user's cards.
     */
    private JsonObject card(JsonObject header, JsonObject body) throws Failure {
        String cardNumber = string(body, "cardNumber");
        if (!user(header).getAsJsonArray("cards").contains(new JsonPrimitive(cardNumber))) {
            throw new Failure("0001", "卡号不存在");
        }
        return cards.getAsJsonObject(cardNumber);
    }

    /**
     * Binds the mobile to the user when the code is the one last sent to it; the code is used up.
     */
    private JsonObject bindMobile(JsonObject header, JsonObject body) throws Failure {
        card(header, body);
        String mobile = string(body, "mobile");
        if (!string(body, "code").equals(codes.get(mobile))) {
            throw new Failure("0002", "验证码错误");
        }
        codes.remove(mobile);
        user(header).addProperty("mobile", mobile);
        return new JsonObject();
    }

    private JsonObject changeCardPwd(JsonObject header, JsonObject body) throws Failure {
        JsonObject card = card(header, body);
        if (!string(card, "cardPwd").equals(string(body, "oldPwd"))) {
            throw new Failure("0002", "原卡密码错误");
        }
        card.addProperty("cardPwd", string(body, "newPwd"));
        return new JsonObject();
    }

    private JsonObject noPwdPay(JsonObject header, JsonObject body) throws Failure {
        JsonObject card = card(header, body);
        JsonObject answer = new JsonObject();
        answer.addProperty("noPwdPay", string(card, "noPwdPay"));
        answer.addProperty("noPwdPayAmt", string(card, "noPwdPayAmt"));
        return answer;
    }

    /**
     * Status "0" switches no-password pay off; any other status switches it on with the amount,
     * when the card password is right.
     */
    private JsonObject switchNoPwdPay(JsonObject header, JsonObject body) throws Failure {
        JsonObject card = card(header, body);
        String status = string(body, "status");
        if (!"0".equals(status)) {
            if (!string(card, "cardPwd").equals(string(body, "cardPwd"))) {
                throw new Failure("0002", "卡密码错误");
            }
            String amount = string(body, "noPwdPayAmt");
            if (!amount.matches("[0-9]+(\\.[0-9]{1,2})?") || Double.parseDouble(amount) <= 0) {
                throw new Failure("0003", "免密金额不正确");
            }
            card.addProperty("noPwdPayAmt", amount);
        }
        card.addProperty("noPwdPay", status);
        return new JsonObject();
    }

    /**
     * Keeps the holder's name and ID number; the card is then in review (certStatus "1").
     */
    private JsonObject certification(JsonObject header, JsonObject body) throws Failure {
        JsonObject card = card(header, body);
        card.addProperty("personName", string(body, "personName"));
        card.addProperty("idNumber", string(body, "idNumber"));
        card.addProperty("certStatus", "1");
        return new JsonObject();
    }

    private JsonObject cardInfo(JsonObject header, JsonObject body) throws Failure {
        JsonObject card = card(header, body);
        JsonObject answer = new JsonObject();
        answer.addProperty("cardNumber", string(body, "cardNumber"));
        answer.addProperty("cardBalance", string(card, "cardBalance"));
        answer.addProperty("certStatus", string(card, "certStatus"));
        answer.addProperty("personName", string(card, "personName"));
        answer.addProperty("mobile", string(user(header), "mobile"));
        return answer;
    }

    /** The payment codes sent, by code: the card and user it was sent for, and its paid consume order. */
    private final Map<String, JsonObject> paymentCodes = new LinkedHashMap<>();

    /** Refuses a card number that the stand-in doesn't hold. */
    private void knownCard(JsonObject body) throws Failure {
        if (cards.getAsJsonObject(string(body, "cardNumber")) == null) {
            throw new Failure("0001", "卡号不存在");
        }
    }

    /** Adds the amount (taken off when negative) to the card's balance. */
    private void addBalance(String cardNumber, String amount) {
        JsonObject card = cards.getAsJsonObject(cardNumber);
        if (card != null) {
            card.addProperty("cardBalance", new java.math.BigDecimal(string(card, "cardBalance"))
                    .add(new java.math.BigDecimal(amount)).setScale(2).toPlainString());
        }
    }

    /**
     * An unpaid top-up of a card, with the parameters WeChat pay takes for it (its prepayId names
     * the order).
     */
    private JsonObject accountChargeOrder(JsonObject header, JsonObject body) throws Failure {
        knownCard(body);
        String amount = string(body, "orderAmt");
        if (!amount.matches("[0-9]+(\\.[0-9]{1,2})?") || Double.parseDouble(amount) <= 0) {
            throw new Failure("0002", "充值金额有误");
        }
        JsonObject fields = new JsonObject();
        fields.add("acctNumber", body.get("cardNumber"));
        JsonObject answer = createOrder(header, "3", amount, fields);
        JsonObject weChat = data.getAsJsonObject("weChatPay");
        answer.add("appId", weChat.get("appId"));
        answer.add("partnerId", weChat.get("partnerId"));
        answer.addProperty("prepayId", "wx" + string(answer, "orderNumber"));
        answer.addProperty("package", "Sign=WXPay");
        answer.addProperty("nonceStr", Long.toHexString(System.nanoTime()));
        answer.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        answer.addProperty("sign", Integer.toHexString((string(answer, "prepayId") + string(answer, "nonceStr")
                + string(answer, "timeStamp")).hashCode()));
        orders.get(string(answer, "orderNumber")).add("prepayId", answer.get("prepayId"));
        return answer;
    }

    /**
     * WeChat's report that the order of the prepayId was paid: the top-up goes onto its card.
     */
    private JsonObject weChatPaid(JsonObject body) throws Failure {
        JsonObject order = orders.get(string(body, "prepayId").replaceFirst("^wx", ""));
        if (order == null || !string(order, "prepayId").equals(string(body, "prepayId")) || !"0".equals(string(order, "orderStatus"))) {
            throw new Failure("0001", "订单不存在或已支付");
        }
        order.addProperty("orderStatus", "1");
        order.addProperty("paymentMethod", "1");
        addBalance(string(order, "acctNumber"), string(order, "orderAmt"));
        return new JsonObject();
    }

    /** The data's two lists one after the other. */
    private JsonArray joined(String name, String more) {
        JsonArray all = new JsonArray();
        all.addAll(data.getAsJsonArray(name));
        all.addAll(data.getAsJsonArray(more));
        return all;
    }

    /** True when a paid public-utility order holds the bill. */
    private boolean paid(JsonObject bill) {
        for (JsonObject order : orders.values()) {
            if ("1".equals(string(order, "orderSource")) && "1".equals(string(order, "orderStatus"))
                    && string(order, "companyId").equals(string(bill, "companyId"))
                    && string(order, "acctNumber").equals(string(bill, "billNumber"))
                    && string(order, "billDate").equals(string(bill, "billDate"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * An unpaid payment of one unpaid water, electricity or gas bill (by its date) of the amount it
     * asks.
     */
    private JsonObject publicUtilityOrder(JsonObject header, JsonObject body) throws Failure {
        for (JsonElement element : bills(body.get("companyId"), body.get("billNumber")).getAsJsonArray("billList")) {
            JsonObject bill = element.getAsJsonObject();
            if (string(bill, "billDate").equals(string(body, "billDate"))) {
                if (Double.parseDouble(string(bill, "billAmt")) != Double.parseDouble(string(body, "orderAmt"))) {
                    throw new Failure("0002", "缴费金额不符");
                }
                JsonObject fields = new JsonObject();
                fields.add("companyId", bill.get("companyId"));
                fields.add("acctNumber", bill.get("billNumber"));
                fields.add("billDate", bill.get("billDate"));
                for (JsonElement company : data.getAsJsonArray("utilityCompanies")) {
                    if (company.getAsJsonObject().get("companyId").equals(bill.get("companyId"))) {
                        fields.add("publicUtilityComp", company.getAsJsonObject().get("companyName"));
                        fields.add("orderType", company.getAsJsonObject().get("orderType"));
                    }
                }
                return createOrder(header, "1", string(body, "orderAmt"), fields);
            }
        }
        throw new Failure("0001", "账单不存在或已缴清");
    }

    /**
     * A fresh payment code of the card on each call, and codeStatus "1" with the order number once
     * a consume order was made for the code the request sends.
     */
    private JsonObject paymentCode(JsonObject header, JsonObject body) throws Failure {
        knownCard(body);
        JsonObject sent = paymentCodes.get(string(body, "featureCode"));
        boolean paid = sent != null && string(sent, "cardNumber").equals(string(body, "cardNumber")) && sent.has("orderNumber");
        JsonObject answer = new JsonObject();
        answer.addProperty("codeStatus", paid ? "1" : "0");
        answer.addProperty("orderNumber", paid ? string(sent, "orderNumber") : "");
        String code = String.format(Locale.ROOT, "28%04d%012d", paymentCodes.size() + 1, (long) (Math.random() * 1e12));
        JsonObject fresh = new JsonObject();
        fresh.add("cardNumber", body.get("cardNumber"));
        fresh.addProperty("openId", string(header, "openId"));
        paymentCodes.put(code, fresh);
        answer.addProperty("featureCode", code);
        return answer;
    }

    /**
     * A merchant's scanner takes the payment code: a paid account-consume order of the amount at the
     * merchant, off the code's card. Answers the order number.
     */
    public synchronized String consume(String featureCode, String organName, String orderAmt) {
        JsonObject code = paymentCodes.get(featureCode);
        JsonObject fields = new JsonObject();
        fields.addProperty("organName", organName);
        fields.addProperty("discountAmt", orderAmt);
        fields.addProperty("payCouponAmt", "0.00");
        fields.addProperty("payAccountAmt", orderAmt);
        fields.addProperty("paymentMethod", "4");
        fields.add("acctNumber", code.get("cardNumber"));
        String orderNumber = string(createOrder(code, "2", orderAmt, fields), "orderNumber");
        orders.get(orderNumber).addProperty("orderStatus", "1");
        code.addProperty("orderNumber", orderNumber);
        addBalance(string(code, "cardNumber"), "-" + orderAmt);
        return orderNumber;
    }

    /** The red envelopes grabbed, the amount by openId + "/" + redEnvelopeId; and those shared. */
    public final Map<String, String> redEnvelopeGrabs = new LinkedHashMap<>();
    public final List<String> redEnvelopeShares = new ArrayList<>();

    private JsonObject redEnvelope(JsonObject body) throws Failure {
        for (JsonElement element : data.getAsJsonArray("redEnvelopes")) {
            if (string(element.getAsJsonObject(), "redEnvelopeId").equals(string(body, "redEnvelopeId"))) {
                return element.getAsJsonObject();
            }
        }
        throw new Failure("0005", "红包不存在");
    }

    /**
     * One grab a user and envelope, by the clock (setTime): "0001" before the day's start time,
     * "0002" after its end or once its amounts are all taken, each with the seconds to the next
     * start; a grab takes the next amount ("0003"), a second one answers the amount taken ("0004").
     */
    private JsonObject robRedEnvelope(JsonObject header, JsonObject body) throws Failure {
        JsonObject envelope = redEnvelope(body);
        String grabber = string(header, "openId") + "/" + string(envelope, "redEnvelopeId");
        JsonObject answer = new JsonObject();
        if (redEnvelopeGrabs.containsKey(grabber)) {
            answer.addProperty("redEnvelopeAmt", redEnvelopeGrabs.get(grabber));
            throw new Failure("0004", "您已抢过该红包", answer);
        }
        long start = at(seckillDay(0), string(envelope, "startTime"));
        JsonArray amounts = envelope.getAsJsonArray("amounts");
        if (now() < start) {
            answer.addProperty("nextTime", String.valueOf((start - now()) / 1000));
            throw new Failure("0001", "红包尚未开始", answer);
        }
        if (now() >= at(seckillDay(0), string(envelope, "endTime")) || amounts.size() == 0) {
            answer.addProperty("nextTime", String.valueOf((at(seckillDay(1), string(envelope, "startTime")) - now()) / 1000));
            throw new Failure("0002", "红包已抢完", answer);
        }
        redEnvelopeGrabs.put(grabber, amounts.remove(0).getAsString());
        answer.addProperty("redEnvelopeAmt", redEnvelopeGrabs.get(grabber));
        throw new Failure("0003", "恭喜您抢到红包", answer);
    }

    /**
     * Keeps the share of an envelope that the user grabbed, once.
     */
    private JsonObject shareRedEnvelope(JsonObject header, JsonObject body) throws Failure {
        card(header, body);
        String grabber = string(header, "openId") + "/" + string(redEnvelope(body), "redEnvelopeId");
        if (!redEnvelopeGrabs.containsKey(grabber)) {
            throw new Failure("0002", "您还没有抢到该红包");
        }
        if (redEnvelopeShares.contains(grabber)) {
            throw new Failure("0003", "您已分享过该红包");
        }
        redEnvelopeShares.add(grabber);
        return new JsonObject();
    }

    /**
     * The account tab's figures of the request's card: earnings are the red envelopes the user
     * grabbed, savings the discounts of the user's paid orders (orderAmt less discountAmt, the price
     * paid), the coupons those taken today and in flash sales, the bills the user's paid orders.
     */
    private JsonObject homeInfo(JsonObject header, JsonObject body) throws Failure {
        card(header, body);
        String openId = string(header, "openId");
        java.math.BigDecimal earn = java.math.BigDecimal.ZERO;
        for (Map.Entry<String, String> grab : redEnvelopeGrabs.entrySet()) {
            if (grab.getKey().startsWith(openId + "/")) {
                earn = earn.add(new java.math.BigDecimal(grab.getValue()));
            }
        }
        java.math.BigDecimal save = java.math.BigDecimal.ZERO;
        int coupons = 0;
        int bills = 0;
        for (JsonObject order : orders.values()) {
            if (openId.equals(string(order, "openId")) && !"0".equals(string(order, "orderStatus"))) {
                bills++;
                save = save.add(string(order, "discountAmt").isEmpty() ? java.math.BigDecimal.ZERO
                        : new java.math.BigDecimal(string(order, "orderAmt")).subtract(new java.math.BigDecimal(string(order, "discountAmt"))));
                coupons += "10".equals(string(order, "orderSource")) ? 1 : 0;
            }
        }
        for (String taker : takes.keySet()) {
            coupons += taker.startsWith(openId + "/") ? 1 : 0;
        }
        JsonObject answer = data.getAsJsonObject("homeInfo").deepCopy();
        answer.addProperty("earnAmt", earn.setScale(2).toPlainString());
        answer.addProperty("saveAmt", save.setScale(2).toPlainString());
        answer.addProperty("couponCount", String.valueOf(coupons));
        answer.addProperty("consumeCount", String.valueOf(bills));
        return answer;
    }

    /** Bus ticket applications (seats locked, not yet submitted) by orderId. */
    private final Map<String, JsonObject> busApplies = new LinkedHashMap<>();
    /** The last id given to a bus passenger or application. */
    private int busIds = 100;

    /**
     * The passengers the user keeps.
     */
    private JsonObject busPassengers(JsonObject header) {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("busPassengers")) {
            if (string(element.getAsJsonObject(), "openId").equals(string(header, "openId"))) {
                list.add(element.deepCopy());
            }
        }
        return busList(list);
    }

    private JsonObject busPassenger(JsonObject header, JsonObject body) throws Failure {
        for (JsonElement element : data.getAsJsonArray("busPassengers")) {
            if (string(element.getAsJsonObject(), "id").equals(string(body, "id"))
                    && string(element.getAsJsonObject(), "openId").equals(string(header, "openId"))) {
                return element.getAsJsonObject();
            }
        }
        throw new Failure("0001", "乘客不存在");
    }

    /**
     * Keeps a new passenger of the user, or changes the user's passenger of the body's id.
     */
    private JsonObject saveBusPassenger(JsonObject header, JsonObject body, boolean add) throws Failure {
        JsonObject passenger = add ? new JsonObject() : busPassenger(header, body);
        if (add) {
            passenger.addProperty("id", String.valueOf(++busIds));
            passenger.addProperty("openId", string(header, "openId"));
            data.getAsJsonArray("busPassengers").add(passenger);
        }
        passenger.addProperty("name", string(body, "name"));
        passenger.addProperty("cerCode", string(body, "cerCode"));
        passenger.addProperty("phone", string(body, "phone"));
        return busPassengers(header);
    }

    /**
     * Locks lockTicketCount seats of a run (classId: a service's id and its date), the lowest ones
     * free, for the user while the service has that many left, and answers the application's orderId.
     */
    private JsonObject busOrderApply(JsonObject header, JsonObject body) throws Failure {
        String classId = string(body, "classId");
        JsonObject service = busRow("busServices", "id", classId.substring(0, Math.max(0, classId.length() - 8)));
        if (service.size() == 0) {
            throw new Failure("0001", "班次不存在");
        }
        int count = Integer.parseInt(string(body, "lockTicketCount"));
        String date = java.time.LocalDate.parse(classId.substring(classId.length() - 8),
                java.time.format.DateTimeFormatter.BASIC_ISO_DATE) + " " + string(service, "time");
        List<String> held = busHeld(string(service, "classCode"), date);
        if (count < 1 || held.size() + count > Integer.parseInt(string(service, "remSeat"))) {
            throw new Failure("0002", "余票不足");
        }
        List<String> seats = new ArrayList<>();
        for (int seat = 1; seats.size() < count; seat++) {
            if (!held.contains(String.valueOf(seat))) {
                seats.add(String.valueOf(seat));
            }
        }
        JsonObject apply = new JsonObject();
        apply.addProperty("orderId", String.valueOf(++busIds));
        apply.addProperty("openId", string(header, "openId"));
        apply.addProperty("start", "昆明");
        apply.add("end", busRow("busSites", "siteId", string(service, "siteId")).get("name"));
        apply.addProperty("date", date);
        apply.addProperty("seatNumber", String.join(",", seats));
        apply.add("stationName", busRow("busStations", "stationId", string(service, "stationId")).get("stationName"));
        apply.addProperty("classCode", string(service, "classCode"));
        apply.addProperty("ticketPrice", string(service, "amount"));
        apply.addProperty("billCount", String.valueOf(count));
        apply.addProperty("maxChild", string(service, "maxChild"));
        busApplies.put(string(apply, "orderId"), apply);
        JsonObject answer = new JsonObject();
        answer.add("orderId", apply.get("orderId"));
        return answer;
    }

    /**
     * The seat numbers held on the run of the classCode and departure ("yyyy-MM-dd HH:mm"): by the
     * applications and by the orders neither cancelled nor refunded.
     */
    private List<String> busHeld(String classCode, String date) {
        List<JsonObject> holders = new ArrayList<>(busApplies.values());
        holders.addAll(orders.values());
        List<String> held = new ArrayList<>();
        for (JsonObject holder : holders) {
            if (string(holder, "classCode").equals(classCode) && string(holder, "date").equals(date)
                    && !"6".equals(string(holder, "orderStatus")) && !"7".equals(string(holder, "orderStatus"))) {
                held.addAll(java.util.Arrays.asList(string(holder, "seatNumber").split(",")));
            }
        }
        return held;
    }

    /**
     * The insurance plans sold at the order's departure station.
     */
    private JsonObject busInsurances(JsonObject body) {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("busInsurances")) {
            JsonObject plan = element.getAsJsonObject();
            if (plan.getAsJsonArray("stationIds").contains(body.get("stationId"))) {
                JsonObject item = new JsonObject();
                item.add("id", plan.get("id"));
                item.add("premium", plan.get("premium"));
                list.add(item);
            }
        }
        return busList(list);
    }

    /**
     * Turns the user's application into an unpaid order of source "7", one passenger a locked seat:
     * the tickets, the booking fee and the plan's premium for each insured passenger. The insurer
     * takes no one older than its plan's maxAge (the birth date in the ID number); then the order
     * is made without insurance and answered with "1009". Refusals carry no body.
     */
    private JsonObject busOrderSubmit(JsonObject header, JsonObject body) throws Failure {
        JsonObject apply = busApplies.get(string(body, "orderId"));
        if (apply == null || !string(apply, "openId").equals(string(header, "openId"))) {
            throw new Failure("0001", "订单不存在或已提交", com.google.gson.JsonNull.INSTANCE);
        }
        JsonArray passengers = body.getAsJsonArray("passenger");
        int count = passengers.size();
        int free = Integer.parseInt(string(body, "free"));
        if (count != Integer.parseInt(string(apply, "billCount")) || free > Math.min(count, Integer.parseInt(string(apply, "maxChild")))) {
            throw new Failure("0003", "乘客人数有误", com.google.gson.JsonNull.INSTANCE);
        }
        JsonObject plan = "1".equals(string(body, "isInsurance")) ? busRow("busInsurances", "id", string(body, "planId")) : new JsonObject();
        int insured = 0;
        boolean refused = false;
        JsonArray rows = new JsonArray();
        for (JsonElement element : passengers) {
            JsonObject passenger = element.getAsJsonObject();
            if (plan.size() > 0 && passenger.get("insurance").getAsBoolean()) {
                insured++;
                refused |= busAge(string(passenger, "cerCode")) > plan.get("maxAge").getAsInt();
            }
            rows.add(busPerson(passenger, "name", "cerCode", "phone"));
        }
        double premium = refused || plan.size() == 0 ? 0 : plan.get("premium").getAsDouble();
        double bookFee = Double.parseDouble(string(body, "bookFee"));
        JsonObject fields = apply.deepCopy();
        fields.remove("openId");
        fields.remove("maxChild");
        fields.addProperty("bookFee", String.format(Locale.ROOT, "%.2f", bookFee / count));
        fields.addProperty("insurancepay", String.format(Locale.ROOT, "%.2f", premium));
        fields.addProperty("childCount", free);
        fields.addProperty("getticketPassword", String.format(Locale.ROOT, "%06d", new java.util.Random().nextInt(1000000)));
        fields.add("ticketholder", busPerson(body, "bookerName", "bookerCard", "bookerPhone"));
        fields.add("passengers", rows);
        busApplies.remove(string(body, "orderId"));
        double amount = count * Double.parseDouble(string(apply, "ticketPrice")) + bookFee + insured * premium;
        JsonObject answer = createOrder(header, "7", String.format(Locale.ROOT, "%.2f", amount), fields);
        if (refused) {
            throw new Failure("1009", "购买保险失败", answer);
        }
        return answer;
    }

    /** The age in years of the holder of an 18-digit ID number, 0 when it tells none. */
    static int busAge(String cerCode) {
        try {
            return java.time.Period.between(java.time.LocalDate.parse(cerCode.substring(6, 14),
                    java.time.format.DateTimeFormatter.BASIC_ISO_DATE), java.time.LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A person as the bill details name one. */
    static JsonObject busPerson(JsonObject json, String name, String card, String mobile) {
        JsonObject person = new JsonObject();
        person.addProperty("realName", string(json, name));
        person.addProperty("cardNumber", string(json, card));
        person.addProperty("mobile", string(json, mobile));
        return person;
    }

    /**
     * A bus ticket order's status as the app reads it: the store's unpaid "0" is 1 (awaiting
     * payment), its paid "1" is 3 (issued: the stand-in issues at payment); 6 cancelled and 7
     * refunded are kept as they are.
     */
    static String busStatus(JsonObject order) {
        String status = string(order, "orderStatus");
        return "0".equals(status) ? "1" : "1".equals(status) ? "3" : status;
    }

    /**
     * The user's bus ticket orders, newest first, of the status asked for (all when it is empty),
     * one page of them. The orders of data.json join the order store the first time.
     */
    private JsonObject busBills(JsonObject header, JsonObject body) {
        JsonElement seed = data.remove("busOrders");
        if (seed != null) {
            for (JsonElement element : seed.getAsJsonArray()) {
                orders.put(string(element.getAsJsonObject(), "orderNumber"), element.getAsJsonObject());
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject order : orders.values()) {
            if ("7".equals(string(order, "orderSource")) && string(order, "openId").equals(string(header, "openId"))
                    && (string(body, "orderStatus").isEmpty() || string(body, "orderStatus").equals(busStatus(order)))) {
                JsonObject row = order.deepCopy();
                row.add("amount", order.get("orderAmt"));
                row.addProperty("status", busStatus(order));
                rows.add(0, row);
            }
        }
        return busList(page(rows, body));
    }

    /** The user's bus ticket order of the body's number. */
    private JsonObject busBill(JsonObject header, JsonObject body) throws Failure {
        JsonObject order = orders.get(string(body, "orderNumber"));
        if (order == null || !"7".equals(string(order, "orderSource")) || !string(order, "openId").equals(string(header, "openId"))) {
            throw new Failure("0001", "订单不存在");
        }
        return order;
    }

    /**
     * The order's details: the bill (the pickup password and payment time once paid), the taker and
     * the passengers.
     */
    private JsonObject busBillDetail(JsonObject header, JsonObject body) throws Failure {
        JsonObject order = busBill(header, body);
        String[] names = {"originName", "start", "finishName", "end", "departureTime", "date", "seatNo", "seatNumber",
                "totalAmount", "orderAmt", "payAt", "orderTime", "stationName", "stationName", "ticketPrice", "ticketPrice",
                "bookFee", "bookFee", "insurancepay", "insurancepay", "billCount", "billCount", "childCount", "childCount",
                "classCode", "classCode", "orderNumber", "orderNumber", "getticketPassword", "getticketPassword"};
        JsonObject billvm = new JsonObject();
        for (int i = 0; i < names.length; i += 2) {
            billvm.add(names[i], order.get(names[i + 1]));
        }
        if (order.has("payAt")) {
            billvm.add("payAt", order.get("payAt"));
        }
        billvm.addProperty("orderStatus", busStatus(order));
        if ("1".equals(busStatus(order)) || "6".equals(busStatus(order))) {
            billvm.addProperty("getticketPassword", "");
        }
        JsonObject answer = new JsonObject();
        answer.add("billvm", billvm);
        answer.add("ticketholder", order.get("ticketholder").deepCopy());
        answer.add("passengers", order.get("passengers").deepCopy());
        return answer;
    }

    /** Cancels an unpaid order. */
    private JsonObject busCancel(JsonObject header, JsonObject body) throws Failure {
        JsonObject order = busBill(header, body);
        if (!"1".equals(busStatus(order))) {
            throw new Failure("0002", "该订单不能取消");
        }
        order.addProperty("orderStatus", "6");
        return new JsonObject();
    }

    /**
     * The refund's fee (the booking fees of its tickets) for an issued ticket whose bus has not left;
     * for one that has, IsSucessed is false and the desc tells why.
     */
    private JsonObject busApplyRefund(JsonObject header, JsonObject body) throws Failure {
        JsonObject order = busBill(header, body);
        if (!"3".equals(busStatus(order))) {
            throw new Failure("0002", "该订单不能退票");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("IsSucessed", busLeavesLater(order));
        answer.addProperty("bookFee", Double.parseDouble(string(order, "bookFee")) * Integer.parseInt(string(order, "billCount")));
        if (!busLeavesLater(order)) {
            throw new Failure("0000", "已过发车时间，不能退票", answer);
        }
        return answer;
    }

    /** Refunds an issued ticket whose bus has not left. */
    private JsonObject busRefund(JsonObject header, JsonObject body) throws Failure {
        JsonObject order = busBill(header, body);
        if (!"3".equals(busStatus(order)) || !busLeavesLater(order)) {
            throw new Failure("0002", "该订单不能退票");
        }
        order.addProperty("orderStatus", "7");
        return new JsonObject();
    }

    static boolean busLeavesLater(JsonObject order) {
        return java.time.LocalDateTime.parse(string(order, "date").replace(' ', 'T')).isAfter(java.time.LocalDateTime.now());
    }

    static JsonObject area(String name, JsonArray circles) {
        JsonObject area = new JsonObject();
        area.addProperty("areaName", name);
        area.add("areaCircleEntityList", circles);
        return area;
    }

    /**
     * True when the request leaves the filter empty or the merchant's field equals it.
     */
    static boolean filter(JsonObject body, String name, JsonObject merchant, String field) {
        return string(body, name).isEmpty() || string(body, name).equals(string(merchant, field));
    }

    /**
     * The request's longitude and latitude, or null when it gives none.
     */
    static double[] position(JsonObject body) {
        try {
            return new double[]{Double.parseDouble(string(body, "longitude")), Double.parseDouble(string(body, "latitude"))};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static double kilometres(double[] here, JsonObject place) {
        double lat1 = Math.toRadians(here[1]);
        double lat2 = Math.toRadians(place.get("latitude").getAsDouble());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(place.get("longitude").getAsDouble() - here[0]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * A distance filter such as "500m" or "3km" in kilometres; one without a number has no limit.
     */
    static double kilometres(String distance) {
        String number = distance.replaceAll("[^0-9.]", "");
        if (number.isEmpty()) {
            return Double.MAX_VALUE;
        }
        return Double.parseDouble(number) / (distance.endsWith("km") ? 1 : 1000);
    }

    static JsonObject header(String code, String desc) {
        JsonObject header = new JsonObject();
        header.addProperty("code", code);
        header.addProperty("desc", desc);
        return header;
    }

    static JsonObject object(JsonElement json, String name) {
        JsonElement element = json.isJsonObject() ? json.getAsJsonObject().get(name) : null;
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    /**
     * The field as text, "" when it is missing or null.
     */
    static String string(JsonObject json, String name) {
        JsonElement element = json.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    /**
     * An answer with a code other than "0000", its desc, and the body the app reads with it.
     */
    static class Failure extends Exception {
        final String code;
        final JsonElement body;

        Failure(String code, String desc) {
            this(code, desc, new JsonObject());
        }

        Failure(String code, String desc, JsonElement body) {
            super(desc);
            this.code = code;
            this.body = body;
        }
    }
}
