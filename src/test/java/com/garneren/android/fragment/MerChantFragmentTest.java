/*
 * Exercises the merchant tab inside MainAcativity under Robolectric, with device location switched
 * on or off. Every test sets the location state before building the activity. Each test then waits
 * on the merchant name texts until the expected rows show, and checks paging, reloads, sorting,
 * shortcuts and what tapping parts of a row opens. The static helpers are public so that other
 * test classes can share the location switch.
 */
package com.garneren.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garneren.android.BackendRule;
import com.garneren.android.R;
import com.garneren.android.TestUi;
import com.garneren.android.activity.BaseWebActivity;
import com.garneren.android.activity.MainAcativity;
import com.garneren.android.activity.orgin.OrginsActivity;
import com.garneren.android.activity.orgin.OrginsChildActivity;
import com.garneren.library.views.pull.PullRecycler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MerChantFragmentTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Switches location on or off, with a fix at the Dianchi department store when on.
     */
    public static void location(boolean on) {
        // GPS and network providers get the same switch, so the screen sees one consistent state
        // whichever provider it asks.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        // When switched off, no last-known fix is stored, so only the disabled providers describe
        // the device.
        if (on) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // These values come back in the nearby-merchants link below as x=102.685&y=25.025,
            // with longitude as x and latitude as y.
            fix.setLongitude(102.6850);
            fix.setLatitude(25.0250);
            fix.setTime(System.currentTimeMillis());
            shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
    }

    /**
     * Waits until the list shows this many merchant rows and gives their names.
     */
    public static List<String> rows(final View screen, final int count) throws Exception {
        // The count is rechecked through TestUi.until because rows can appear after setup returns,
        // so a single read could see too few.
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestUi.texts(screen, R.id.item_orgin_name).size() == count;
            }
        });
        // The texts are read again once the count has matched, which gives the caller the names in
        // list order.
        return TestUi.texts(screen, R.id.item_orgin_name);
    }

    /**
     * Waits until the list shows just these merchants, in this order.
     */
    public static void rowsAre(final View screen, String... names) throws Exception {
        // A List compared with equals needs the same names in the same order, so the right rows in
        // another order still fail.
        final List<String> expected = Arrays.asList(names);
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestUi.texts(screen, R.id.item_orgin_name).equals(expected);
            }
        });
    }

    /**
     * Drags the list up with a finger and lets go, so that it comes to rest.
     */
    public static void dragAndRest(PullRecycler list) {
        // Idling the main looper first lets pending layout run, so getHeight reflects the laid-out
        // list instead of a possible zero.
        shadowOf(Looper.getMainLooper()).idle();
        long down = SystemClock.uptimeMillis();
        // The drag starts mid-list. With a height of 800 it goes down at 400, moves to 360, 320,
        // 280, 240 and 200 at 20 ms steps, and lifts at 200 after 120 ms, 200 px in all.
        int y = list.getHeight() / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int step = 1; step <= 5; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, 10, y - step * 40, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, 10, y - 200, 0));
        // A positive scrollY on the inner list proves the drag actually moved it before the rest
        // state is checked.
        assertTrue(TestUi.list(list).getScrollY() > 0);
    }

    /**
     * Whether the image loader holds its loads back (what its pause() sets and resume() clears).
     */
    public static boolean imagesPaused() throws Exception {
        // Reflection reaches the private engine of the ImageLoader singleton and then the
        // AtomicBoolean named paused on the engine's declared type. If either field name differs,
        // getDeclaredField throws NoSuchFieldException.
        Field engine = ImageLoader.class.getDeclaredField("engine");
        engine.setAccessible(true);
        Field paused = engine.getType().getDeclaredField("paused");
        paused.setAccessible(true);
        return ((AtomicBoolean) paused.get(engine.get(ImageLoader.getInstance()))).get();
    }

    @Test
    public void imagesLoadOnceTheListComesToRest() throws Exception {
        location(false);
        MainAcativity main = Robolectric.buildActivity(MainAcativity.class).setup().get();
        View tab = main.findViewById(R.id.main_pager);
        // Ten rows is the first page, and waiting for it makes sure there is content to drag.
        rows(tab, 10);
        dragAndRest((PullRecycler) tab.findViewById(R.id.merchant_listview));
        // Once the list rests, the loader must no longer be paused, so images of the rows now in
        // view can load.
        assertFalse(imagesPaused());
    }

    @Test
    public void backFromLocationSettingsReloadsTheFirstPage() throws Exception {
        location(false);
        MainAcativity main = Robolectric.buildActivity(MainAcativity.class).setup().get();
        View tab = main.findViewById(R.id.main_pager);
        rows(tab, 10);
        // Scrolling to the end appends the second page of five rows, for fifteen in all.
        TestUi.scrollToEnd((PullRecycler) tab.findViewById(R.id.merchant_listview));
        rows(tab, 15);
        // The location button starts a screen for a result. Answering it with RESULT_CANCELED must
        // still make the list reload, dropping back to the ten rows of page one.
        tab.findViewById(R.id.merchant_location).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        rows(tab, 10);
    }

    @Test
    public void listPagesAndReloadsWithoutLocation() throws Exception {
        location(false);
        MainAcativity main = Robolectric.buildActivity(MainAcativity.class).setup().get();
        View tab = main.findViewById(R.id.main_pager);
        // Without location, the prompt to enable it stays visible and each row's distance text is
        // empty.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.merchant_location).getVisibility());
        List<String> names = rows(tab, 10);
        assertEquals("老昆明过桥米线", names.get(0));
        assertEquals("", TestUi.texts(tab, R.id.item_orgin_distance).get(0));

        PullRecycler list = (PullRecycler) tab.findViewById(R.id.merchant_listview);
        TestUi.scrollToEnd(list);
        assertEquals("车之美汽车美容", rows(tab, 15).get(14));
        // A second scroll to the end keeps fifteen rows, so no further page is added.
        TestUi.scrollToEnd(list);
        rows(tab, 15);

        // The pull-down starts from the top of the list. The refresh must replace the fifteen rows
        // with the same ten names in the same order.
        TestUi.list(list).scrollTo(0, 0);
        TestUi.pullDown(list);
        assertEquals(names, rows(tab, 10));
    }

    @Test
    public void nearestFirstWithLocationAndTheShortcutsOpenTheirScreens() throws Exception {
        location(true);
        MainAcativity main = Robolectric.buildActivity(MainAcativity.class).setup().get();
        // Granting permissions lets the screen use the stored fix, so rows come sorted by distance
        // from it.
        TestUi.answerPermissions(main, true);
        View tab = main.findViewById(R.id.main_pager);
        assertEquals(View.GONE, tab.findViewById(R.id.merchant_location).getVisibility());
        assertEquals("滇池百货", rows(tab, 10).get(0));
        assertEquals("便民理发店", rows(tab, 10).get(1));
        // The nearest row shows its distance in metres with an m suffix.
        assertEquals("750m", TestUi.texts(tab, R.id.item_orgin_distance).get(0));

        // The shortcut opens OrginsActivity with type "1" and its own label as extras, while the
        // search button opens its screen with type "0".
        TestUi.click(main, "汽车美容");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OrginsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("type"));
        assertEquals("汽车美容", intent.getStringExtra("lable"));
        tab.findViewById(R.id.merchant_search).performClick();
        assertEquals("0", shadowOf(main).getNextStartedActivity().getStringExtra("type"));
        TestUi.click(main, "附近商户");
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BaseWebActivity.class.getName(), intent.getComponent().getClassName());
        // Trailing zeros of the fix are dropped in the query, so 102.6850 becomes x=102.685.
        assertEquals("https://app.example/home/home/merchantpoints?x=102.685&y=25.025", intent.getStringExtra("url"));
    }

    @Test
    public void rowsDialOpenTheShopsOfAParentOrTheMerchantPage() throws Exception {
        location(false);
        MainAcativity main = Robolectric.buildActivity(MainAcativity.class).setup().get();
        View tab = main.findViewById(R.id.main_pager);
        rows(tab, 10);
        // Tapping a row's phone text starts ACTION_DIAL with a tel: URI, which opens the dialler
        // without placing the call.
        TestUi.click(main, "0871-60001000");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0871-60001000", dial.getDataString());

        // A row whose address ends in " >" is a parent, and tapping that text opens its child
        // shops keyed by parentCode.
        TestUi.click(main, "昆明市滇池路14号 >");
        Intent shops = shadowOf(main).getNextStartedActivity();
        assertEquals(OrginsChildActivity.class.getName(), shops.getComponent().getClassName());
        assertEquals("M005", shops.getStringExtra("parentCode"));

        // Tapping the name opens the detail page, whose URL carries the merchant's organcode.
        TestUi.click(main, "老昆明过桥米线");
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("商户详情", page.getStringExtra("title"));
        assertEquals("https://api.example/organ/organ/merchantdetail?organcode=M001", page.getStringExtra("url"));
        // The " >" text lives in the item_orgin_isparent view, which marks parent rows.
        assertTrue(TestUi.texts(tab, R.id.item_orgin_isparent).contains("昆明市滇池路14号 >"));
    }
}
