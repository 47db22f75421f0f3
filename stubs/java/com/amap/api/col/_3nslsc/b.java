/*
 * Stand-in for the maker's core SDK class b: the push long connection, over Java-WebSocket
 * (org.java_websocket.client.WebSocketClient) after an HTTP token request.
 *
 * Framing, shared with the local server in stubs/server:
 *   1. GET <token URL> (HTTP, the uh headers). A 2xx answer authorises; a JSON answer
 *      {"token":"<t>"} gives the token, any other body the token "".
 *   2. websocket at <push host, http:// -> ws://, https:// -> wss://>?appKey=<push key>&token=<t>
 *      (the uh headers).
 *   client sends (text frames, JSON):
 *      {"type":"unreadCount"}          ask for the number of unread messages
 *      {"type":"pull","count":<n>}     ask for up to n unread messages
 *   server sends one JSON object per text frame:
 *      messages:  {"app":"sctx","msgType":"0","msgId":"m1","tm":1700000000000,"topic":"...",
 *                  "arg":"{\"cmdid\":\"c1\",\"dataType\":\"0_1\",\"data\":{...}}"}
 *      the unread count (answer to unreadCount): {"msgType":"reqUnReadMsgCount","arg":"<N>"}
 *   Callbacks: first open -> c.a; open again after the server closed the socket -> f.b (one
 *   re-open, 5 s after that close); each frame -> d.a; close or failure -> e.a (once per socket).
 */
package com.amap.api.col._3nslsc;

import android.content.Context;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Push long connection.
 */
public final class b {

    /** Wait before re-opening after the server closed the socket. */
    private static final long REOPEN_DELAY_MS = 5000;
    private static final int TOKEN_TIMEOUT_MS = 30000;

    private final String pushHost;
    private final String pushKey;
    private final String tokenUrl;
    private final c firstOpen;
    private final d message;
    private final e disconnect;
    private final f reopen;
    private final Map<String, String> headers;
    private volatile boolean closed;
    private volatile Socket socket;
    private String token = "";

    private b(String pushHost, String pushKey, String tokenUrl, c firstOpen, d message, e disconnect,
            f reopen, uh headers) {
        this.pushHost = pushHost;
        this.pushKey = pushKey;
        this.tokenUrl = tokenUrl;
        this.firstOpen = firstOpen;
        this.message = message;
        this.disconnect = disconnect;
        this.reopen = reopen;
        this.headers = headers == null ? new LinkedHashMap<>() : headers.headers;
    }

    /**
     * Creates the connection and starts it on its own thread; returns at once. The callbacks
     * tell of the result.
     */
    public static b a(String pushHost, String pushKey, String tokenUrl, Context context, c firstOpen,
            d message, e disconnect, f reopen, uh headers) {
        b conn = new b(pushHost, pushKey, tokenUrl, firstOpen, message, disconnect, reopen, headers);
        Thread worker = new Thread(conn::start, "push-connect");
        worker.setDaemon(true);
        worker.start();
        return conn;
    }

    /** Closes the connection for good. */
    public void a() {
        closed = true;
        Socket s = socket;
        if (s != null) {
            s.close();
        }
    }

    /** Asks the server for up to count unread messages. */
    public void a(int count) throws JSONException {
        JSONObject frame = new JSONObject();
        frame.put("type", "pull");
        frame.put("count", count);
        send(frame);
    }

    /** Asks the server for the number of unread messages (answered by reqUnReadMsgCount). */
    public void b() throws JSONException {
        JSONObject frame = new JSONObject();
        frame.put("type", "unreadCount");
        send(frame);
    }

    private void send(JSONObject frame) {
        Socket s = socket;
        if (s != null && s.isOpen()) {
            s.send(frame.toString());
        }
    }

    /** Token request, then the first open. */
    private void start() {
        try {
            token = fetchToken();
            open(false);
        } catch (Throwable t) {
            disconnect.a();
        }
    }

    /** GETs the token URL; 2xx authorises, a JSON body's "token" is the token. */
    private String fetchToken() throws IOException {
        if (tokenUrl == null) {
            throw new IOException("no token URL");
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(tokenUrl).openConnection();
        try {
            conn.setConnectTimeout(TOKEN_TIMEOUT_MS);
            conn.setReadTimeout(TOKEN_TIMEOUT_MS);
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("token request answered " + status);
            }
            InputStream in = conn.getInputStream();
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            } else if ("deflate".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new InflaterInputStream(in);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream stream = in) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = stream.read(buf)) != -1) {
                    bytes.write(buf, 0, n);
                }
            }
            try {
                return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).optString("token");
            } catch (JSONException e) {
                return "";
            }
        } finally {
            conn.disconnect();
        }
    }

    /** Opens a websocket at the push host; again = a re-open after a server close. */
    private void open(boolean again) {
        String host = pushHost;
        if (host.startsWith("https://")) {
            host = "wss://" + host.substring("https://".length());
        } else if (host.startsWith("http://")) {
            host = "ws://" + host.substring("http://".length());
        }
        Map<String, String> query = new LinkedHashMap<>();
        query.put("appKey", pushKey);
        query.put("token", token);
        URI uri = URI.create(host + (host.indexOf('?') < 0 ? "?" : "&") + ov.query(query));
        Socket s = new Socket(uri, again);
        s.setDaemon(true);
        socket = s;
        if (!closed) {
            s.connect();
        }
    }

    /** Re-opens once, after REOPEN_DELAY_MS, unless the connection was closed meanwhile. */
    private void reopenLater() {
        Thread worker = new Thread(() -> {
            try {
                Thread.sleep(REOPEN_DELAY_MS);
                if (!closed) {
                    open(true);
                }
            } catch (Throwable t) {
                disconnect.a();
            }
        }, "push-reopen");
        worker.setDaemon(true);
        worker.start();
    }

    /** One websocket of this connection. */
    private final class Socket extends WebSocketClient {

        private final boolean again;
        private boolean told;

        Socket(URI uri, boolean again) {
            super(uri, headers);
            this.again = again;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            if (again) {
                reopen.b(b.this);
            } else {
                firstOpen.a(b.this);
            }
        }

        @Override
        public void onMessage(String text) {
            JSONObject json;
            try {
                json = new JSONObject(text);
            } catch (JSONException ex) {
                return;
            }
            message.a(b.this, json);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            tellDisconnect();
            if (remote && !closed) {
                reopenLater();
            }
        }

        @Override
        public void onError(Exception ex) {
            tellDisconnect();
        }

        private synchronized void tellDisconnect() {
            if (!told) {
                told = true;
                disconnect.a();
            }
        }
    }
}
