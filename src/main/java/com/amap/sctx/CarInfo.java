/*
 * Holds the car that serves an order as plain fields that callers set and read. No field is
 * checked or derived, so each value stays as set. A field that is never set keeps the Java
 * default: 0 for the ints and null for the strings.
 */
package com.amap.sctx;

/**
 * The car serving an order.
 */
public class CarInfo {
    /**
     * Vehicle type; with 1 the navigation gets no car (no plate restrictions).
     */
    private int vehicleType;
    /**
     * Stored as given, with no format or empty check.
     */
    private String plateNumber;
    /**
     * Power type: 0, 1 or 2.
     */
    private int powerType;
    private String vehicleID;
    /**
     * City code, e.g. "010".
     */
    private String city;

    /**
     * Leaves every field at its default until a setter runs.
     */
    public CarInfo() {
    }

    public int getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public int getPowerType() {
        return powerType;
    }

    public void setPowerType(int powerType) {
        this.powerType = powerType;
    }

    public String getVehicleID() {
        return vehicleID;
    }

    public void setVehicleID(String vehicleID) {
        this.vehicleID = vehicleID;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
