/*
 * Stores a position, name and distance, and writes them to and reads them from a Parcel in that
 * same order.
 */
package com.amap.sctx.request.userinfo.query;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

/**
 * 定位信息
 * 
 *
 */
public class LocationInfo implements Parcelable {

    public LatLng position;// 位置
    public String name = null;// 名称
    public double distance = 0;// 距离

    public LocationInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // position is written as a nested Parcelable, so the reader must supply LatLng's class
        // loader, as the Parcel constructor does; name and distance then follow in the same order.
        dest.writeParcelable(position, flags);
        dest.writeString(name);
        dest.writeDouble(distance);
    }
    
    public LocationInfo(Parcel in){
        position = in.readParcelable(LatLng.class.getClassLoader());
        name = in.readString();
        distance = in.readDouble();
    }
    
    public final static Parcelable.Creator<LocationInfo> CREATOR = new Parcelable.Creator<LocationInfo>() {
        
        @Override
        public LocationInfo createFromParcel(Parcel source) {
            return new LocationInfo(source);
        }

        @Override
        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
        
    };

}
