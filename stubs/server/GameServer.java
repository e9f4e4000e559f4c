/*
 * Stand-in for the game's server (not here): JSON over HTTP on a free loopback port, everything
 * kept in memory. It logs accounts in, keeps saves, redeem codes and orders, reads remote configs
 * from configs.json beside it, takes the SDK's BI events and ThinkingAnalytics events (/sync),
 * and prints each request. A request that needs a login and carries no valid X-LEYO-TOKEN is
 * refused. Every answer is {"code": 0 or an error, "msg", "data"}.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Runs a loopback HTTP server whose single handler reads each request body as JSON, looks up the
 * caller by token and passes both to route. route answers the public paths first and refuses every
 * other path without a login. Because handle is synchronized, requests run one at a time, so the
 * plain maps and counters need no further locking. Logging in gives the token that later calls
 * must send. Orders move from created to verified to consumed, and query lists only verified ones.
 * Tests seed redeem codes and one-shot verify refusals, then read back the recorded events.
 */
public class GameServer {
    private final HttpServer http;
    private final JSONObject configs;
    /** platform:open_id -> {uid, user_id, is_ban} */
    private final Map<String, JSONObject> users = new HashMap<>();
    /** token -> user */
    private final Map<String, JSONObject> tokens = new HashMap<>();
    /** uid -> {ver, data, last_time} */
    private final Map<String, JSONObject> saves = new HashMap<>();
    /**
     * Maps a redeem code to its reward text, which is returned unchanged on first use.
     */
    private final Map<String, String> redeemCodes = new HashMap<>();
    /**
     * Codes already redeemed; a code stays here for the server's lifetime, even across users.
     */
    private final Set<String> usedCodes = new HashSet<>();
    /** order_id -> {order_id, product_id, price, uid, state: created / verified / consumed} */
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    /**
     * Appended to by /sync and the logged-in event paths, in arrival order; it is never cleared.
     */
    private final List<JSONObject> events = new ArrayList<>();
    /**
     * The first account gets uid "10001", and each new platform:open_id pair takes the next
     * number.
     */
    private int nextUid = 10001;
    /**
     * Suffix that keeps order ids unique when two orders share a millisecond.
     */
    private int nextOrder = 1;
    /**
     * Non-null means the next verify call fails with this message, whatever order it names.
     */
    private String nextVerifyRefusal;

