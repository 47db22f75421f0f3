package com.amap.sctx.core;

/**
 * Build and environment settings, read by the requests, the push channel, the websocket and the
 * logger. Tests and the example point the custom addresses at a local server.
 */
public final class SctxSettings {

    /**
     * Build debug flag: console lines, buffered logs and local log files.
     */
    public static boolean debugMode = false;

    /**
     * Key sent instead of the app key when not empty.
     */
    public static String testKey = "";

    /**
     * When true, requests go to tsapiUrl instead of the default tsapi host.
     */
    public static boolean useCustomTsapiUrl = false;
    /**
     * Used only while useCustomTsapiUrl is true.
     */
    public static String tsapiUrl = "https://tsapi.amap.com/";

    /**
     * When true, the push connection uses pushUrl/pushKey and the token request tokenUrl.
     */
    public static boolean customEnv = false;
    /**
     * These three are used only while customEnv is true.
     */
    public static String pushUrl = "https://tsapi-apush.amap.com/";
    public static String pushKey = "amap_tsapi_sctx";
    public static String tokenUrl = "https://tsapi.amap.com/v1/push/kpalive";

    /**
     * When true, the upload websocket connects to customServerUrl.
     */
    public static boolean customServerEnabled = false;
    public static String customServerUrl = "wss://push.example/ws/openapi/driver/sdk";

    /**
     * Holder of static fields only; it is never instantiated.
     */
    private SctxSettings() {
    }
}
