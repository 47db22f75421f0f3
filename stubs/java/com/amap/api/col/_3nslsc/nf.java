/*
 * Stand-in for the maker's core SDK class nf: one entry of the log channel (ng).
 */
package com.amap.api.col._3nslsc;

/**
 * One log entry.
 */
public final class nf {

    /** True for an error entry. */
    final boolean error;
    final String orderId;
    final String content;

    private nf(boolean error, String orderId, String content) {
        this.error = error;
        this.orderId = orderId;
        this.content = content;
    }

    /** A normal entry (levels D, I, W). */
    public static nf a(String orderId, String content) {
        return new nf(false, orderId, content);
    }

    /** An error entry (level E). */
    public static nf b(String orderId, String content) {
        return new nf(true, orderId, content);
    }
}
