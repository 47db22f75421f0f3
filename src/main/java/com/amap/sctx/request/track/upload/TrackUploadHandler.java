/*
 * Posts one driver location report. It turns the TrackUploadData inside the request into a JSON
 * body, encrypts it and sends it with key and cipher as URL parameters, then reads back only the
 * error code, message and detail. getEntityBytes builds the body once and caches the encrypted
 * bytes on the handler. Later calls therefore return those same bytes even if the data object
 * changes. buildJsonBody writes the JSON by hand and decides from the data's values which keys to
 * include.
 */
package com.amap.sctx.request.track.upload;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.col._3nslsc.mj;
import com.amap.api.maps.model.LatLng;
import com.amap.sctx.SCTXRelayOrderInfo;
import com.amap.sctx.core.routeinfo.RoutePathInfo;
import com.amap.sctx.log.LogBuilder;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.Logger;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 轨迹上传接口
 */
public final class TrackUploadHandler extends BaseRequest {

    /**
     * Filled by the first successful UTF-8 encryption and guarded by the handler's monitor. It is
     * never cleared, so one handler always yields one fixed body.
     */
    private byte[] cachedBytes;

    /**
     * b64=1 would mark a base64 body; this handler posts the raw encrypted bytes.
     */
    private final boolean base64 = false;

    public TrackUploadHandler(Context context, TrackUploadRequest trackUploadRequest) {
        super(context, trackUploadRequest);
        // Upload is a POST with an encrypted JSON body (getEntityBytes), unlike the unencrypted
        // GET used for queries.
    }

    @Override
    public final Object parseResult(String content) throws Throwable {
        return parseUploadResult(content);
    }

    /**
     * Missing errmsg or errdetail fall back to empty strings through the opt getters, and without
     * errcode the code stays -1. Only text that is not JSON throws.
     */
    private static TrackUploadResult parseUploadResult(String content) throws Throwable {
        JSONObject object = new JSONObject(content);
        int errCode = -1;
        String errMsg = "";
        String errDetail = "";
        if (object.has("errcode")) {
            errCode = object.optInt("errcode");
            errMsg = object.optString("errmsg");
            errDetail = object.optString("errdetail");
        }
        TrackUploadResult result = new TrackUploadResult();
        result.code = errCode;
        result.message = errMsg;
        result.detail = errDetail;
        return result;
    }

    @Override
    public final Map<String, String> getRequestParams() {
        // Only key and cipher go into the URL. The b64 flag is not added while base64 is false.
        Map<String, String> params = new HashMap<>(8);
        params.put("key", mj.f(context));
        params.put("cipher", ((TrackUploadRequest) request).getUploadData().cipher);
        if (base64) {
            params.put("b64", "1");
        }
        return params;
    }

