/*
 * Stand-in for the maker's search SDK class TMC: the traffic status of one piece of a drive step
 * ("畅通", "缓行", "拥堵", "严重拥堵" or another text) and the points of that piece.
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * Traffic on one piece of a drive step.
 */
public class TMC {

    private final String status;
    private final List<LatLonPoint> polyline;

    public TMC(String status, List<LatLonPoint> polyline) {
        this.status = status;
        this.polyline = polyline;
    }

    public String getStatus() {
        return status;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }
}