    private GameServer() throws IOException {
        // configs.json is looked up beside this class, as a resource in the server package.
        try (InputStream in = GameServer.class.getResourceAsStream("configs.json")) {
            configs = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // Port 0 lets the system pick any free port, which url reports. Backlog 0 takes the system
        // default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static GameServer start() throws IOException {
        return new GameServer();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 stops without waiting for exchanges still in progress.
        http.stop(0);
    }

    /** For tests only: the server starts with no redeem codes. */
    public synchronized void addRedeemCode(String code, String reward) {
        // Re-adding a code replaces its reward but does not clear its used mark.
        redeemCodes.put(code, reward);
    }

    /** For tests only: the next verify is refused with this message. */
    public synchronized void refuseNextVerify(String message) {
        // Only one refusal is pending at a time; a second call replaces the first message.
        nextVerifyRefusal = message;
    }

    /** Events received: {"path", "body"} for BI and fail events, {"path": "/sync", "event"} for TA. */
    public synchronized List<JSONObject> events() {
        // A snapshot list, so later events do not show up in it; the JSONObjects inside are the
        // stored ones.
        return new ArrayList<>(events);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("[GameServer] " + path + " " + text);
        JSONObject answer;
        try {
            // A missing header gives null, which HashMap.get treats as an unknown token, so the
            // user is null.
            JSONObject user = tokens.get(exchange.getRequestHeaders().getFirst("X-LEYO-TOKEN"));
            // An empty body counts as {}; a body that is not a JSON object throws and becomes a
            // 400 answer.
            answer = route(path, text.isEmpty() ? new JSONObject() : new JSONObject(text), user, exchange);
        } catch (JSONException e) {
            answer = fail(400, "bad request: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The HTTP status is always 200; success or failure is only in the JSON "code".
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(String path, JSONObject body, JSONObject user, HttpExchange exchange) throws JSONException {
        switch (path) {
            case "/api/v1.user/login":
                return login(body);
            case "/sync":
                JSONArray data = body.optJSONArray("data");
                // Every element must be an object; a bad one throws mid-loop, so the events before
                // it stay recorded.
                for (int i = 0; data != null && i < data.length(); i++) {
                    events.add(new JSONObject().put("path", path).put("event", data.getJSONObject(i)));
                }
                return ok(null);
            case "/api/v1.game/configs":
                // Configs are keyed by channel, then by key; a value such as the number 3 is sent
                // as the string "3".
                JSONObject channel = configs.optJSONObject(body.optString("channel"));
                Object value = channel == null ? null : channel.opt(body.optString("key"));
                return value == null ? fail(404, "config not found: " + body.optString("key"))
                        : ok(new JSONObject().put("key", body.optString("key")).put("value", String.valueOf(value)));
            case "/api/v1.redeem_code/switch":
                // Open only once a test has added a redeem code.
                return ok(new JSONObject().put("open", !redeemCodes.isEmpty()));
            default:
                break;
        }
        // Every path below needs a user, even an unknown path, which therefore answers 401 rather
        // than 404.
        if (user == null) {
            return fail(401, "token invalid, please login");
        }
        String uid = user.getString("uid");
        switch (path) {
            case "/api/v1.user/ads":
            case "/api/v1.user/purchase":
            case "/api/v1.user/custom_event":
            case "/api/v1.order/fail":
                // With no X-LEYO-APP-ID header, String.valueOf stores the text "null".
                events.add(new JSONObject().put("path", path).put("body", body)
                        .put("app_id", String.valueOf(exchange.getRequestHeaders().getFirst("X-LEYO-APP-ID"))));
                return ok(null);
            case "/api/v1.game_data/upload":
                // Each upload replaces the previous save. last_time is in seconds, and missing
                // fields are stored as "".
                saves.put(uid, new JSONObject().put("ver", body.optString("ver")).put("data", body.optString("data"))
                        .put("last_time", System.currentTimeMillis() / 1000));
                return ok(null);
            case "/api/v1.game_data/request":
                return saves.containsKey(uid) ? ok(saves.get(uid)) : fail(404, "no game data");
            case "/api/v1.game_data/delete":
                saves.remove(uid);
                return ok(null);
            case "/api/v1.redeem_code/use":
                return useRedeemCode(body.optString("code"));
            case "/api/v1.order/create":
                return createOrder(body, uid);
            case "/api/v1.order/verify":
                return verifyOrder(body, uid);
            case "/api/v1.order/query":
                JSONArray list = new JSONArray();
                // orders keeps insertion order, so verified orders are listed oldest first.
                for (JSONObject order : orders.values()) {
                    if (order.getString("uid").equals(uid) && order.getString("state").equals("verified")) {
                        list.put(new JSONObject().put("order_id", order.get("order_id")).put("product_id", order.get("product_id")));
                    }
                }
                return ok(new JSONObject().put("orders", list));
            case "/api/v1.order/consume":
                JSONObject order = orders.get(body.optString("order_id"));
                // An order of another user answers the same as a missing one.
                if (order == null || !order.getString("uid").equals(uid)) {
                    return fail(404, "order not found");
                }
                if (!order.getString("state").equals("verified")) {
                    return fail(409, "order is not verified or already consumed");
                }
                // Consuming is one-way; a second consume of the same order gets 409.
                order.put("state", "consumed");
                return ok(null);
            default:
                return fail(404, "no such path: " + path);
        }
    }

    private JSONObject login(JSONObject body) throws JSONException {
        String platform = body.optString("platform");
        String openId = body.optString("open_id");
        if (platform.isEmpty() || openId.isEmpty() || body.optString("access_token").isEmpty()) {
            return fail(400, "account or token missing");
        }
        // The same platform and open_id always map to the same user. access_token is only checked
        // for being non-empty.
        JSONObject user = users.get(platform + ":" + openId);
        if (user == null) {
            user = new JSONObject().put("uid", String.valueOf(nextUid++))
                    .put("user_id", UUID.randomUUID().toString().replace("-", "")).put("is_ban", 0);
            users.put(platform + ":" + openId, user);
        }
        // Every login issues a new token, and earlier tokens of that user stay valid.
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        // Sends a copy, so the token is added to the answer without being written into the stored
        // user.
        return ok(new JSONObject(user.toString()).put("token", token));
    }

    private JSONObject useRedeemCode(String code) throws JSONException {
        if (code.isEmpty()) {
            return fail(400, "redeem code is empty");
        }
        if (!redeemCodes.containsKey(code)) {
            return fail(404, "redeem code not found");
        }
        // Set.add returns false for a code already present, which marks the code used and rejects
        // repeats in one step.
        if (!usedCodes.add(code)) {
            return fail(409, "redeem code already used");
        }
        return ok(new JSONObject().put("reward", redeemCodes.get(code)));
    }

    private JSONObject createOrder(JSONObject body, String uid) throws JSONException {
        if (body.optString("product_id").isEmpty()) {
            return fail(400, "product_id missing");
        }
        // Gives ids of the form "LY" + current millis + "-1", "-2" and so on; the counter advances
        // on every attempt.
        String orderId = "LY" + System.currentTimeMillis() + "-" + nextOrder++;
        orders.put(orderId, new JSONObject().put("order_id", orderId).put("product_id", body.getString("product_id"))
                .put("price", body.optDouble("price")).put("uid", uid).put("state", "created"));
        return ok(new JSONObject().put("order_id", orderId));
    }

    private JSONObject verifyOrder(JSONObject body, String uid) throws JSONException {
        // The refusal is used up even when the request would have failed anyway.
        if (nextVerifyRefusal != null) {
            String message = nextVerifyRefusal;
            nextVerifyRefusal = null;
            return fail(503, message);
        }
        JSONObject order = orders.get(body.optString("order_id"));
        if (order == null || !order.getString("uid").equals(uid)) {
            return fail(404, "order not found");
        }
        if (!order.getString("product_id").equals(body.optString("product_id"))) {
            return fail(400, "product does not match the order");
        }
        JSONObject purchase = new JSONObject(body.optString("original_json", "{}"));
        if (!order.getString("order_id").equals(purchase.optString("obfuscatedProfileId"))
                || !order.getString("product_id").equals(purchase.optString("productId"))) {
            return fail(400, "purchase is not for this order");
        }
        // State is checked after the matching checks, so a repeated valid verify gets 409, while a
        // mismatch gets 400 in any state.
        if (!order.getString("state").equals("created")) {
            return fail(409, "order already verified");
        }
        order.put("state", "verified");
        return ok(null);
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        // A null data becomes {}, so successful answers always carry a data object.
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data == null ? new JSONObject() : data);
    }

    /**
     * Failure answers carry only code and msg, with no data field.
     */
    private static JSONObject fail(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg);
        } catch (JSONException e) {
            // JSONObject.put declares JSONException; it is rethrown unchecked so that fail can be
            // called without a throws clause.
            throw new IllegalStateException(e);
        }
    }
}
