/*
 * Plain parameter holder for a trace search. Besides the identifying fields it carries preset
 * defaults, such as a gap of 50 and driving mode, which a caller may override.
 */
package com.amap.sctx.request.trsearch;

/**
 * 轨迹检索的参数
 */
public final class TraceSearchParams {

    /**
     * 服务ID（sid）
     */
    public String userId;
    /**
     * 订单号，作为轨迹名称（trname）
     */
    public String orderId;
    public long startTime;
    public long endTime;
    public int queryType;
    public String sdkInfo;

    public int recoup = 1;
    public int gap = 50;
    public int isPoints = 1;
    public int denoise = 1;
    public int mapMatch = 0;
    public int threshold = 0;
    public String mode = "driving";
}
