package com.garneren.library.js;

import java.util.ArrayList;
import java.util.List;

/**
 * URL helpers for the web view protocols.
 */
public class UrlUtils {

    /**
     * Splits a query string (still encoded) into alternating names and values, as OkHttp's HttpUrl
     * does: "a=1&b" gives [a, 1, b, null]. A null query gives an empty list.
     */
    public static List<String> queryStringToNamesAndValues(String query) {
        List<String> result = new ArrayList<>();
        if (query == null) {
            return result;
        }
        // "<=" lets a trailing or lone part count as a pair: "a=1&" gives [a, 1, "", null], and ""
        // gives ["", null].
        for (int pos = 0; pos <= query.length(); ) {
            int ampersand = query.indexOf('&', pos);
            if (ampersand == -1) {
                ampersand = query.length();
            }
            int equals = query.indexOf('=', pos);
            // An "=" past the next "&" belongs to a later pair, so this name has no value.
            if (equals == -1 || equals > ampersand) {
                result.add(query.substring(pos, ampersand));
                result.add(null);
            } else {
                result.add(query.substring(pos, equals));
                // Only the first "=" splits: "a=b=c" gives [a, b=c].
                result.add(query.substring(equals + 1, ampersand));
            }
            pos = ampersand + 1;
        }
        return result;
    }
}
