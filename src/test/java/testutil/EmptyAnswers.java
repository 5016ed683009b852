package testutil;

import com.sun.net.httpserver.HttpsServer;

import standin.GameServer;

/** A loopback HTTPS server that answers every request with 200 and an empty body. */
public final class EmptyAnswers {
    private EmptyAnswers() {
    }

    public static HttpsServer start() throws Exception {
        // Port 0 lets the system choose a free port; url reads back the port it chose.
        HttpsServer server = GameServer.loopbackHttps(0);
        server.createContext("/", exchange -> {
            // A length of -1 sends headers only, with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpsServer server) {
        return "https://localhost:" + server.getAddress().getPort();
    }
}
