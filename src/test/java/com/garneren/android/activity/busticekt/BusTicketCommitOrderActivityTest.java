/*
 * Tests the order form reached through BusOrders: the refusals before passengers are picked and
 * before the ticket notice is accepted, picking with repeats dropped, the notice screen, a commit
 * that starts the confirm screen with the order, and the refusal of a sold-out run. Each test
 * signs in with LoginActivityTest.signedIn and orders from station 1 of the BackendRule data.
 */
package com.garneren.android.activity.busticekt;

import android.content.Intent;
import android.widget.CheckBox;

import com.garneren.android.BackendRule;
import com.garneren.android.activity.login.LoginActivityTest;
import com.garneren.android.R;
import com.garneren.android.TestUi;
import com.garneren.android.model.busticket.BusTicketEntity;
import com.garneren.android.model.busticket.BusTicketServiceEntity;
import com.garneren.android.model.busticket.PassengerEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BusTicketCommitOrderActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void twoPassengersOnceEachThenTheNoticeAndCommit() throws Exception {
        LoginActivityTest.signedIn("zhangsan", "123456");
        BusTicketCommitOrderActivity form = BusOrders.orderForm("1", "08:00");
        // The seats-left and start-station labels come from the chosen 08:00 run of station 1.
        assertEquals("剩余20张", TestUi.text(form, R.id.busticket_commitorder_maxtickets));
        assertEquals("昆明西部客运站", TestUi.text(form, R.id.busticket_commitorder_startstation));
        TestUi.click(form, "提交订单");
        // With no passenger picked, this refusal comes first, before the notice check is reached.
        assertEquals("请选择乘车人", BusTicketActivityTest.dialogMessage());

        // The same passenger picked twice is listed once.
        for (String name : new String[]{"张三", "李四", "张三"}) {
            // Each pick taps add, runs the passenger list it starts, and hands the chosen row
            // back.
            TestUi.click(form, "添加乘客");
            BusOrders.pick(form, name);
        }
        // Three picks of two names leave two rows in pick order; the repeat of 张三 is dropped
        // rather than added again.
        assertEquals(Arrays.asList("张三", "李四"), TestUi.texts(form.getWindow().getDecorView(), R.id.commitorder_passenger_name));
        TestUi.click(form, "提交订单");
        // The notice checkbox is still unchecked, so passengers alone are not enough.
        assertEquals("请仔细阅读购票须知", BusTicketActivityTest.dialogMessage());

        TestUi.click(form, "《购票须知》");
        // The notice link starts the notice screen, which is opened only to check its title. The
        // checkbox is then ticked directly.
        BusTicketProtocolActivity notice = Robolectric.buildActivity(BusTicketProtocolActivity.class, TestUi.started(form)).setup().get();
        assertEquals("购票须知", TestUi.text(notice, R.id.toolbar_title));

        ((CheckBox) form.findViewById(R.id.busticket_commitorder_protocolcb)).setChecked(true);
        TestUi.click(form, "提交订单");
        Intent confirm = TestUi.started(form);
        assertEquals(BusTicketConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        // The confirm intent carries the passenger list, the created order with an id, and the run
        // with its class code.
        List<PassengerEntity> passengers = (List<PassengerEntity>) confirm.getSerializableExtra("passengerEntities");
        assertEquals(2, passengers.size());
        assertNotNull(((BusTicketEntity) confirm.getSerializableExtra("order")).getOrderId());
        assertEquals("K1001", ((BusTicketServiceEntity) confirm.getSerializableExtra("serviceEntity")).getClassCode());

        // A row's icon takes the passenger off again.
        form.findViewById(R.id.commitorder_passenger_ic).performClick();
        // findViewById returned the first row's icon, which is 张三's, so only 李四 is left.
        assertEquals(Arrays.asList("李四"), TestUi.texts(form.getWindow().getDecorView(), R.id.commitorder_passenger_name));
    }

    @Test
    public void aSoldOutRunIsRefused() throws Exception {
        LoginActivityTest.signedIn("zhangsan", "123456");
        // The 14:00 run has no seat left; it runs on working days.
        Calendar day = Calendar.getInstance();
        // The do-while starts from tomorrow and steps past weekends. From a Friday it goes to
        // Saturday, Sunday, then stops on Monday.
        do {
            day.add(Calendar.DATE, 1);
        } while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
        final BusTicketCommitOrderActivity form = BusOrders.orderForm("1", "14:00", day.getTime());
        TestUi.click(form, "添加乘客");
        BusOrders.pick(form, "张三");
        ((CheckBox) form.findViewById(R.id.busticket_commitorder_protocolcb)).setChecked(true);
        // The refusal is a toast that appears after the commit request answers, so it is awaited;
        // no confirm screen is started.
        TestUi.click(form, "提交订单");
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "余票不足".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
