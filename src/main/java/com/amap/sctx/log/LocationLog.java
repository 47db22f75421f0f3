/*
 * Log entry that turns one location fix into JSON fields under the type "location".
 */
package com.amap.sctx.log;

import com.amap.api.location.AMapLocation;

import org.json.JSONObject;

/**
 * Log entry of one location fix.
 */
public final class LocationLog extends LogEntry {

    private final AMapLocation location;

    public LocationLog(AMapLocation location) {
        super("location");
        this.location = location;
    }

    @Override
    protected void fillPayload(JSONObject payload) throws Exception {
        // Without a fix, the payload holds only the message that LogEntry adds.
        if (location == null) {
            return;
        }
        // Latitude, longitude, accuracy, bearing, location type, error code and fix time are
        // copied straight from the AMapLocation.
        payload.put("lat", location.getLatitude());
        payload.put("lng", location.getLongitude());
        payload.put("accuracy", location.getAccuracy());
        payload.put("bearing", location.getBearing());
        payload.put("locType", location.getLocationType());
        payload.put("errorCode", location.getErrorCode());
        payload.put("time", location.getTime());
    }
}
