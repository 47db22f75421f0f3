/*
 * Stand-in for the maker's core SDK class mu: the proxy an HTTP request goes through.
 */
package com.amap.api.col._3nslsc;

import android.content.Context;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * Proxy lookup.
 */
public final class mu {

    private mu() {
    }

    /**
     * The HTTP proxy named by the system properties http.proxyHost / http.proxyPort, or null
     * (direct) when there is none. Never throws.
     */
    public static Proxy a(Context context) {
        try {
            String host = System.getProperty("http.proxyHost");
            if (host == null || host.isEmpty()) {
                return null;
            }
            int port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
            return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
        } catch (Throwable t) {
            return null;
        }
    }
}
