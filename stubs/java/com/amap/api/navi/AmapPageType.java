// Stand-in for the maker's navigation SDK enum AmapPageType: the first page of the navigation
// screen.
package com.amap.api.navi;

/**
 * Page the navigation screen opens on.
 */
public enum AmapPageType {
    NAVI
}
