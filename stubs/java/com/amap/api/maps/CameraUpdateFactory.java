/*
 * Stand-in for the maker's map SDK class CameraUpdateFactory: makes CameraUpdates.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Makes camera changes.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position, null, 0, 0, 0, 0);
    }

    /**
     * Fits the bounds inside the view less the paddings (pixels), keeping bearing and tilt.
     */
    public static CameraUpdate newLatLngBoundsRect(LatLngBounds bounds, int paddingLeft,
                                                   int paddingRight, int paddingTop, int paddingBottom) {
        return new CameraUpdate(null, bounds, paddingLeft, paddingRight, paddingTop, paddingBottom);
    }
}
