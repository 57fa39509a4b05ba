// Stand-in for the app maker's ad-settings server (an ad service that can't be had here).
// It answers POST http://settings.example/apps/api/363636.php with the settings in settings.json
// beside it, and serves http://icons.example/apps/api/icons/<icon> from icons/ and
// http://banners.example/apps/api/icons/banners/<name> from banners/. The app's URLs stay as they
// are: run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port> to reach it.
// Start: java -cp target/classes adsettings.AdSettingsServer [port] (default 18089).
package adsettings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class AdSettingsServer {

    private static final Path FOLDER = Paths.get(System.getProperty("adsettings.dir", "stubs/adsettings"));

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/apps/api/363636.php", exchange -> {
            String request = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            if (!exchange.getRequestMethod().equals("POST") || !request.contains("\"package\"")) {
                send(exchange, 400, "text/plain", "a POST with the app's package is expected".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json", Files.readAllBytes(FOLDER.resolve("settings.json")));
            }
        });
        server.createContext("/apps/api/icons/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Path file = FOLDER.resolve(path.startsWith("/apps/api/icons/banners/") ? "banners" : "icons").resolve(name);
            if (name.isEmpty() || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file));
            }
        });
        server.start();
        return server;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        byte[] bytes = in.readAllBytes();
        in.close();
        return bytes;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        start(port);
        System.out.println("ad-settings stand-in on 127.0.0.1:" + port);
    }
}
