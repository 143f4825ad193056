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

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.Locale;

public class Backend {
    private final HttpServer server;
    private final JsonObject data;

    public Backend(int port) throws IOException {
        InputStream in = Backend.class.getResourceAsStream("data.json");
        data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        in.close();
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
