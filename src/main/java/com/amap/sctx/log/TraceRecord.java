package com.amap.sctx.log;

import org.json.JSONObject;

/**
 * Log entry of one request attempt: its path and extra information (times, ids) as JSON text.
 */
public final class TraceRecord extends LogEntry {

    public final String path;
    private String extraInfo;

    public TraceRecord(String path) {
        super("request");
        this.path = path;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    protected void fillPayload(JSONObject payload) throws Exception {
        payload.put("path", path);
        if (extraInfo != null) {
            // Goes in as a string holding JSON text, not as a nested object.
            payload.put("extra", extraInfo);
        }
    }
}