    /**
     * Values are appended as they stand, without quoting rules applied. A null string such as id
     * or pathId therefore appears as the text null inside its quotes.
     */
    public final String buildJsonBody() {
        TrackUploadData uploadData = ((TrackUploadRequest) request).getUploadData();
        String trafficstatus = "";
        // Null, empty or the literal text "null" all count as no traffic status, and the key is
        // then left out. dataVersion below is cleaned the same way but is always sent, as an empty
        // string when missing.
        if (uploadData.trafficStatus != null && uploadData.trafficStatus.length() > 0 &&
                !"null".equals(uploadData.trafficStatus)) {
            trafficstatus = uploadData.trafficStatus;
        }
        String dataVersion = "";
        if (uploadData.dataVersion != null && uploadData.dataVersion.length() > 0
                && !"null".equals(uploadData.dataVersion)) {
            dataVersion = uploadData.dataVersion;
        }
        boolean pointsValid = uploadData.points != null && uploadData.points.size() > 0;
        LatLng curPosition = uploadData.position;
        // A missing position falls back to the first route point. With neither present,
        // curPosition stays null and is passed to latLngToString as is.
        if (curPosition == null && pointsValid) {
            curPosition = uploadData.points.get(0);
        }
        StringBuilder jsonBodyBuilder = new StringBuilder();
        jsonBodyBuilder.append("{");
        jsonBodyBuilder.append("\"id\":\"").append(uploadData.id).append("\"");
        if (!SCTXUtil.isBlankString(productId)) {
            jsonBodyBuilder.append(",\"cpProduct\":\"").append(productId).append("\"");
            Logger.info(true, "司机端上传路线、路况、位置信息使用传入的productId: " + productId, LogBuilder.create(null,
                    new LogRecord(false, "RouteTrackUploadHandler", "generateApushMessageJson")));
        }
        // points, pathId, tollCost and trafficLightCount go out only with a non-empty point list.
        // Their numbers are quoted, e.g. tollCost 12 becomes "tollCost":"12".
        if (pointsValid) {
            jsonBodyBuilder.append(",\"points\":\"").append(SCTXUtil.joinLatLngs(uploadData.points)).append("\"");
            jsonBodyBuilder.append(",\"pathId\":\"").append(uploadData.pathId).append("\"");
            jsonBodyBuilder.append(",\"tollCost\":\"").append(uploadData.tollCost).append("\"");
            jsonBodyBuilder.append(",\"trafficLightCount\":\"").append(uploadData.trafficLightCount).append("\"");
        }
        List<RoutePathInfo> navipaths = uploadData.navipaths;
        if (navipaths != null) {
            jsonBodyBuilder.append(",\"navipaths\":\"");
            jsonBodyBuilder.append(SCTXUtil.encodeNaviPaths(navipaths));
            jsonBodyBuilder.append("\"");
        }
        jsonBodyBuilder.append(",\"navipathsInst\":\"").append(uploadData.navipathsInst).append("\"");
        if (!TextUtils.isEmpty(trafficstatus)) {
            jsonBodyBuilder.append(",\"trafficstatus\":\"").append(trafficstatus).append("\"");
        }
        // orderstatus, speed, matchRoute, pointIndex and direction are written as bare JSON
        // numbers, unlike the quoted tollCost.
        jsonBodyBuilder.append(",\"orderstatus\":").append(uploadData.orderStatus);
        jsonBodyBuilder.append(",\"position\":\"").append(SCTXUtil.latLngToString(curPosition)).append("\"");
        jsonBodyBuilder.append(",\"links\":\"1-1\"");
        jsonBodyBuilder.append(",\"speed\":").append(SCTXUtil.roundTo2Decimals(uploadData.speed));
        jsonBodyBuilder.append(",\"matchRoute\":").append(uploadData.matchRoute);
        jsonBodyBuilder.append(",\"pointIndex\":").append(uploadData.pointIndex);
        if (!TextUtils.isEmpty(uploadData.userInfos)) {
            jsonBodyBuilder.append(",\"userinfos\":\"").append(uploadData.userInfos).append("\"");
        }

        jsonBodyBuilder.append(",\"direction\":")
                .append(SCTXUtil.roundTo3Decimals(uploadData.direction));
        int runningMileage = uploadData.mileage;
        // For example, a mileage of -1 drops the key, while 0 is kept as "mileage":0.
        if (runningMileage >= 0) {// 负数无效，可省略
            jsonBodyBuilder.append(",\"mileage\":").append(runningMileage);
        }
        int runningDistance = uploadData.distance;
        if (runningDistance >= 0) {
            jsonBodyBuilder.append(",\"distance\":").append(runningDistance);
        }

        int runningDuration = uploadData.duration;
        if (runningDuration >= 0) {
            jsonBodyBuilder.append(",\"duration\":").append(runningDuration);
        }

        // The timestamp is taken when the body is built. Because getEntityBytes caches the result,
        // a resend through the same handler keeps the first timestamp.
        String timeStamp = SCTXUtil.formatNow();
        jsonBodyBuilder.append(",\"dataversion\":\"").append(dataVersion).append("\"");
        jsonBodyBuilder.append(",\"timestamp\":\"").append(timeStamp).append("\"");
        SCTXRelayOrderInfo relayOrder = uploadData.relayOrder;
        // relayData is a nested JSON object rather than a string. It holds the relay order id,
        // relayFirst and the relay start position.
        if (relayOrder != null) {
            jsonBodyBuilder.append(",\"relayData\":{");
            jsonBodyBuilder.append("\"relayOrderId\":\"").append(relayOrder.getOrderId()).append("\",");
            jsonBodyBuilder.append("\"isFirst\":\"").append(uploadData.relayFirst).append("\",");
            jsonBodyBuilder.append("\"relayPosition\":\"").append(SCTXUtil.latLngToString(relayOrder.getStartPosition()))
                    .append("\"");
            jsonBodyBuilder.append("}");
        }
        jsonBodyBuilder.append("}");
        return jsonBodyBuilder.toString();
    }

    @Override
    public final byte[] getEntityBytes() {
        // The lock lets concurrent callers share one build and one encryption instead of each
        // filling cachedBytes.
        synchronized (this) {
            if (cachedBytes != null) {
                return cachedBytes;
            }
            String uploadMsg = buildJsonBody();
            try {
                // The assignment inside the return caches only the UTF-8 result.
                return cachedBytes = SCTXUtil.encryptData(uploadMsg.getBytes("utf-8"));
            } catch (Throwable e) {
                Logger.error(debug, "getEntityBytes 异常！！", LogBuilder.create(null,
                        new LogRecord(false, "RouteTrackUploadHandler", "getEntityBytes")), e);
                // 回退到默认编码，结果不缓存
                return SCTXUtil.encryptData(uploadMsg.getBytes());
            }
        }
    }

    @Override
    public final String getPath() {
        return "v1/traffic/track/upload";
    }

    public final String getActionName() {
        return "reportDriverLocation";
    }
}
