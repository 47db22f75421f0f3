/*
 * Stand-in for the maker's map SDK class CameraUpdate: one camera change, either a new camera
 * position or a bounds rectangle to fit with paddings in pixels.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLngBounds;

/**
 * A camera change made by CameraUpdateFactory.
 */
public final class CameraUpdate {

    private final CameraPosition cameraPosition;
    private final LatLngBounds bounds;
    private final int paddingLeft;
    private final int paddingRight;
    private final int paddingTop;
    private final int paddingBottom;

    CameraUpdate(CameraPosition cameraPosition, LatLngBounds bounds,
                 int paddingLeft, int paddingRight, int paddingTop, int paddingBottom) {
        this.cameraPosition = cameraPosition;
        this.bounds = bounds;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
    }

    /**
     * Whether this update fits bounds (else it sets a camera position).
     */
    public boolean isBoundsUpdate() {
        return bounds != null;
    }

    /** The new camera position, or null for a bounds update. */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** The bounds to fit, or null for a camera-position update. */
    public LatLngBounds getBounds() {
        return bounds;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    @Override
    public String toString() {
        if (bounds != null) {
            return "bounds " + bounds + " padding left=" + paddingLeft + " right=" + paddingRight
                    + " top=" + paddingTop + " bottom=" + paddingBottom;
        }
        return "position " + cameraPosition;
    }
}
