/*
 * Fetches SDK configuration from v1/meta/cc, sending only a key, and turns the reply into a
 * CcConfigResult. parseResult copies the status fields and, for errcode 10000, rewrites the code
 * to 0. It then reads the server timestamp and the debug switch out of the hex-encoded, encrypted
 * "cc" value inside data.
 */
package com.amap.sctx.request.tsapiLog.config;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.col._3nslsc.mj;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取SDK配置信息
 *
 */
public final class CcConfigRequest extends BaseRequest {

    /**
     * Uses the single-argument base constructor, so there is no params object and getRequestParams
     * builds its only field from the context.
     */
    public CcConfigRequest(Context context, boolean debug) {
        super(context);
        this.debug = debug;
    }

    @Override
    public final Object parseResult(String resultStr) throws Throwable {
        return parseCcResponse(resultStr);
    }
    
    @Override
    public final Map<String, String> getRequestParams() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("key", mj.f(context));
        return map;
    }
    
    @Override
    public final String getPath() {
        return "v1/meta/cc";
    }
    
    /**
    * 解析获取配置信息后的返回结果
    */
    private static CcConfigResult parseCcResponse(String response) throws Throwable {
        int code = -1;
        String message = "";
        String detail = "";
        JSONObject json = new JSONObject(response);
        if (json.has("errcode")) {
            // Missing errmsg or errdetail are read with optString here, so they become empty
            // strings instead of throwing.
            code = json.optInt("errcode");
            message = json.optString("errmsg");
            detail = json.optString("errdetail");
        }
        CcConfigResult result = new CcConfigResult();
        result.setCode(code);
        result.setMessage(message);
        result.setDetail(detail);
        
        if (code == 10000) {
            // Callers therefore see code 0, not 10000, whenever the server sends 10000, even if
            // data is absent.
            result.setCode(0);
            String encodeData = json.optString("data");
            if (!SCTXUtil.isBlankString(encodeData)) {
                JSONObject dataObject = json.getJSONObject("data");
                if(null != dataObject){
                    String encodedConfigStr = dataObject.optString("cc");
                    if (!TextUtils.isEmpty(encodedConfigStr)) {
                        byte[] originBytes = SCTXUtil.hexStringToBytes(encodedConfigStr);
                        // "cc" holds a hex string: it is turned into bytes, decrypted, read as
                        // UTF-8 and parsed as JSON, and a failure at any step throws out of
                        // parseResult.
                        String configText = new String(SCTXUtil.decryptData(originBytes), "utf-8");
                        JSONObject configJson = new JSONObject(configText);
                        // optLong gives 0 for a missing serverTs, which replaces the -1 set by the
                        // CcConfigResult constructor.
                        result.serverTimestamp = configJson.optLong("serverTs");
                        JSONObject debugJSON = configJson.optJSONObject("debugMode");
                        if(null != debugJSON){
                            // hasDebugMode records only that the enable key exists, while
                            // debugEnabled is true only for the value 1; e.g. enable 0 gives true
                            // and false, and no enable key gives false and false.
                            if(debugJSON.has("enable")){
                                result.hasDebugMode = true;
                            }
                            result.debugEnabled = 1 == debugJSON.optInt("enable", 0);
                        }
                    }
                }
            }
        }
        
        return result;
    }
    
}
