/*
 * Uploads a passenger's route edits. The holder given to the constructor is kept by the base class
 * and read back as request when the body is built. The body is JSON encrypted through SCTXUtil,
 * and the request parameters come from the base class's encryptedBodyParams. The answer is parsed
 * into a WaypointsUploadResponse with its status filled in.
 */
package com.amap.sctx.request.waypoints.upload;

import android.content.Context;

import com.amap.api.col._3nslsc.mj;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 上传乘客修改的途经点、起终点
 */
public final class WaypointsUploadRequest extends BaseRequest {

    public WaypointsUploadRequest(Context context, WaypointsHolder holder) {
        super(context, holder);
    }

    @Override
    public final Map<String, String> getRequestParams() {
        return encryptedBodyParams();
    }

    /**
     * The body is the encrypted JSON of the order id, the parts that changed and the type.
     */
    @Override
    public final byte[] getEntityBytes() {
        try {
            WaypointsData data = ((WaypointsHolder) request).getWaypoints();
            JSONObject jo = new JSONObject();
            jo.put("orderId", data.orderId);
            // A null list is left out of the JSON entirely, so the server sees only the parts that
            // were set.
            if (data.viaPoints != null) {
                jo.put("viaPoints", SCTXUtil.joinLatLngs(data.viaPoints));
            }
            if (data.startEnd != null) {
                jo.put("startEnd", SCTXUtil.joinLatLngs(data.startEnd));
            }
            jo.put("type", data.type);
            return SCTXUtil.encryptData(jo.toString().getBytes("utf-8"));
        } catch (Throwable e) {
            // Any failure, including a holder of another type or a JSON error, yields a null body.
            return null;
        }
    }

    @Override
    public final Object parseResult(String response) throws Throwable {
        return fillStatus(new JSONObject(response), new WaypointsUploadResponse());
    }

    @Override
    public final String getPath() {
        return "v1/traffic/track/waypoints/upload";
    }
}
