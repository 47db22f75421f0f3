// Stand-in for the maker's location SDK class AMapLocationClient: delivers position fixes. It
// relays the fixes of the host's android.location.LocationManager (GPS provider) as AMapLocations.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Location client: between startLocation and stopLocation, each GPS fix of the host, at most one
 * per interval, reaches the listener on the main Looper as an {@link AMapLocation} with error
 * code 0 and location type 1 (GPS).
 */
public class AMapLocationClient {

    /** Location type of a satellite fix. */
    private static final int LOCATION_TYPE_GPS = 1;

    private final LocationManager manager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final LocationListener hostListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            AMapLocation location = new AMapLocation(fix);
            location.setErrorCode(0);
            location.setLocationType(LOCATION_TYPE_GPS);
            if (option.isOnceLocation()) {
                stopLocation();
            }
            AMapLocationListener target = listener;
            if (target != null) {
                target.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Sets the options; they apply from the next startLocation. */
    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Asks the host for GPS fixes at the option's interval. */
    public void startLocation() {
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getInterval(), 0f,
                hostListener, Looper.getMainLooper());
    }

    public void stopLocation() {
        manager.removeUpdates(hostListener);
    }

    /** Stops location and drops the listener. */
    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
