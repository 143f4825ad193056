package com.garneren.android.view.webview;

import java.util.List;

/**
 * URL helpers for the web view protocols; the work is done by the library's UrlUtils.
 */
public class UrlUtils {

    /**
     * Alternating names and values of a query string; see com.garneren.library.js.UrlUtils.
     */
    public static List<String> queryStringToNamesAndValues(String query) {
        // Only delegates, so both packages split query strings the same way.
        return com.garneren.library.js.UrlUtils.queryStringToNamesAndValues(query);
    }
}
