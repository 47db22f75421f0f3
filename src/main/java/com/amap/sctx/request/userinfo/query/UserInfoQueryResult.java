/*
 * Parcelable reply to a user-info query, whose data is a LocationInfo. writeToParcel writes the
 * base fields through super and then data. The Parcel constructor reads them in that order, and a
 * null data survives the round trip as null.
 */
package com.amap.sctx.request.userinfo.query;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.sctx.request.BaseResult;

/**
 * 用户信息查询的返回结果，data 为乘客位置
 */
public final class UserInfoQueryResult extends BaseResult<LocationInfo> implements Parcelable {

    public UserInfoQueryResult() {
    }

    public UserInfoQueryResult(Parcel in) {
        super(in);
        this.data = in.readParcelable(LocationInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(data, flags);
    }

    public static final Parcelable.Creator<UserInfoQueryResult> CREATOR = new Parcelable.Creator<UserInfoQueryResult>() {
        @Override
        public UserInfoQueryResult createFromParcel(Parcel in) {
            return new UserInfoQueryResult(in);
        }

        @Override
        public UserInfoQueryResult[] newArray(int size) {
            return new UserInfoQueryResult[size];
        }
    };
}
