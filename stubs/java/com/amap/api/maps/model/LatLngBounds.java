/*
 * Stand-in for the maker's map SDK class LatLngBounds: the south-west and north-east corners of
 * the points given to its Builder (no antimeridian handling).
 */
package com.amap.api.maps.model;

/**
 * A latitude/longitude rectangle.
 */
public final class LatLngBounds {

    /** Minimum latitude and longitude; null when the builder got no point. */
    public final LatLng southwest;
    /** Maximum latitude and longitude; null when the builder got no point. */
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "southwest=" + southwest + ", northeast=" + northeast;
    }

    /**
     * Collects points; null points are ignored.
     */
    public static final class Builder {

        private double minLat = Double.NaN;
        private double minLng = Double.NaN;
        private double maxLat = Double.NaN;
        private double maxLng = Double.NaN;

        public Builder() {
        }

        public Builder include(LatLng point) {
            if (point == null) {
                return this;
            }
            if (Double.isNaN(minLat)) {
                minLat = maxLat = point.latitude;
                minLng = maxLng = point.longitude;
            } else {
                minLat = Math.min(minLat, point.latitude);
                maxLat = Math.max(maxLat, point.latitude);
                minLng = Math.min(minLng, point.longitude);
                maxLng = Math.max(maxLng, point.longitude);
            }
            return this;
        }

        /**
         * The bounds of every included point; both corners are null when none was included.
         */
        public LatLngBounds build() {
            if (Double.isNaN(minLat)) {
                return new LatLngBounds(null, null);
            }
            return new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));
        }
    }
}
