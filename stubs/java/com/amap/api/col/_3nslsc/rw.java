/*
 * Stand-in for the maker's core SDK class rw: the upload websocket (position uploads, bizType
 * 201/202), over Java-WebSocket (org.java_websocket.client.WebSocketClient).
 *
 * Framing, shared with the local server in stubs/server (text frames, each one JSON object):
 *   connect:        <ry url>?orderId=<order id>&key=<app key>   (header User-Agent)
 *   client sends:   {"messageId":"<id>","bizType":<201|202>,"body":"<body text>"}
 *   server answers: {"messageId":"<id>","bizType":<n>,"info":"<tsapi JSON text>"}
 *                   info is the tsapi answer, e.g. {"errcode":10000,"errmsg":"OK"} (a nested
 *                   object is taken too); it goes to rx.a(sa)
 *   server failure of a sent message: the same answer plus "errorCode":<n>; it goes to
 *                   rx.a(n, sa)
 *   the client closes with code 4100 (reason "upload position info failed.") after a failed
 *   upload; every close code goes to rx.a(code).
 */
package com.amap.api.col._3nslsc;

import android.content.Context;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Upload websocket client.
 */
public final class rw {

    private static final String DEFAULT_USER_AGENT = "AMAP_SDK_Android_SCTX_4.3.5";

    private final Socket socket;
    private volatile rx listener;

    /** Creates the client without connecting. */
    public rw(Context context, ry options) {
        Map<String, String> query = new LinkedHashMap<>();
        query.put("orderId", options.orderId);
        query.put("key", options.key);
        String url = options.url;
        URI uri = URI.create(url + (url.indexOf('?') < 0 ? "?" : "&") + ov.query(query));
        Map<String, String> headers = new HashMap<>();
        String userAgent = options.sdk == null ? null : options.sdk.userAgent;
        headers.put("User-Agent", userAgent == null ? DEFAULT_USER_AGENT : userAgent);
        socket = new Socket(uri, headers);
        socket.setDaemon(true);
    }

    /** Sets the listener. */
    public final void a(rx listener) {
        this.listener = listener;
    }

    /** Connects, without waiting; the listener hears of the result. */
    public final void a() {
        socket.connect();
    }

    /** Connects again; not to be called on the socket's own threads. */
    public final void b() {
        socket.reconnect();
    }

    /** Whether the socket is open. */
    public final boolean c() {
        return socket.isOpen();
    }

    /**
     * Sends one message and returns its id; null when it could not be sent (the listener then
     * hears rx.a(-1, msg)).
     */
    public final String a(int bizType, String body) {
        String messageId = UUID.randomUUID().toString().replace("-", "");
        try {
            JSONObject frame = new JSONObject();
            frame.put("messageId", messageId);
            frame.put("bizType", bizType);
            frame.put("body", body);
            socket.send(frame.toString());
            return messageId;
        } catch (JSONException | WebsocketNotConnectedException e) {
            rx l = listener;
            if (l != null) {
                l.a(-1, new sa(bizType, messageId, null));
            }
            return null;
        }
    }

    /** Closes the socket after a failed upload, with code 4100 and this reason. */
    public final void a(String reason) {
        socket.close(4100, reason);
    }

    /** Closes the socket for good; the listener hears nothing more. */
    public final void d() {
        listener = null;
        socket.close();
    }

    /** The Java-WebSocket client that turns socket events into listener calls. */
    private final class Socket extends WebSocketClient {

        Socket(URI uri, Map<String, String> headers) {
            super(uri, headers);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            rx l = listener;
            if (l != null) {
                l.a();
            }
        }

        @Override
        public void onMessage(String text) {
            JSONObject frame;
            try {
                frame = new JSONObject(text);
            } catch (JSONException e) {
                return;
            }
            Object info = frame.opt("info");
            sa msg = new sa(frame.optInt("bizType"), frame.optString("messageId"),
                    info == null ? "" : String.valueOf(info));
            rx l = listener;
            if (l == null) {
                return;
            }
            if (frame.has("errorCode")) {
                l.a(frame.optInt("errorCode"), msg);
            } else {
                l.a(msg);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            rx l = listener;
            if (l != null) {
                l.a(code);
            }
        }

        @Override
        public void onError(Exception ex) {
            rx l = listener;
            if (l != null) {
                l.a(ex);
            }
        }
    }
}
