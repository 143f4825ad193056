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
import java.text.SimpleDateFormat;
import java.util.HashMap;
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
    private final Random random = new Random();

    public Backend(int port) throws IOException {
        InputStream in = Backend.class.getResourceAsStream("data.json");
        data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        in.close();
        cards = data.getAsJsonObject("cards");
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
            case "/cardpay/cardpay/pay":
                return pay(body);
            // Issue 11: settings, card password, no-password pay, certification, card info.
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
        int pageSize = Integer.parseInt(string(body, "pageSize"));
        int from = Integer.parseInt(string(body, "pageIndex")) * pageSize;
        JsonArray organList = new JsonArray();
        for (JsonObject merchant : found.subList(Math.min(from, found.size()), Math.min(from + pageSize, found.size()))) {
            JsonObject row = merchant.deepCopy();
            double km = here == null ? -1 : kilometres(here, merchant);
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
     * the life card.
     */
    private JsonObject pay(JsonObject body) throws Failure {
        JsonObject order = orders.get(string(body, "orderNumber"));
        if (order == null || !"0".equals(string(order, "orderStatus"))) {
            throw new Failure("0001", "订单不存在或已支付");
        }
        if (Double.parseDouble(string(order, "orderAmt")) != Double.parseDouble(string(body, "orderAmt"))) {
            throw new Failure("0002", "支付金额不符");
        }
        order.addProperty("orderStatus", "1");
        order.addProperty("paymentMethod", "4");
        order.addProperty("payAccountAmt", string(order, "orderAmt"));
        return order.deepCopy();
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
