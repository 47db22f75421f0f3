/*
 * Stand-in for the maker's core SDK class mn: the device's network state.
 */
package com.amap.api.col._3nslsc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network helpers.
 */
public final class mn {

    private mn() {
    }

    /** The active network, or null when there is none. */
    public static NetworkInfo p(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
