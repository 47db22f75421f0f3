/*
 * Stand-in for the maker's core SDK class pe: one statistics event.
 */
package com.amap.api.col._3nslsc;

import android.content.Context;

/**
 * One statistics event.
 */
public final class pe {

    final String sdk;
    final String version;
    final String key;
    String value;

    public pe(Context context, String sdk, String version, String key) {
        this.sdk = sdk;
        this.version = version;
        this.key = key;
    }

    /** Sets the event's payload (JSON text). */
    public final void a(String value) {
        this.value = value;
    }
}
