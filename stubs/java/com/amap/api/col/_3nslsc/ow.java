/*
 * Stand-in for the maker's core SDK class ow: the request type that the HTTP transports
 * (ov, op) accept. It holds the timeouts and the proxy; subclasses give URL, params, headers
 * and the binary body.
 */
package com.amap.api.col._3nslsc;

import java.net.Proxy;
import java.util.Map;

/**
 * One HTTP request as the transports see it.
 */
public abstract class ow {

    /** Read timeout in milliseconds. */
    int soTimeout;
    /** Connect timeout in milliseconds. */
    int connectionTimeout;
    /** Proxy to use; null means a direct connection. */
    Proxy proxy;

    public void setSoTimeout(int ms) {
        this.soTimeout = ms;
    }

    public void setConnectionTimeout(int ms) {
        this.connectionTimeout = ms;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    /** Request parameters (form body, or URL query for a binary body). */
    public abstract Map<String, String> getParams();

    /** Request headers. */
    public abstract Map<String, String> getRequestHead();

    /** Full URL of the request. */
    public abstract String getURL();

    /** Binary body, or null. */
    public abstract byte[] getEntityBytes();

    /** Name of the SDK that sends the request. */
    public abstract String getSDKName();
}
