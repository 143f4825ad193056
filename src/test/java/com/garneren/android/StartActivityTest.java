/*
 * Robolectric tests of the launcher screen, run as a user would use it. launch builds
 * StartActivity, checks that its first permission request is for storage and answers it through
 * TestUi, and waitForStart then runs the main looper until the launcher has started another
 * screen. putWelcomeImage places a small PNG in the image loader's disk cache under WELCOME, and
 * the tests expect the ad group and countdown to show only when that image is there. clearImages
 * empties both caches before each test so that an image saved by one test cannot leak into the
 * next. The tests check the direct start, the full countdown from 5 to 0 even after a refusal, and
 * skipping by a tap.
 */
package com.garneren.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.garneren.android.activity.MainAcativity;
import com.garneren.android.activity.StartActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * Cache key for the welcome image; the countdown tests only see the ad group because the image
     * is cached under this same key.
     */
    static final String WELCOME = "https://app.example/ecommerce/ecommerce/welpage";

    /**
     * Runs before every test; the ImageLoader instance is shared across tests, so without this an
     * image saved earlier would keep the ad showing in a test that expects none.
     */
    @Before
    public void clearImages() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

    /**
     * Starts the launcher and answers its storage permission request as a user would.
     */
    static StartActivity launch(boolean grant) {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // setup() has already run create, start and resume, so the storage request is pending
        // before answerPermissions replies to it.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        TestUi.answerPermissions(activity, grant);
        return activity;
    }

    static Intent waitForStart(final Activity activity) throws Exception {
        // A one-element array, because the anonymous Callable can only write into effectively
        // final locals; it carries the intent out of the poll.
        final Intent[] started = new Intent[1];
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent from the queue, so it is kept here
                // rather than read a second time after the wait.
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    static void putWelcomeImage() throws Exception {
        // A 4x4 ARGB bitmap compressed to PNG gives real image bytes that the loader can decode.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        ImageLoader.getInstance().getDiskCache().save(WELCOME, new ByteArrayInputStream(out.toByteArray()), null);
    }

    @Test
    public void withoutImageOpensMainScreenAtOnce() throws Exception {
        StartActivity activity = launch(true);
        Intent intent = waitForStart(activity);
        assertEquals(MainAcativity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // With no cached image the ad group stays hidden and the main screen starts at once.
        assertEquals(View.GONE, activity.findViewById(R.id.adversite_group).getVisibility());

        MainAcativity main = Robolectric.buildActivity(MainAcativity.class, intent).setup().get();
        List<String> tabs = new ArrayList<>();
        // Reads the labels of the first three children of main_tabs, in order; each child must be
        // a TextView.
        for (int index : new int[]{0, 1, 2}) {
            tabs.add(((TextView) ((android.view.ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(index)).getText().toString());
        }
        assertEquals("[商户, 购物, 我的]", tabs.toString());
    }

    @Test
    public void countdownRunsToMainScreenEvenWhenRefused() throws Exception {
        putWelcomeImage();
        // The storage permission is refused here, and the countdown still has to run to the end.
        final StartActivity activity = launch(false);
        final TextView time = (TextView) activity.findViewById(R.id.advertise_time);
        final List<String> seen = new ArrayList<>();
        Intent intent = null;
        // Each pass waits for one new countdown text or for the launcher to finish; the loop stops
        // once a started intent appears.
        while (intent == null) {
            TestUi.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    String text = time.getText().toString();
                    // A text is recorded only when it differs from the last one recorded, so
                    // another looper tick that still shows 5 adds nothing.
                    if (!text.isEmpty() && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(text))) {
                        seen.add(text);
                        return true;
                    }
                    // Stops waiting when the launcher finishes between ticks, so the started
                    // intent can be read.
                    return activity.isFinishing();
                }
            });
            // The ad group must remain visible at every tick until the main screen starts.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.adversite_group).getVisibility());
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // Six texts counting from 5 down to 0, each followed by the skip label.
        assertEquals("[5   跳过, 4   跳过, 3   跳过, 2   跳过, 1   跳过, 0   跳过]", seen.toString());
        assertEquals(MainAcativity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void tappingCountdownSkipsToMainScreen() throws Exception {
        putWelcomeImage();
        final StartActivity activity = launch(true);
        final TextView time = (TextView) activity.findViewById(R.id.advertise_time);
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the countdown label is both shown and filled before tapping it.
                return time.isShown() && time.getText().length() > 0;
            }
        });
        // The tap starts the main screen and finishes the launcher at once, without waiting for
        // the countdown.
        time.performClick();
        assertEquals(MainAcativity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
