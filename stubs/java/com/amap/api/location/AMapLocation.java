// Stand-in for the maker's location SDK class AMapLocation: a position fix with the SDK's error
// code and location type.
package com.amap.api.location;

import android.location.Location;

/**
 * A fix; error code 0 means success, location type 1 means a satellite (GPS) fix.
 */
public class AMapLocation extends Location {

    private int errorCode;
    private int locationType;

    /** Copies a fix of the host's location manager. */
    public AMapLocation(Location fix) {
        super(fix);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }
}
