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
