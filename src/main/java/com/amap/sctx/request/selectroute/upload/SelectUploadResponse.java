package com.amap.sctx.request.selectroute.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.sctx.request.BaseResult;

/**
 * 上传选中路线的返回结果，code 为 0 或 10000 表示成功
 */
public final class SelectUploadResponse extends BaseResult implements Parcelable {

    public SelectUploadResponse() {
    }

    public SelectUploadResponse(Parcel in) {
        this.code = in.readInt();
        this.message = in.readString();
        this.detail = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeString(detail);
    }

    public static final Parcelable.Creator<SelectUploadResponse> CREATOR = new Parcelable.Creator<SelectUploadResponse>() {
        @Override
        public SelectUploadResponse createFromParcel(Parcel in) {
            return new SelectUploadResponse(in);
        }

        @Override
        public SelectUploadResponse[] newArray(int size) {
            return new SelectUploadResponse[size];
        }
    };
}
