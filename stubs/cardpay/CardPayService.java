/*
 * Stand-in for the life card's payment service (a billing service), which can't be had here. It
 * answers unpaid unless a test's own call sets it (setPaid). When it answers paid, it reports the
 * payment to the backend stand-in that garneren.server points at, so that the order the backend
 * created is paid there too, and answers paid only when the backend took it.
 */
package cardpay;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

public class CardPayService {
    private static boolean paid;

    public interface Callback {
        void onResult(boolean paid);
    }

    /** For tests: whether the next payments go through (default false: the user does not pay). */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void pay(final String orderNumber, final String orderSource, final String orderAmount, final Callback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        if (!paid) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(false);
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    JSONObject body = new JSONObject();
                    body.put("orderNumber", orderNumber);
                    body.put("orderSource", orderSource);
                    body.put("orderAmt", orderAmount);
                    JSONObject request = new JSONObject();
                    request.put("header", new JSONObject());
                    request.put("body", body);
                    Response response = new OkHttpClient().newCall(new com.squareup.okhttp.Request.Builder()
                            .url(System.getProperty("garneren.server", "") + "/cardpay/cardpay/pay")
                            .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), request.toString()))
                            .build()).execute();
                    ok = "0000".equals(new JSONObject(response.body().string()).getJSONObject("header").getString("code"));
                } catch (Exception e) {
                    ok = false;
                }
                final boolean result = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }).start();
    }
}
