package com.garneren.android.activity.busticekt;

import android.app.Activity;
import android.widget.CheckBox;

import com.garneren.android.R;
import com.garneren.android.TestUi;
import com.garneren.android.utils.DateUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Date;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the order tests share: the order form of a run, picking passengers.
 */
class BusOrders {

    /**
     * Polls until any view in the window shows the text, since lists fill in after the backend
     * answers.
     */
    static void shows(final Activity activity, final String text) throws Exception {
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestUi.find(activity.getWindow().getDecorView(), text) != null;
            }
        });
    }

    /**
     * The order form of tomorrow's run to 大理 from the station at the time, as the service list
     * opens it.
     */
    static BusTicketCommitOrderActivity orderForm(String stationId, String time) throws Exception {
        // Tomorrow is used so the run has not already left today.
        return orderForm(stationId, time, DateUtil.getNextDate(new Date()));
    }

    static BusTicketCommitOrderActivity orderForm(String stationId, String time, Date date) throws Exception {
        BusTicketServiceActivity services = BusTicketServiceActivityTest.open("5306", "大理", stationId, date);
        shows(services, time);
        TestUi.click(services, time);
        // The form is built from the intent the service list started, so it gets the extras the
        // app really passes.
        return Robolectric.buildActivity(BusTicketCommitOrderActivity.class, TestUi.started(services)).setup().get();
    }

    /**
     * Waits until tomorrow's service list to 大理 from the station shows the seats left.
     */
    static void seatsLeft(String stationId, String seats) throws Exception {
        shows(BusTicketServiceActivityTest.open("5306", "大理", stationId, DateUtil.getNextDate(new Date())), seats);
    }

    /**
     * Taps the passenger in the passenger list that the screen opened, which hands it back.
     */
    static void pick(Activity caller, String name) throws Exception {
        // The request is taken before the list is built: its intent starts the list and also keys
        // receiveResult.
        ShadowActivity.IntentForResult request = TestUi.startedForResult(caller);
        BusTicketPassengersActivity list = Robolectric.buildActivity(BusTicketPassengersActivity.class, request.intent).setup().get();
        shows(list, name);
        TestUi.click(list, name);
        // Robolectric does not return results by itself, so the list's result is handed back here.
        shadowOf(caller).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /**
     * Fills in the order form with the passengers, accepts the notice, commits, and opens the
     * confirm screen that the form starts.
     */
    static BusTicketConfirmOrderActivity confirm(String stationId, String time, String... names) throws Exception {
        BusTicketCommitOrderActivity form = orderForm(stationId, time);
        for (String name : names) {
            TestUi.click(form, "添加乘客");
            pick(form, name);
        }
        ((CheckBox) form.findViewById(R.id.busticket_commitorder_protocolcb)).setChecked(true);
        TestUi.click(form, "提交订单");
        return Robolectric.buildActivity(BusTicketConfirmOrderActivity.class, TestUi.started(form)).setup().get();
    }

    /**
     * Chooses the first passenger as the taker and submits the order.
     */
    static void submit(BusTicketConfirmOrderActivity confirm, String taker) throws Exception {
        // 取票人 opens the passenger list for a result, which pick then reads.
        TestUi.click(confirm, "取票人");
        pick(confirm, taker);
        TestUi.click(confirm, "提交订单");
    }
}
