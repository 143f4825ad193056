/*
 * Looks up an installed package's version name through the PackageManager.
 */
package com.garneren.library.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about installed packages.
 */
public class ApkUtil {

    public static String findVersionNameByName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
