/*
 * Stand-in for the maker's core SDK class hd: the navigation settings of one application
 * (whether to show the camera distance). It only keeps the flag.
 */
package com.amap.api.col._3nslsc;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Navigation settings, one per application context.
 */
public final class hd {

    private static final Map<Context, hd> SETTINGS = new WeakHashMap<>();
    private boolean showCameraDistance;

    private hd() {
    }

    /** The settings of the context's application. */
    public static synchronized hd a(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        hd settings = SETTINGS.get(app);
        if (settings == null) {
            settings = new hd();
            SETTINGS.put(app, settings);
        }
        return settings;
    }

    /** Shows or hides the camera distance. */
    public final void a(boolean showCameraDistance) {
        this.showCameraDistance = showCameraDistance;
    }
}
