/*
 * Stand-in for the maker's core SDK class pf: the statistics switch and submit, which send to
 * the maker's service. Here nothing is sent: while switched on, the latest events are kept in
 * memory. Never throws.
 */
package com.amap.api.col._3nslsc;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Statistics submit.
 */
public final class pf {

    /** Events kept at most; older ones are dropped. */
    private static final int MAX_EVENTS = 200;
    private static final ArrayDeque<pe> EVENTS = new ArrayDeque<>();
    private static boolean enabled;
    private static int mode;

    private pf() {
    }

    /** Switches statistics on or off; mode is kept as given (its meaning is not known). */
    public static synchronized void a(boolean enabled, int mode) {
        pf.enabled = enabled;
        pf.mode = mode;
    }

    /** Keeps one event while statistics are on. */
    public static synchronized void a(pe event, Context context) {
        if (!enabled || event == null) {
            return;
        }
        if (EVENTS.size() >= MAX_EVENTS) {
            EVENTS.removeFirst();
        }
        EVENTS.addLast(event);
    }

    /** The keys (e.g. "O012") of the kept events, oldest first. */
    public static synchronized List<String> keys() {
        List<String> keys = new ArrayList<>();
        for (pe event : EVENTS) {
            keys.add(event.key);
        }
        return keys;
    }
}
