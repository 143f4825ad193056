package com.garneren.android;

import android.app.Activity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The system's part between two screens: opening the one started for a result and handing its
 * result back.
 */
public class ScreenResults {
    /**
     * Request code of each screen opened by start(), kept until answer() hands it back; shared by
     * all tests.
     */
    private static final Map<Activity, Integer> requestCodes = new HashMap<>();

    /**
     * Opens the screen that the caller started for a result last.
     */
    public static <T extends Activity> ActivityController<T> start(Activity caller, Class<T> type) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        // The same start is also queued as a plain one; it is popped so it is not mistaken for a
        // later start.
        shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, request.intent).setup();
        requestCodes.put(controller.get(), request.requestCode);
        return controller;
    }

    public static <T extends Activity> T open(Activity caller, Class<T> type) {
        return start(caller, type).get();
    }

    /**
     * Hands the result of the finished screen back to the caller.
     */
    public static void answer(Activity caller, Activity started) {
        assertTrue(started.isFinishing());
        // started must come from start(); otherwise the code is missing and unboxing it throws.
        shadowOf(caller).callOnActivityResult(requestCodes.remove(started), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
    }
}
