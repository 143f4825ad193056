/*
 * Checks the about screen's fixed labels and the advert screen. The advert test seeds the image
 * loader's disk cache with a small PNG under the advert's image URL before building the activity,
 * so the image can show from the cache. It then checks that the cached file is gone, waits for the
 * countdown, and taps it to leave with RESULT_OK.
 */
package com.garneren.android.activity.about;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.TestUi;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutShowsTheAppAndTheCompany() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Each assertion compares the whole label, prefix and value together, so a change to
        // either breaks it.
        assertEquals("版本号：1.0", ((TextView) activity.findViewById(R.id.about_version)).getText().toString());
        assertEquals("客服电话：400-000-0000", ((TextView) activity.findViewById(R.id.about_phone)).getText().toString());
        assertEquals("邮箱：service@company.example", ((TextView) activity.findViewById(R.id.about_email)).getText().toString());
        assertEquals("官网：http://www.company.example", ((TextView) activity.findViewById(R.id.about_net)).getText().toString());
    }

    @Test
    public void advertiseShowsTheCachedImageCountsDownAndReturnsOk() throws Exception {
        // A 4x4 ARGB bitmap compressed to PNG gives real image bytes, so the image view can be
        // given a drawable from the cache.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ImageLoader.getInstance().getDiskCache().save(AdvertiseActivity.IMGURL, new ByteArrayInputStream(png.toByteArray()), null);

        AdvertiseActivity activity = Robolectric.buildActivity(AdvertiseActivity.class).setup().get();
        assertNotNull(((ImageView) activity.findViewById(R.id.adversite_imgbg)).getDrawable());
        // The cached file no longer exists once the screen has shown it. Without the seeding
        // above, this check and the drawable check could not both pass.
        assertFalse(ImageLoader.getInstance().getDiskCache().get(AdvertiseActivity.IMGURL).exists());
        final TextView time = (TextView) activity.findViewById(R.id.advertise_time);
        // The countdown label changes on a timer, so the check waits for it to read 4 with the
        // skip text instead of asserting at once.
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "4   跳过".equals(time.getText().toString());
            }
        });
        // Tapping the countdown label skips the wait: the screen finishes with RESULT_OK before
        // the count ends.
        time.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
