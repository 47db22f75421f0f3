/*
 * Queries user information at v1/traffic/track/userinfo/query with a key and the id from
 * UserInfoQueryParams. parseResult always copies errcode, errmsg and errdetail into a
 * UserInfoQueryResult. For errcode 10000 with a non-blank data object, it hands that object to
 * SCTXUtil.parseUserInfoQuery to fill the result's data.
 */
package com.amap.sctx.request.userinfo.query;

import android.content.Context;

import com.amap.api.col._3nslsc.mj;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户信息查询
 *
 */
public final class UserInfoQueryRequest extends BaseRequest {

    public UserInfoQueryRequest(Context context, UserInfoQueryParams params) {
        super(context, params);
        // Only the driver sends this request, so it always logs as the driver side, unlike the
        // other requests here, which take the flag from their caller.
        this.debug = true;
    }

    @Override
    public final Object parseResult(String resultStr) throws Throwable {
        return parseQueryResponse(resultStr);
    }
    
    /**
     * 解析查询返回结果
     */
    private static UserInfoQueryResult parseQueryResponse(String response) throws Throwable {
        UserInfoQueryResult result = new UserInfoQueryResult();
        int code = -1;
        String message = "";
        String detail = "";
        JSONObject json = new JSONObject(response);
        // Without errcode the code stays -1, so the data branch is skipped; errmsg and errdetail
        // come through optString and default to empty strings.
        if (json.has("errcode")) {
            code = json.optInt("errcode");
            message = json.optString("errmsg");
            if (json.has("errdetail")) {
                detail = json.optString("errdetail");
            }
        }
        result.setCode(code);
        result.setMessage(message);
        result.setDetail(detail);
        if(code == 10000){
            String data = json.optString("data");
            // The string check rejects a missing or blank data value, and optJSONObject then
            // yields null when data is not an object, which leaves data unset.
            if(!SCTXUtil.isBlankString(data)){
                JSONObject dataJson = json.optJSONObject("data");
                if(null != dataJson){
                    result.setData(SCTXUtil.parseUserInfoQuery(dataJson));
                }
            }
        }
        return result;
    }

    @Override
    public final Map<String, String> getRequestParams() {
        Map<String, String> map = new HashMap<String, String>(8);
        map.put("key", mj.f(context));
        // The id is put in exactly as getId returns it, with no conversion.
        map.put("id", ((UserInfoQueryParams)request).getId());
        return map;
    }
    
    @Override
    public final String getPath() {
        return "v1/traffic/track/userinfo/query";
    }
    
}
