/*
 * Stand-in for the maker's search SDK class WalkStep: one step of a walk path with its length
 * (metres), time (seconds) and points.
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * One step of a walk path.
 */
public class WalkStep {

    private final float distance;
    private final float duration;
    private final List<LatLonPoint> polyline;

    public WalkStep(float distance, float duration, List<LatLonPoint> polyline) {
        this.distance = distance;
        this.duration = duration;
        this.polyline = polyline;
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
}
