package com.garneren.android.mall;

/**
 * A message that a page sends through the bridge: the key names what the page asks for, the value
 * goes with it (a HeadSettings for "header", otherwise the value's text).
 */
public class WebSettings<T> {
    /**
     * The key as the page sent it, in its original case; only "header" is matched without regard
     * to case.
     */
    private String key;
    private T value;

    public WebSettings(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }
}
