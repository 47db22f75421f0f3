/*
 * Stand-in for the maker's map SDK class PolylineOptions: a fluent holder of line settings,
 * copied into the Polyline when it is added.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of a polyline to add.
 */
public class PolylineOptions {

    /**
     * How two line pieces are joined.
     */
    public enum LineJoinType {
        /**
         * This stub's join enum holds only LineJoinBevel and LineJoinRound, unlike AMap's
         * LineJoinType, which also has LineJoinMiter.
         */
        LineJoinBevel,
        LineJoinRound
    }

    /**
     * How the line ends are drawn.
     */
    public enum LineCapType {
        /**
         * This stub's cap enum holds only LineCapButt and LineCapRound, unlike AMap's LineCapType,
         * which also has LineCapSquare and LineCapArrow.
         */
        LineCapButt,
        LineCapRound
    }

    private final List<LatLng> points = new ArrayList<>();
    private float zIndex;
    private float width = 10f;
    private int color = 0xFF000000;
    private BitmapDescriptor customTexture;
    private List<BitmapDescriptor> customTextureList;
    private List<Integer> customTextureIndex;
    private LineJoinType lineJoinType = LineJoinType.LineJoinBevel;
    private LineCapType lineCapType = LineCapType.LineCapButt;
    private boolean dottedLine;
    private int dottedLineType;
    private boolean visible = true;
    private float shownRangeBegin = -1;
    private float shownRangeEnd = -1;

    public PolylineOptions() {
    }

    public PolylineOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    /**
     * Line colour as ARGB.
     */
    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions setCustomTexture(BitmapDescriptor texture) {
        this.customTexture = texture;
        return this;
    }

    public PolylineOptions setCustomTextureList(List<BitmapDescriptor> textures) {
        this.customTextureList = textures;
        return this;
    }

    /**
     * For each line piece, the index into the texture list.
     */
    public PolylineOptions setCustomTextureIndex(List<Integer> indexes) {
        this.customTextureIndex = indexes;
        return this;
    }

    public PolylineOptions lineJoinType(LineJoinType type) {
        this.lineJoinType = type;
        return this;
    }

    public PolylineOptions lineCapType(LineCapType type) {
        this.lineCapType = type;
        return this;
    }

    public PolylineOptions setDottedLine(boolean dottedLine) {
        this.dottedLine = dottedLine;
        return this;
    }

    public PolylineOptions setDottedLineType(int type) {
        this.dottedLineType = type;
        return this;
    }

    public PolylineOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /**
     * Appends the points.
     */
    public PolylineOptions addAll(Iterable<LatLng> newPoints) {
        for (LatLng p : newPoints) {
            points.add(p);
        }
        return this;
    }

    /**
     * Replaces the points.
     */
    public void setPoints(List<LatLng> newPoints) {
        points.clear();
        if (newPoints != null) {
            points.addAll(newPoints);
        }
    }

    /**
     * Shows only the part between the two point positions (fractions allowed).
     */
    public PolylineOptions setShownRange(float begin, float end) {
        this.shownRangeBegin = begin;
        this.shownRangeEnd = end;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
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

    public List<BitmapDescriptor> getCustomTextureList() {
        return customTextureList;
    }

    public List<Integer> getCustomTextureIndex() {
        return customTextureIndex;
    }

    public LineJoinType getLineJoinType() {
        return lineJoinType;
    }

    public LineCapType getLineCapType() {
        return lineCapType;
    }

    public boolean isDottedLine() {
        return dottedLine;
    }

    public int getDottedLineType() {
        return dottedLineType;
    }

    public boolean isVisible() {
        return visible;
    }

    public float getShownRangeBegin() {
        return shownRangeBegin;
    }

    public float getShownRangeEnd() {
        return shownRangeEnd;
    }
}
