package com.garneren.library.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Reads images into bitmaps.
 */
public class BitmapUtil {

    /**
     * The image in the file, or null when it holds none.
     */
    public static Bitmap readBitMap(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
