/*
 * Stand-in for the maker's core SDK interface f: the push connection (b) opened again after
 * the server closed it.
 */
package com.amap.api.col._3nslsc;

/**
 * Re-open callback of the push connection.
 */
public interface f {

    /** The connection opened again. */
    void b(b conn);
}
