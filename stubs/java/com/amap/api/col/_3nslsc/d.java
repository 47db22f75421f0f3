/*
 * Stand-in for the maker's core SDK interface d: one message of the push connection (b).
 */
package com.amap.api.col._3nslsc;

import org.json.JSONObject;

/**
 * Message callback of the push connection.
 */
public interface d {

    /** A message arrived (one JSON object). */
    void a(b conn, JSONObject message);
}
