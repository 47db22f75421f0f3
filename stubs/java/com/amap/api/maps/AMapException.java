/*
 * Stand-in for the maker's map SDK class AMapException: the checked exception of map calls.
 */
package com.amap.api.maps;

/**
 * A failed map call.
 */
public class AMapException extends Exception {

    public AMapException(String message) {
        super(message);
    }
}
