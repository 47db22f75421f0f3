// Stand-in for the maker's navigation SDK enum AMapNaviOnlineCarHailingType: the ride-hailing leg
// being navigated.
package com.amap.api.navi.enums;

/**
 * Ride-hailing leg: to the passenger, with the passenger, or none.
 */
public enum AMapNaviOnlineCarHailingType {
    NONE,
    PICKUP,
    TRANSPORT
}
