/*
 * Carries one log record's order context, role, timestamps and level around a LogEntry, and turns
 * them into the JSON object that Logger sends, prints and buffers. Logger fills in the timestamps,
 * role and level before it calls toJson.
 */
package com.amap.sctx.log;

import android.text.TextUtils;

import org.json.JSONObject;

public final class LogBuilder {

    public int orderStatus;
    public String orderId;
    public boolean driver;
    public long deviceTime;
    public long serverTime;
    public int level;//0:debug, 1:info, 2:warn, 3:error
    public LogEntry entry;

    /**
     * A null context leaves orderId null, so toJson later leaves out both order fields.
     */
    private LogBuilder(LogContext logContext, LogEntry entry) {
        if (logContext != null) {
            this.orderId = logContext.orderId;
            this.orderStatus = logContext.orderStatus;
        }
        this.entry = entry;
    }

    public static LogBuilder create(LogContext logContext, LogEntry entry) {
        return new LogBuilder(logContext, entry);
    }

    /**
     * 获取JSON对象
     */
    public final JSONObject toJson() {
        if (entry == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("devicets", deviceTime);
            json.put("serverts", serverTime);
            json.put("type", entry.type);
            // Only levels 1 to 3 are kept; any other value, e.g. 5 or -1, becomes 0 and is written
            // as "D", which keeps the levelNames index in range.
            if (this.level <= 0 || this.level >= Logger.levelNames.length) {
                this.level = 0;
            }
            json.put("level", Logger.levelNames[this.level]);
            json.put("role", driver ? 1 : 0);
            if (!TextUtils.isEmpty(orderId)) {
                json.put("orderid", orderId);
                json.put("orderstatus", orderStatus);
            }
            // The calling thread's id is added to the payload; if anything here throws, the partly
            // filled object is still returned.
            JSONObject payload = entry.getPayload();
            payload.put("tid", Thread.currentThread().getId());
            json.put("data", payload);
        } catch (Throwable ex) {

        }
        return json;
    }
}
