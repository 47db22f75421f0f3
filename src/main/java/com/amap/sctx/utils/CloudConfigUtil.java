package com.amap.sctx.utils;

import android.content.Context;

import com.amap.sctx.log.LogConfig;
import com.amap.sctx.log.Logger;

/**
 * Applies the cached remote configuration when a controller's thread starts.
 */
public final class CloudConfigUtil {

    private CloudConfigUtil() {
    }

    /**
     * Hands the cached log configuration, if any, to the logger.
     */
    public static void load(Context context, boolean driver) {
        // Without a context nothing can be read, and the logger keeps its current config.
        if (context == null) {
            return;
        }
        LogConfig config = SCTXUtil.loadLogConfig(context, driver);
        // If nothing is cached, the logger's config stays unchanged.
        if (config != null) {
            Logger.setConfig(config);
        }
    }
}
