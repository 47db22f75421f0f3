/*
 * Plain holder of an upload's error code, message and detail; its fields start as 0 and null.
 */
package com.amap.sctx.request.orderinfo;

/**
 * 上传订单信息的返回结果
 */
public final class OrderResult {
    public int errCode;
    public String errMsg;
    public String errDetail;
}
