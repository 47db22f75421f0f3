// Stand-in for the maker's location SDK class AMapLocationClientOption: the settings of an
// AMapLocationClient.
package com.amap.api.location;

/**
 * Interval and mode of location; the stand-in client uses the interval and the once flag.
 */
public class AMapLocationClientOption {

    /** Location mode; the stand-in always uses the host's GPS provider. */
    public enum AMapLocationMode {
        /**
         * Only Hight_Accuracy exists here; the SDK enum also has Battery_Saving and
         * Device_Sensors.
         */
        Hight_Accuracy
    }

    private long interval = 2000L;
    private boolean needAddress;
    private boolean onceLocation;
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

    /** Sets the time between fixes in milliseconds. */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getInterval() {
        return interval;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /** Sets whether location stops after the first fix. */
    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public void setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
    }
}
