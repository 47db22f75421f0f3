/*
 * Queries the route bound to an order at v1/traffic/track/selectroute/query. getRequestParams
 * turns a SelectRouteQueryParams into a flat map. parseResult builds a SelectRouteQueryResult, and
 * on a success code its data is a SelectRouteData read from the reply's data object. The request
 * must be a SelectRouteQueryParams; any other type makes getRequestParams throw
 * ClassCastException.
 */
package com.amap.sctx.request.selectroute.query;

import android.content.Context;

import com.amap.api.col._3nslsc.mj;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 根据订单号查询绑定路线
 */
public final class SelectRouteQueryRequest extends BaseRequest {

    public SelectRouteQueryRequest(Context context, SelectRouteQueryParams params) {
        super(context, params);
        debug = true;
    }

    @Override
    public final Map<String, String> getRequestParams() {
        // The cast relies on the constructor having stored the params object as the request.
        SelectRouteQueryParams params = (SelectRouteQueryParams) request;
        Map<String, String> map = new HashMap<String, String>(8);
        map.put("key", mj.f(context));
        map.put("orderId", params.getOrderId());
        map.put("userId", params.getUserId());
        map.put("routeSdkVersion", params.getRouteSdkVersion());
        map.put("routeVersion", params.getRouteVersion());
        map.put("pushDataNaviVersion", params.getPushDataNaviVersion());
        return map;
    }

    /**
     * data is read only for errcode 0 or 10000 and a non-blank object.
     */
    @Override
    public final Object parseResult(String response) throws Throwable {
        JSONObject json = new JSONObject(response);
        SelectRouteQueryResult result = fillStatus(json, new SelectRouteQueryResult());
        // Both 0 and 10000 count as success. For any other code, data stays unset, and it also
        // stays unset when the reply has no data object.
        if (result.code == 0 || result.code == 10000) {
            JSONObject dataJson = json.optJSONObject("data");
            if (dataJson != null) {
                SelectRouteData data = new SelectRouteData();
                // optString and optInt fall back to an empty string and to 0 when a key is
                // missing, so a partial data object still yields a SelectRouteData.
                data.routeId = dataJson.optString("routeId");
                data.mode = dataJson.optInt("mode");
                data.routeType = dataJson.optInt("routeType");
                data.sourceOrderId = dataJson.optString("sourceOrderId");
                data.routeJson = dataJson.optString("routeJson");
                // destination arrives as one string and is given to SCTXUtil.parseLatLng. A
                // missing key passes an empty string.
                data.destination = SCTXUtil.parseLatLng(dataJson.optString("destination"));
                result.data = data;
            }
        }
        return result;
    }

    @Override
    public final String getPath() {
        return "v1/traffic/track/selectroute/query";
    }
}
