// Stand-in for the maker's location SDK interface AMapLocationListener: receives the fixes of an
// AMapLocationClient.
package com.amap.api.location;

/**
 * Receives fixes.
 */
public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
