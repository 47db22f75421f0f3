/*
 * Stand-in for the maker's map SDK class Poi: a named place (name, coordinate, place id), any of
 * which may be null, with a Parcel form.
 */
package com.amap.api.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place: name, coordinate and id.
 */
public class Poi implements Parcelable {

    private final String name;
    private final LatLng coordinate;
    private final String poiId;

    public Poi(String name, LatLng coordinate, String poiId) {
        this.name = name;
        this.coordinate = coordinate;
        this.poiId = poiId;
    }

    public String getName() {
        return name;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public String getPoiId() {
        return poiId;
    }

    @Override
    public String toString() {
        return "poiid " + poiId + " name:" + name + "  coordinate:" + coordinate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeParcelable(coordinate, flags);
        dest.writeString(poiId);
    }

    public static final Parcelable.Creator<Poi> CREATOR = new Parcelable.Creator<Poi>() {
        @Override
        public Poi createFromParcel(Parcel source) {
            String name = source.readString();
            LatLng coordinate = source.readParcelable(LatLng.class.getClassLoader());
            String poiId = source.readString();
            return new Poi(name, coordinate, poiId);
        }

        @Override
        public Poi[] newArray(int size) {
            return new Poi[size];
        }
    };
}
