// Stand-in for the maker's navigation SDK class AMapNaviLink: one link of a step of a path.
package com.amap.api.navi.model;

import java.util.List;

/**
 * A run of coordinates with one traffic status (0 unknown .. 4 severely congested).
 */
public class AMapNaviLink {

    private final List<NaviLatLng> coords;
    private final int length;
    private final int trafficStatus;
    private final int roadType;

    public AMapNaviLink(List<NaviLatLng> coords, int length, int trafficStatus, int roadType) {
        this.coords = coords;
        this.length = length;
        this.trafficStatus = trafficStatus;
        this.roadType = roadType;
    }

    public List<NaviLatLng> getCoords() {
        return coords;
    }

    /** Length in metres. */
    public int getLength() {
        return length;
    }

    public int getTrafficStatus() {
        return trafficStatus;
    }

    public int getRoadType() {
        return roadType;
    }
}
