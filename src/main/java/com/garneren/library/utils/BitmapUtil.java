package com.garneren.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Reads bitmaps with less memory than decoding through the resources' drawable cache.
 */
public class BitmapUtil {

    /**
     * The image resource decoded as RGB_565.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 takes 2 bytes a pixel instead of 4 and has no alpha, so transparent areas come
        // out opaque.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, options);
    }

    /**
     * The image in the file, or null when it holds none.
     */
    public static Bitmap readBitMap(File file) {
        // Decoded at full size in the default config, unlike the resource variant.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
