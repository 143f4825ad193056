/*
 * Carries a single public string, key, which callers read and write directly, with no accessors.
 */
package com.garneren.android.model;

public class WebViewJson {
    public String key;
}
