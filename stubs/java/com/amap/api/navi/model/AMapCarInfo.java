// Stand-in for the maker's navigation SDK class AMapCarInfo: the vehicle given to navigation.
package com.amap.api.navi.model;

/**
 * Plate number and vehicle type.
 */
public class AMapCarInfo {

    private String carNumber;
    private String carType;

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getCarType() {
        return carType;
    }
}
