// Stand-in for the game's servers (not available here): one small HTTPS server on loopback for
// auth verify, guest login and push registration. It keeps what it is sent and answers from it.
// Its certificate (for localhost) is made by the build: target/tls/localhost.p12, named by the
// system property gameserver.keystore; clients trust it through javax.net.ssl.trustStore.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer {

    /** A request the server was sent: method, path with query, headers and body. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, String path, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name)) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    private static class Guest {
        final String mid;
        String accessToken;
        String refreshToken;

        Guest(String mid) {
            this.mid = mid;
        }
    }

    private final HttpsServer server;
    private final Gson gson = new Gson();
    private final Set<String> apps = Collections.synchronizedSet(new HashSet<String>());
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final Map<String, Guest> guests = new ConcurrentHashMap<String, Guest>();
    private final List<JsonObject> pushRegistrations = Collections.synchronizedList(new ArrayList<JsonObject>());
    private volatile int guestTokenLifetimeSeconds = 30 * 24 * 60 * 60;

    private GameServer(HttpsServer server) {
        this.server = server;
    }

    /** Starts a server on a free loopback port. */
    public static GameServer start() throws Exception {
        return start(0);
    }

    public static GameServer start(int port) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(System.getProperty("gameserver.keystore", "target/tls/localhost.p12"));
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.setExecutor(Executors.newCachedThreadPool());
        final GameServer gameServer = new GameServer(https);
        https.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                gameServer.handle(exchange);
            }
        });
        https.start();
        return gameServer;
    }

    public void stop() {
        server.stop(0);
    }

    /** https://localhost:PORT, the base URL the clients are given. */
    public String url() {
        return "https://localhost:" + server.getAddress().getPort();
    }

    /** Lets the app (or guest login channel) with this id use the server. */
    public void registerApp(String appId) {
        apps.add(appId);
    }

    /** Lifetime of the guest tokens issued from now on. */
    public void setGuestTokenLifetimeSeconds(int seconds) {
        guestTokenLifetimeSeconds = seconds;
    }

    /** Every request received, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    public List<Request> requests(String pathPrefix) {
        List<Request> found = new ArrayList<Request>();
        for (Request r : requests()) {
            if (r.path.startsWith(pathPrefix)) {
                found.add(r);
            }
        }
        return found;
    }

    public List<JsonObject> pushRegistrations() {
        synchronized (pushRegistrations) {
            return new ArrayList<JsonObject>(pushRegistrations);
        }
    }

    private void handle(HttpExchange exchange) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                    exchange.getRequestHeaders(), new String(body.toByteArray(), StandardCharsets.UTF_8));
            requests.add(request);
            String[] answer = route(request);
            byte[] bytes = answer[1].getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    /** Returns {HTTP status, body}. */
    protected String[] route(Request r) throws Exception {
        String path = r.path.startsWith("/") ? r.path.substring(1) : r.path;
        if (path.equals("Verify/login/verify")) {
            return verify(r.json());
        }
        if (path.startsWith("guest/addUser/")) {
            return addGuest(path.substring("guest/addUser/".length()), r.json());
        }
        if (path.startsWith("guest/refreshToken/")) {
            return refreshGuest(path.substring("guest/refreshToken/".length()), r.json());
        }
        if (path.equals("push/register")) {
            return registerPush(r);
        }
        return new String[] {"404", ""};
    }

    private String[] verify(JsonObject req) throws Exception {
        String appId = text(req, "appId");
        String reqStr = text(req, "reqStr");
        if (!apps.contains(appId)) {
            return envelope(text(req, "txid"), 4010, "Unknown app id.", null);
        }
        if (reqStr.isEmpty() || !reqStr.matches("([0-9a-f]{32})+")) {
            return envelope(text(req, "txid"), 4001, "Invalid request string.", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("gameToken", "gt" + sha256(appId + ":" + reqStr).substring(0, 40));
        return envelope(text(req, "txid"), 0, "Success.", data);
    }

    private String[] addGuest(String appAndUuid, JsonObject req) throws Exception {
        String[] parts = appAndUuid.split("/");
        if (parts.length != 2 || !apps.contains(parts[0])) {
            return new String[] {"404", ""};
        }
        String appId = parts[0];
        String uuid = parts[1];
        String salt = req.get("salt").getAsString();
        if (uuid.length() < 20 || !sha256(appId + uuid + salt + uuid.substring(13, 20)).equals(text(req, "hash"))) {
            return guestAnswer(4003, "Hash mismatch.", null, false);
        }
        Guest guest = new Guest("t" + UUID.randomUUID().toString().replace("-", ""));
        guests.put(appId + "/" + uuid, guest);
        return guestAnswer(0, "Success.", guest, true);
    }

    private String[] refreshGuest(String appAndUuid, JsonObject req) throws Exception {
        String[] parts = appAndUuid.split("/");
        Guest guest = guests.get(appAndUuid);
        if (parts.length != 2 || !apps.contains(parts[0])) {
            return new String[] {"404", ""};
        }
        String refreshToken = text(req, "refreshToken");
        String uuid = parts[1];
        if (guest == null || !guest.refreshToken.equals(refreshToken)) {
            return guestAnswer(4011, "Invalid refresh token.", null, false);
        }
        String salt = req.get("salt").getAsString();
        if (!sha256(parts[0] + uuid + refreshToken + salt + uuid.substring(13, 20)).equals(text(req, "hash"))) {
            return guestAnswer(4003, "Hash mismatch.", null, false);
        }
        return guestAnswer(0, "Success.", guest, false);
    }

    private String[] guestAnswer(int statusCode, String message, Guest guest, boolean withMid) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", statusCode);
        o.addProperty("statusMessage", message);
        if (guest != null) {
            guest.accessToken = "ga" + UUID.randomUUID().toString().replace("-", "");
            guest.refreshToken = "gr" + UUID.randomUUID().toString().replace("-", "");
            if (withMid) {
                o.addProperty("MID", guest.mid);
            }
            o.addProperty("accessToken", guest.accessToken);
            o.addProperty("refreshToken", guest.refreshToken);
            o.addProperty("expireTime", guestTokenLifetimeSeconds);
        }
        return new String[] {"200", gson.toJson(o)};
    }

    private String[] registerPush(Request r) {
        JsonObject req = r.json();
        JsonObject o = new JsonObject();
        if (r.header("X-LGC-RequestId") == null || !apps.contains(text(req, "appId"))) {
            o.addProperty("success", false);
            o.addProperty("data", "Unknown app id or no request id.");
        } else {
            pushRegistrations.add(req);
            o.addProperty("success", true);
            o.addProperty("data", text(req, "deviceId"));
        }
        return new String[] {"200", gson.toJson(o)};
    }

    protected String[] envelope(String txid, long statusCode, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("txid", txid);
        o.addProperty("statusCode", statusCode);
        o.addProperty("statusMessage", message);
        if (data != null) {
            o.add("data", data);
        }
        return new String[] {"200", gson.toJson(o)};
    }

    protected static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    protected static String sha256(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
