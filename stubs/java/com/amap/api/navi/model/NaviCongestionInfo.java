// Stand-in for the maker's navigation SDK type NaviCongestionInfo: it only appears in listener signatures, and the
// stand-in engine never sends it, so it has no members.
package com.amap.api.navi.model;

/**
 * Empty stand-in; no member of it is used.
 */
public class NaviCongestionInfo {
}
