/*
 * Parcelable response of the pre-trip route calculation, which carries a SelectRouteResult as its
 * data. writeToParcel writes the base fields through super and then data. The Parcel constructor
 * reads them back in that same order.
 */
package com.amap.sctx.request.selectroute.query;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.sctx.request.BaseResult;

/**
 * 行前选路查询的返回结果，code 为 0 或 10000 表示成功
 */
public final class SelectRouteResponse extends BaseResult<SelectRouteResult> implements Parcelable {

    public SelectRouteResponse() {
    }

    public SelectRouteResponse(Parcel in) {
        super(in);
        // A null data written by writeParcelable comes back as null here.
        this.data = in.readParcelable(SelectRouteResult.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(data, flags);
    }

    public static final Parcelable.Creator<SelectRouteResponse> CREATOR = new Parcelable.Creator<SelectRouteResponse>() {
        @Override
        public SelectRouteResponse createFromParcel(Parcel in) {
            return new SelectRouteResponse(in);
        }

        @Override
        public SelectRouteResponse[] newArray(int size) {
            return new SelectRouteResponse[size];
        }
    };
}
