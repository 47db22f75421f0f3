/*
 * Stand-in for the maker's map SDK 3D-model overlay returned by AMap.addGL3DModel: a point
 * overlay that keeps the GL3DModelOptions it was added with. It starts without a position.
 */
package com.amap.api.maps.model;

/**
 * A 3D model drawn at a point.
 */
public class GL3DModel extends BasePointOverlay {

    private final GL3DModelOptions options;

    public GL3DModel(GL3DModelOptions options) {
        super(null);
        this.options = options;
    }

    public GL3DModelOptions getOptions() {
        return options;
    }
}
