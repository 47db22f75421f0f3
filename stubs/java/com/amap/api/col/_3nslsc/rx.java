/*
 * Stand-in for the maker's core SDK interface rx: the listener of the upload websocket (rw).
 */
package com.amap.api.col._3nslsc;

/**
 * Events of the upload websocket; called on the socket's threads.
 */
public interface rx {

    /** The socket opened. */
    void a();

    /** An answer to a sent message arrived. */
    void a(sa msg);

    /** Sending msg failed with this error code. */
    void a(int reason, sa msg);

    /** The socket closed with this close code. */
    void a(int reason);

    /** The socket failed. */
    void a(Exception e);
}
