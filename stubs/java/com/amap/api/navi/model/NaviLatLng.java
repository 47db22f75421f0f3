// Stand-in for the maker's navigation SDK class NaviLatLng: a coordinate of a calculated path.
package com.amap.api.navi.model;

/**
 * A latitude/longitude pair in degrees.
 */
public class NaviLatLng {

    private final double latitude;
    private final double longitude;

    public NaviLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
