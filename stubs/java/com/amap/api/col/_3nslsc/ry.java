/*
 * Stand-in for the maker's core SDK class ry: the options of the upload websocket (rw).
 */
package com.amap.api.col._3nslsc;

/**
 * Options of one upload websocket.
 */
public final class ry {

    String url;
    String orderId;
    String key;
    mv sdk;
    boolean flagF;
    boolean flagB;

    public ry() {
    }

    /** Service URL (ws:// or wss://). */
    public final void a(String url) {
        this.url = url;
    }

    /** Order id of this connection. */
    public final void b(String orderId) {
        this.orderId = orderId;
    }

    /** Sets a flag (its meaning is not known; kept only). */
    public final void f() {
        this.flagF = true;
    }

    /** Sets a flag (its meaning is not known; kept only). */
    public final void b() {
        this.flagB = true;
    }

    /** SDK identity (may be null); its user agent goes into the User-Agent header. */
    public final void a(mv sdk) {
        this.sdk = sdk;
    }

    /** App key. */
    public final void c(String key) {
        this.key = key;
    }
}
