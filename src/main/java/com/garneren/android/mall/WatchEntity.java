/*
 * Serializable holder for a watch URL, a return URL and a message, with value equality and hashing
 * over all three strings.
 */
package com.garneren.android.mall;

import java.io.Serializable;

public class WatchEntity implements Serializable{

    String watchUrl;
    String returnUrl;
    String msg;

    public String getWatchUrl() {
        return watchUrl;
    }

    public void setWatchUrl(String watchUrl) {
        this.watchUrl = watchUrl;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means a subclass instance never equals a WatchEntity.
        if (o == null || getClass() != o.getClass()) return false;

        WatchEntity that = (WatchEntity) o;

        // Null-safe: two null fields count as equal, null and non-null do not.
        if (watchUrl != null ? !watchUrl.equals(that.watchUrl) : that.watchUrl != null)
            return false;
        if (returnUrl != null ? !returnUrl.equals(that.returnUrl) : that.returnUrl != null)
            return false;
        return msg != null ? msg.equals(that.msg) : that.msg == null;

    }

    @Override
    public int hashCode() {
        // Combines the three hashes with multiplier 31, with null as 0, so all-null gives 0 and
        // equal objects give equal hashes.
        int result = watchUrl != null ? watchUrl.hashCode() : 0;
        result = 31 * result + (returnUrl != null ? returnUrl.hashCode() : 0);
        result = 31 * result + (msg != null ? msg.hashCode() : 0);
        return result;
    }
}
