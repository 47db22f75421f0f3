/*
 * Parcelable reply to the route upload that adds no fields. Its Parcel constructor and the
 * inherited writeToParcel handle only what the base result holds.
 */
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
        super(in);
    }

    /**
     * CREATOR is declared here so that unparceling yields this subclass rather than the base type.
     */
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
