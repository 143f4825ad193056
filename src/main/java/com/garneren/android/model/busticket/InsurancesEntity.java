/*
 * Wraps a list of InsuranceEntity items. The setter and getter share one list reference and copy
 * nothing.
 */
package com.garneren.android.model.busticket;

import java.io.Serializable;
import java.util.List;

public class InsurancesEntity implements Serializable {
    List<InsuranceEntity> list;

    public List<InsuranceEntity> getList() {
        return list;
    }

    public void setList(List<InsuranceEntity> list) {
        this.list = list;
    }
}
