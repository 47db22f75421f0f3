/*
 * Parcelable result of the bound-route query, whose data is a SelectRouteData. The super calls
 * parcel the base fields first and then data. The Parcel constructor therefore calls super before
 * it reads data, which keeps both sides in step.
 */
package com.amap.sctx.request.selectroute.query;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.sctx.request.BaseResult;

/**
 * 根据订单号查询绑定路线的返回结果，code 为 0 或 10000 表示成功
 */
public final class SelectRouteQueryResult extends BaseResult<SelectRouteData> implements Parcelable {

    public SelectRouteQueryResult() {
    }

    public SelectRouteQueryResult(Parcel in) {
        super(in);
        this.data = in.readParcelable(SelectRouteData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(data, flags);
    }

    public static final Parcelable.Creator<SelectRouteQueryResult> CREATOR = new Parcelable.Creator<SelectRouteQueryResult>() {
        @Override
        public SelectRouteQueryResult createFromParcel(Parcel in) {
            return new SelectRouteQueryResult(in);
        }

        @Override
        public SelectRouteQueryResult[] newArray(int size) {
            return new SelectRouteQueryResult[size];
        }
    };
}
