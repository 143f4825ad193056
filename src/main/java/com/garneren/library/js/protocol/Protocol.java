package com.garneren.library.js.protocol;

import com.garneren.library.js.UrlUtils;

import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Protocol implements ParseAble {

    /**
     * Each constant is matched with "://" appended, case-sensitively.
     */
    public static final String HTTP = "http";
    public static final String HTTPS = "https";
    public static final String SCRIPT = "script";
    public static final String TEL = "tel";

    /**
     * Stays null when the URL starts with none of the four recognised prefixes; parsing still
     * continues.
     */
    private String scheme;
    private String url;
    private Map<String, String> params;
    private String path;
    private String authority;

    /**
     * Every exception becomes a ProtocolException with an empty message. This includes a
     * NullPointerException from a null url and parse's own "path lossed", so callers never see
     * that detail.
     */
    public static Protocol getInstance(String url) throws ProtocolException {

        try {
            Protocol protocolData = new Protocol();
            protocolData.parse(url);
            return protocolData;
        } catch (Exception e) {
            throw new ProtocolException("");
        }
    }

    @Override
    public void parse(String url) throws ProtocolException {

        if (url.startsWith(HTTPS + "://")) {
            setScheme(HTTPS);
        }
        if (url.startsWith(SCRIPT + "://")) {
            setScheme(SCRIPT);
        }
        if (url.startsWith(HTTP + "://")) {
            setScheme(HTTP);
        }
        if (url.startsWith(TEL + "://")) {
            setScheme(TEL);
        }
        // Stored before the rewrite below, so getUrl returns the URL exactly as received.
        setUrl(url);

        url = url.replace(SCRIPT + "://", HTTP + "://").replace(TEL + "://", HTTP + "://");
        try {
            URL parsed = new URL(url);
            Map<String, String> params = new HashMap<String, String>();
            List<String> namesAndValues = UrlUtils.queryStringToNamesAndValues(parsed.getQuery());
            // The list is read as alternating names and values, so an odd length is rejected.
            if (namesAndValues.size() % 2 != 0) throw new ProtocolException("");
            for (int i = 0; i < namesAndValues.size() - 1; i += 2) {
                // A HashMap keeps the last value for a repeated name, so id=1&id=2 leaves id
                // mapped to 2.
                params.put(namesAndValues.get(i), namesAndValues.get(i + 1));
            }
            setParams(params);

            setPath(parsed.getPath());
            setAuthority(parsed.getAuthority());

        } catch (MalformedURLException e) {
            throw new ProtocolException("");
        } catch (IndexOutOfBoundsException e) {
            throw new ProtocolException("path lossed");
        }
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getAuthority() {
        return authority;
    }
}
