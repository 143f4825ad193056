package com.garneren.android.view.webview.protocol;

import com.garneren.android.view.webview.UrlUtils;

import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Protocol implements ParseAble {
    public static final String HTTPS = "https";
    public static final String HTTP = "http";
    public static final String TEL = "tel";
    public static final String SCRIPT = "script";
    public static final String MALL_JB = "wvjbscheme";
    public static final String JS_CALL = "js-call";
    private String scheme;
    private String url;
    private Map<String, String> params;
    private String authority;
    private String path;


    /**
     * Because every exception is caught here, callers never see parse's "path lossed" message.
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
        // Only the listed prefixes set a scheme; any other URL is refused.
        if (url.startsWith("https://")) {
            setScheme(HTTPS);
        }
        if (url.startsWith("script://")) {
            setScheme(SCRIPT);
        }
        if (url.startsWith("http://")) {
            setScheme(HTTP);
        }
        if (url.startsWith("tel://") || url.startsWith("tel:")) {
            setScheme(TEL);
        }
        if (url.startsWith("wvjbscheme://")) {
            setScheme(MALL_JB);
        }
        if (url.startsWith("js-call://")) {
            setScheme(JS_CALL);
        }
        if (scheme == null) throw new ProtocolException("");
        setUrl(url);

        url = url.replace("script://", "http://")
                .replace("tel://", "http://")
                .replace("tel:", "http://")
                .replace("wvjbscheme://", "http://")
                .replace("js-call://", "http://");

        try {
            URL u = new URL(url);
            Map<String, String> map = new HashMap<>();
            List<String> namesAndValues = UrlUtils.queryStringToNamesAndValues(u.getQuery());
            // The list alternates names and values, so an odd length means a name without a value
            // and is refused.
            if (namesAndValues.size() % 2 != 0) throw new ProtocolException("");
            for (int i = 0; i < namesAndValues.size() - 1; i += 2) {
                map.put(namesAndValues.get(i), namesAndValues.get(i + 1));
            }
            // These fields are set only after the whole query has been read, so a refused query
            // leaves params, path and authority on this instance unchanged.
            params = map;
            this.path = u.getPath();
            this.authority = u.getAuthority();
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
