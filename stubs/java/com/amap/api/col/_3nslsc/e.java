/*
 * Stand-in for the maker's core SDK interface e: the push connection (b) closed or failed.
 */
package com.amap.api.col._3nslsc;

/**
 * Disconnect callback of the push connection.
 */
public interface e {

    /** The connection closed or could not be opened. */
    void a();
}
