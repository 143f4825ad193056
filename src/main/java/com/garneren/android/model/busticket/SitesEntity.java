/*
 * Wraps a private list of SiteEntity items. The setter stores its lis argument as is.
 */
package com.garneren.android.model.busticket;

import java.io.Serializable;
import java.util.List;

public class SitesEntity implements Serializable {
    private List<SiteEntity> list;

    public List<SiteEntity> getList() {
        return list;
    }

    public void setList(List<SiteEntity> lis) {
        this.list = lis;
    }
}
