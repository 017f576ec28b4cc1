/*
 * Stand-in for the app's own server (not available here), on 127.0.0.1 and a given port (0 picks
 * a free one). GET serves the files under its root, with "{host}" in .json files replaced by its
 * own address: /app/data/data.json (the page's Version), /app/data/update.json (the newest app
 * version and its APK) and the APK. POST /app/user/clientId records the form that PostClientId
 * sends. Run alone: java appserver.AppServer [port] [root].
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppServer {

    private final HttpServer server;
    private final File root;
    /** The bodies posted to /app/user/clientId, in order. */
    public final List<String> clientIdPosts = new CopyOnWriteArrayList<>();

    public AppServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public AppServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if ("POST".equals(exchange.getRequestMethod()) && "/app/user/clientId".equals(path)) {
            String form = new String(body, StandardCharsets.UTF_8);
            clientIdPosts.add(form);
            System.out.println("AppServer: clientId posted: " + form);
            send(exchange, 200, "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(root, path).getCanonicalFile();
        if (!"GET".equals(exchange.getRequestMethod()) || !file.getPath().startsWith(root.getPath() + File.separator)
                || !file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        if (file.getName().endsWith(".json")) {
            data = new String(data, StandardCharsets.UTF_8).replace("{host}", url()).getBytes(StandardCharsets.UTF_8);
        }
        send(exchange, 200, data);
    }

    private static void send(HttpExchange exchange, int code, byte[] data) throws IOException {
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File root = new File(args.length > 1 ? args[1] : "stubs/appserver/files");
        System.out.println("AppServer on " + new AppServer(root, port).start().url());
    }
}
