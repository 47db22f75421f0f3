/*
 * Parcelable reply to a track query that adds a status int and a RouteTrackResult to the base
 * result. Both are written after the base fields and read back in the same order. A change to one
 * side of the Parcel code must be made on the other side too.
 */
package com.amap.sctx.request.track.query;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.sctx.request.BaseResult;

/**
 * 轨迹查询接口返回结果
 */
public final class TrackQueryResponse extends BaseResult implements Parcelable {

    /**
     * 1 when the result came from a push rather than a query
     */
    public int status;

    public RouteTrackResult routeTrack;

    public TrackQueryResponse() {
    }

    public TrackQueryResponse(Parcel in) {
        super(in);
        this.status = in.readInt();
        // routeTrack may be null, and writeParcelable and readParcelable carry the null through.
        this.routeTrack = in.readParcelable(RouteTrackResult.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(status);
        dest.writeParcelable(routeTrack, flags);
    }

    public static final Parcelable.Creator<TrackQueryResponse> CREATOR = new Parcelable.Creator<TrackQueryResponse>() {
        @Override
        public TrackQueryResponse createFromParcel(Parcel in) {
            return new TrackQueryResponse(in);
        }

        @Override
        public TrackQueryResponse[] newArray(int size) {
            return new TrackQueryResponse[size];
        }
    };
}
