/*
 * Plain bean for one fix of a history track: position, fix time, bearing, height, speed and
 * accuracy. Each field has a getter and setter and stays zero or null until set.
 */
package com.amap.sctx.trace;

import com.amap.api.maps.model.LatLng;

/**
 * One point of a history track.
 */
public class SCTXTraceLocation {
    /**
     * This is a LatLng, latitude first. The hints XML that the driver test checks writes longitude
     * as x and latitude as y, so LatLng(30, 120) appears as x="120.0" y="30.0".
     */
    private LatLng location;
    /**
     * Time of the fix, in ms.
     */
    private long locatetime;
    /**
     * Bearing in degrees.
     */
    private double direction;
    /**
     * No unit is given for height here; the value is stored exactly as set.
     */
    private double height;
    /**
     * Speed in km/h.
     */
    private double speed;
    private double accuracy;

    public SCTXTraceLocation() {
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public long getLocatetime() {
        return locatetime;
    }

    public void setLocatetime(long locatetime) {
        this.locatetime = locatetime;
    }

    public double getDirection() {
        return direction;
    }

    public void setDirection(double direction) {
        this.direction = direction;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }
}
