/*
 * Sends a track query for one order id as plain parameters and turns the JSON reply into a
 * TrackQueryResponse. getRequestParams, getPath and parseResult are the BaseRequest overrides. The
 * inherited request field holds the TrackQueryParams and supplies both the parameter values and
 * the query type and subId that steer SCTXUtil.parseTrackQuery.
 */
package com.amap.sctx.request.track.query;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.col._3nslsc.mj;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 轨迹查询接口
 */
public final class TrackQueryHandler extends BaseRequest {


    public TrackQueryHandler(Context context, TrackQueryParams trackQueryParams) {
        super(context, trackQueryParams);
        // Query is sent as an unencrypted GET (no body, so the params go into the URL), unlike the
        // track upload, which posts an encrypted body.
    }

    @Override
    public final Object parseResult(String content) throws Throwable {
        return parseQueryResponse(content);
    }

    /**
     * Without an errcode key the result keeps code -1 and empty message and detail. Text that is
     * not valid JSON makes the JSONObject constructor throw out of parseResult.
     */
    private TrackQueryResponse parseQueryResponse(String content) throws Throwable {
        JSONObject object = new JSONObject(content);
        int errCode = -1;
        String errMsg = "";
        String errDetail = "";
        if (object.has("errcode")) {
            errCode = object.getInt("errcode");
            // getString throws if "errcode" is present but "errmsg" is missing; the exception
            // propagates from parseResult.
            errMsg = object.getString("errmsg");
            if (object.has("errdetail")) {
                errDetail = object.getString("errdetail");
            }
        }
        TrackQueryResponse result = new TrackQueryResponse();
        result.code = errCode;
        result.message = errMsg;
        result.detail = errDetail;
        // Only errCode 0 attempts to build a RouteTrackResult; any other code returns the server
        // error with routeTrack left unset.
        if (errCode == 0) {
            // optString gives an empty string when data is absent. So a reply such as errcode 0
            // with no data becomes code 2001 with its configured message instead of success.
            if (!SCTXUtil.isBlankString(object.optString("data"))) {
                // If data is present but is not a JSON object, getJSONObject throws, and the error
                // propagates like a parse failure.
                JSONObject data = object.getJSONObject("data");
                if (data != null) {
                    result.routeTrack = SCTXUtil.parseTrackQuery(data,
                            ((TrackQueryParams) request).getQueryType(),
                            ((TrackQueryParams) request).getSubId());
                }
            } else {
                result.code = 2001;
                result.message = SCTXConfig.getErrorDetail(2001);
            }
        }
        return result;
    }

    @Override
    public final Map<String, String> getRequestParams() {
        // Every value goes out as text: orderStatus 3 becomes "3", and a null naviPathUpdateTime
        // becomes "null" through String.valueOf.
        Map<String, String> params = new HashMap<>(8);
        params.put("key", mj.f(context));
        params.put("id", ((TrackQueryParams) request).getId());
        params.put("needtraces", ((TrackQueryParams) request).getNeedTraces());
        params.put("yawtime", ((TrackQueryParams) request).getYawTime());
        params.put("tstime", ((TrackQueryParams) request).getTsTime());
        params.put("orderstatus", String.valueOf(((TrackQueryParams) request).getOrderStatus()));
        params.put("naviPathUpdateTime", String.valueOf(((TrackQueryParams) request).getNaviPathUpdateTime()));
        // A null or empty subId leaves the key out entirely rather than sending an empty value.
        if (!TextUtils.isEmpty(((TrackQueryParams) request).getSubId())) {
            params.put("subId", ((TrackQueryParams) request).getSubId());
        }
        return params;
    }

    @Override
    public final String getPath() {
        return "v1/traffic/track/query";
    }
}
