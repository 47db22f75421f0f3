package com.amap.sctx.log;

import org.json.JSONObject;

/**
 * One log entry: its type and message, and the payload written as "data" by LogBuilder.
 */
public abstract class LogEntry {

    /**
     * Entry type, written as "type".
     */
    public final String type;
    /**
     * Log line, set by Logger on every call.
     */
    public String message;

    protected LogEntry(String type) {
        this.type = type;
    }

    /**
     * The entry's data: the message plus what the subclass adds. Never null.
     */
    public JSONObject getPayload() {
        JSONObject payload = new JSONObject();
        // Any exception is swallowed: fields put before the failure stay and a payload is still
        // returned.
        try {
            // Put first so the message survives a failure in fillPayload. A null message leaves no
            // "message" key, as JSONObject.put drops null values.
            payload.put("message", message);
            fillPayload(payload);
        } catch (Throwable ex) {

        }
        return payload;
    }

    /**
     * Adds the subclass's own fields to the payload.
     */
    protected abstract void fillPayload(JSONObject payload) throws Exception;
}
