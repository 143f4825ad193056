/*
 * Tests the passenger list and its add/edit form against the backend from BackendRule. The list
 * opens the form for a result. Because Robolectric builds each activity on its own, save builds
 * the form from the intent the list started, fills it in, waits for it to finish, and hands its
 * result back to the list by hand. swipe sends a touch sequence to the list so a row opens its
 * edit and delete actions, and a tap on a row returns the passenger as the list's result.
 */
package com.garneren.android.activity.busticekt;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.garneren.android.BackendRule;
import com.garneren.android.activity.login.LoginActivityTest;
import com.garneren.android.R;
import com.garneren.android.TestUi;
import com.garneren.android.model.busticket.PassengerEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BusTicketPassengersActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * With no names given it waits for a list with no rows, which is how the empty start is
     * checked.
     */
    static void namesAre(final Activity activity, final String... names) throws Exception {
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestUi.texts(activity.getWindow().getDecorView(), R.id.item_passenger_nametv).equals(Arrays.asList(names));
            }
        });
    }

    static void type(Activity form, String name, String cerCode, String phone) {
        ((EditText) form.findViewById(R.id.addpassenger_nameev)).setText(name);
        ((EditText) form.findViewById(R.id.addpassenger_cernumberev)).setText(cerCode);
        ((EditText) form.findViewById(R.id.addpassenger_mobileev)).setText(phone);
    }

    /**
     * Fills in the form that the list opened, saves, and hands its result back to the list.
     */
    static void save(BusTicketPassengersActivity list, String name, String cerCode, String phone) throws Exception {
        // Reads the intent that the last click on the list started for a result, so it must come
        // after the click that opens the form.
        ShadowActivity.IntentForResult request = TestUi.startedForResult(list);
        final BusTicketAddPassengerActivity form = Robolectric.buildActivity(BusTicketAddPassengerActivity.class, request.intent).setup().get();
        type(form, name, cerCode, phone);
        TestUi.click(form, "保存");
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The form finishes only once saving has succeeded, so the result code and intent
                // read next are its final ones.
                return form.isFinishing();
            }
        });
        // Delivers the form's result to the list, as the system would do between real activities;
        // the list then refreshes its rows.
        shadowOf(list).receiveResult(request.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    /**
     * Drags the row with the text to the left with a finger, as far as it goes.
     */
    static View swipe(BusTicketPassengersActivity list, String text) {
        // Runs pending main-thread work first, so the rows are laid out and their top and height
        // can be read.
        shadowOf(Looper.getMainLooper()).idle();
        View row = TestUi.find(list.passengersRv, text);
        // Climbs from the matched text view to the list's direct child, which is the row that
        // scrolls open.
        while (row.getParent() != list.passengersRv) {
            row = (View) row.getParent();
        }
        // Touches the vertical centre of the row, so every event stays inside it.
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.passengersRv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, y, 0));
        // Moves from x=280 to x=40 in steps of 20, thirteen moves with times from down+20 to
        // down+260, then lifts at down+300; the finger goes 260 pixels left from where it touched
        // down at 300.
        for (int x = 280; x >= 40; x -= 20) {
            list.passengersRv.dispatchTouchEvent(MotionEvent.obtain(down, down + 300 - x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.passengersRv.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, 40, y, 0));
        return row;
    }

    @Test
    public void addTwoEachFieldRequiredSwipeToEditAndDeleteThenPickOne() throws Exception {
        LoginActivityTest.signedIn("lisi", "lisi2016");
        BusTicketPassengersActivity list = Robolectric.buildActivity(BusTicketPassengersActivity.class).setup().get();
        namesAre(list);

        // Each field of the form is required.
        TestUi.click(list, "新增乘客");
        ShadowActivity.IntentForResult request = TestUi.startedForResult(list);
        BusTicketAddPassengerActivity form = Robolectric.buildActivity(BusTicketAddPassengerActivity.class, request.intent).setup().get();
        assertEquals("新增乘客", TestUi.text(form, R.id.toolbar_title));
        // Each row is name, certificate number, phone, then the toast expected; the name is a
        // single space, so a blank name counts as missing.
        String[][] missing = {{" ", "530102199901011111", "13600000001", "请输入姓名"},
                {"赵一", "", "13600000001", "请输入证件号码"}, {"赵一", "530102199901011111", "", "请输入电话号码"}};
        for (String[] fields : missing) {
            type(form, fields[0], fields[1], fields[2]);
            TestUi.click(form, "保存");
            assertEquals(fields[3], ShadowToast.getTextOfLatestToast());
        }
        // The form stays open after each failed save.
        assertFalse(form.isFinishing());

        // save reads the request of this click, so each save needs a click on the list just before
        // it.
        TestUi.click(list, "新增乘客");
        save(list, "赵一", "530102199901011111", "13600000001");
        namesAre(list, "赵一");
        TestUi.click(list, "新增乘客");
        save(list, "钱二", "530102199901012222", "13600000002");
        namesAre(list, "赵一", "钱二");

        // A swipe shows the row's edit and delete; editing keeps the passenger, with its changes.
        View row = swipe(list, "赵一");
        // After the swipe the row is scrolled 120 pixels left, which uncovers its edit and delete
        // actions.
        assertEquals(120, row.getScrollX());
        row.findViewById(R.id.tv_edit).performClick();
        // Editing opens the form with the chosen passenger in the "passenger" extra, and save then
        // hands back the changed passenger.
        assertEquals("赵一", ((PassengerEntity) shadowOf(list).peekNextStartedActivity().getSerializableExtra("passenger")).getName());
        save(list, "赵小一", "530102199901011111", "13600000009");
        namesAre(list, "赵小一", "钱二");
        assertEquals(Arrays.asList("13600000009", "13600000002"), TestUi.texts(list.getWindow().getDecorView(), R.id.item_passenger_mobiletv));

        row = swipe(list, "钱二");
        row.findViewById(R.id.tv_delete).performClick();
        namesAre(list, "赵小一");

        // A tap picks the passenger.
        TestUi.click(list, "赵小一");
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The chosen passenger comes back in the "result" extra with RESULT_OK.
        assertEquals("530102199901011111", ((PassengerEntity) shadowOf(list).getResultIntent().getSerializableExtra("result")).getCerCode());
    }
}
