/*
 * Serializable holder for two URLs, wacchUrl and jumpUrl, set and read through plain accessors;
 * its IMethod invork returns null.
 */
package com.garneren.android.view.webview.method;

import java.io.Serializable;

public class Watch implements IMethod, Serializable {

    private String wacchUrl;
    private String jumpUrl;

    @Override
    public String invork() {
        return null;
    }


    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getWacchUrl() {
        return wacchUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setWacchUrl(String wacchUrl) {
        this.wacchUrl = wacchUrl;
    }

}
