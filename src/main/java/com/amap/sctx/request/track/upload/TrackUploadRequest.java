/*
 * Wraps one TrackUploadData so TrackUploadHandler can reach it through getUploadData, and so the
 * whole report can travel through a Parcel as one nested Parcelable.
 */
package com.amap.sctx.request.track.upload;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 轨迹上传接口请求参数
 */
public final class TrackUploadRequest implements Parcelable, Cloneable {

    /**
     * Stored as given, not copied, so changes made to the data object before the handler first
     * builds its body show up in the upload.
     */
    private TrackUploadData uploadData;

    public TrackUploadRequest(TrackUploadData uploadData) {
        this.uploadData = uploadData;
    }

    public TrackUploadData getUploadData() {
        return uploadData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Nested write: TrackUploadData's own writeToParcel defines the field layout, and a null
        // data object reads back as null.
        parcel.writeParcelable(uploadData, flags);
    }

    public TrackUploadRequest(Parcel parcel) {
        uploadData = parcel.readParcelable(TrackUploadData.class.getClassLoader());
    }

    public static final Creator<TrackUploadRequest> CREATOR = new Creator<TrackUploadRequest>() {
        @Override
        public TrackUploadRequest createFromParcel(Parcel parcel) {
            return new TrackUploadRequest(parcel);
        }

        @Override
        public TrackUploadRequest[] newArray(int size) {
            return new TrackUploadRequest[size];
        }
    };
}
