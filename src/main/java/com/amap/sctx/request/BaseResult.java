package com.amap.sctx.request;

import android.os.Parcelable;

/**
 * SCTX SDK 基础结果类。
 */
public abstract class BaseResult<T extends Parcelable> {

    /**
     * code, message and detail describe the outcome; data holds the typed payload.
     */
    public int code;
    public String message;
    public String detail;
    public T data;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setData(T data) {
        this.data = data;
    }
}
