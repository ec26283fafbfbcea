package stubs.server;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The network's part in tests: a fresh server stand-in on a free port, every HTTP call of the app
 * pointed at it through the proxy setting, and the store's https page routed to it over plain http.
 */
public final class SharedServer {

    private static StubServer server;
    private static boolean routed;

    private SharedServer() {
    }

    public static synchronized StubServer fresh() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new StubServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        if (!routed) {
            routed = true;
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", url.getHost(), url.getFile()).openConnection();
                }
            });
        }
        return server;
    }
}
