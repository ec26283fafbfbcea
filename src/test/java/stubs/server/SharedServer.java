/*
 * Keeps one StubServer per test and sends all of the app's HTTP to it through the JVM's
 * http.proxyHost and http.proxyPort, so switching the target only means rewriting the port. fresh
 * stops the previous server, starts a new one and, once per JVM, makes https URLs open as plain
 * http so they pass through the same proxy. down, answerWith and restore only change the port.
 * restore must follow either of the first two to reach the stub server again.
 */
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The network's part in tests: a fresh server stand-in on a free port, every HTTP call of the app
 * pointed at it through the proxy setting, and the store's https page routed to it over plain http.
 */
public final class SharedServer {

    /**
     * restore reads this, so fresh must run first.
     */
    private static StubServer server;
    /**
     * URL.setURLStreamHandlerFactory may be called only once per JVM and throws an Error on a
     * second call, so this flag guards it across tests.
     */
    private static boolean routed;

    private SharedServer() {
    }

    public static synchronized StubServer fresh() throws Exception {
        if (server != null) {
            server.stop();
        }
        // Port 0 is passed, and the port actually bound is read back with port().
        server = new StubServer(0);
        point(server.port());
        if (!routed) {
            routed = true;
            // Returning null for other protocols leaves http and the rest to the default handlers.
            // An https URL is rebuilt as http with the same host and file, including the query,
            // and no explicit port, so the connection goes through the proxy settings.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", url.getHost(), url.getFile()).openConnection();
                }
            });
        }
        return server;
    }

    /** Points every call of the app at a port where nothing listens, as when the network is gone. */
    public static void down() throws IOException {
        // Binds to get a free port and closes at once, so connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            point(closed.getLocalPort());
        }
    }

    /** Points every call of the app at a server that answers each request with the given text. */
    public static void answerWith(String text) throws IOException {
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets status 200 and the text's UTF-8 bytes, whatever the request.
        other.createContext("/", exchange -> {
            byte[] body = text.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        other.start();
        point(other.getAddress().getPort());
    }

    /** Points every call of the app back at the stand-in, whose sessions go on. */
    public static void restore() {
        point(server.port());
    }

    private static void point(int port) {
        // These are read when new connections are opened, so a change takes effect on the next
        // request.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }
}
