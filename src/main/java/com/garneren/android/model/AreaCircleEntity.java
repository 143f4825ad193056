package com.garneren.android.model;

/**
 * A business circle, or a distance in the distance group, with how many merchants it holds.
 */
public class AreaCircleEntity {
    /**
     * All values are text as the server sends them, including quantity.
     */
    String circleId;
    String circleName;
    String quantity;

    public String getCircleId() {
        return circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public String getQuantity() {
        return quantity;
    }
}
