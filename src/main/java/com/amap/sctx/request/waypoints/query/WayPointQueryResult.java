/*
 * Carries the via points and start/end points a passenger changed, each list with a change time
 * kept as text, so that they can cross Android Parcel boundaries. writeToParcel writes via points,
 * start/end, via time and start/end time in that order. The Parcel constructor must read them back
 * in the same order. CREATOR is what the framework calls to rebuild an instance or to allocate an
 * array.
 */
package com.amap.sctx.request.waypoints.query;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * 乘客修改的途经点、起终点（push 0_0）
 */
public final class WayPointQueryResult implements Parcelable {

    public List<LatLng> viaPoints;
    /**
     * 起点、终点
     */
    public List<LatLng> startEnd;
    /**
     * 途经点的修改时间（毫秒）
     */
    public String viaPointsTime;
    /**
     * 起终点的修改时间（毫秒）
     */
    public String startEndTime;

    public WayPointQueryResult() {
    }

    public String getViaPointsTime() {
        return viaPointsTime;
    }

    public String getStartEndTime() {
        return startEndTime;
    }

    /**
     * If these reads are reordered without changing writeToParcel, start/end points land in
     * viaPoints and the two times swap.
     */
    public WayPointQueryResult(Parcel in) {
        viaPoints = in.createTypedArrayList(LatLng.CREATOR);
        startEnd = in.createTypedArrayList(LatLng.CREATOR);
        viaPointsTime = in.readString();
        startEndTime = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(viaPoints);
        dest.writeTypedList(startEnd);
        dest.writeString(viaPointsTime);
        dest.writeString(startEndTime);
    }

    public static final Parcelable.Creator<WayPointQueryResult> CREATOR = new Parcelable.Creator<WayPointQueryResult>() {
        @Override
        public WayPointQueryResult createFromParcel(Parcel in) {
            return new WayPointQueryResult(in);
        }

        @Override
        public WayPointQueryResult[] newArray(int size) {
            return new WayPointQueryResult[size];
        }
    };
}
