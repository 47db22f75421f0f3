/*
 * Stand-in for the maker's core SDK class mi: the network failure raised by the HTTP
 * transports (ov, op). Its text is one of the fixed texts the library compares.
 */
package com.amap.api.col._3nslsc;

/**
 * Network failure of one HTTP request.
 */
public final class mi extends Exception {

    private final int code;

    public mi(String text) {
        this(text, -1);
    }

    public mi(String text, int code) {
        super(text);
        this.code = code;
    }

    /** The error text (same as getMessage()). */
    public final String a() {
        return getMessage();
    }

    /** The HTTP status, or -1 when there is none. */
    public final int b() {
        return code;
    }
}
