/*
 * Plain holder of the fields that ExchangeTask copies, each under its own key, into the JSON body
 * it sends to the exchange path.
 */
package com.amap.sctx.request.push.exchange;

/**
 * 通过push服务转发给另一端的消息
 */
public final class ExchangeRequest {
    public String appName;
    public String channel;
    public String orderId;
    public int source;
    public String sdkType;
    public String userId;
    /**
     * 1: 司机端；0: 乘客端
     */
    public int userType;
    public int count;
    /**
     * 消息内容（ExchangePushBuilder 生成的JSON）
     */
    public String msgType;
}
