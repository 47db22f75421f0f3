/*
 * Stand-in for the maker's core SDK class ng: the log channel of one SDK, which sends entries
 * to the maker's log service. Here nothing is sent: the channel keeps its switches and the
 * latest entries in memory and never throws.
 */
package com.amap.api.col._3nslsc;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Log channel, one per SDK identity.
 */
public final class ng {

    /** Entries kept at most; older ones are dropped. */
    private static final int MAX_ENTRIES = 1000;
    private static final Map<mv, ng> CHANNELS = new HashMap<>();

    private final ArrayDeque<nf> entries = new ArrayDeque<>();
    private Context context;
    private boolean started;
    private boolean debug;
    private boolean info;
    private boolean warn;
    private boolean error;
    private List<String> keyIds;
    private boolean realtimeUpload;

    private ng() {
    }

    /** The channel of this SDK identity (null is an identity too). */
    public static synchronized ng a(mv sdk) {
        ng channel = CHANNELS.get(sdk);
        if (channel == null) {
            channel = new ng();
            CHANNELS.put(sdk, channel);
        }
        return channel;
    }

    /** Starts the channel with its level switches and key ids. */
    public synchronized void a(Context context, boolean debug, boolean info, boolean warn, boolean error,
            List<String> keyIds) {
        a(context);
        a(debug, info, warn, error, keyIds);
    }

    /** Starts the channel with a context only. */
    public synchronized void a(Context context) {
        this.context = context;
        this.started = true;
    }

    /** Sets the level switches and key ids. */
    public synchronized void a(boolean debug, boolean info, boolean warn, boolean error, List<String> keyIds) {
        this.debug = debug;
        this.info = info;
        this.warn = warn;
        this.error = error;
        this.keyIds = keyIds;
    }

    /** Sets real-time upload on or off (nothing is uploaded here). */
    public synchronized void a(boolean realtimeUpload) {
        this.realtimeUpload = realtimeUpload;
    }

    /** Keeps one entry. */
    public synchronized void a(nf entry) {
        if (entry == null) {
            return;
        }
        if (entries.size() >= MAX_ENTRIES) {
            entries.removeFirst();
        }
        entries.addLast(entry);
    }

    /** Stops the channel. */
    public synchronized void a() {
        this.started = false;
    }

    /** Flushes the channel; nothing is sent, so the entries stay. */
    public synchronized void b() {
    }
}
