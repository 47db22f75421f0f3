/*
 * Wraps one ExchangeRequest, set in the constructor and only read afterwards.
 */
package com.amap.sctx.request.push.exchange;

/**
 * ExchangeTask 的请求参数
 */
public final class ExchangeEnvelope {

    private ExchangeRequest request;

    public ExchangeEnvelope(ExchangeRequest request) {
        this.request = request;
    }

    public ExchangeRequest getRequest() {
        return request;
    }
}
