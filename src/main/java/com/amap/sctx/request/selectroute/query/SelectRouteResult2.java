package com.amap.sctx.request.selectroute.query;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.sctx.request.BaseResult;

/**
 * 根据订单号查询绑定路线的返回结果，code 为 0 或 10000 表示成功
 */
public final class SelectRouteResult2 extends BaseResult<SelectRouteData> implements Parcelable {

    public SelectRouteResult2() {
    }

    public SelectRouteResult2(Parcel in) {
        super(in);
        this.data = in.readParcelable(SelectRouteData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(data, flags);
    }

    public static final Parcelable.Creator<SelectRouteResult2> CREATOR = new Parcelable.Creator<SelectRouteResult2>() {
        @Override
        public SelectRouteResult2 createFromParcel(Parcel in) {
            return new SelectRouteResult2(in);
        }

        @Override
        public SelectRouteResult2[] newArray(int size) {
            return new SelectRouteResult2[size];
        }
    };
}
