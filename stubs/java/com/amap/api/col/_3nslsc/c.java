/*
 * Stand-in for the maker's core SDK interface c: the push connection (b) opened for the first
 * time.
 */
package com.amap.api.col._3nslsc;

/**
 * First-open callback of the push connection.
 */
public interface c {

    /** The connection opened. */
    void a(b conn);
}
