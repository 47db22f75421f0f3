/*
 * Uploads a passenger position to v1/traffic/track/userinfo/upload. buildJsonBody maps a
 * PassengerPosition to a JSON object with the keys id, location, time and accuracy. getEntityBytes
 * encodes that JSON as UTF-8 and encrypts it with SCTXUtil.encryptData. The reply is reduced to
 * its errcode. buildJsonBody is public, so the same JSON can be used outside the HTTP body.
 */
package com.amap.sctx.request.userinfo.upload;

import android.content.Context;

import com.amap.api.col._3nslsc.mj;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 上传乘客位置
 */
public final class UserInfoUploadRequest extends BaseRequest {

    public UserInfoUploadRequest(Context context, PassengerPosition position) {
        super(context, position);
    }

    @Override
    public final Map<String, String> getRequestParams() {
        return encryptedBodyParams();
    }

    /**
     * The position as JSON: the body of the HTTP upload (encrypted) and of the websocket upload.
     */
    public final String buildJsonBody() throws Throwable {
        PassengerPosition position = (PassengerPosition) request;
        JSONObject jo = new JSONObject();
        // The order id goes out under the key id, not orderId.
        jo.put("id", position.getOrderId());
        jo.put("location", SCTXUtil.latLngToString(position.getLocation()));
        // A null time is left out, since org.json's put removes a key whose value is null.
        jo.put("time", position.getTime());
        jo.put("accuracy", position.getAccuracy());
        return jo.toString();
    }

    @Override
    public final byte[] getEntityBytes() {
        try {
            return SCTXUtil.encryptData(buildJsonBody().getBytes("utf-8"));
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Nobody reads the answer; the error code is returned.
     */
    @Override
    public final Object parseResult(String response) throws Throwable {
        // A reply without errcode gives -1, and a reply that is not JSON throws instead.
        return new JSONObject(response).optInt("errcode", -1);
    }

    @Override
    public final String getPath() {
        return "v1/traffic/track/userinfo/upload";
    }
}
