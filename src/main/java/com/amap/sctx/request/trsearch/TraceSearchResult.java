/*
 * Base result extended with the SCTXTraceResult of a trace search. Unlike its siblings, it is not
 * Parcelable.
 */
package com.amap.sctx.request.trsearch;

import com.amap.sctx.request.BaseResult;
import com.amap.sctx.trace.SCTXTraceResult;

/**
 * 轨迹检索的返回结果，code 为 10000 表示成功
 */
public final class TraceSearchResult extends BaseResult {

    public SCTXTraceResult traceResult;
}
