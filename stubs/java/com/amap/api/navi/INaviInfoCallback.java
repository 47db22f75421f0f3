// Stand-in for the maker's navigation SDK interface INaviInfoCallback: the callback of the
// navigation screen. The project only passes it on, so it declares nothing.
package com.amap.api.navi;

/**
 * Callback of the navigation screen.
 */
public interface INaviInfoCallback {
}
