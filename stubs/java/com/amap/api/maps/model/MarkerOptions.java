/*
 * Stand-in for the maker's map SDK class MarkerOptions: a fluent holder of marker settings,
 * copied into the Marker when it is added.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;

/**
 * Settings of a marker to add.
 */
public class MarkerOptions {

    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private boolean flat;
    private float zIndex;
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;
    private ArrayList<BitmapDescriptor> rotatingIcons;
    private float angleOffset;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions setFlat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    /**
     * Icons shown by direction, starting at angleOffset degrees.
     */
    public MarkerOptions rotatingIcons(ArrayList<BitmapDescriptor> icons, float angleOffset) {
        this.rotatingIcons = icons;
        this.angleOffset = angleOffset;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isFlat() {
        return flat;
    }

    public float getZIndex() {
        return zIndex;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public ArrayList<BitmapDescriptor> getRotatingIcons() {
        return rotatingIcons;
    }

    public float getAngleOffset() {
        return angleOffset;
    }
}
