/*
 * Stand-in for the maker's core SDK class mm: request timestamp, request signature (scode)
 * and the X-INFO header.
 */
package com.amap.api.col._3nslsc;

import android.content.Context;
import android.os.Build;

/**
 * Signing helpers.
 */
public final class mm {

    private mm() {
    }

    /** Timestamp ts: the current time in milliseconds. */
    public static String a() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Signature scode = mr.c(appKey + ts + paramString), where appKey is mj.f(context) ("" when
     * absent) and paramString the sorted "name=value" params (see mw.b).
     */
    public static String a(Context context, String ts, String paramString) {
        String key = mj.f(context);
        return mr.c((key == null ? "" : key) + ts + paramString);
    }

    /**
     * X-INFO header: package, SDK, device model and Android level, e.g.
     * "package=com.example;sdk=sctx/4.3.5;model=Pixel;os=35". Never throws.
     */
    public static String b(Context context) {
        String pkg = "";
        try {
            if (context != null) {
                pkg = context.getPackageName();
            }
        } catch (Throwable ignored) {
            // keep the empty package
        }
        return "package=" + pkg + ";sdk=sctx/4.3.5;model=" + Build.MODEL + ";os=" + Build.VERSION.SDK_INT;
    }
}
