// Stand-in for the game's backend servers, which cannot be had here: one small HTTP server on this
// machine that does the real work of each path the code calls. See README "Stand-ins".
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
 */
public class StubServer {
    private static HttpServer server;
    private static final Set<String> disabledAccounts = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    private static volatile String customTokenSecret = "custom";

    /** Starts on 127.0.0.1 at the port (0 picks a free one) and returns the port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("/auth/login", StubServer::login);
        route("/auth/logout", StubServer::logout);
        route("/auth/custom_token", StubServer::customToken);
        server.start();
        return server.getAddress().getPort();
    }

    interface Handler {
        void handle(HttpExchange exchange) throws Exception;
    }

    /** A request the handler cannot read is answered 400. */
    static void route(String path, Handler handler) {
        server.createContext(path, exchange -> {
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
