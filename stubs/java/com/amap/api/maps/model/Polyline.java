/*
 * Stand-in for the maker's map SDK class Polyline: a line on the stand-in map holding a copy of
 * the PolylineOptions it was added with, a unique id and the changes callers make.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A polyline: the options it was added with plus its current state.
 */
public class Polyline {

    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final String id;
    private volatile List<LatLng> points;
    private volatile float zIndex;
    /**
     * Width and colour are fixed here from the options, though the SDK's Polyline also has
     * setWidth and setColor to change them later.
     */
    private final float width;
    private final int color;
    private final BitmapDescriptor customTexture;
    private volatile List<BitmapDescriptor> customTextureList;
    private volatile List<Integer> customTextureIndex;
    private final PolylineOptions.LineJoinType lineJoinType;
    private final PolylineOptions.LineCapType lineCapType;
    private final boolean dottedLine;
    private final int dottedLineType;
    private volatile boolean visible;
    private volatile float shownRangeBegin;
    private volatile float shownRangeEnd;
    private volatile float shownRatio = -1;
    private volatile boolean removed;

    /**
     * A polyline with a copy of the given options and a new id.
     */
    public Polyline(PolylineOptions options) {
        id = "Polyline" + NEXT_ID.incrementAndGet();
        points = Collections.unmodifiableList(new ArrayList<>(options.getPoints()));
        zIndex = options.getZIndex();
        width = options.getWidth();
        color = options.getColor();
        customTexture = options.getCustomTexture();
        customTextureList = copy(options.getCustomTextureList());
        customTextureIndex = copy(options.getCustomTextureIndex());
        lineJoinType = options.getLineJoinType();
        lineCapType = options.getLineCapType();
        dottedLine = options.isDottedLine();
        dottedLineType = options.getDottedLineType();
        visible = options.isVisible();
        shownRangeBegin = options.getShownRangeBegin();
        shownRangeEnd = options.getShownRangeEnd();
    }

    private static <T> List<T> copy(List<T> list) {
        return list == null ? null : Collections.unmodifiableList(new ArrayList<>(list));
    }

    public String getId() {
        return id;
    }

    /**
     * Takes the line off the map; later calls do nothing.
     */
    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    /**
     * Replaces the points with a copy of the given ones.
     */
    public void setPoints(List<LatLng> newPoints) {
        points = copy(newPoints == null ? Collections.<LatLng>emptyList() : newPoints);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Hides the line before this point position (fractions allowed).
     */
    public void setShownRatio(float ratio) {
        this.shownRatio = ratio;
    }

    public float getShownRatio() {
        return shownRatio;
    }

    /**
     * Shows only the part between the two point positions (fractions allowed).
     */
    public void setShownRange(float begin, float end) {
        this.shownRangeBegin = begin;
        this.shownRangeEnd = end;
    }

    public float getShownRangeBegin() {
        return shownRangeBegin;
    }

    public float getShownRangeEnd() {
        return shownRangeEnd;
    }

    /**
     * For each line piece, the index into the texture list (the maker's spelling).
     */
    public void setCustemTextureIndex(List<Integer> indexes) {
        this.customTextureIndex = copy(indexes);
    }

    public List<Integer> getCustomTextureIndex() {
        return customTextureIndex;
    }

    public void setCustomTextureList(List<BitmapDescriptor> textures) {
        this.customTextureList = copy(textures);
    }

    public List<BitmapDescriptor> getCustomTextureList() {
        return customTextureList;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getZIndex() {
        return zIndex;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public BitmapDescriptor getCustomTexture() {
        return customTexture;
    }

    public PolylineOptions.LineJoinType getLineJoinType() {
        return lineJoinType;
    }

    public PolylineOptions.LineCapType getLineCapType() {
        return lineCapType;
    }

    public boolean isDottedLine() {
        return dottedLine;
    }

    public int getDottedLineType() {
        return dottedLineType;
    }
}
