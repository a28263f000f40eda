/*
 * Stand-in for the app's own server, which can't be had here (not a rebuild of it): one small HTTP server on
 * loopback that the start command and the tests start. Each part registers one handler an endpoint that its
 * jobs call, in its own class under stubs.server (listed in PARTS); a handler answers from what the request
 * carries and what earlier calls stored in STORE. The app's server address setting points at baseUrl().
 */
package stubs.server;

import com.ixsalia.util.base64.Encryptor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServer {

    /** One class a part, each with {@code static void register()}; a missing class is passed over. */
    private static final String[] PARTS = {
            "stubs.server.StartEndpoints",
            "stubs.server.AdvertEndpoints",
            "stubs.server.UtilEndpoints",
            "stubs.server.PosEndpoints",
            "stubs.server.MemberEndpoints",
            "stubs.server.ReportEndpoints",
            "stubs.server.PayEndpoints",
            "stubs.server.DbEndpoints",
            "stubs.server.TableEndpoints",
            "stubs.server.TakeawayEndpoints",
            "stubs.server.SettingEndpoints",
            "stubs.server.AboutEndpoints",
            "stubs.server.DyCouponEndpoints",
            "stubs.server.VersionEndpoints",
            "stubs.server.CloudEndpoints",
    };

    /** What earlier calls stored, shared by all handlers. */
    public static final Map<String, Object> STORE = new ConcurrentHashMap<>();

    public interface Handler {
        /** returns the response body (JSON); throw to answer 500 */
        String handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String path, Map<String, String> query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /** a query or form field */
        public String param(String name) {
            String v = query.get(name);
            return v != null ? v : parseForm(body).get(name);
        }
    }

    private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();
    private static final Map<String, HttpHandler> RAW = new ConcurrentHashMap<>();
    private static HttpServer server;

    private StandInServer() {
    }

    public static void register(String path, Handler handler) {
        HANDLERS.put(path, handler);
    }

    /**
     * Registers [handler] for the paths under [prefix] that no endpoint above has (the longest prefix wins); it answers
     * the whole exchange itself: status, headers and bytes, for clients that are not the app's JSON clients.
     */
    public static void registerRaw(String prefix, HttpHandler handler) {
        RAW.put(prefix, handler);
    }

    /** The encoded answer {result, msg_no 0, message}; message is JSON text (a quoted string or an object). */
    public static String reply(boolean result, String message) {
        return Encryptor.SignatureHelper.encryptAlt("{\"result\":" + result + ",\"msg_no\":0,\"message\":" + message + "}");
    }

    /** The JSON that the app's client posts: the encoded form field ixsalia_encrypt, else the plain body ({} when empty). */
    public static JSONObject body(Request r) throws JSONException {
        String field = r.param("ixsalia_encrypt");
        String text = field != null ? Encryptor.SignatureHelper.decryptAlt(field) : r.body;
        return new JSONObject(text == null || text.trim().isEmpty() ? "{}" : text);
    }

    /** Starts the server once, on 127.0.0.1 and a free port; returns its base URL ending in '/'. */
    public static synchronized String start() {
        if (server == null) {
            for (String part : PARTS) {
                try {
                    Class.forName(part).getMethod("register").invoke(null);
                } catch (ClassNotFoundException e) {
                    // that part's endpoints are not in the build
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(part, e);
                }
            }
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", StandInServer::serve);
            server.start();
        }
        return baseUrl();
    }

    public static synchronized String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        STORE.clear();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Handler handler = HANDLERS.get(path);
        String raw = RAW.keySet().stream().filter(path::startsWith).max((a, b) -> a.length() - b.length()).orElse(null);
        if (handler == null && raw != null) {
            RAW.get(raw).handle(exchange);
            return;
        }
        int status = 200;
        String body;
        if (handler == null) {
            status = 404;
            body = "{\"code\":404,\"msg\":\"no stand-in endpoint " + path + "\"}";
        } else {
            try {
                Map<String, String> headers = new LinkedHashMap<>();
                exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
                body = handler.handle(new Request(exchange.getRequestMethod(), path,
                        parseForm(exchange.getRequestURI().getRawQuery()), headers, read(exchange.getRequestBody())));
            } catch (Exception e) {
                status = 500;
                body = "{\"code\":500,\"msg\":\"" + e + "\"}";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty() || s.startsWith("{") || s.startsWith("[")) {
            return map;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }
}
