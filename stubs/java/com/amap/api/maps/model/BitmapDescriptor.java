/*
 * Stand-in for the maker's map SDK class BitmapDescriptor: an image for markers and line
 * textures, holding a Bitmap and, when it came from an asset, the asset name.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * An image used by the map.
 */
public class BitmapDescriptor {

    private volatile Bitmap bitmap;
    private final String assetName;

    public BitmapDescriptor(Bitmap bitmap) {
        this(bitmap, null);
    }

    public BitmapDescriptor(Bitmap bitmap, String assetName) {
        this.bitmap = bitmap;
        this.assetName = assetName;
    }

    /**
     * The image; null after recycle.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Name of the asset the image was read from, or null.
     */
    public String getAssetName() {
        return assetName;
    }

    /**
     * Frees the image; getBitmap returns null afterwards.
     */
    public void recycle() {
        Bitmap b = bitmap;
        bitmap = null;
        if (b != null && !b.isRecycled()) {
            b.recycle();
        }
    }
}
