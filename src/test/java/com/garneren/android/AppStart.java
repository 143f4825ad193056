package com.garneren.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garneren.android.activity.MainAcativity;
import com.garneren.android.activity.StartActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the README's start command. It opens the launcher under Robolectric as a user
 * would, with the backend stand-in started and garneren.server pointing at it, grants the storage
 * permission, follows it to the main screen and prints what that shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void start() throws Exception {
        // Grants storage, then waits for the launcher to start its next screen and takes that
        // intent.
        StartActivity start = StartActivityTest.launch(true);
        Intent intent = StartActivityTest.waitForStart(start);
        // setup() runs the screen through create, start and resume before the checks below.
        final Activity main = Robolectric.buildActivity(MainAcativity.class, intent).setup().get();
        // The merchant tab asks for the location permission when location is on.
        if (shadowOf(main).peekNextStartedActivityForResult() != null) {
            TestUi.answerPermissions(main, true);
        }
        // Waits up to 20 seconds until a shown item_orgin_name view exists, so the list has rows.
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !TestUi.texts(main.getWindow().getDecorView(), R.id.item_orgin_name).isEmpty();
            }
        });
        StringBuilder text = new StringBuilder();
        collect(main.getWindow().getDecorView(), text);
        System.out.println("== " + main.getClass().getSimpleName() + " ==\n" + text);
    }

    /**
     * Walks depth first, in child order. A hidden view skips its whole subtree, and empty texts
     * are left out.
     */
    static void collect(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
