/*
 * Stand-in for the maker's core SDK class mw: the canonical text of the request params that
 * gets signed (see mm).
 */
package com.amap.api.col._3nslsc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Param helpers.
 */
public final class mw {

    private mw() {
    }

    /**
     * Turns each entry into "name=value" (null value = empty, no URL encoding), sorts these
     * texts and joins them with "&". {b="2", a=null} gives "a=&b=2"; a null map gives "".
     */
    public static String b(Map<String, String> params) {
        if (params == null) {
            return "";
        }
        List<String> entries = new ArrayList<>(params.size());
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            entries.add(entry.getKey() + "=" + value);
        }
        Collections.sort(entries);
        return String.join("&", entries);
    }
}
