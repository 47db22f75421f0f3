/*
 * Stand-in for the maker's map SDK class GL3DModelOptions: the texture, vertex data and fixed
 * length of a 3D model to add.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;

/**
 * Settings of a 3D model to add.
 */
public class GL3DModelOptions {

    private BitmapDescriptor texture;
    private ArrayList<Float> vertices;
    private ArrayList<Float> textureCoords;
    private int modelFixedLength;

    public GL3DModelOptions() {
    }

    public GL3DModelOptions textureDrawable(BitmapDescriptor texture) {
        this.texture = texture;
        return this;
    }

    public GL3DModelOptions vertexData(ArrayList<Float> vertices, ArrayList<Float> textureCoords) {
        this.vertices = vertices;
        this.textureCoords = textureCoords;
        return this;
    }

    /**
     * Draws the model with this length in screen pixels whatever the zoom.
     */
    public GL3DModelOptions setModelFixedLength(int length) {
        this.modelFixedLength = length;
        return this;
    }

    public BitmapDescriptor getTexture() {
        return texture;
    }

    public ArrayList<Float> getVertices() {
        return vertices;
    }

    public ArrayList<Float> getTextureCoords() {
        return textureCoords;
    }

    public int getModelFixedLength() {
        return modelFixedLength;
    }
}
