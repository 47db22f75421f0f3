/*
 * Reports the chosen route to v1/traffic/track/selectroute/upload. It sends the order id, route id
 * and order status as parameters. It then passes the parsed reply and a new SelectUploadResponse
 * to fillStatus.
 */
package com.amap.sctx.request.selectroute.upload;

import android.content.Context;

import com.amap.api.col._3nslsc.mj;
import com.amap.sctx.request.BaseRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 行前选路：上传选中的路线
 */
public final class SelectRouteUploadRequest extends BaseRequest {

    /**
     * The parameters are sent as a form, not as binary.
     */
    public SelectRouteUploadRequest(Context context, SelectRouteUpload upload) {
        super(context, upload);
        // binaryEntity is cleared right after the super constructor, so it replaces whatever value
        // that constructor left.
        binaryEntity = false;
    }

    @Override
    public final Map<String, String> getRequestParams() {
        SelectRouteUpload upload = (SelectRouteUpload) request;
        Map<String, String> map = new HashMap<String, String>(8);
        map.put("key", mj.f(context));
        map.put("orderId", upload.getOrderId());
        map.put("routeId", upload.getRouteId());
        // The status is sent as decimal text, so 3 goes out as "3".
        map.put("orderStatus", String.valueOf(upload.getOrderStatus()));
        return map;
    }

    @Override
    public final Object parseResult(String response) throws Throwable {
        return fillStatus(new JSONObject(response), new SelectUploadResponse());
    }

    @Override
    public final String getPath() {
        return "v1/traffic/track/selectroute/upload";
    }
}
