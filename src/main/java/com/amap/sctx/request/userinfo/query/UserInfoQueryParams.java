/*
 * Wraps a single id for the user info query and passes it through a Parcel as one string;
 * UserInfoQueryRequest sends it as the id field.
 */
package com.amap.sctx.request.userinfo.query;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户信息查询的参数类
 *
 */
public final class UserInfoQueryParams implements Parcelable {

    private String id;

    public UserInfoQueryParams(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // The Parcel constructor reads back this one string, so a null id comes back as null.
        dest.writeString(this.id);
    }

    public UserInfoQueryParams(Parcel in) {
        this.id = in.readString();
    }

    public static final Parcelable.Creator<UserInfoQueryParams> CREATOR = new Parcelable.Creator<UserInfoQueryParams>() {

        @Override
        public UserInfoQueryParams createFromParcel(Parcel in) {
            return new UserInfoQueryParams(in);
        }

        @Override
        public UserInfoQueryParams[] newArray(int size) {
            return new UserInfoQueryParams[size];
        }

    };

}
