/*
 * Holds the origin, destination and waypoint list of an order and carries them through an Android
 * Parcel. writeToParcel and the Parcel constructor must handle the three fields in the same order.
 * setWaypoints copies the given points into the object's own list, while getWaypoints returns that
 * list itself, so callers' changes to it show up here.
 */
package com.amap.sctx.core.orderinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class OrderPoints implements Parcelable {

  private LatLng origin;
  private LatLng destination;
  /**
   * Starts empty so a new object never hands out a null waypoint list.
   */
  private List<LatLng> waypoints = new ArrayList<>();

  public OrderPoints() {
  }

  public OrderPoints(Parcel in) {
    origin = in.readParcelable(LatLng.class.getClassLoader());
    destination = in.readParcelable(LatLng.class.getClassLoader());
    // Replaces the initial empty list; it comes back null if a null list was written.
    waypoints = in.createTypedArrayList(LatLng.CREATOR);
  }

  public LatLng getOrigin() {
    return origin;
  }

  public LatLng getDestination() {
    return destination;
  }

  public List<LatLng> getWaypoints() {
    return waypoints;
  }

  public static final Creator<OrderPoints> CREATOR = new Creator<OrderPoints>() {
    @Override
    public OrderPoints createFromParcel(Parcel in) {
      return new OrderPoints(in);
    }

    @Override
    public OrderPoints[] newArray(int size) {
      return new OrderPoints[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order here matches the read order in the Parcel constructor.
    dest.writeParcelable(origin, flags);
    dest.writeParcelable(destination, flags);
    dest.writeTypedList(waypoints);
  }

  public void setOrigin(LatLng point) {
    this.origin = point;
  }

  public void setDestination(LatLng dstPoint) {
    this.destination = dstPoint;
  }

  public void setWaypoints(List<LatLng> passedPoints) {
    // The field can be null after the Parcel constructor has read a null list, so it is rebuilt
    // here before adding.
    if (this.waypoints == null) {
      this.waypoints = new ArrayList<>();
    } else {
      this.waypoints.clear();
    }

    // A null argument leaves the list empty.
    if (passedPoints != null) {
      this.waypoints.addAll(passedPoints);
    }
  }

}
