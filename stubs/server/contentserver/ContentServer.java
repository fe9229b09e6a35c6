// Stand-in for the app's content server, which can't be had here: a small HTTP server (JDK only) on this machine.
// It answers each request from the data files under its data folder, chosen by the request's path and parameters:
// <data>/<path>/<action>/<pSetup>, then <data>/<path>/<action>, then <data>/<path>; 404 where there is none
// (<action> is the "action" parameter, else the "service" parameter, as the paywall service names its requests).
// Just before <data>/<path> comes <data>/<path>/<id>, <id> being the "id" parameter (the fair detail names its item so).
// A data file's ${name} is replaced by the request's parameter of that name, JSON-escaped (the paywall echoes its ACI).
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentServer {

    private final HttpServer server;
    private final Path data;

    public ContentServer(int port, Path data) throws IOException {
        this.data = data.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public ContentServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    Path find(String path, Map<String, String> params) {
        List<Path> candidates = new ArrayList<>();
        Path base = data.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!base.startsWith(data)) return null;
        String action = params.containsKey("action") ? params.get("action") : params.get("service");
        if (action != null && !action.contains("/") && !action.contains("..")) {
            String pSetup = params.getOrDefault("pSetup", "");
            if (!pSetup.isEmpty() && !pSetup.contains("/") && !pSetup.contains("..")) candidates.add(base.resolve(action).resolve(pSetup));
            candidates.add(base.resolve(action));
        }
        Path item = item(base, params);
        if (item != null) candidates.add(item);
        candidates.add(base);
        for (Path candidate : candidates) if (Files.isRegularFile(candidate)) return candidate;
        return null;
    }

    /** The data file of the one item a request names by its "id" parameter: <data>/<path>/<id>. */
    static Path item(Path base, Map<String, String> params) {
        String id = params.getOrDefault("id", "");
        return id.isEmpty() || id.contains("/") || id.contains("..") ? null : base.resolve(id);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        Path file = find(exchange.getRequestURI().getPath(), params);
        byte[] body = file == null ? "not found".getBytes(StandardCharsets.UTF_8) : fill(Files.readAllBytes(file), params);
        String name = file == null ? "" : file.getFileName().toString();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json"
                : name.endsWith(".xml") ? "text/xml" : name.endsWith(".png") ? "image/png" : "text/plain; charset=utf-8");
        exchange.getResponseHeaders().set("X-Content-Length", String.valueOf(body.length));
        exchange.sendResponseHeaders(file == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] fill(byte[] body, Map<String, String> params) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        if (!s.contains("${")) return body;
        for (Map.Entry<String, String> p : params.entrySet()) {
            String value = p.getValue().replace("\\", "\\\\").replace("\"", "\\\"");
            s = s.replace("${" + p.getKey() + "}", new String(value.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
        }
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        new ContentServer(port, data).start();
        System.out.println("content server on http://localhost:" + port + "/ serving " + data.toAbsolutePath());
    }
}
