/*
 * Stand-in for the maker's core SDK class mj: the app key, read from the app's manifest.
 */
package com.amap.api.col._3nslsc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * App identity helpers.
 */
public final class mj {

    /** Name of the manifest meta-data that holds the app key. */
    private static final String KEY_META_DATA = "com.amap.sctx.apikey";

    private mj() {
    }

    /**
     * The app key: the value of the application's meta-data "com.amap.sctx.apikey". Null when
     * the context is null or the meta-data is absent. Never throws.
     */
    public static String f(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            Object value = info.metaData.get(KEY_META_DATA);
            return value == null ? null : String.valueOf(value);
        } catch (Throwable t) {
            return null;
        }
    }
}
