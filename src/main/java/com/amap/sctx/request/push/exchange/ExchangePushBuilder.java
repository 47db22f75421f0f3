package com.amap.sctx.request.push.exchange;

import com.amap.api.maps.model.LatLng;

import org.json.JSONObject;

/**
 * 生成转发给另一端的消息：另一端的 PushMessageParser 把它作为命令消息的 arg 解析
 */
public final class ExchangePushBuilder {

    /**
     * 选路及选路结果消息（dt_selectpath）
     *
     * @param routeId            选中的路线id
     * @param id                 消息id
     * @param status             0: 新生成的id；1: 回复收到的id
     * @param errorCode          错误码
     * @param detail             错误描述
     * @param position           乘客位置，可为空
     * @param needReplaceRouteId 是否需要替换路线id
     * @param orderState         订单状态
     */
    public static String build(String routeId, String id, int status, int errorCode, String detail,
                               LatLng position, boolean needReplaceRouteId, int orderState) {
        // Any JSON failure returns null instead of a message, so callers must handle null.
        try {
            JSONObject data = new JSONObject();
            data.put("selectRouteId", routeId);
            data.put("errcode", errorCode);
            // A null detail leaves "errdetail" out of data.
            data.put("errdetail", detail);
            // Without a position both passenger keys are left out. Longitude and latitude go in as
            // separate numbers.
            if (position != null) {
                data.put("passengerLng", position.longitude);
                data.put("passengerLat", position.latitude);
            }
            data.put("status", status);
            data.put("needReplaceRouteId", needReplaceRouteId);
            data.put("orderState", orderState);
            return command(id, "dt_selectpath", data);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * 告警消息（dt_alert）
     *
     * @param id         消息id
     * @param statusCode 状态码
     * @param detail     描述
     */
    public static String build(String id, int statusCode, String detail) {
        // Returns null on failure, like the dt_selectpath builder.
        try {
            JSONObject data = new JSONObject();
            data.put("errcode", statusCode);
            data.put("errdetail", detail);
            return command(id, "dt_alert", data);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Shared envelope of both builders: dataType names which message data holds, and data is
     * nested as an object, not as text.
     */
    private static String command(String id, String dataType, JSONObject data) throws Throwable {
        JSONObject jo = new JSONObject();
        jo.put("cmdid", id);
        jo.put("dataType", dataType);
        jo.put("data", data);
        return jo.toString();
    }
}
