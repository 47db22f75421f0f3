/*
 * Uploads a batch of SDK log entries to v1/meta/log/upload. The constructor stores the list as the
 * request and takes debug from the caller. getEntityBytes puts each entry into one JSON array,
 * encodes it as UTF-8 and passes it to SCTXUtil.encryptData. The reply is read into an
 * UploadLogResult.
 */
package com.amap.sctx.request.tsapiLog.upload;

import android.content.Context;

import com.amap.api.col._3nslsc.mj;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传SDK日志
 */
public final class UploadLogRequest extends BaseRequest {

    public UploadLogRequest(Context context, boolean debug, List<JSONObject> logs) {
        super(context, logs);
        this.debug = debug;
    }

    @Override
    public final Map<String, String> getRequestParams() {
        return encryptedBodyParams();
    }

    /**
     * The body is the encrypted JSON array of the log entries.
     */
    @Override
    public final byte[] getEntityBytes() {
        try {
            JSONArray array = new JSONArray();
            // The request is iterated as a raw list, and each entry goes into the array as it is.
            // An empty list still yields the two-character text [] for encryption.
            for (Object log : (List<?>) request) {
                array.put(log);
            }
            return SCTXUtil.encryptData(array.toString().getBytes("utf-8"));
        } catch (Throwable e) {
            // Any failure, including a request that is not a List, yields a null body.
            return null;
        }
    }

    @Override
    public final Object parseResult(String response) throws Throwable {
        return fillStatus(new JSONObject(response), new UploadLogResult());
    }

    @Override
    public final String getPath() {
        return "v1/meta/log/upload";
    }
}
