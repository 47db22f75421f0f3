/*
 * Parcelable result of the user-info request, carrying code, message, detail and data as public
 * fields. The no-arg constructor leaves code 0 and the strings null until a caller fills them.
 */
package com.amap.sctx.request.aosUserInfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 获取adiu请求的返回结果，data 为共享乘客的adiu
 */
public final class AosUserInfoResult implements Parcelable {

    public int code;
    public String message;
    public String detail;
    public String data;

    public AosUserInfoResult() {
    }

    /**
     * Reads code, message, detail and data in the same order writeToParcel writes them. Any change
     * must be made on both sides.
     */
    public AosUserInfoResult(Parcel in) {
        this.code = in.readInt();
        this.message = in.readString();
        this.detail = in.readString();
        this.data = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One int followed by three strings; the Parcel constructor reads them back in this
        // sequence.
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeString(detail);
        dest.writeString(data);
    }

    public static final Parcelable.Creator<AosUserInfoResult> CREATOR = new Parcelable.Creator<AosUserInfoResult>() {
        @Override
        public AosUserInfoResult createFromParcel(Parcel in) {
            return new AosUserInfoResult(in);
        }

        @Override
        public AosUserInfoResult[] newArray(int size) {
            return new AosUserInfoResult[size];
        }
    };
}
