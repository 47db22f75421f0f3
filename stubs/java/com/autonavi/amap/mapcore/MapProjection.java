/*
 * Stand-in for the maker's map-core class MapProjection: longitude/latitude to integer Web
 * Mercator world coordinates and back. The world is WORLD_SIZE units wide; the origin is the
 * top-left corner (longitude -180, latitude +85.0511...), x grows east and y grows south.
 */
package com.autonavi.amap.mapcore;

/**
 * Conversion between longitude/latitude and integer Web Mercator world coordinates.
 */
public class MapProjection {

    /** Width and height of the world in grid units (2^30, about 4 cm per unit at the equator). */
    public static final int WORLD_SIZE = 1 << 30;

    /** Largest latitude the square Web Mercator world can show. */
    private static final double MAX_LATITUDE = 85.0511287798066;

    /**
     * Writes the world coordinates of (lon, lat) into out.
     */
    public static void lonlat2Geo(double lon, double lat, IPoint out) {
        double clampedLat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat));
        double sinLat = Math.sin(Math.toRadians(clampedLat));
        double x = (lon + 180.0) / 360.0;
        double y = 0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI);
        out.x = (int) Math.round(x * WORLD_SIZE);
        out.y = (int) Math.round(y * WORLD_SIZE);
    }

    /**
     * Longitude of the world x coordinate (inverse of lonlat2Geo).
     */
    public static double geoToLongitude(int x) {
        return (double) x / WORLD_SIZE * 360.0 - 180.0;
    }

    /**
     * Latitude of the world y coordinate (inverse of lonlat2Geo).
     */
    public static double geoToLatitude(int y) {
        double n = Math.PI - 2.0 * Math.PI * y / WORLD_SIZE;
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
