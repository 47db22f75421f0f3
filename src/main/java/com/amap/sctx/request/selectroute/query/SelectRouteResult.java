/*
 * Parcelable list of the candidate route paths that the pre-trip route calculation returns. The
 * list is parceled as a typed list of RoutePathInfo.
 */
package com.amap.sctx.request.selectroute.query;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.sctx.core.routeinfo.RoutePathInfo;

import java.util.List;

/**
 * 行前选路的候选路线
 */
public final class SelectRouteResult implements Parcelable {

    public List<RoutePathInfo> paths;

    public SelectRouteResult() {
    }

    public SelectRouteResult(Parcel in) {
        // createTypedArrayList uses RoutePathInfo.CREATOR to rebuild each element. A null list
        // written by writeTypedList comes back as null.
        paths = in.createTypedArrayList(RoutePathInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(paths);
    }

    public static final Parcelable.Creator<SelectRouteResult> CREATOR = new Parcelable.Creator<SelectRouteResult>() {
        @Override
        public SelectRouteResult createFromParcel(Parcel in) {
            return new SelectRouteResult(in);
        }

        @Override
        public SelectRouteResult[] newArray(int size) {
            return new SelectRouteResult[size];
        }
    };
}
