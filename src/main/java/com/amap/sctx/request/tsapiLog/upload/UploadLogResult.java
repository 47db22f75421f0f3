package com.amap.sctx.request.tsapiLog.upload;

import com.amap.sctx.request.BaseResult;

/**
 * 上传日志的返回结果，code 为 0 或 10000 表示成功
 */
public final class UploadLogResult extends BaseResult {
}
