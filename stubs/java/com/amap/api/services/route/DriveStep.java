/*
 * Stand-in for the maker's search SDK class DriveStep: one step of a drive path with its length
 * (metres), time (seconds), points and traffic pieces.
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * One step of a drive path.
 */
public class DriveStep {

    private final float distance;
    private final float duration;
    private final List<LatLonPoint> polyline;
    private final List<TMC> tmcs;

    public DriveStep(float distance, float duration, List<LatLonPoint> polyline, List<TMC> tmcs) {
        this.distance = distance;
        this.duration = duration;
        this.polyline = polyline;
        this.tmcs = tmcs;
    }

    /** Length in metres. */
    public float getDistance() {
        return distance;
    }

    /** Time in seconds. */
    public float getDuration() {
        return duration;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    /** Traffic pieces in order; consecutive pieces share their joint point. */
    public List<TMC> getTMCs() {
        return tmcs;
    }
}
