/*
 * Stand-in for the maker's map-core class IPoint: a mutable point on the integer world grid
 * written by MapProjection.lonlat2Geo.
 */
package com.autonavi.amap.mapcore;

/**
 * A point in integer world coordinates (x grows east, y grows south).
 */
public class IPoint {

    public int x;
    public int y;

    public IPoint() {
    }

    public IPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
