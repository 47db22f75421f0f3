package com.amap.sctx.log;

import org.json.JSONObject;

/**
 * Log entry of one module and action, with an optional detail.
 */
public final class LogRecord extends LogEntry {

    /**
     * Whether the entry logs a call of the public API.
     */
    public final boolean apiCall;
    public final String module;
    public final String action;
    private String detail;

    public LogRecord(boolean apiCall, String module, String action) {
        super("sdk");
        this.apiCall = apiCall;
        this.module = module;
        this.action = action;
    }

    /**
     * Reads the message field from LogEntry, which Logger also sets, so a later Logger call
     * overwrites what setMessage stored.
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    protected void fillPayload(JSONObject payload) throws Exception {
        // Written as 1 or 0, not as a JSON boolean.
        payload.put("api", apiCall ? 1 : 0);
        payload.put("module", module);
        payload.put("action", action);
        if (detail != null) {
            payload.put("detail", detail);
        }
    }
}
