/*
 * Builds the user-info request for one order and turns its JSON reply into an AosUserInfoResult.
 * getRequestParams supplies the key value from mj.f(context) and the orderID value, getPath gives
 * the relative path, and parseResult hands the reply text to parseUserInfo. parseUserInfo copies
 * the error fields and, on code 10000, the adiu string.
 */
package com.amap.sctx.request.aosUserInfo;

import android.content.Context;

import com.amap.api.col._3nslsc.mj;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取adiu请求
 */
public final class UserInfoRequest extends BaseRequest {

    /**
     * Sent as the orderID parameter exactly as given, so a null id goes into the map as a null
     * value.
     */
    private String orderId;

    public UserInfoRequest(Context context, String orderId) {
        super(context);
        // binaryEntity is false, so no byte entity is sent; OrderUploadRequest sets it true for
        // its encrypted body.
        debug = true;
        binaryEntity = false;
        this.orderId = orderId;
    }

    @Override
    public final Object parseResult(String result) throws Throwable {
        return parseUserInfo(result);
    }

    @Override
    public final Map<String, String> getRequestParams() {
        // Capacity 8 leaves room above the two entries that are put.
        Map<String, String> map = new HashMap<String, String>(8);

        map.put("key", mj.f(context));
        map.put("orderID",orderId);
        return map;
    }

    @Override
    public final String getPath() {
        return "v1/aos/route/userinfo";
    }


    /**
     * 解析返回结果
     *
     * @param value 返回结果
     * @return result 结果对象
     * @throws Throwable 转json异常
     */
    private static AosUserInfoResult parseUserInfo(String value) throws Throwable {
        AosUserInfoResult result = new AosUserInfoResult();
        JSONObject jo = new JSONObject(value);

        // These defaults remain when the reply has no errcode key, so a reply without a code can
        // never look like 10000.
        int errCode = -1;
        String errMsg = "";
        String errDetail = "";

        if (jo.has("errcode")) {
            errCode = jo.optInt("errcode");
            errMsg = jo.optString("errmsg");
            // errdetail is optional even when errcode is present; without it, detail stays an
            // empty string.
            if (jo.has("errdetail")) {
                errDetail = jo.optString("errdetail");
            }
        }

        result.code = errCode;
        result.message = errMsg;
        result.detail = errDetail;

        // Only code 10000 reads data. data (the adiu) stays unset otherwise, and also when data is
        // blank or not a JSON object.
        if (errCode == 10000) {
            if(!SCTXUtil.isBlankString(jo.optString("data"))){

                JSONObject dataObject = jo.optJSONObject("data");
                if (dataObject != null) {
                    result.data = dataObject.optString("adiu");
                }
            }
        }
        return result;
    }
}
