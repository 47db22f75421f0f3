// Stand-in for the maker's navigation SDK class NaviPoi: a start, way or end point given to route
// calculation.
package com.amap.api.navi.model;

import com.amap.api.maps.model.LatLng;

/**
 * A named point; the coordinate may be null when only a POI id is known.
 */
public class NaviPoi {

    private final String name;
    private final LatLng coordinate;
    private final String poiId;

    public NaviPoi(String name, LatLng coordinate, String poiId) {
        this.name = name;
        this.coordinate = coordinate;
        this.poiId = poiId;
    }

    public String getName() {
        return name;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public String getPoiId() {
        return poiId;
    }
}
