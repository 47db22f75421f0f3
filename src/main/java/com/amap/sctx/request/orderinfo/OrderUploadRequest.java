/*
 * Uploads one order's data as an encrypted binary body and parses the reply into an error-code
 * result. The OrderInfoParcel given to the constructor feeds both the cipher query parameter and
 * the body. getEntityBytes turns the OrderInfoParams into a string, may add cpProduct, encrypts
 * the UTF-8 bytes and caches them, so later calls return the same bytes. parseResult turns the
 * reply into an OrderResult.
 */
package com.amap.sctx.request.orderinfo;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.col._3nslsc.mj;
import com.amap.sctx.log.Logger;
import com.amap.sctx.log.LogBuilder;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上传信息请求
 *
 */
 public final class OrderUploadRequest extends BaseRequest {

    /**
     * Cached encrypted body, filled by getEntityBytes. It stays null when serialization or
     * encryption fails, so the next call tries again.
     */
    private byte[] entityBytes = null;

    public OrderUploadRequest(Context context, OrderInfoParcel data) {
        super(context, data);
        binaryEntity = true;
        debug = true;
    }

    @Override
    public final Object parseResult(String result) throws Throwable {
        return parseOrderResult(result);
    }

    @Override
    public final Map<String, String> getRequestParams() {
        Map<String, String> map = new HashMap<String, String>(8);
        map.put("key", mj.f(context));
        // Requires the parcel's data to be non-null; unlike getEntityBytes, this line does not
        // check it.
        map.put("cipher", ((OrderInfoParcel) request).getData().cipher);
        return map;

    }

    @Override
    public final byte[] getEntityBytes() {
        // Locking on this lets only one thread build and store the cached body at a time.
        synchronized (this) {
            if (entityBytes != null) {
                return entityBytes;
            }

            String orderInfo = null;
            if (((OrderInfoParcel) request).getData() != null) {
                orderInfo = ((OrderInfoParcel) request).getData().toString();
            }

            // A null data object or an empty toString gives no body, and the method returns null
            // without caching anything.
            if (TextUtils.isEmpty(orderInfo)) {
                return null;
            }

            try {
                // cpProduct is added only when debug is on and productId is not blank. If JSON
                // parsing fails here, the error is logged and the unmodified string is still
                // encrypted below.
                if (debug && !SCTXUtil.isBlankString(productId)) {
                    JSONObject jo = new JSONObject(orderInfo);
                    jo.put("cpProduct", productId);
                    orderInfo = jo.toString();
                    Logger.debug(debug, "uploadOrder使用传入的productId：" + productId, LogBuilder.create(null,
                            new LogRecord(false, "SCTXOrderInfoUploadHandler", "getEntityBytes")));
                }

            } catch (Throwable e) {
                Logger.error(debug, "getEntityBytes 异常！！" + e.getMessage(), LogBuilder.create(null, new LogRecord(false, "SCTXOrderInfoUploadHandler", "getEntityBytes")), e);
            }

            try {
                entityBytes = SCTXUtil.encryptData(orderInfo.getBytes("utf-8"));
                return entityBytes;
            } catch (Throwable e) {
                Logger.error(debug, "getEntityBytes 加密异常！！" + e.getMessage(), LogBuilder.create(null, new LogRecord(false, "SCTXOrderInfoUploadHandler", "getEntityBytes")), e);
            }
            return null;
        }
    }

    @Override
    public final String getPath() {
        return "v1/traffic/track/uploadOrder";
    }

    /**
     * 解析返回结果
     *
     * @param value 返回结果
     * @return result 结果对象
     * @throws Throwable 转json异常
     */
    private static OrderResult parseOrderResult(String value) throws Throwable {
        // Unlike UserInfoRequest, errdetail is read whenever errcode exists; optString yields an
        // empty string when the key is absent.
        JSONObject jo = new JSONObject(value);

        int errCode = -1;
        String errMsg = "";
        String errDetail = "";

        if (jo.has("errcode")) {
            errCode = jo.optInt("errcode");
            errMsg = jo.optString("errmsg");
            errDetail = jo.optString("errdetail");
        }
        OrderResult result = new OrderResult();
        result.errCode = errCode;
        result.errMsg = errMsg;
        result.errDetail = errDetail;
        return result;
    }

}
