/*
 * Holds the custom JPush message permission name as a string constant.
 */
package com.garneren.android;

public final  class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.garneren.android.permission.JPUSH_MESSAGE";
    }
}
