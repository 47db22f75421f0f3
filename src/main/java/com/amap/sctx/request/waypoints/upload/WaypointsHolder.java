/*
 * Wraps one WaypointsData so that it can be handed to WaypointsUploadRequest as its request
 * object.
 */
package com.amap.sctx.request.waypoints.upload;

/**
 * WaypointsUploadRequest 的请求参数
 */
public final class WaypointsHolder {

    private WaypointsData waypoints;

    public WaypointsHolder(WaypointsData waypoints) {
        this.waypoints = waypoints;
    }

    public WaypointsData getWaypoints() {
        return waypoints;
    }
}
