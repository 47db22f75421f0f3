package com.amap.sctx.request;

import android.os.Parcel;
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

    public BaseResult() {
    }

    /**
     * Reads code, message and detail in the order writeToParcel writes them.
     */
    protected BaseResult(Parcel in) {
        this.code = in.readInt();
        this.message = in.readString();
        this.detail = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes code, message and detail; a subclass that is Parcelable writes its own fields after.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeString(detail);
    }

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
