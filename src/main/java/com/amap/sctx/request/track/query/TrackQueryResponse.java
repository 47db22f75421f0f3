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
        this.code = in.readInt();
        this.message = in.readString();
        this.detail = in.readString();
        this.status = in.readInt();
        this.routeTrack = in.readParcelable(RouteTrackResult.class.getClassLoader());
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
