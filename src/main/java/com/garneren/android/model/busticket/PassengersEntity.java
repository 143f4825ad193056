/*
 * Wraps a list of PassengerEntity items. The setter and getter share one list reference and copy
 * nothing.
 */
package com.garneren.android.model.busticket;

import java.io.Serializable;
import java.util.List;

public class PassengersEntity implements Serializable{
    List<PassengerEntity> list;

    public List<PassengerEntity> getList() {
        return list;
    }

    public void setList(List<PassengerEntity> list) {
        this.list = list;
    }
}
