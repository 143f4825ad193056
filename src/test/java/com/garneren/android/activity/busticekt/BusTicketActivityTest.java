/*
 * Tests the bus ticket search form: the site sync service it starts, restoring a remembered
 * destination, choosing station and date through child screens, and the refusals when a choice is
 * missing. Child screens are driven by taking the intent the form started from its shadow,
 * building that activity with it, and handing its result back with receiveResult. The helpers
 * sites, syncSites and dialogMessage are also called by the order tests, so changing them affects
 * those too.
 */
package com.garneren.android.activity.busticekt;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.garneren.android.BackendRule;
import com.garneren.android.R;
import com.garneren.android.TestUi;
import com.garneren.android.db.DataBaseHelper;
import com.garneren.android.model.busticket.SiteEntity;
import com.garneren.android.service.UpdateSiteService;
import com.garneren.android.utils.DateUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.sql.SQLException;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BusTicketActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Each test starts with an empty local database of its own.
     */
    @Before
    public void freshDatabase() {
        // Clearing the shared ORMLite helper makes the next getHelper call build a new one for
        // this test.
        OpenHelperManager.setHelper(null);
    }

    /**
     * Looks the helper up on each call instead of keeping a DAO, so it follows the reset done in
     * freshDatabase.
     */
    static Dao<SiteEntity, Integer> sites() throws SQLException {
        return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DataBaseHelper.class).getDao(SiteEntity.class);
    }

    /**
     * Runs the site sync that the search form starts, until the sites it stores are all there.
     */
    public static void syncSites(final String siteId, final String name) throws Exception {
        // Robolectric only records the start the activity asks for, so the service is built and
        // run here. startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(UpdateSiteService.class).create().startCommand(0, 1);
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The sync counts as done only when there are 27 rows and the named site is
                // present. The count alone could hold with a stale name, and the name alone before
                // the last row is written.
                return sites().countOf() == 27 && name.equals(sites().queryBuilder().where().eq("siteId", siteId).queryForFirst().getName());
            }
        });
    }

    /**
     * Reads the message view of the latest dialog. It fails if no dialog has been shown, so
     * callers use it only after an action that opens one.
     */
    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString();
    }

    @Test
    public void siteSyncStoresEachSiteOnce() throws Exception {
        BusTicketActivity activity = Robolectric.buildActivity(BusTicketActivity.class).setup().get();
        // Opening the form asks for the sync service; the start is only recorded until syncSites
        // runs it.
        assertEquals(UpdateSiteService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        syncSites("5301", "安宁");

        // A second sync puts back a lost row and mends a changed one, adding none.
        sites().executeRaw("update site set name = ? where siteId = ?", "旧名", "5301");
        // Row 24 is deleted after the name was changed, so the second sync must both re-insert one
        // row and overwrite another. syncSites' check of 27 rows and the 5301 name covers both,
        // and the next line checks the restored row.
        sites().deleteById(24);
        syncSites("5301", "安宁");
        assertEquals("玉溪", sites().queryForId(24).getName());
    }

    @Test
    public void rememberedDestinationThenStationAndDateSearch() throws Exception {
        syncSites("5301", "安宁");
        // Writing 5306 into the siteName status row stands for a destination remembered from an
        // earlier order. The form shows it as 大理 on creation.
        sites().executeRaw("update systemStatus set statusValue = ? where statusName ='siteName';", "5306");
        final BusTicketActivity activity = Robolectric.buildActivity(BusTicketActivity.class).setup().get();
        assertEquals("昆明", TestUi.text(activity, R.id.busticket_startsite));
        assertEquals("大理", TestUi.text(activity, R.id.busticket_end));
        // The station name arrives after the form loads the destination's stations, so it is
        // awaited.
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "昆明西部客运站".equals(TestUi.text(activity, R.id.busticket_stationname));
            }
        });

        // The station list opens with the stations of the destination; the second is chosen.
        TestUi.click(activity, "昆明西部客运站");
        // The click started the station list for a result. Its intent builds the list, and the
        // list's result code and intent are handed back as if the list had finished.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        BusTicketChooseStationActivity station = Robolectric.buildActivity(BusTicketChooseStationActivity.class, request.intent).setup().get();
        TestUi.click(station, "昆明南部客运站");
        TestUi.click(station, "确定");
        shadowOf(activity).receiveResult(request.intent, shadowOf(station).getResultCode(), shadowOf(station).getResultIntent());
        assertEquals("昆明南部客运站", TestUi.text(activity, R.id.busticket_stationname));

        Date tomorrow = DateUtil.getNextDate(new Date());
        // The date row is tapped by its current text, so the test does not depend on which default
        // date is shown.
        TestUi.click(activity, TestUi.text(activity, R.id.busticket_date));
        request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BusTicketChooseDateActivity.class.getName(), request.intent.getComponent().getClassName());
        // The date screen is not run. A RESULT_OK with a "date" extra is enough for the form to
        // show the date in the date2Chinese form.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("date", tomorrow));
        assertEquals(DateUtil.date2Chinese(tomorrow), TestUi.text(activity, R.id.busticket_date));

        TestUi.click(activity, "查询");
        // The search starts the service list with a plain start, and the date it shows in month
        // form comes from that intent.
        final BusTicketServiceActivity services = Robolectric.buildActivity(BusTicketServiceActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(DateUtil.date2Month(tomorrow), TestUi.text(services, R.id.busticketservice_date));
        // The list fills after loading, so the test waits until some row starts at the chosen
        // station.
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestUi.texts(services.getWindow().getDecorView(), R.id.busticket_service_start).contains("昆明南部客运站");
            }
        });
        assertEquals("大理", TestUi.texts(services.getWindow().getDecorView(), R.id.busticket_service_end).get(0));
    }

    @Test
    public void eachMissingChoiceIsRefused() throws Exception {
        final BusTicketActivity activity = Robolectric.buildActivity(BusTicketActivity.class).setup().get();
        // With a fresh database nothing is remembered, so the destination field is empty.
        assertEquals("", TestUi.text(activity, R.id.busticket_end));
        TestUi.click(activity, "查询");
        assertEquals("请选择目的地", dialogMessage());
        // Resetting the dialog record makes the next dialogMessage read the dialog from the
        // station tap, not the earlier one.
        ShadowDialog.reset();
        TestUi.click(activity, "出发站");
        assertEquals("请选择目的地", dialogMessage());

        // A destination without services has no station to choose.
        TestUi.click(activity, "目的地");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // startActivityForResult is recorded both as a for-result request and as a started
        // activity, so both can be read. This one checks which screen opened.
        assertEquals(BusTicketSearchSiteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        SiteEntity site = new SiteEntity();
        site.setSiteId("5301");
        site.setName("安宁");
        // The site comes back as a SiteEntity under "result", the way the search screen returns
        // it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("result", site));
        assertEquals("安宁", TestUi.text(activity, R.id.busticket_end));
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The station field turns non-null once the lookup for the new destination
                // finishes. Waiting makes the refusal below come after that lookup.
                return activity.busTicketStationEntitiys != null;
            }
        });
        TestUi.click(activity, "查询");
        assertEquals("请选择出发站", dialogMessage());
        // After the refusal no service list has been started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
