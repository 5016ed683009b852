// Stand-in for the game's servers (not available here): one small HTTPS server on loopback for
// auth verify, guest login, push registration, ranking, presents, coins, purchase reservation,
// the notice service and the analytics (growthy) collector. It keeps what it is sent and answers from it.
// Its certificate (for localhost) is made by the build: target/tls/localhost.p12, named by the
// system property gameserver.keystore; clients trust it through javax.net.ssl.trustStore.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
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
    private final Map<String, String> verifyKeys = new ConcurrentHashMap<String, String>();
    private final Map<String, String> gameTokens = new ConcurrentHashMap<String, String>();
    private final Map<Integer, Map<String, double[]>> scores = new ConcurrentHashMap<Integer, Map<String, double[]>>();
    private volatile int rankingCacheIntervalMinutes = 30;
    private final Map<Integer, String> rankingOrders = new ConcurrentHashMap<Integer, String>();
    private final List<JsonObject> presents = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final List<String[]> collected = Collections.synchronizedList(new ArrayList<String[]>());
    private final Map<String, long[]> coins = new ConcurrentHashMap<String, long[]>();
    private final List<JsonObject> coinItems = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final List<JsonObject> orders = Collections.synchronizedList(new ArrayList<JsonObject>());
    private volatile JsonObject appInfo = new JsonObject();
    private final List<JsonObject> notices = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final Map<String, List<JsonObject>> boards = new ConcurrentHashMap<String, List<JsonObject>>();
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
        HttpsServer https = loopbackHttps(port);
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

    /** An HTTPS server on loopback with the build's certificate for localhost, not yet started. */
    public static HttpsServer loopbackHttps(int port) throws Exception {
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
        return https;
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

    /** Lets the app use the server, and verify logins with the app's 16-character AES key. */
    public void registerApp(String appId, String verifyKey) {
        apps.add(appId);
        verifyKeys.put(appId, verifyKey);
    }

    /** Ends the current ranking period: its best scores become the previous period's. */
    public void startNewRankingPeriod() {
        for (Map<String, double[]> byUser : scores.values()) {
            for (double[] score : byUser.values()) {
                score[2] = score[1];
                score[1] = -1;
            }
        }
    }

    /** A factor's order: "desc" (the highest score is the best; the default) or "asc". */
    public void setRankingOrder(int factor, String order) {
        rankingOrders.put(factor, order);
    }

    private boolean ascending(int factor) {
        return "asc".equals(rankingOrders.get(factor));
    }

    public void setRankingCacheIntervalMinutes(int minutes) {
        rankingCacheIntervalMinutes = minutes;
    }

    /** What the notice service answers as the app's info: its version and extra settings. */
    public void setAppInfo(String version, Map<String, String> extras) {
        JsonObject info = new JsonObject();
        info.addProperty("version", version);
        info.addProperty("marketAppLink", "market://details?id=com.linecorp.LGTMTMG");
        info.addProperty("marketBrowserLink", "https://play.google.com/store/apps/details?id=com.linecorp.LGTMTMG");
        info.add("extras", gson.toJsonTree(extras));
        appInfo = info;
    }

    /** Publishes a notice to every user (a null white list) or to the users listed. */
    public void addNotice(String title, String body, String... users) {
        JsonObject notice = new JsonObject();
        notice.addProperty("id", notices.size() + 1);
        notice.addProperty("revision", notices.size() + 1);
        notice.addProperty("status", "OPEN");
        notice.addProperty("title", title);
        notice.addProperty("body", body);
        notice.addProperty("open", System.currentTimeMillis());
        notice.addProperty("close", System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
        notice.addProperty("targets", users.length == 0 ? "all" : String.join(",", users));
        notice.addProperty("type", "banner");
        notices.add(notice);
    }

    public void addBoardDocument(String category, String title, String body) {
        boards.putIfAbsent(category, Collections.synchronizedList(new ArrayList<JsonObject>()));
        JsonObject document = new JsonObject();
        document.addProperty("id", category + "-" + (boards.get(category).size() + 1));
        document.addProperty("title", title);
        document.addProperty("body", body);
        boards.get(category).add(document);
    }

    /** A coin product in the charge item list. */
    public void addCoinItem(String itemId, int coins, String price) {
        JsonObject item = new JsonObject();
        item.addProperty("itemId", itemId);
        item.addProperty("coins", coins);
        item.addProperty("price", price);
        coinItems.add(item);
    }

    /** The purchases reserved so far, with their parameters. */
    public List<JsonObject> orders() {
        synchronized (orders) {
            return new ArrayList<JsonObject>(orders);
        }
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

    /** The requests to this path (query aside), or below it when it ends with "/". */
    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<Request>();
        for (Request r : requests()) {
            if (r.path.split("\\?")[0].equals(path) || (path.endsWith("/") && r.path.startsWith(path))) {
                found.add(r);
            }
        }
        return found;
    }

    /** The decrypted bodies (of an offline bulk, its lines) the collector accepted at this path (query included), oldest first. */
    public List<String> collected(String path) {
        List<String> bodies = new ArrayList<String>();
        synchronized (collected) {
            for (String[] c : collected) {
                if (c[0].equals(path)) {
                    bodies.add(c[1]);
                }
            }
        }
        return bodies;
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
        if (path.startsWith("Ranking/rankingv2/")) {
            return ranking(path.substring("Ranking/rankingv2/".length()), r);
        }
        if (path.startsWith("notice/")) {
            return notice(path.substring("notice/".length()));
        }
        if (path.startsWith("Coin/app/coin/") || path.equals("reserve")) {
            return coin(path, r);
        }
        if (path.startsWith("v2/") || path.equals("offline/bulk")) {
            return collect(r);
        }
        if (path.startsWith("Present/1.0/")) {
            return present(path.substring("Present/1.0/".length()), r);
        }
        return new String[] {"404", ""};
    }

    /** reqStr is hex of AES("mid,accessToken") under the app's key; the game token stands for that mid. */
    private String[] verify(JsonObject req) throws Exception {
        String txid = text(req, "txid");
        String key = verifyKeys.get(text(req, "appId"));
        if (key == null) {
            return envelope(txid, 4010, "Unknown app id.", null);
        }
        String midAndToken;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            midAndToken = new String(cipher.doFinal(hexToBytes(text(req, "reqStr"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return envelope(txid, 4001, "Invalid request string.", null);
        }
        String[] parts = midAndToken.split(",", 2);
        if (parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            return envelope(txid, 4001, "Invalid request string.", null);
        }
        String gameToken = "gt" + UUID.randomUUID().toString().replace("-", "");
        gameTokens.put(gameToken, parts[0]);
        JsonObject data = new JsonObject();
        data.addProperty("gameToken", gameToken);
        return envelope(txid, 0, "Success.", data);
    }

    private String[] ranking(String api, Request r) {
        JsonObject req = r.json();
        String txid = text(req, "txid");
        String mid = gameTokens.get(String.valueOf(r.header("X-LGApp-GameToken")));
        if (mid == null) {
            return envelope(txid, 4012, "Invalid game token.", null);
        }
        if (api.equals("getMetaInfo")) {
            JsonArray data = new JsonArray();
            for (Integer factor : new java.util.TreeSet<Integer>(scores.keySet())) {
                JsonObject info = new JsonObject();
                info.addProperty("factor", factor);
                info.addProperty("order", ascending(factor) ? "asc" : "desc");
                data.add(info);
            }
            String[] answer = envelope(txid, 0, "Success.", data);
            JsonObject o = JsonParser.parseString(answer[1]).getAsJsonObject();
            o.addProperty("cacheInterval", rankingCacheIntervalMinutes);
            return new String[] {"200", gson.toJson(o)};
        }
        if (api.equals("putScore")) {
            for (JsonElement e : req.getAsJsonArray("params")) {
                int factor = e.getAsJsonObject().get("factor").getAsInt();
                double value = e.getAsJsonObject().get("score").getAsDouble();
                scores.putIfAbsent(factor, new ConcurrentHashMap<String, double[]>());
                double[] s = scores.get(factor).computeIfAbsent(mid, k -> new double[] {-1, -1, -1, 0});
                s[0] = best(factor, s[0], value);
                s[1] = best(factor, s[1], value);
                s[3] = System.currentTimeMillis();
            }
            return envelope(txid, 0, "Success.", null);
        }
        if (api.equals("getScore")) {
            JsonArray data = new JsonArray();
            for (JsonElement e : req.getAsJsonArray("params")) {
                int factor = e.getAsJsonObject().get("factor").getAsInt();
                Map<String, double[]> byUser = scores.get(factor);
                data.add(score(factor, null, byUser == null ? null : byUser.get(mid)));
            }
            return envelope(txid, 0, "Success.", data);
        }
        if (api.equals("getScores") || api.equals("getPrevScores")) {
            final int column = api.equals("getScores") ? 1 : 2;
            int factor = req.getAsJsonObject("param").get("factor").getAsInt();
            Map<String, double[]> byUser = scores.get(factor);
            List<Map.Entry<String, double[]>> ranked = new ArrayList<Map.Entry<String, double[]>>();
            if (byUser != null) {
                for (Map.Entry<String, double[]> e : byUser.entrySet()) {
                    if (e.getValue()[column] >= 0) {
                        ranked.add(e);
                    }
                }
            }
            final int sign = ascending(factor) ? 1 : -1;
            Collections.sort(ranked, (a, b) -> sign * Double.compare(a.getValue()[column], b.getValue()[column]));
            JsonArray data = new JsonArray();
            for (Map.Entry<String, double[]> e : ranked) {
                data.add(score(factor, e.getKey(), e.getValue()));
            }
            return envelope(txid, 0, "Success.", data);
        }
        return new String[] {"404", ""};
    }

    /** The better of a kept score (-1: none) and a new one, by the factor's order. */
    private double best(int factor, double kept, double value) {
        if (ascending(factor)) {
            return kept < 0 ? value : Math.min(kept, value);
        }
        return Math.max(kept, value);
    }

    private static JsonObject score(int factor, String mid, double[] s) {
        JsonObject o = new JsonObject();
        if (mid != null) {
            o.addProperty("mid", mid);
        }
        o.addProperty("factor", factor);
        o.addProperty("scoreBest", s == null ? -1 : s[0]);
        o.addProperty("curScoreBest", s == null ? -1 : s[1]);
        o.addProperty("prevScoreBest", s == null ? -1 : s[2]);
        o.addProperty("lastUpdate", s == null ? 0 : (long) s[3]);
        return o;
    }

    private String[] present(String api, Request r) {
        String txid = r.header("X-LGServer-RequestID");
        String mid = gameTokens.get(String.valueOf(r.header("X-LGApp-GameToken")));
        if (mid == null || !apps.contains(String.valueOf(r.header("X-LGServer-AppId")))) {
            return envelope(txid, 4012, "Invalid game token or app id.", null);
        }
        String query = "";
        if (api.contains("?")) {
            query = api.substring(api.indexOf('?') + 1);
            api = api.substring(0, api.indexOf('?'));
        }
        if (r.method.equals("POST") && api.equals("sent")) {
            JsonObject req = r.json();
            JsonObject present = new JsonObject();
            present.addProperty("id", "p" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
            JsonObject data = new JsonObject();
            data.addProperty("from", mid);
            data.addProperty("to", text(req, "to"));
            data.addProperty("contentId", text(req, "contentId"));
            data.addProperty("sentAt", String.valueOf(System.currentTimeMillis()));
            present.add("data", data);
            presents.add(present);
            return envelope(txid, 0, "Success.", new JsonPrimitive(present.get("id").getAsString()));
        }
        List<JsonObject> pending = new ArrayList<JsonObject>();
        synchronized (presents) {
            for (JsonObject p : presents) {
                JsonObject data = p.getAsJsonObject("data");
                if (text(data, "to").equals(mid) && !data.has("acceptedAt")) {
                    pending.add(p);
                }
            }
        }
        if (r.method.equals("GET") && api.equals("pending/count")) {
            JsonObject count = new JsonObject();
            count.addProperty("count", pending.size());
            return envelope(txid, 0, "Success.", count);
        }
        if (r.method.equals("GET") && api.startsWith("metadata/")) {
            JsonArray data = new JsonArray();
            synchronized (presents) {
                for (JsonObject p : presents) {
                    if (text(p, "id").equals(api.substring("metadata/".length()))) {
                        data.add(p);
                    }
                }
            }
            return data.size() == 0 ? envelope(txid, 4040, "No such present.", null) : envelope(txid, 0, "Success.", data);
        }
        if (r.method.equals("GET") && api.equals("box")) {
            int start = 0;
            int count = pending.size();
            for (String pair : query.split("&")) {
                if (pair.startsWith("start=")) {
                    start = Integer.parseInt(pair.substring(6));
                } else if (pair.startsWith("count=")) {
                    count = Integer.parseInt(pair.substring(6));
                }
            }
            JsonObject list = new JsonObject();
            list.addProperty("total", pending.size());
            JsonArray page = new JsonArray();
            for (int i = start; i < pending.size() && i < start + count; i++) {
                page.add(pending.get(i));
            }
            list.add("presents", page);
            return envelope(txid, 0, "Success.", list);
        }
        if (r.method.equals("POST") && api.equals("pending")) {
            String id = text(r.json(), "id");
            for (JsonObject p : pending) {
                if (text(p, "id").equals(id)) {
                    p.getAsJsonObject("data").addProperty("acceptedAt", String.valueOf(System.currentTimeMillis()));
                    return envelope(txid, 0, "Success.", new JsonPrimitive(id));
                }
            }
            return envelope(txid, 4041, "No such pending present.", null);
        }
        return new String[] {"404", ""};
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

    /** GET {appId}/appinfo, notifications?userId=, board/{category}[?offset=|/newCount|/{id}]. */
    private String[] notice(String path) {
        String query = path.contains("?") ? path.substring(path.indexOf('?') + 1) : "";
        String[] parts = path.split("\\?")[0].split("/");
        if (parts.length < 2 || !apps.contains(parts[0])) {
            return new String[] {"404", ""};
        }
        if (parts[1].equals("appinfo")) {
            return new String[] {"200", gson.toJson(appInfo)};
        }
        if (parts[1].equals("notifications")) {
            String user = query.replaceAll(".*userId=([^&]*).*", "$1");
            JsonArray list = new JsonArray();
            long lastRv = 0;
            synchronized (notices) {
                for (JsonObject n : notices) {
                    String targets = text(n, "targets");
                    if (targets.equals("all") || java.util.Arrays.asList(targets.split(",")).contains(user)) {
                        list.add(n);
                        lastRv = Math.max(lastRv, n.get("revision").getAsLong());
                    }
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("lastRv", lastRv);
            o.addProperty("timestamp", System.currentTimeMillis());
            o.add("notifications", list);
            return new String[] {"200", gson.toJson(o)};
        }
        if (parts[1].equals("board") && parts.length >= 3) {
            List<JsonObject> documents = boards.get(parts[2]);
            documents = documents == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(documents);
            JsonObject o = new JsonObject();
            if (parts.length == 4 && parts[3].equals("newCount")) {
                o.addProperty("newCount", documents.size());
                return new String[] {"200", gson.toJson(o)};
            }
            if (parts.length == 4) {
                for (JsonObject d : documents) {
                    if (text(d, "id").equals(parts[3])) {
                        return new String[] {"200", gson.toJson(d)};
                    }
                }
                return new String[] {"404", ""};
            }
            int offset = query.startsWith("offset=") ? Integer.parseInt(query.substring(7)) : 0;
            JsonArray page = new JsonArray();
            for (int i = offset; i < documents.size() && i < offset + 20; i++) {
                page.add(documents.get(i));
            }
            o.addProperty("category", parts[2]);
            o.addProperty("total", documents.size());
            o.add("documents", page);
            return new String[] {"200", gson.toJson(o)};
        }
        return new String[] {"404", ""};
    }

    /**
     * Coins of the user the game token stands for: CHRG1AMT bought, CHRG2AMT charged for free; a use
     * takes free coins first. rtncd 0 is success, 1 too few coins. Also the charge item list and the
     * reservation of purchases (status 0).
     */
    private String[] coin(String path, Request r) throws Exception {
        String mid = gameTokens.get(String.valueOf(r.header("X-LGApp-GameToken")));
        if (mid == null) {
            return new String[] {"401", "{\"error\":\"invalid game token\"}"};
        }
        Map<String, String> form = new java.util.HashMap<String, String>();
        String fields = r.method.equals("GET") ? (r.path.contains("?") ? r.path.substring(r.path.indexOf('?') + 1) : "") : r.body;
        for (String pair : fields.split("&")) {
            if (pair.contains("=")) {
                form.put(java.net.URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"),
                        java.net.URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
            }
        }
        JsonObject o = new JsonObject();
        if (path.equals("reserve")) {
            JsonObject order = gson.toJsonTree(form).getAsJsonObject();
            order.addProperty("orderId", "o" + (orders.size() + 1));
            order.addProperty("mid", mid);
            orders.add(order);
            o.addProperty("orderId", order.get("orderId").getAsString());
            o.addProperty("status", "0");
            return new String[] {"200", gson.toJson(o)};
        }
        if (path.startsWith("Coin/app/coin/items")) {
            return new String[] {"200", gson.toJson(coinItems)};
        }
        long[] wallet = coins.computeIfAbsent(mid, k -> new long[2]);
        synchronized (wallet) {
            if (path.equals("Coin/app/coin/freeCharge")) {
                wallet[1] += Long.parseLong(form.get("payamt"));
                o.addProperty("rtncd", "0");
                o.addProperty("rtnpayseq", "p" + UUID.randomUUID().toString().substring(0, 8));
            } else if (path.equals("Coin/app/coin/use")) {
                long amount = Long.parseLong(form.get("useamt"));
                if (amount > wallet[0] + wallet[1]) {
                    o.addProperty("rtncd", "1");
                    o.addProperty("rtnpayseq", "");
                } else {
                    long free = Math.min(amount, wallet[1]);
                    wallet[1] -= free;
                    wallet[0] -= amount - free;
                    o.addProperty("rtncd", "0");
                    o.addProperty("rtnpayseq", "u" + UUID.randomUUID().toString().substring(0, 8));
                }
            } else if (path.equals("Coin/app/coin/balance")) {
                o.addProperty("TOTAMT", wallet[0] + wallet[1]);
                o.addProperty("CHRG1AMT", wallet[0]);
                o.addProperty("CHRG2AMT", wallet[1]);
            } else {
                return new String[] {"404", ""};
            }
        }
        return new String[] {"200", gson.toJson(o)};
    }

    /** Bodies are hex of AES("LG," + json) keyed by the app id cut or repeated to 16 characters. */
    private String[] collect(Request r) {
        String appId = r.header("X-Growthy-App-ID");
        if (appId == null || !apps.contains(appId) || r.header("X-Growthy-UA") == null) {
            return new String[] {"403", "{\"error\":\"unknown app\"}"};
        }
        String text = r.body;
        if (r.path.equals("/offline/bulk")) {
            // the offline bulk body is plain text, one kept event a line
            for (String line : text.split("\n")) {
                collected.add(new String[] {r.path, line});
            }
            return new String[] {"200", "{}"};
        }
        if (!text.isEmpty()) {
            StringBuilder key = new StringBuilder();
            while (key.length() < 16) {
                key.append(appId);
            }
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"));
                text = new String(cipher.doFinal(hexToBytes(text)), StandardCharsets.UTF_8);
            } catch (Exception e) {
                return new String[] {"400", "{\"error\":\"bad body\"}"};
            }
            if (!text.startsWith("LG,")) {
                return new String[] {"400", "{\"error\":\"bad body\"}"};
            }
            text = text.substring(3);
        }
        collected.add(new String[] {r.path, text});
        return new String[] {"200", "{}"};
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

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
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
