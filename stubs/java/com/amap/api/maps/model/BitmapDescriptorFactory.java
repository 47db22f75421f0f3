/*
 * Stand-in for the maker's map SDK class BitmapDescriptorFactory: reads an image from
 * assets/<name> on the classpath.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Makes BitmapDescriptors.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * The image in assets/&lt;assetName&gt; on the classpath; null when it is absent or cannot be
     * decoded.
     */
    public static BitmapDescriptor fromAsset(String assetName) {
        if (assetName == null) {
            return null;
        }
        ClassLoader loader = BitmapDescriptorFactory.class.getClassLoader();
        try (InputStream in = loader == null ? null : loader.getResourceAsStream("assets/" + assetName)) {
            if (in == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? null : new BitmapDescriptor(bitmap, assetName);
        } catch (IOException e) {
            return null;
        }
    }
}
