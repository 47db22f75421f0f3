/*
 * Log entry of type "navi" that records a navigation method name and, when set, a data string.
 */
package com.amap.sctx.log;

import org.json.JSONObject;

/**
 * Log entry of one navigation event, with optional data.
 */
public final class LogMessage extends LogEntry {

    public final String method;
    private String data;

    public LogMessage(String method) {
        super("navi");
        this.method = method;
    }

    /**
     * Data can be set after construction, so it is read only when the payload is built.
     */
    public void setData(String data) {
        this.data = data;
    }

    @Override
    protected void fillPayload(JSONObject payload) throws Exception {
        payload.put("method", method);
        // The "data" key is added only when data was set. The method name is always put.
        if (data != null) {
            payload.put("data", data);
        }
    }
}
