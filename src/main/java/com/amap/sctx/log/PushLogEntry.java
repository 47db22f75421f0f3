/*
 * Log entry of type "push" that stores one received push message text under the "push" key.
 */
package com.amap.sctx.log;

import org.json.JSONObject;

/**
 * Log entry of one received push message.
 */
public final class PushLogEntry extends LogEntry {

    public final String pushMessage;

    public PushLogEntry(String pushMessage) {
        super("push");
        this.pushMessage = pushMessage;
    }

    @Override
    protected void fillPayload(JSONObject payload) throws Exception {
        payload.put("push", pushMessage);
    }
}
