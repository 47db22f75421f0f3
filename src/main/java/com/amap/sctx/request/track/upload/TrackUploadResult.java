/*
 * Parcelable reply to a track upload. It declares no fields of its own and relies on the base
 * result for everything it parcels.
 */
package com.amap.sctx.request.track.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.sctx.request.BaseResult;

/**
 * 轨迹上传接口返回结果，code 为 0 表示成功
 */
public final class TrackUploadResult extends BaseResult implements Parcelable {

    public TrackUploadResult() {
    }

    public TrackUploadResult(Parcel in) {
        super(in);
    }

    /**
     * Declaring CREATOR here lets Parcel rebuild this exact subclass.
     */
    public static final Parcelable.Creator<TrackUploadResult> CREATOR = new Parcelable.Creator<TrackUploadResult>() {
        @Override
        public TrackUploadResult createFromParcel(Parcel in) {
            return new TrackUploadResult(in);
        }

        @Override
        public TrackUploadResult[] newArray(int size) {
            return new TrackUploadResult[size];
        }
    };
}
