// Stand-in for the maker's navigation SDK enum AmapNaviType: the kind of navigation screen.
package com.amap.api.navi;

/**
 * Kind of navigation.
 */
public enum AmapNaviType {
    DRIVER
}
