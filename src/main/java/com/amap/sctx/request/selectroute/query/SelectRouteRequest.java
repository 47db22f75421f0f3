/*
 * Asks v1/traffic/track/selectroute/calc for candidate routes before a trip. getRequestParams
 * flattens a SelectRouteQuery into form fields, and SCTXUtil converts the start and end into
 * strings. parseResult wraps the reply in a SelectRouteResponse, whose data
 * SCTXUtil.parseSelectRouteQuery builds from the data object. Car details are added only when the
 * query has a CarInfo.
 */
package com.amap.sctx.request.selectroute.query;

import android.content.Context;

import com.amap.api.col._3nslsc.mj;
import com.amap.sctx.CarInfo;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 行前选路：查询候选路线
 */
public final class SelectRouteRequest extends BaseRequest {

    public SelectRouteRequest(Context context, SelectRouteQuery query) {
        super(context, query);
    }

    @Override
    public final Map<String, String> getRequestParams() {
        SelectRouteQuery query = (SelectRouteQuery) request;
        Map<String, String> map = new HashMap<String, String>(8);
        map.put("key", mj.f(context));
        map.put("orderId", query.getOrderId());
        // The start and end points are sent as text made by SCTXUtil.latLngToString, not as
        // separate latitude and longitude fields.
        map.put("start", SCTXUtil.latLngToString(query.getStart()));
        map.put("end", SCTXUtil.latLngToString(query.getEnd()));
        map.put("startPoiId", query.getStartPoiId());
        map.put("endPoiId", query.getEndPoiId());
        CarInfo carInfo = query.getCarInfo();
        // Without a CarInfo the map has no plateNumber or vehicleType keys at all, rather than
        // keys with null values.
        if (carInfo != null) {
            map.put("plateNumber", carInfo.getPlateNumber());
            map.put("vehicleType", String.valueOf(carInfo.getVehicleType()));
        }
        return map;
    }

    /**
     * data is read only for errcode 0 or 10000 and a non-blank object.
     */
    @Override
    public final Object parseResult(String response) throws Throwable {
        JSONObject json = new JSONObject(response);
        SelectRouteResponse result = fillStatus(json, new SelectRouteResponse());
        // As in the bound-route query, 0 and 10000 both count as success. For any other code, or
        // when there is no data object, data stays null.
        if (result.code == 0 || result.code == 10000) {
            JSONObject dataJson = json.optJSONObject("data");
            if (dataJson != null) {
                result.data = SCTXUtil.parseSelectRouteQuery(dataJson);
            }
        }
        return result;
    }

    @Override
    public final String getPath() {
        return "v1/traffic/track/selectroute/calc";
    }
}
