package com.amap.sctx.core;

import com.amap.api.maps.model.LatLng;

/**
 * Where the car stands on the route: the index of the route point the car is at, the (matched)
 * position, whether it lies on the route, and the bearing to draw the car with.
 */
public final class RouteSection {

    private final int index;
    private final LatLng position;
    private final boolean matched;
    /**
     * Not set by the constructor, so it is 0 until setBearing is called after the section is
     * built.
     */
    private float bearing;

    public RouteSection(int index, LatLng position, boolean matched) {
        this.index = index;
        this.position = position;
        this.matched = matched;
    }

    public int getIndex() {
        return index;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * @return true when the position was matched onto the route
     */
    public boolean isMatched() {
        return matched;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }
}
