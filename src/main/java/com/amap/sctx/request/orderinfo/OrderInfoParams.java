/*
 * Carries an order-info upload and builds its JSON body in toString. It sends the order id, type,
 * state and timestamp, plus whichever positions, start and end POIs, way points and
 * route-selection fields are set. The same fields also travel through Parcels in a fixed order.
 * cipher is not part of the body.
 */
package com.amap.sctx.request.orderinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.sctx.core.waypoint.ExtendedWayPoint;
import com.amap.sctx.utils.SCTXUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传订单信息（起终点、途经点、选路事件）的参数
 */
public final class OrderInfoParams implements Parcelable {

    public String orderId;
    public int orderType;
    public int orderState;
    /**
     * yyyyMMddHHmmss
     */
    public String timestamp;
    public LatLng driverPosition;

    public Poi startPoi;
    public Poi endPoi;
    public List<ExtendedWayPoint> wayPoints;

    public String selectRouteId;
    public String tm;
    /**
     * 0: 乘客发起（带乘客位置）；1: 司机发起
     */
    public int senderType;
    public LatLng passengerPosition;

    /**
     * Sent as the "cipher" query parameter: the body is encrypted.
     */
    public String cipher = "1";

    public OrderInfoParams() {
    }

    /**
     * The upload body: a JSON object of the fields that are set.
     */
    @Override
    public String toString() {
        // Any exception while building, such as a null way point, makes the whole body an empty
        // string rather than a partial one.
        try {
            JSONObject jo = new JSONObject();
            jo.put("orderId", orderId);
            // orderType and orderState are always sent; they are 0 when never set.
            jo.put("orderType", orderType);
            jo.put("orderState", orderState);
            jo.put("timestamp", timestamp);
            if (driverPosition != null) {
                // Positions are sent as text produced by SCTXUtil.latLngToString, not as nested
                // objects.
                jo.put("driverPosition", SCTXUtil.latLngToString(driverPosition));
            }
            if (startPoi != null) {
                jo.put("startPoi", poiToJson(startPoi));
            }
            if (endPoi != null) {
                jo.put("endPoi", poiToJson(endPoi));
            }
            if (wayPoints != null) {
                // Only each way point's position is sent, in list order. An empty list still sends
                // an empty array.
                JSONArray array = new JSONArray();
                for (ExtendedWayPoint wayPoint : wayPoints) {
                    array.put(SCTXUtil.latLngToString(wayPoint.getPosition()));
                }
                jo.put("wayPoints", array);
            }
            // tm and senderType belong to a route selection and are sent only when selectRouteId
            // is set. Without it, they are left out even if assigned.
            if (selectRouteId != null) {
                jo.put("selectRouteId", selectRouteId);
                jo.put("tm", tm);
                jo.put("senderType", senderType);
            }
            // The passenger position is independent of the selection fields and is sent whenever
            // it is set.
            if (passengerPosition != null) {
                jo.put("passengerPosition", SCTXUtil.latLngToString(passengerPosition));
            }
            return jo.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Builds a small object of name, POI id and coordinate text. A POI without a coordinate throws
     * in latLngToString or put, which sends toString to its empty-string result.
     */
    private static JSONObject poiToJson(Poi poi) throws Throwable {
        JSONObject jo = new JSONObject();
        jo.put("name", poi.getName());
        jo.put("poiId", poi.getPoiId());
        jo.put("location", SCTXUtil.latLngToString(poi.getCoordinate()));
        return jo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: orderId, type, state, timestamp, driver position, start POI, end POI, way
        // points, selectRouteId, tm, senderType, passenger position, cipher. The Parcel
        // constructor must read in the same order.
        dest.writeString(orderId);
        dest.writeInt(orderType);
        dest.writeInt(orderState);
        dest.writeString(timestamp);
        dest.writeParcelable(driverPosition, flags);
        dest.writeParcelable(startPoi, flags);
        dest.writeParcelable(endPoi, flags);
        // A typed list keeps element order. A null list is written as null and read back as null
        // by createTypedArrayList.
        dest.writeTypedList(wayPoints);
        dest.writeString(selectRouteId);
        dest.writeString(tm);
        dest.writeInt(senderType);
        dest.writeParcelable(passengerPosition, flags);
        dest.writeString(cipher);
    }

    public OrderInfoParams(Parcel in) {
        orderId = in.readString();
        orderType = in.readInt();
        orderState = in.readInt();
        timestamp = in.readString();
        driverPosition = in.readParcelable(LatLng.class.getClassLoader());
        startPoi = in.readParcelable(Poi.class.getClassLoader());
        endPoi = in.readParcelable(Poi.class.getClassLoader());
        wayPoints = in.createTypedArrayList(ExtendedWayPoint.CREATOR);
        selectRouteId = in.readString();
        tm = in.readString();
        senderType = in.readInt();
        passengerPosition = in.readParcelable(LatLng.class.getClassLoader());
        // cipher is overwritten here with the parcelled value, replacing the "1" default from the
        // field initializer.
        cipher = in.readString();
    }

    public static final Parcelable.Creator<OrderInfoParams> CREATOR = new Parcelable.Creator<OrderInfoParams>() {
        @Override
        public OrderInfoParams createFromParcel(Parcel in) {
            return new OrderInfoParams(in);
        }

        @Override
        public OrderInfoParams[] newArray(int size) {
            return new OrderInfoParams[size];
        }
    };
}
