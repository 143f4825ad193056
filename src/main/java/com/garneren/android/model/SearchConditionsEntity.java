package com.garneren.android.model;

import java.util.List;

/**
 * A group of the area filter: the first group holds distances, the others a district's business
 * circles.
 */
public class SearchConditionsEntity {
    String areaName;
    /**
     * Null when the answer has no list for this group.
     */
    List<AreaCircleEntity> areaCircleEntityList;

    public String getAreaName() {
        return areaName;
    }

    public List<AreaCircleEntity> getAreaCircleEntityList() {
        return areaCircleEntityList;
    }
}
