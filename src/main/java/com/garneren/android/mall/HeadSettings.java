package com.garneren.android.mall;

/**
 * Value of a page's "header" message: the title text, the URL that back goes to, and whether back
 * closes the screen.
 */
public class HeadSettings {
    /**
     * Filled from the page's JSON; keys the page leaves out stay null, or false for finish.
     */
    private String text;
    private String url;
    private boolean finish;

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFinish() {
        return finish;
    }
}
