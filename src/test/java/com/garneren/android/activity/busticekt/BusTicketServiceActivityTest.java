/*
 * Tests the service list for one route and day against the backend from BackendRule. open builds
 * the screen with the intent the search form would send, from a fixed start site to the
 * destination given. The tests check a weekday's and a weekend's services, the screen shown for a
 * day with none, the order screen a service opens, the window that the day buttons keep to, and
 * the toast shown when the server is down.
 */
package com.garneren.android.activity.busticekt;

import android.content.Intent;
import android.view.View;

import com.garneren.android.BackendRule;
import com.garneren.android.R;
import com.garneren.android.TestUi;
import com.garneren.android.model.busticket.BusTicketServiceEntity;
import com.garneren.android.model.busticket.SiteEntity;
import com.garneren.android.utils.DateUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BusTicketServiceActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Opens the list as the search form does, for a destination and departure station.
     */
    static BusTicketServiceActivity open(String siteId, String name, String stationId, Date date) {
        // Site id and end site id get the same value, so the destination sent matches either
        // field.
        SiteEntity end = new SiteEntity();
        end.setSiteId(siteId);
        end.setEndSiteId(siteId);
        end.setName(name);
        end.setStationId(stationId);
        Intent intent = new Intent().putExtra("startSite", new SiteEntity("昆明", 1)).putExtra("endSite", end).putExtra("date", date);
        return Robolectric.buildActivity(BusTicketServiceActivity.class, intent).setup().get();
    }

    /**
     * Waits for the departure times to match in order; with no times given it matches an empty
     * list.
     */
    static void timesAre(final BusTicketServiceActivity activity, final String... times) throws Exception {
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestUi.texts(activity.getWindow().getDecorView(), R.id.busticket_service_time).equals(Arrays.asList(times));
            }
        });
    }

    @Test
    public void servicesOfTwoDaysAndAnEmptyDay() throws Exception {
        // The 14:00 service to 大理 runs on working days only, and so does the one to 丽江.
        Calendar calendar = Calendar.getInstance();
        // Days to the next Friday: (FRIDAY - today + 7) % 7, 0 if today is Friday; on a Tuesday
        // (3) it is (6 - 3 + 7) % 7 = 3.
        Date friday = DateUtil.getNextDate(new Date(), (Calendar.FRIDAY - calendar.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        final BusTicketServiceActivity activity = open("5306", "大理", "1", friday);
        timesAre(activity, "08:00", "14:00");
        // The statuses line up with the times: 08:00 on sale, 14:00 sold out.
        assertEquals(Arrays.asList("在售", "售罄"), TestUi.texts(activity.getWindow().getDecorView(), R.id.busticket_service_status));
        assertEquals("昆明-大理", TestUi.text(activity, R.id.toolbar_title));

        // The day after Friday is a Saturday, so the working-day 14:00 service drops out.
        TestUi.click(activity, "后一天");
        assertEquals(DateUtil.date2Month(DateUtil.getNextDate(friday)), TestUi.text(activity, R.id.busticketservice_date));
        timesAre(activity, "08:00");
        TestUi.click(activity, "08:00");
        // A tap on a service starts the order screen with the service in "serviceEntity", dated
        // the day shown.
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusTicketCommitOrderActivity.class.getName(), order.getComponent().getClassName());
        BusTicketServiceEntity service = (BusTicketServiceEntity) order.getSerializableExtra("serviceEntity");
        assertEquals(DateUtil.date2Normal(DateUtil.getNextDate(friday)), service.getDate());
        assertEquals("138.5", service.getAmount());

        // 丽江 has no Saturday service, so the no-service view shows and the list is hidden.
        final BusTicketServiceActivity empty = open("5311", "丽江", "1", DateUtil.getNextDate(friday));
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.findViewById(R.id.busticketservice_noservice).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, empty.findViewById(R.id.busticketservice_service).getVisibility());
    }

    @Test
    public void dayButtonsKeepToTheCalendarsWindow() {
        BusTicketServiceActivity today = open("5306", "大理", "1", new Date());
        // The previous-day button is off on today, and the next-day button is off 8 days ahead,
        // the last day the screen allows.
        assertFalse(today.findViewById(R.id.busticketservice_pre).isClickable());
        assertTrue(today.findViewById(R.id.busticketservice_next).isClickable());
        BusTicketServiceActivity last = open("5306", "大理", "1", DateUtil.getNextDate(new Date(), 8));
        assertTrue(last.findViewById(R.id.busticketservice_pre).isClickable());
        assertFalse(last.findViewById(R.id.busticketservice_next).isClickable());
    }

    @Test
    public void deadServerShowsTheToast() throws Exception {
        // The server is stopped before the screen opens, so its first request fails.
        backend.backend.stop();
        open("5306", "大理", "1", new Date());
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
