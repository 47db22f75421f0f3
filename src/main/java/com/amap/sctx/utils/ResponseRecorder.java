package com.amap.sctx.utils;

import android.content.Context;

import com.amap.sctx.core.SctxException;
import com.amap.sctx.log.LogBuilder;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.Logger;

/**
 * Records a raw answer before it is parsed, as a debug log line when verbose logging is on.
 */
public final class ResponseRecorder {

    private ResponseRecorder() {
    }

    /**
     * Callers treat an SctxException from here as a refused (unauthorised) answer.
     */
    public static void record(Context context, String response, String apiPath, boolean driver) throws SctxException {
        // Returns at once unless verbose logging is on, so the log line is never built otherwise.
        if (!Logger.verbose) {
            return;
        }
        Logger.debug(driver, "收到返回结果 " + apiPath + ": " + response,
                LogBuilder.create(null, new LogRecord(false, "ResponseRecorder", apiPath)));
    }
}
