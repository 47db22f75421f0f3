package com.amap.sctx.request.waypoints.upload;

import com.amap.sctx.request.BaseResult;

/**
 * 上传途经点的返回结果
 */
public final class WaypointsUploadResponse extends BaseResult {
}
