package com.amap.sctx.trace;

import java.util.List;

/**
 * Result of a history trace search: the number of tracks and the tracks.
 */
public class SCTXTraceResult {
    /**
     * Number of tracks the server holds.
     */
    public int counts;
    /**
     * Set apart from counts; iterate this list, not counts. It may be null until filled.
     */
    public List<SCTXTrace> tracks;

    public SCTXTraceResult() {
    }
}
