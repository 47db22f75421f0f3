/*
 * Stand-in for the maker's core SDK class uh: the headers of the push connection (b).
 */
package com.amap.api.col._3nslsc;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ordered connect headers.
 */
public final class uh {

    final Map<String, String> headers = new LinkedHashMap<>();

    public uh() {
    }

    /** Adds (or replaces) one header. */
    public final void a(String name, String value) {
        headers.put(name, value);
    }
}
