/*
 * Uploads a vehicle and its states to v1/track/terminal/upload. getEntityBytes turns the
 * VehicleDetail from the VehicleHolder into a JSON object with a nested states array. It encodes
 * the object as UTF-8 and encrypts it with SCTXUtil.encryptData. The reply is read into a
 * VehicleResponse through fillStatus. The constructor sets debug for each instance.
 */
package com.amap.sctx.request.vehicle;

import android.content.Context;

import com.amap.api.col._3nslsc.mj;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传车辆位置（历史轨迹的来源）
 */
public final class VehicleRequest extends BaseRequest {

    public VehicleRequest(Context context, VehicleHolder holder) {
        super(context, holder);
        debug = true;
    }

    @Override
    public final Map<String, String> getRequestParams() {
        return encryptedBodyParams();
    }

    /**
     * The body is the encrypted JSON of the vehicle and its states.
     */
    @Override
    public final byte[] getEntityBytes() {
        try {
            VehicleDetail detail = ((VehicleHolder) request).getDetail();
            // Null string fields are left out, because org.json's put drops a key whose value is
            // null.
            JSONObject jo = new JSONObject();
            jo.put("model", detail.model);
            jo.put("vehicleId", detail.vehicleId);
            jo.put("timestamp", detail.timestamp);
            jo.put("vehicleName", detail.vehicleName);
            JSONArray states = new JSONArray();
            // A null states list still sends an empty states array, so the states key is always
            // present.
            if (detail.states != null) {
                for (VehicleState state : detail.states) {
                    JSONObject so = new JSONObject();
                    so.put("city", state.city);
                    so.put("vehicleId", state.vehicleId);
                    // Each position becomes text through SCTXUtil.latLngToString, the same
                    // conversion that the passenger and route requests use.
                    so.put("position", SCTXUtil.latLngToString(state.position));
                    so.put("orderId", state.orderId);
                    so.put("accuracy", state.accuracy);
                    so.put("speed", state.speed);
                    so.put("bearing", state.bearing);
                    so.put("status", state.status);
                    so.put("locTime", state.locTime);
                    so.put("vehicleType", state.vehicleType);
                    states.put(so);
                }
            }
            jo.put("states", states);
            return SCTXUtil.encryptData(jo.toString().getBytes("utf-8"));
        } catch (Throwable e) {
            // Any exception, such as a null holder, detail or state entry, makes the body null
            // instead of leaving the method.
            return null;
        }
    }

    @Override
    public final Object parseResult(String response) throws Throwable {
        return fillStatus(new JSONObject(response), new VehicleResponse());
    }

    @Override
    public final String getPath() {
        return "v1/track/terminal/upload";
    }
}
