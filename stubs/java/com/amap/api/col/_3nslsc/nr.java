/*
 * Stand-in for the maker's core SDK class nr: the crash/exception reporter, which sends to the
 * maker's service. Here nothing is sent: the latest reports are kept in memory and it never
 * throws.
 */
package com.amap.api.col._3nslsc;

import android.content.Context;

import java.util.ArrayDeque;

/**
 * Exception reporter.
 */
public final class nr {

    /** Reports kept at most; older ones are dropped. */
    private static final int MAX_REPORTS = 200;
    private static final ArrayDeque<String> REPORTS = new ArrayDeque<>();
    private static Context context;
    private static mv sdk;

    private nr() {
    }

    /** Starts the reporter for this SDK. */
    public static synchronized void a(Context context, mv sdk) {
        nr.context = context;
        nr.sdk = sdk;
    }

    /** Keeps one report: "module/action: throwable". Never throws. */
    public static synchronized void c(Throwable throwable, String module, String action) {
        try {
            if (REPORTS.size() >= MAX_REPORTS) {
                REPORTS.removeFirst();
            }
            REPORTS.addLast(module + "/" + action + ": " + throwable);
        } catch (Throwable ignored) {
            // a report must never disturb the caller
        }
    }
}
