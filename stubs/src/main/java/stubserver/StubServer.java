// Stand-in for the game's backend servers, which cannot be had here: one small HTTP server on this
// machine that does the real work of each path the code calls. See README "Stand-ins".
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Auth paths:
 * <ul>
 *   <li>POST /auth/login {"firebase_token"}: accepts the ID tokens Firebase issues ("idtoken." +
 *   uid) unless the account is disabled; answers {"data":{"id":uid}} and a session cookie.</li>
 *   <li>GET /auth/logout: ends the session named by the cookie.</li>
 *   <li>POST /auth/custom_token?timestamp=&sign= {"custom_uid"}: checks sign = MD5(body + timestamp +
 *   secret) and answers {"data":{"token":"custom." + custom_uid}}.</li>
 * </ul>
 * A/B paths (the product id is the path's {pid}):
 * <ul>
 *   <li>GET /pm/abtest/v6.1/production/{pid}/params: the total config given by setAbConfig, as
 *   {"data": config}, with its v6 version code as ETag; 304 when If-None-Match holds it.</li>
 *   <li>POST /pm/abtest/server/v5/perf/production/{pid}/params {"user_info":{"group_id"}}: the
 *   server-side split: of each parameter's values given by setLocSerParams, the one at the MD5 of
 *   the group id, as {"data":{"params":{...}}}.</li>
 * </ul>
 * IAP events: POST /v1/iap-event (and /v1/debug-iap-event) ?key_id=&signature= with a gzip+Base64
 * body: kept when signature = MD5(body + secret of key_id), else 403.
 * User tags: GET /usertag/v1/tags?luid= answers the user's server data given by setUserTagData
 * ({"tags", "list_tags", "attribution", "deep_link"}), empty for an unknown user; POST
 * /usertag/v1/report keeps each report.
 * Analytics collector: POST /v1/event (and /v1/debug-event) ?key_id=&signature= with a gzip+Base64
 * body: kept when signature = MD5(body + secret of key_id, given by setIapKey), else 403.
 * Ad config: POST /adconfig/v7.1/production/{pid}/strategies keeps the request and answers the
 * config given by setAdConfig as {"status":{"code":0},"data": config} with a responseTraceInfo
 * naming that config's version; status 2001 (no update) when the request's lastResponseTraceId
 * already names it; 404 for a product with none.
 * The backend's https names reach it through the JVM's hosts file and trust store (README).
 */
public class StubServer {
    private static HttpServer server;
    private static HttpsServer tlsServer;
    private static final Map<String, String> abConfigs = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> locSerParams = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> userTagData = new ConcurrentHashMap<>();
    private static final java.util.List<JSONObject> tagReports = new java.util.concurrent.CopyOnWriteArrayList<>();
    private static final Map<String, String> iapSecrets = new ConcurrentHashMap<>();
    private static final java.util.List<JSONObject> iapEvents = new java.util.concurrent.CopyOnWriteArrayList<>();
    private static final Set<String> disabledAccounts = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    private static volatile String customTokenSecret = "custom";
    private static final Map<String, JSONObject> adConfigs = new ConcurrentHashMap<>();
    private static final java.util.List<JSONObject> adConfigRequests = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Starts plain HTTP on 127.0.0.1 at the port (0 picks a free one) and returns the port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) {
            server.stop(0);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        routes(server);
        return server.getAddress().getPort();
    }

    /**
     * Starts HTTPS on 127.0.0.1 at the port (443 for the backend's https URLs), with the
     * certificate in the key store that the system property stubserver.keystore names.
     */
    public static synchronized int startTls(int port) throws Exception {
        if (tlsServer != null) {
            tlsServer.stop(0);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stubserver.keystore"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        routes(tlsServer);
        return tlsServer.getAddress().getPort();
    }

    private static void routes(HttpServer target) {
        route(target, "/auth/login", StubServer::login);
        route(target, "/auth/logout", StubServer::logout);
        route(target, "/auth/custom_token", StubServer::customToken);
        route(target, "/pm/abtest/v6.1/production/", StubServer::abConfig);
        route(target, "/pm/abtest/server/v5/perf/production/", StubServer::locSer);
        route(target, "/v1/iap-event", StubServer::iapEvent);
        route(target, "/v1/event", StubServer::collect);
        route(target, "/v1/debug-event", StubServer::collect);
        route(target, "/usertag/v1/tags", exchange -> {
            JSONObject data = userTagData.get(query(exchange.getRequestURI()).get("luid"));
            answer(exchange, 200, new JSONObject().put("data", data == null ? new JSONObject() : data).toString(), null);
        });
        route(target, "/usertag/v1/report", exchange -> {
            tagReports.add(new JSONObject(body(exchange)));
            answer(exchange, 200, "{}", null);
        });
        route(target, "/v1/debug-iap-event", StubServer::iapEvent);
        route(target, "/adconfig/v7.1/production/", StubServer::adConfig);
        target.start();
    }

    /** What the tag server knows of the user with this learnings id. */
    public static void setUserTagData(String luid, String dataJson) throws Exception {
        userTagData.put(luid, new JSONObject(dataJson));
    }

    public static java.util.List<JSONObject> getTagReports() {
        return tagReports;
    }

    /** The secret that signs the IAP events and analytics uploads of this key id. */
    public static void setIapKey(String keyId, String secret) {
        iapSecrets.put(keyId, secret);
    }

    /** The IAP events received with a good signature, decoded. */
    public static java.util.List<JSONObject> getIapEvents() {
        return iapEvents;
    }

    private static final java.util.List<JSONObject> collected = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The analytics uploads received with a good signature, decoded. */
    public static java.util.List<JSONObject> getCollected() {
        return collected;
    }

    private static void collect(HttpExchange exchange) throws Exception {
        String body = signedBody(exchange);
        if (body != null) {
            collected.add(new JSONObject(body));
            answer(exchange, 200, "{}", null);
        }
    }

    /** The decoded body of a request signed with its key's secret; null after answering 403. */
    private static String signedBody(HttpExchange exchange) throws Exception {
        String body = body(exchange);
        Map<String, String> query = query(exchange.getRequestURI());
        String secret = iapSecrets.get(query.get("key_id"));
        if (secret == null || !md5(body + secret).equals(query.get("signature"))) {
            answer(exchange, 403, "{\"msg\":\"bad signature\"}", null);
            return null;
        }
        try (java.util.zip.GZIPInputStream in = new java.util.zip.GZIPInputStream(
                new java.io.ByteArrayInputStream(java.util.Base64.getDecoder().decode(body)))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void iapEvent(HttpExchange exchange) throws Exception {
        String body = signedBody(exchange);
        if (body != null) {
            iapEvents.add(new JSONObject(body));
            answer(exchange, 200, "{}", null);
        }
    }

    /** The A/B total config ({"v6": ..., "v5": ...}) served for the product. */
    public static void setAbConfig(String productionId, String totalConfigJson) {
        abConfigs.put(productionId, totalConfigJson);
    }

    /** The server-side split's parameters for the product: {name: [value, ...]}. */
    public static void setLocSerParams(String productionId, String paramsJson) throws Exception {
        locSerParams.put(productionId, new JSONObject(paramsJson));
    }

    private static String productionId(HttpExchange exchange) {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        return parts[parts.length - 2];
    }

    private static void abConfig(HttpExchange exchange) throws Exception {
        String config = abConfigs.get(productionId(exchange));
        if (config == null) {
            answer(exchange, 404, "{\"msg\":\"no config\"}", null);
            return;
        }
        String version = String.valueOf(new JSONObject(config).getJSONObject("v6").optLong("version_code"));
        exchange.getResponseHeaders().set("ETag", version);
        if (version.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
            return;
        }
        answer(exchange, 200, new JSONObject().put("data", new JSONObject(config)).toString(), null);
    }

    /** The ad config served for the product; each one is a new version. */
    public static void setAdConfig(String productionId, String configJson) throws Exception {
        adConfigs.put(productionId, new JSONObject(configJson).put("responseTraceInfo",
                new JSONObject().put("responseTraceId", UUID.randomUUID().toString())));
    }

    public static java.util.List<JSONObject> getAdConfigRequests() {
        return adConfigRequests;
    }

    private static void adConfig(HttpExchange exchange) throws Exception {
        JSONObject request = new JSONObject(body(exchange));
        adConfigRequests.add(request);
        JSONObject config = adConfigs.get(productionId(exchange));
        if (config == null) {
            answer(exchange, 404, "{\"msg\":\"no config\"}", null);
            return;
        }
        String version = config.getJSONObject("responseTraceInfo").getString("responseTraceId");
        if (version.equals(request.getJSONObject("requestTraceInfo").optString("lastResponseTraceId"))) {
            answer(exchange, 200, "{\"status\":{\"code\":2001}}", null);
            return;
        }
        answer(exchange, 200, new JSONObject().put("status", new JSONObject().put("code", 0)).put("data", config).toString(), null);
    }

    private static void locSer(HttpExchange exchange) throws Exception {
        JSONObject params = locSerParams.get(productionId(exchange));
        String groupId = new JSONObject(body(exchange)).getJSONObject("user_info").getString("group_id");
        if (params == null) {
            answer(exchange, 404, "{\"msg\":\"no split\"}", null);
            return;
        }
        JSONObject chosen = new JSONObject();
        for (java.util.Iterator<String> names = params.keys(); names.hasNext(); ) {
            String name = names.next();
            org.json.JSONArray values = params.getJSONArray(name);
            int index = Integer.parseInt(md5(groupId + name).substring(0, 6), 16) % values.length();
            chosen.put(name, values.get(index));
        }
        answer(exchange, 200, new JSONObject().put("data", new JSONObject().put("params", chosen)).toString(), null);
    }

    interface Handler {
        void handle(HttpExchange exchange) throws Exception;
    }

    /** A request the handler cannot read is answered 400. */
    static void route(HttpServer target, String path, Handler handler) {
        target.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                answer(exchange, 400, "{\"msg\":\"bad request\"}", null);
            }
        });
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (tlsServer != null) {
            tlsServer.stop(0);
            tlsServer = null;
        }
    }

    /** The server refuses logins of this account. */
    public static void disableAccount(String uid) {
        disabledAccounts.add(uid);
    }

    public static void setCustomTokenSecret(String secret) {
        customTokenSecret = secret;
    }

    private static void login(HttpExchange exchange) throws Exception {
        String token = new JSONObject(body(exchange)).optString("firebase_token");
        if (!token.startsWith("idtoken.")) {
            answer(exchange, 401, "{\"msg\":\"invalid firebase token\"}", null);
            return;
        }
        String uid = token.substring("idtoken.".length());
        if (disabledAccounts.contains(uid)) {
            answer(exchange, 403, "{\"msg\":\"account disabled\"}", null);
            return;
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, uid);
        answer(exchange, 200, new JSONObject().put("data", new JSONObject().put("id", uid)).toString(), "sid=" + session);
    }

    private static void logout(HttpExchange exchange) throws Exception {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String session = cookie == null ? "" : cookie.replaceFirst("^sid=", "").split(";")[0];
        boolean known = sessions.remove(session) != null;
        answer(exchange, known ? 200 : 401, known ? "{}" : "{\"msg\":\"no session\"}", null);
    }

    private static void customToken(HttpExchange exchange) throws Exception {
        String body = body(exchange);
        Map<String, String> query = query(exchange.getRequestURI());
        String expected = md5(body + query.get("timestamp") + customTokenSecret);
        if (!expected.equals(query.get("sign"))) {
            answer(exchange, 403, "{\"msg\":\"bad sign\"}", null);
            return;
        }
        String uid = new JSONObject(body).optString("custom_uid");
        answer(exchange, 200, new JSONObject().put("data", new JSONObject().put("token", "custom." + uid)).toString(), null);
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> query(URI uri) {
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return query;
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void answer(HttpExchange exchange, int status, String body, String cookie) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        if (cookie != null) {
            exchange.getResponseHeaders().set("Set-Cookie", cookie);
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
