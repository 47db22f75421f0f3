/*
 * Sends an ExchangeRequest to the v1/push/exchange path. getRequestParams puts only a key into the
 * query parameters. getEntityBytes copies each request field into a UTF-8 JSON body, and
 * parseResult passes the parsed reply, with a fresh ExchangePushResult, to fillStatus. The
 * constructor stores an ExchangeEnvelope as the request, and getEntityBytes unwraps it.
 */
package com.amap.sctx.request.push.exchange;

import android.content.Context;

import com.amap.api.col._3nslsc.mj;
import com.amap.sctx.request.BaseRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 转发消息给订单的另一端
 */
public final class ExchangeTask extends BaseRequest {

    public ExchangeTask(Context context, ExchangeEnvelope envelope) {
        super(context, envelope);
    }

    @Override
    public final Map<String, String> getRequestParams() {
        Map<String, String> map = new HashMap<String, String>(8);
        map.put("key", mj.f(context));
        return map;
    }

    /**
     * The body is the request as plain JSON.
     */
    @Override
    public final byte[] getEntityBytes() {
        try {
            // The cast relies on the stored request being an ExchangeEnvelope. Any other type
            // throws ClassCastException, which the catch turns into a null body.
            ExchangeRequest exchange = ((ExchangeEnvelope) request).getRequest();
            // A null String field is left out of the body, because org.json's put removes the key
            // when the value is null.
            JSONObject jo = new JSONObject();
            jo.put("appName", exchange.appName);
            jo.put("channel", exchange.channel);
            jo.put("orderId", exchange.orderId);
            jo.put("source", exchange.source);
            jo.put("sdkType", exchange.sdkType);
            jo.put("userId", exchange.userId);
            jo.put("userType", exchange.userType);
            jo.put("count", exchange.count);
            jo.put("msgType", exchange.msgType);
            return jo.toString().getBytes("utf-8");
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public final Object parseResult(String result) throws Throwable {
        // A reply that is not a JSON object makes the JSONObject constructor throw, and the
        // exception leaves this method.
        return fillStatus(new JSONObject(result), new ExchangePushResult());
    }

    @Override
    public final String getPath() {
        return "v1/push/exchange";
    }
}
