package com.garneren.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garneren.library.views.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user's hands do in the tests: wait while the app works, tap what shows a text.
 */
public class TestUi {

    /**
     * Runs the main looper until the condition holds, while the app's worker threads go on.
     */
    public static void until(Callable<Boolean> condition) throws Exception {
        // Wall-clock deadline of 20 seconds. Each round idles the looper, checks, then sleeps 20
        // ms so worker threads can post results.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Runs queued main-thread tasks first so the condition sees what the workers posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /**
     * Waits until the screen has started another one and hands back what it started.
     */
    public static Intent started(final Activity activity) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued for the get below.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Waits until the screen has started another one for a result and hands back that request.
     */
    public static ShadowActivity.IntentForResult startedForResult(final Activity activity) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivityForResult() != null;
            }
        });
        // The plain start of the same request is popped too, so started() does not return it
        // later.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * The text of the screen's view with this id.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the first shown view with this id shows the text.
     */
    public static void waitForText(final Activity activity, final int id, final String text) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> texts = texts(activity.getWindow().getDecorView(), id);
                // Only the first shown view with the id is compared.
                return texts.size() > 0 && text.equals(texts.get(0));
            }
        });
    }

    /**
     * Answers the screen's (or its fragment's) pending permission request as the user would.
     */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Robolectric reports a permission request as a start for a result with this action;
        // anything else queued first fails here.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        shadowOf(activity).getNextStartedActivity();
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (grant) {
                // Granting in the application as well makes later permission checks see it
                // granted.
                shadowOf(activity.getApplication()).grantPermissions(names[i]);
            }
        }
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // RESULT_OK is sent even on refusal, because the per-name results carry the answer.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
    }

    /**
     * Taps what shows the text: the view itself or the nearest enclosing view that takes taps.
     */
    public static void click(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /**
     * Taps what shows the text in the popup that opened last.
     */
    public static void clickInPopup(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
    }

    static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            fail("nothing shows " + text);
        }
        // Climbs to the nearest ancestor with a click listener, stopping at the root, whose parent
        // is not a View.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    public static View find(View view, String text) {
        // Matches the whole text and returns the first hit in depth-first order; hidden views
        // count too.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The texts of the shown views with this id, in screen order, once the screen is laid out.
     */
    public static List<String> texts(View root, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collect(root, id, texts);
        return texts;
    }

    static void collect(View view, int id, List<String> texts) {
        if (view.getId() == id && view.isShown()) {
            // Every shown view with this id must be a TextView, or the cast throws.
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }

    public static RecyclerView list(PullRecycler pullRecycler) {
        // SwipeRefreshLayout adds its own spinner view first, so the list added after it is child
        // 1.
        return (RecyclerView) ((ViewGroup) pullRecycler.getChildAt(0)).getChildAt(1);
    }

    /**
     * Scrolls the list from its top to its end, which asks for the next page.
     */
    public static void scrollToEnd(PullRecycler pullRecycler) {
        shadowOf(Looper.getMainLooper()).idle();
        list(pullRecycler).scrollTo(0, 0);
        // 100000 px passes any list's end, where RecyclerView stops; the positive dy lets
        // PullRecycler check for more.
        list(pullRecycler).scrollBy(0, 100000);
    }

    /**
     * Drags a finger down from the top of the view, as a pull to refresh.
     */
    public static void pullDown(View view) {
        long down = SystemClock.uptimeMillis();
        // Goes down at y 20, moves every 40 px from 60 to 400, and lifts at 400; event times
        // advance with y.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 20, 0));
        for (int y = 60; y <= 400; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, 50, 400, 0));
    }
}
