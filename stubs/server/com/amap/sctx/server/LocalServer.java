/*
 * Stand-in for the remote servers the library talks to: the tsapi HTTP endpoints, the push
 * channel (token URL and push websocket) and the position upload websocket. It runs in-process on
 * 127.0.0.1, keeps per order what the driver and the passenger upload, and answers queries and
 * pushes from that store.
 */
package com.amap.sctx.server;

import com.amap.sctx.core.SctxSettings;
import com.amap.sctx.utils.SCTXUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Local replacement of the remote servers: tsapi over HTTP on one free port, the push websocket
 * and the upload websocket on a second one. Start it, call {@link #pointLibraryAtServer()}, run
 * the library, stop it.
 */
public final class LocalServer {

    /** userType of the driver (token URL, exchange). */
    public static final int DRIVER = 1;
    /** userType of the passenger. */
    public static final int PASSENGER = 0;
    /** Speed (m/s) used for the times of computed candidate routes. */
    private static final double SPEED = 10;

    private HttpServer http;
    private ExecutorService pool;
    private Sockets sockets;

    private final Map<String, Order> orders = new HashMap<>();
    /** Relay order id -> id of the order the driver is still serving. */
    private final Map<String, String> relays = new HashMap<>();
    /** Push token -> {orderId, userType}; and "orderId/userType" -> token. */
    private final Map<String, String[]> tokens = new HashMap<>();
    private final Map<String, String> tokenOf = new HashMap<>();
    /** "orderId/userType" -> open push connections, and messages waiting for one. */
    private final Map<String, List<WebSocket>> pushConnections = new HashMap<>();
    private final Map<String, Deque<String>> queues = new HashMap<>();
    private int routeCount;
    /** Path -> the params and body fields of each request to it, in order. */
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    /** The remote debug switch v1/meta/cc sends. */
    private boolean debugMode;
    /** Error code every driver upload is answered with instead of being stored; 0 = none. */
    private int uploadError;

    /** What the server keeps for one order. */
    private static final class Order {
        JSONObject driver;
        Integer status;
        String statusTime;
        String points;
        String pathId;
        int tollCost;
        int lights;
        String routeTime;
        String naviPaths;
        String naviPathTime;
        String traffic;
        String trafficTime;
        JSONObject passenger;
        JSONObject wayPoints;
        JSONObject orderInfo;
        final Map<String, JSONObject> candidates = new LinkedHashMap<>();
        String selectedRoute;
        final List<JSONObject> history = new ArrayList<>();
    }

    /** One socket's side: the order and role of a push connection, or an upload connection. */
    private static final class Peer {
        String orderId;
        int role;
        boolean push;
    }

    /**
     * Starts both servers on free ports of 127.0.0.1.
     */
    public void start() throws Exception {
        pool = Executors.newCachedThreadPool();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
        sockets = new Sockets();
        sockets.setReuseAddr(true);
        sockets.start();
        if (!sockets.started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("websocket server did not start");
        }
    }

    /**
     * Stops both servers.
     */
    public void stop() throws InterruptedException {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
        if (sockets != null) {
            sockets.stop(1000);
            sockets = null;
        }
    }

    /** Base URL of the tsapi endpoints, ending with "/". */
    public String getTsapiUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Base URL of the push websocket (http form, as the push client takes it). */
    public String getPushUrl() {
        return "http://127.0.0.1:" + sockets.getPort() + "/";
    }

    /** URL of the upload websocket. */
    public String getUploadSocketUrl() {
        return "ws://127.0.0.1:" + sockets.getPort() + "/ws/openapi/driver/sdk";
    }

    /**
     * Points the library's settings at this server: tsapi, push token URL, push connection and
     * upload websocket.
     */
    public void pointLibraryAtServer() {
        SctxSettings.useCustomTsapiUrl = true;
        SctxSettings.tsapiUrl = getTsapiUrl();
        SctxSettings.customEnv = true;
        SctxSettings.tokenUrl = getTsapiUrl() + "v1/push/kpalive";
        SctxSettings.pushUrl = getPushUrl();
        SctxSettings.pushKey = "local";
        SctxSettings.customServerEnabled = true;
        SctxSettings.customServerUrl = getUploadSocketUrl();
    }

    /** The last driver upload (track upload or ws 201) kept for the order, or null. */
    public synchronized JSONObject getDriverUpload(String orderId) {
        Order order = orders.get(orderId);
        return order == null ? null : order.driver;
    }

    /** The route points ("lng,lat;...") the driver last uploaded for the order, or null. */
    public synchronized String getRoutePoints(String orderId) {
        Order order = orders.get(orderId);
        return order == null ? null : order.points;
    }

    /** The order info (uploadOrder) kept for the order, or null. */
    public synchronized JSONObject getOrderInfo(String orderId) {
        Order order = orders.get(orderId);
        return order == null ? null : order.orderInfo;
    }

    /** True while a push connection of this order and role (DRIVER, PASSENGER) is open. */
    public synchronized boolean isPushConnected(String orderId, int role) {
        List<WebSocket> open = pushConnections.get(orderId + "/" + role);
        return open != null && !open.isEmpty();
    }

    /** Makes every driver upload fail with {@code errcode} (0: store them again). */
    public synchronized void setUploadError(int errcode) {
        this.uploadError = errcode;
    }

    /** Sets the remote debug switch that v1/meta/cc sends. */
    public synchronized void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /** The params and body fields of each request to the tsapi path so far, oldest first. */
    public synchronized List<JSONObject> getRequests(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange exchange) {
        byte[] out;
        try {
            JSONObject in = new JSONObject();
            readParams(exchange.getRequestURI().getRawQuery(), in);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0) {
                boolean form = type != null && type.contains("form") && body[0] != '{' && body[0] != '[';
                String text = form ? null : plain(body);
                if (text == null) {
                    readParams(new String(body, StandardCharsets.UTF_8), in);
                } else if (text.startsWith("[")) {
                    in.put("body", new JSONArray(text));
                } else {
                    JSONObject json = new JSONObject(text);
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        in.put(key, json.get(key));
                    }
                }
            }
            String path = exchange.getRequestURI().getPath().substring(1);
            out = handle(path, in).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            out = ("{\"errcode\":20000,\"errmsg\":\"" + e.getClass().getSimpleName()
                    + "\",\"errdetail\":\"\"}").getBytes(StandardCharsets.UTF_8);
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            exchange.close();
        }
    }

    /** Answers one tsapi request; {@code in} holds the URL/form params and the body's fields. */
    private synchronized JSONObject handle(String path, JSONObject in) throws JSONException {
        received.computeIfAbsent(path, k -> new ArrayList<>()).add(in);
        String id = orderOf(in);
        Order order = orders.get(id);
        switch (path) {
            case "v1/traffic/track/upload":
                if (uploadError != 0) {
                    return answer(uploadError, null);
                }
                driverUpload(id, in);
                return answer(0, null);
            case "v1/traffic/track/query":
                return answer(0, trackQuery(id, in));
            case "v1/traffic/track/uploadOrder":
                order(id).orderInfo = in;
                return answer(0, null);
            case "v1/traffic/track/userinfo/query":
                return answer(10000, order == null ? null : order.passenger);
            case "v1/traffic/track/userinfo/upload":
                passengerUpload(id, in);
                return answer(10000, null);
            case "v1/aos/route/userinfo": {
                String adiu = tokenOf.get(id + "/" + PASSENGER);
                return answer(10000, adiu == null ? null : new JSONObject().put("adiu", adiu));
            }
            case "v1/track/terminal/trsearch":
                return answer(10000, traceSearch(order, in));
            case "v1/track/terminal/upload": {
                JSONArray states = in.optJSONArray("states");
                for (int i = 0; states != null && i < states.length(); i++) {
                    JSONObject state = states.getJSONObject(i);
                    order(state.optString("orderId")).history.add(tracePoint(state.optString("position"),
                            state.optDouble("bearing", 0), state.optDouble("speed", 0), state.optDouble("accuracy", 0)));
                }
                return answer(10000, null);
            }
            case "v1/traffic/track/waypoints/upload": {
                JSONObject data = new JSONObject();
                if (in.has("viaPoints")) {
                    data.put("viaPoints", in.optString("viaPoints"));
                }
                if (in.has("startEnd")) {
                    data.put("startEnd", in.optString("startEnd"));
                }
                order(id).wayPoints = data;
                push(id, DRIVER, "0", command("0_0", data));
                return answer(10000, null);
            }
            case "v1/traffic/track/selectroute/calc":
                return selectRouteCalc(order(id), in);
            case "v1/traffic/track/selectroute/upload":
                order(id).selectedRoute = in.optString("routeId");
                push(id, DRIVER, "0", command("0_4", new JSONObject().put("routeId", in.optString("routeId"))));
                return answer(10000, null);
            case "v1/traffic/track/selectroute/query": {
                JSONObject route = order == null || order.selectedRoute == null ? null : order.candidates.get(order.selectedRoute);
                if (route == null) {
                    return answer(10000, null);
                }
                String points = route.getString("points");
                return answer(10000, new JSONObject().put("routeId", order.selectedRoute).put("mode", 2)
                        .put("routeType", 1).put("sourceOrderId", id).put("routeJson", route.toString())
                        .put("destination", points.substring(points.lastIndexOf(';') + 1)));
            }
            case "v1/push/exchange":
                push(id, in.optInt("userType") == DRIVER ? PASSENGER : DRIVER, "0", in.optString("msgType"));
                return answer(10000, null);
            case "v1/push/kpalive": {
                String token = token(id, in.optInt("userType"));
                return answer(10000, null).put("token", token);
            }
            case "v1/meta/log/upload":
                return answer(10000, null);
            case "v1/meta/cc": {
                JSONObject cc = new JSONObject().put("serverTs", System.currentTimeMillis())
                        .put("debugMode", new JSONObject().put("enable", debugMode ? 1 : 0));
                byte[] sealed = SCTXUtil.encryptData(cc.toString().getBytes(StandardCharsets.UTF_8));
                StringBuilder hex = new StringBuilder();
                for (byte b : sealed) {
                    hex.append(String.format("%02x", b));
                }
                return answer(10000, new JSONObject().put("cc", hex.toString()));
            }
            default:
                return answer(404, null).put("errmsg", "no such path: " + path);
        }
    }

    private static JSONObject answer(int code, JSONObject data) throws JSONException {
        JSONObject out = new JSONObject().put("errcode", code)
                .put("errmsg", code == 0 || code == 10000 ? "OK" : "FAILED").put("errdetail", "");
        if (data != null) {
            out.put("data", data);
        }
        return out;
    }

    // ---------------------------------------------------------------- store

    private Order order(String id) {
        return orders.computeIfAbsent(id, k -> new Order());
    }

    private static String orderOf(JSONObject in) {
        for (String key : new String[]{"id", "orderId", "orderID", "trname"}) {
            String value = in.optString(key);
            if (!value.isEmpty()) {
                return value;
            }
        }
        return "";
    }

    /** Driver upload (track upload, ws 201): store, keep the position, push to the passenger. */
    private void driverUpload(String id, JSONObject body) throws JSONException {
        Order order = order(id);
        if (body.has("orderstatus") && (order.status == null || order.status != body.getInt("orderstatus"))) {
            order.status = body.getInt("orderstatus");
            order.statusTime = format(System.currentTimeMillis());
        }
        order.driver = body;
        String points = body.optString("points");
        boolean routeChanged = !points.isEmpty()
                && !(points.equals(order.points) && body.optString("pathId").equals(order.pathId));
        if (routeChanged) {
            order.points = points;
            order.pathId = body.optString("pathId");
            order.tollCost = body.optInt("tollCost");
            order.lights = body.optInt("trafficLightCount");
            order.routeTime = after(order.routeTime);
        }
        if (body.has("navipaths") && !body.optString("navipaths").equals(order.naviPaths)) {
            order.naviPaths = body.optString("navipaths");
            order.naviPathTime = after(order.naviPathTime);
        }
        if (body.has("trafficstatus") && (routeChanged || !body.optString("trafficstatus").equals(order.traffic))) {
            order.traffic = body.optString("trafficstatus");
            order.trafficTime = after(order.trafficTime);
        }
        JSONObject relay = body.optJSONObject("relayData");
        if (relay != null) {
            relays.put(relay.optString("relayOrderId"), id);
        }
        if (!body.optString("position").isEmpty()) {
            order.history.add(tracePoint(body.optString("position"), body.optDouble("direction", 0),
                    body.optDouble("speed", 0), 0));
        }
        push(id, PASSENGER, "0", command("0_1", trackData(order, null)));
        if (routeChanged) {
            push(id, PASSENGER, "1", new JSONObject().put("dataType", "0_2"));
        }
    }

    /** Passenger position (userinfo upload, ws 202): store and push it to the driver. */
    private void passengerUpload(String id, JSONObject body) throws JSONException {
        JSONObject position = new JSONObject().put("location", body.optString("location"))
                .put("time", body.optString("time")).put("accuracy", body.optString("accuracy"));
        order(id).passenger = position;
        push(id, DRIVER, "0", command("0_3", position));
    }

    /**
     * Track data for a passenger: the position part always; with query params {@code query}, also
     * the route, alternatives and traffic the passenger has not got yet.
     */
    private static JSONObject trackData(Order order, JSONObject query) throws JSONException {
        JSONObject data = new JSONObject();
        JSONObject upload = order.driver;
        for (String key : new String[]{"position", "direction", "distance", "duration", "dataversion",
                "userinfos", "navipathsInst"}) {
            if (upload.has(key)) {
                data.put(key, upload.get(key));
            }
        }
        data.put("uploadtime", upload.optString("timestamp", format(System.currentTimeMillis())));
        if (order.status != null) {
            data.put("orderstatus", order.status).put("orderChangeTime", order.statusTime);
        }
        if (query != null) {
            if (order.points != null && older(query.optString("yawtime"), order.routeTime)) {
                data.put("points", order.points).put("pathId", order.pathId).put("tollCost", order.tollCost)
                        .put("light", order.lights).put("yawtime", order.routeTime);
            }
            if (order.naviPaths != null && older(query.optString("naviPathUpdateTime"), order.naviPathTime)) {
                data.put("navipaths", order.naviPaths).put("naviPathUpdateTime", order.naviPathTime);
            }
            if (order.traffic != null && older(query.optString("tstime"), order.trafficTime)) {
                data.put("trafficstatus", order.traffic).put("tstime", order.trafficTime);
            }
        }
        return data;
    }

    /**
     * Track query. An order the driver has not uploaded for yet, but named as relay order in the
     * driver's uploads, gets the driver's position, a route of the current order's route plus a
     * straight leg to the relay pickup, and the current order's end as {@code mainOrderEnd}.
     */
    private JSONObject trackQuery(String id, JSONObject query) throws JSONException {
        Order order = orders.get(id);
        if (order != null && order.driver != null) {
            return trackData(order, query);
        }
        Order main = orders.get(String.valueOf(relays.get(id)));
        JSONObject relay = main == null || main.driver == null ? null : main.driver.optJSONObject("relayData");
        if (relay == null || main.points == null || !id.equals(relay.optString("relayOrderId"))) {
            return null;
        }
        JSONObject data = trackData(main, null);
        data.remove("orderChangeTime");
        data.remove("userinfos");
        data.put("orderstatus", query.optInt("orderstatus"));
        String pickup = relay.optString("relayPosition");
        data.put("mainOrderEnd", main.points.substring(main.points.lastIndexOf(';') + 1));
        if (older(query.optString("yawtime"), main.routeTime)) {
            data.put("points", main.points + ";" + pickup).put("pathId", main.pathId)
                    .put("yawtime", main.routeTime);
        }
        return data;
    }

    /** Trace search: the driver positions kept for order {@code trname} between the two times. */
    private static JSONObject traceSearch(Order order, JSONObject query) throws JSONException {
        long from = query.optLong("starttime");
        long to = query.optLong("endtime") > 0 ? query.optLong("endtime") : Long.MAX_VALUE;
        JSONArray points = new JSONArray();
        double distance = 0;
        double[] last = null;
        for (JSONObject p : order == null ? new ArrayList<JSONObject>() : order.history) {
            long time = p.getLong("locatetime");
            if (time >= from && time <= to) {
                double[] at = lngLat(p.getString("location"));
                distance += last == null ? 0 : metres(last, at);
                last = at;
                points.put(p);
            }
        }
        JSONObject data = new JSONObject().put("counts", points.length() > 0 ? 1 : 0);
        if (points.length() > 0) {
            data.put("tracks", new JSONArray().put(new JSONObject().put("trid", 1).put("distance", distance)
                    .put("counts", points.length()).put("trname", orderOf(query))
                    .put("time", points.getJSONObject(0).getLong("locatetime")).put("points", points)));
        }
        return data;
    }

    private static JSONObject tracePoint(String location, double direction, double speed, double accuracy)
            throws JSONException {
        return new JSONObject().put("location", location).put("locatetime", System.currentTimeMillis())
                .put("direction", direction).put("height", 0).put("speed", speed).put("accuracy", accuracy);
    }

    /**
     * Pre-trip candidate routes from {@code start} to {@code end}: a straight leg, and two straight
     * legs through a point beside the middle.
     */
    private JSONObject selectRouteCalc(Order order, JSONObject query) throws JSONException {
        double[] start = lngLat(query.optString("start"));
        double[] end = lngLat(query.optString("end"));
        if (start == null || end == null) {
            return answer(20000, null).put("errmsg", "INVALID_PARAMS");
        }
        double[] side = {(start[0] + end[0]) / 2 - (end[1] - start[1]) * 0.2, (start[1] + end[1]) / 2 + (end[0] - start[0]) * 0.2};
        order.candidates.clear();
        JSONArray paths = new JSONArray().put(candidate(order, "推荐", start, end)).put(candidate(order, "备选", start, side, end));
        return answer(10000, new JSONObject().put("paths", paths));
    }

    private JSONObject candidate(Order order, String label, double[]... corners) throws JSONException {
        StringBuilder points = new StringBuilder();
        double distance = 0;
        for (int i = 0; i < corners.length; i++) {
            points.append(i > 0 ? ";" : "").append(String.format("%.6f,%.6f", corners[i][0], corners[i][1]));
            distance += i > 0 ? metres(corners[i - 1], corners[i]) : 0;
        }
        String routeId = String.valueOf(++routeCount);
        JSONObject path = new JSONObject().put("routeID", routeId).put("distance", (int) distance)
                .put("costTime", (int) (distance / SPEED)).put("tolls", 0).put("label", label).put("lights", 0)
                .put("points", points.toString()).put("traffic", (corners.length - 1) + "-1");
        order.candidates.put(routeId, path);
        return path;
    }

    // ---------------------------------------------------------------- push

    private String token(String orderId, int role) {
        String key = orderId + "/" + role;
        String token = tokenOf.get(key);
        if (token == null) {
            token = UUID.randomUUID().toString();
            tokenOf.put(key, token);
            tokens.put(token, new String[]{orderId, String.valueOf(role)});
        }
        return token;
    }

    private static JSONObject command(String dataType, JSONObject data) throws JSONException {
        return new JSONObject().put("cmdid", UUID.randomUUID().toString()).put("dataType", dataType)
                .put("data", data);
    }

    private void push(String orderId, int role, String msgType, JSONObject arg) throws JSONException {
        push(orderId, role, msgType, arg.toString());
    }

    /** Sends a push message to the newest open connection of (order, role), or queues it. */
    private void push(String orderId, int role, String msgType, String arg) throws JSONException {
        String message = new JSONObject().put("app", "sctx").put("msgType", msgType)
                .put("msgId", UUID.randomUUID().toString()).put("tm", System.currentTimeMillis())
                .put("topic", orderId).put("arg", arg).toString();
        String key = orderId + "/" + role;
        List<WebSocket> open = pushConnections.get(key);
        if (open != null && !open.isEmpty()) {
            open.get(open.size() - 1).send(message);
        } else {
            queues.computeIfAbsent(key, k -> new ArrayDeque<>()).add(message);
        }
    }

    /**
     * Push websocket ({@code /?appKey=..&token=..}) and upload websocket ({@code /ws/...?orderId=..&key=..}).
     */
    private final class Sockets extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Sockets() {
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            String target = handshake.getResourceDescriptor();
            int mark = target.indexOf('?');
            JSONObject params = new JSONObject();
            readParams(mark < 0 ? null : target.substring(mark + 1), params);
            Peer peer = new Peer();
            peer.orderId = params.optString("orderId");
            peer.push = !target.startsWith("/ws/");
            synchronized (LocalServer.this) {
                if (peer.push) {
                    String[] owner = tokens.get(params.optString("token"));
                    if (owner == null) {
                        conn.close(4001, "unknown token");
                        return;
                    }
                    peer.orderId = owner[0];
                    peer.role = Integer.parseInt(owner[1]);
                    pushConnections.computeIfAbsent(peer.orderId + "/" + peer.role, k -> new ArrayList<>()).add(conn);
                }
            }
            conn.setAttachment(peer);
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            Peer peer = conn.getAttachment();
            if (peer == null) {
                return;
            }
            synchronized (LocalServer.this) {
                try {
                    JSONObject frame = new JSONObject(text);
                    if (peer.push) {
                        Deque<String> queue = queues.computeIfAbsent(peer.orderId + "/" + peer.role,
                                k -> new ArrayDeque<>());
                        if ("unreadCount".equals(frame.optString("type"))) {
                            conn.send(new JSONObject().put("msgType", "reqUnReadMsgCount")
                                    .put("arg", String.valueOf(queue.size())).put("tm", System.currentTimeMillis())
                                    .toString());
                        } else if ("pull".equals(frame.optString("type"))) {
                            for (int n = frame.optInt("count"); n > 0 && !queue.isEmpty(); n--) {
                                conn.send(queue.poll());
                            }
                        }
                        return;
                    }
                    int bizType = frame.optInt("bizType");
                    JSONObject info;
                    try {
                        byte[] raw = frame.optString("body").getBytes(StandardCharsets.UTF_8);
                        JSONObject body = new JSONObject(plain(raw));
                        String id = orderOf(body).isEmpty() ? peer.orderId : orderOf(body);
                        if (bizType == 201 && uploadError != 0) {
                            info = answer(uploadError, null);
                        } else if (bizType == 201) {
                            driverUpload(id, body);
                            info = answer(0, null);
                        } else {
                            passengerUpload(id, body);
                            info = answer(10000, null);
                        }
                    } catch (Exception e) {
                        info = answer(20000, null).put("errdetail", String.valueOf(e));
                    }
                    conn.send(new JSONObject().put("messageId", frame.optString("messageId"))
                            .put("bizType", bizType).put("info", info.toString()).toString());
                } catch (JSONException e) {
                    // not a frame of ours: ignored
                }
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            Peer peer = conn.getAttachment();
            if (peer != null && peer.push) {
                synchronized (LocalServer.this) {
                    List<WebSocket> open = pushConnections.get(peer.orderId + "/" + peer.role);
                    if (open != null) {
                        open.remove(conn);
                    }
                }
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                started.countDown();
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Body bytes as JSON text: the library's encrypted format (undone with SCTXUtil.decryptData),
     * plain JSON, or base64 of either; null when it is none of these.
     */
    private static String plain(byte[] body) {
        if (body.length > 78 && (body[0] ^ 0x6C) == '1' && (body[1] ^ 0x6C) == '.' && (body[2] ^ 0x6C) == '0'
                && (body[3] ^ 0x6C) == '0') {
            return new String(SCTXUtil.decryptData(body.clone()), StandardCharsets.UTF_8);
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{") || text.startsWith("[")) {
            return text;
        }
        try {
            byte[] decoded = Base64.getMimeDecoder().decode(text);
            return decoded.length == 0 || decoded.length >= body.length ? null : plain(decoded);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Adds {@code a=b&c=d} pairs (URL-decoded) to {@code into}. */
    private static void readParams(String query, JSONObject into) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            } catch (JSONException e) {
                // a pair with an empty name: skipped
            }
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static String format(long millis) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(millis));
    }

    /** A server time after {@code previous}: now, or one second after it, so update times grow. */
    private static String after(String previous) {
        long now = System.currentTimeMillis();
        if (previous != null) {
            try {
                now = Math.max(now, new SimpleDateFormat("yyyyMMddHHmmss").parse(previous).getTime() + 1000);
            } catch (Exception e) {
                // keep now
            }
        }
        return format(now);
    }

    /** True when the client's time {@code theirs} is blank, "null" or older than {@code ours}. */
    private static boolean older(String theirs, String ours) {
        return theirs.isEmpty() || "null".equals(theirs) || theirs.compareTo(ours) < 0;
    }

    private static double[] lngLat(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in metres between two {lng, lat} points. */
    private static double metres(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[1]);
        double lat2 = Math.toRadians(b[1]);
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(b[0] - a[0]) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
