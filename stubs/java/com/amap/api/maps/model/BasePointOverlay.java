/*
 * Stand-in for the maker's map SDK class BasePointOverlay: the common state of a point overlay
 * (marker or 3D model) on the stand-in map. It only stores what callers set; setGeoPoint turns
 * world coordinates back into a position with the inverse of MapProjection.lonlat2Geo.
 */
package com.amap.api.maps.model;

import com.amap.api.maps.model.animation.Animation;
import com.autonavi.amap.mapcore.IPoint;
import com.autonavi.amap.mapcore.MapProjection;

/**
 * A point overlay: position, visibility, rotation, animation and removal state.
 */
public abstract class BasePointOverlay {

    private volatile LatLng position;
    private volatile boolean visible = true;
    private volatile boolean removed;
    private volatile float rotateAngle;
    private volatile Animation animation;
    private volatile int infoWindowShownCount;

    protected BasePointOverlay(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /**
     * Moves the overlay to a point in world coordinates (see MapProjection).
     */
    public void setGeoPoint(IPoint point) {
        this.position = new LatLng(MapProjection.geoToLatitude(point.y),
                MapProjection.geoToLongitude(point.x));
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Takes the overlay off the map; later calls do nothing.
     */
    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    /**
     * Rotation in degrees, stored as given.
     */
    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public Animation getAnimation() {
        return animation;
    }

    /**
     * Records that the info window was asked for.
     */
    public void showInfoWindow() {
        // Nothing is shown here, unlike the SDK marker, which opens its info window.
        infoWindowShownCount++;
    }

    /**
     * How many times showInfoWindow was called.
     */
    public int getInfoWindowShownCount() {
        return infoWindowShownCount;
    }
}
