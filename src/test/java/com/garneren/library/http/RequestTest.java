/*
 * Drives a CustomerRequest login through send and checks which failure reaches its
 * JsonRequestListener. Before sending, each test points the garneren.server system property at a
 * loopback port. send stores whatever either callback delivers in heard[0], executes the request,
 * and then waits with TestUi.until until that slot is filled. A closed port must yield an
 * IOException. An HTML page with status 200 must yield a RequestInterruptedException carrying the
 * expected message.
 */
package com.garneren.library.http;

import com.garneren.android.TestUi;
import com.garneren.android.request.CustomerRequest;
import com.garneren.library.http.listener.JsonRequestListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    /**
     * JUnit makes a new instance for each test, so the slot starts null every time, and either
     * callback may fill it.
     */
    final Object[] heard = new Object[1];

    @After
    public void clearServer() {
        // Keeps later tests in the same JVM from inheriting the local address.
        System.clearProperty("garneren.server");
    }

    void send() throws Exception {
        CustomerRequest request = new CustomerRequest("https://app.example/customer/customer/login");
        request.setEntity(request.createLoginParams("zhangsan", "123456"));
        request.setIRequestListener(new JsonRequestListener() {
            @Override
            public void onSuccess(Object data) {
                heard[0] = data;
            }

            @Override
            public void onFilure(Exception ex) {
                heard[0] = ex;
            }
        });
        request.execute();
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heard[0] != null;
            }
        });
    }

    @Test
    public void serverThatIsDownEndsInOnFilure() throws Exception {
        // Port 0 lets the system choose a free port, and closing the socket straight after leaves
        // nothing listening there, so the connection is refused.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty("garneren.server", "http://127.0.0.1:" + socket.getLocalPort());
        socket.close();
        send();
        assertTrue(heard[0] instanceof IOException);
    }

    @Test
    public void answerThatIsNotJsonEndsInOnFilure() throws Exception {
        // Port 0 picks a free port, and a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] page = "<html>busy</html>".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
            }
        });
        server.start();
        System.setProperty("garneren.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            send();
        } finally {
            // Runs in finally so the server stops even when send throws.
            server.stop(0);
        }
        assertTrue(heard[0] instanceof RequestInterruptedException);
        assertEquals("json格式错误", ((Exception) heard[0]).getMessage());
    }
}
