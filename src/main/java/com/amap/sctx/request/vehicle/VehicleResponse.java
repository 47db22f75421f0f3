package com.amap.sctx.request.vehicle;

import com.amap.sctx.request.BaseResult;

/**
 * 车辆位置上传的返回结果
 */
public final class VehicleResponse extends BaseResult {
}
