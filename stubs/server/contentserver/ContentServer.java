// Stand-in for the app's content server, which can't be had here: a small HTTP server (JDK only) on this machine.
// It answers each request from the data files under its data folder, chosen by the request's path and parameters:
// <data>/<path>/<action>/<pSetup>, then <data>/<path>/<action>, then <data>/<path>; 404 where there is none
// (<action> is the "action" parameter, else the "service" parameter, as the paywall service names its requests).
// Just before <data>/<path> comes <data>/<path>/<id>, <id> being the "id" parameter (the fair detail names its item so).
// A data file's ${name} is replaced by the request's parameter of that name, JSON-escaped (the paywall echoes its ACI).
// Some answers are computed from the request instead, with what they keep while the server runs (see computed):
// short links, push registration, e-paper login, share and translation, weather of the nearest place, RSS updates,
// photo upload, the paywall's meter and the visitor tracker's collector (its hits are read back at /obbetro/hits).
// A data file with a <file>.search beside it is a searched item set: see search.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {

    private final HttpServer server;
    private final Path data;
    private final Map<String, String> shortLinks = new ConcurrentHashMap<>();
    private final Map<String, String> pushDevices = new ConcurrentHashMap<>();
    private final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> meters = new ConcurrentHashMap<>();
    private final List<String> hits = new CopyOnWriteArrayList<>();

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
        if (computed(exchange, params)) return;
        Path file = find(exchange.getRequestURI().getPath(), params);
        if (file != null && search(exchange, file, params)) return;
        byte[] body = file == null ? "not found".getBytes(StandardCharsets.UTF_8) : fill(Files.readAllBytes(file), params);
        String name = file == null ? "" : file.getFileName().toString();
        exchange.getResponseHeaders().set("X-Content-Length", String.valueOf(body.length));
        send(exchange, file == null ? 404 : 200, name.endsWith(".json") ? "application/json"
                : name.endsWith(".xml") ? "text/xml" : name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "text/plain; charset=utf-8", body);
    }

    /** Sends the answer: its status, content type and body (none when empty). */
    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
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

    /** Answers the request when its answer is computed from it (true); else the data files answer it. */
    private boolean computed(HttpExchange exchange, Map<String, String> params) throws IOException {
        String path = exchange.getRequestURI().getPath(), action = params.getOrDefault("action", "");
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        Object answer;
        if (path.equals("/default_android.php") && action.equals("makeShortUrl")) answer = shortLink(host, params.get("url"));
        else if (path.startsWith("/s/")) answer = shortLinks.get(path.substring(3));
        else if (path.equals("/default_android.php") && action.equals("registerPushDevice")) answer = registerPush(params);
        else if (path.endsWith("/ajax-request.php") && action.equals("login")) answer = login(data.resolve(path.substring(1)), params);
        else if (path.endsWith("/ajax-request.php") && action.equals("share")) answer = share(params);
        else if (path.equals("/publink.php")) answer = read(article(params.getOrDefault("shareid", "").split("-")), "index.html");
        else if (path.endsWith("/ajax-request.php") && action.equals("translate")) answer = translate(params);
        else if (path.matches("/weather/(metar|hourly|daily)")) answer = weather(path.substring(9), params);
        else if (path.matches("/rss-update/\\w+") && Files.isDirectory(data.resolve(path.substring(1)))) answer = rssUpdate(data.resolve(path.substring(1)), params.get("newestEntry"));
        else if (path.equals("/smugmug/upload")) answer = upload(host, exchange);
        else if (path.startsWith("/smugmug/photos/")) answer = photos.get(path.substring(16));
        else if (path.equals("/smugmug/api") && action.equals("uploadFromURL")) answer = uploadFromUrl(params.getOrDefault("URL", ""));
        else if (path.matches("/paywall/\\w+/") && "validate".equals(params.get("service"))) answer = meter(path.split("/")[2], params);
        else if (path.equals("/obbetro/i") && hits.add(exchange.getRequestURI().getRawQuery())) answer = "";
        else if (path.equals("/obbetro/hits")) answer = String.join("\n", hits);
        else return false;
        String text = answer instanceof String ? (String) answer : "";
        byte[] body = answer instanceof byte[] ? (byte[]) answer : (answer == null ? "not found" : text).getBytes(StandardCharsets.UTF_8);
        send(exchange, answer == null ? 404 : 200, answer instanceof byte[] ? "image/jpeg" : text.startsWith("{") ? "application/json"
                : text.startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8", body);
        return true;
    }

    /**
     * Answers from an item set: the data file holds one item a line (a JSON object, or a line of HTML), and the
     * description <file>.search beside it says how. Its lines: "answer <text>" with ${items} (the items of the page,
     * comma-separated when they are JSON objects), ${total} (items matched), ${rows} (items in the page), ${page},
     * ${pages} and ${labels:<field>} (that field's values among the matched items, as {"label":...}); "empty <text>",
     * the answer when none matches; "key <k>": a request whose Authorization is not "key=<k>" is answered 401; then
     * "<parameter> <how> <field>...", how one of: words (each word of the value is in the fields' text, or in the
     * item's text), equal (a value written after the field narrows nothing, as a select's prompt), least, most, range
     * (value "min,max", * for no bound), near (nearest first), sort (value "<field> [asc|desc]", or the order in the
     * parameter named last), page (page number from 1; the page size is the parameter named last, or that number).
     * A missing or empty parameter narrows nothing; a number may start with $. Then ${name} as above.
     */
    boolean search(HttpExchange exchange, Path file, Map<String, String> params) throws IOException {
        Path description = Paths.get(file + ".search");
        if (!Files.isRegularFile(description)) return false;
        List<String> items = new ArrayList<>(Files.readAllLines(file, StandardCharsets.UTF_8));
        items.removeIf(String::isBlank);
        String answer = "", empty = null, key = null;
        List<String[]> near = new ArrayList<>();
        Comparator<String> order = (a, b) -> 0;
        long page = 1, size = Integer.MAX_VALUE;
        for (String line : Files.readAllLines(description, StandardCharsets.UTF_8)) {
            String[] rule = line.trim().split("\\s+");
            String rest = line.substring(line.indexOf(' ') + 1), value = params.getOrDefault(rule[0], "").trim();
            String[] fields = Arrays.copyOfRange(rule, Math.min(2, rule.length), rule.length);
            String how = rule.length > 1 ? rule[1] : "";
            if (rule[0].equals("answer")) answer = rest;
            else if (rule[0].equals("empty")) empty = rest;
            else if (rule[0].equals("key")) key = rest.trim();
            else if (how.equals("page")) {
                page = Math.max(1, (long) number(value));
                size = fields[0].matches("\\d+") ? Long.parseLong(fields[0]) : params.containsKey(fields[0]) ? (long) number(params.get(fields[0])) : size;
            } else if (value.isEmpty()) continue;
            else if (how.equals("words")) {
                for (String word : value.toLowerCase().split("[^\\p{L}\\p{N}]+")) items.removeIf(i -> !text(i, fields).contains(word));
            } else if (how.equals("equal")) items.removeIf(i -> !value.equalsIgnoreCase(field(i, fields[0])) && !value.equals(fields.length > 1 ? fields[1] : null));
            else if (how.equals("least")) items.removeIf(i -> !(number(field(i, fields[0])) >= number(value)));
            else if (how.equals("most")) items.removeIf(i -> !(number(field(i, fields[0])) <= number(value)));
            else if (how.equals("range")) {
                String[] bounds = (value + ",*").split(",");
                double low = bounds[0].matches("\\*?") ? Double.NEGATIVE_INFINITY : number(bounds[0]);
                double high = bounds[1].matches("\\*?") ? Double.POSITIVE_INFINITY : number(bounds[1]);
                items.removeIf(i -> !(number(field(i, fields[0])) >= low && number(field(i, fields[0])) <= high));
            } else if (how.equals("near")) near.add(new String[]{fields[0], value});
            else if (how.equals("sort")) {
                String[] by = value.split(" ");
                Comparator<String> c = (a, b) -> compare(field(a, by[0]), field(b, by[0]));
                String direction = by.length > 1 ? by[1] : fields.length > 0 ? params.getOrDefault(fields[0], "") : "";
                order = order.thenComparing(direction.equalsIgnoreCase("desc") ? c.reversed() : c);
            }
        }
        if (!near.isEmpty()) items.sort(Comparator.comparingDouble(i -> near.stream()
                .mapToDouble(n -> Math.pow(number(field(i, n[0])) - number(n[1]), 2)).sum()));
        items.sort(order);
        int total = items.size();
        List<String> shown = items.subList((int) Math.min(total, (page - 1) * size), (int) Math.min(total, page * size));
        String body = (total == 0 && empty != null ? empty : answer)
                .replace("${items}", String.join(shown.isEmpty() || shown.get(0).startsWith("{") ? "," : "\n", shown))
                .replace("${total}", String.valueOf(total)).replace("${rows}", String.valueOf(shown.size()))
                .replace("${page}", String.valueOf(page)).replace("${pages}", String.valueOf(size == 0 ? 0 : (total + size - 1) / size));
        Matcher labels = Pattern.compile("\\$\\{labels:(\\w+)}").matcher(body);
        StringBuilder labelled = new StringBuilder();
        while (labels.find()) {
            Set<String> values = new LinkedHashSet<>();
            for (String i : items) values.add("{\"label\":\"" + field(i, labels.group(1)) + "\"}");
            labels.appendReplacement(labelled, Matcher.quoteReplacement(String.join(",", values)));
        }
        body = labels.appendTail(labelled).toString();
        boolean allowed = key == null || ("key=" + key).equals(exchange.getRequestHeaders().getFirst("Authorization"));
        byte[] out = allowed ? new String(fill(body.getBytes(StandardCharsets.UTF_8), params), StandardCharsets.UTF_8)
                .replaceAll("\\$\\{\\w+}", "").getBytes(StandardCharsets.UTF_8) : "unauthorized".getBytes(StandardCharsets.UTF_8);
        send(exchange, allowed ? 200 : 401, body.startsWith("<") ? "text/html; charset=utf-8" : "application/json", out);
        return true;
    }

    /** A JSON string of s. */
    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t") + "\"";
    }

    /** The text of dir's file name, or null when there is none. */
    static String read(Path dir, String name) throws IOException {
        Path file = dir == null || !name.matches("\\w+(\\.\\w+)?") ? null : dir.resolve(name);
        return file == null || !Files.isRegularFile(file) ? null : new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    /** A short link made from url (one url, one link), remembered: GET /s/<id> answers the url it stands for. */
    private String shortLink(String host, String url) {
        if (url == null || url.isEmpty()) return null;
        String id = Integer.toString(url.hashCode() & 0x7fffffff, 36);
        shortLinks.put(id, url);
        return host + "/s/" + id;
    }

    /** Keeps the device's token (regId) under its package and machine id; the app takes HTTP 200 as registration done. */
    private String registerPush(Map<String, String> params) {
        String regId = params.getOrDefault("regId", "");
        if (regId.isEmpty()) return null;
        pushDevices.put(params.get("packageId") + "/" + params.get("MACHINEID"), params.get("service") + ":" + regId);
        return "{\"status\":\"ok\",\"regId\":" + quote(regId) + "}";
    }

    /** The e-paper login: username and password checked against <path>/login/users, a "name password userid" line each. */
    private static String login(Path base, Map<String, String> params) throws IOException {
        for (String line : Files.readAllLines(base.resolve("login").resolve("users"))) {
            String[] user = line.split(" ");
            if (user.length == 3 && user[0].equals(params.get("username")) && user[1].equals(params.get("password"))) {
                return "{\"protError\":\"0\",\"userid\":" + quote(user[2]) + ",\"token\":\"\",\"username\":" + quote(user[0]) + "}";
            }
        }
        return "{\"protError\":\"1\",\"userid\":\"\",\"token\":\"\",\"username\":\"\"}";
    }

    /** The folder articles/<issue>/<filename>/<xmlid> of an e-paper article, or null when the data has none. */
    private Path article(String... ids) {
        Path articles = data.resolve("articles"), folder = articles;
        for (String id : ids) folder = folder.resolve(String.valueOf(id));
        folder = folder.normalize();
        return ids.length == 3 && folder.startsWith(articles) && Files.isDirectory(folder) ? folder : null;
    }

    /** The share id made from the article sent (issue-filename-xmlid); publink.php?shareid=<id> answers that article. */
    private String share(Map<String, String> params) {
        String id = params.get("issue") + "-" + params.get("filename") + "-" + params.get("xmlid");
        return "{\"shareid\":" + quote(article(id.split("-")) == null ? "" : id) + "}";
    }

    /** The article sent (issue, filename, artid) in the target language, from its folder's file of that language. */
    private String translate(Map<String, String> params) throws IOException {
        String text = read(article(params.get("issue"), params.get("filename"), params.get("artid")), params.getOrDefault("target", ""));
        return "{\"text\":" + quote(text == null ? "" : text.trim()) + ",\"error\":" + quote(text == null ? "No translation" : "") + "}";
    }

    /** The weather data (metar, hourly, daily) of the place nearest to lat/lon of weather/places ("name lat lon" a line). */
    private String weather(String kind, Map<String, String> params) throws IOException {
        double lat = Double.parseDouble(params.getOrDefault("lat", "0")), lon = Double.parseDouble(params.getOrDefault("lon", "0")), best = Double.MAX_VALUE;
        String nearest = null;
        for (String line : Files.readAllLines(data.resolve("weather").resolve("places"))) {
            String[] place = line.split(" ");
            double distance = Math.hypot(Double.parseDouble(place[1]) - lat, Double.parseDouble(place[2]) - lon);
            if (distance < best) {
                best = distance;
                nearest = place[0];
            }
        }
        return read(data.resolve("weather").resolve(nearest), kind);
    }

    /** The setup's articles (a JSON object a line) updated or inserted after newestEntry, with its playlists; else "No new articles". */
    private static String rssUpdate(Path setup, String newestEntry) throws IOException {
        long newest = newestEntry == null || newestEntry.isEmpty() ? 0 : Long.parseLong(newestEntry);
        List<String> articles = new ArrayList<>();
        for (String article : Files.readAllLines(setup.resolve("articles"))) {
            Matcher updated = Pattern.compile("\"ar_updatedate\": \"(\\d+)\"").matcher(article), inserted = Pattern.compile("\"ar_insertdate\": \"(\\d+)\"").matcher(article);
            if (Long.parseLong(updated.find() ? updated.group(1) : inserted.find() ? inserted.group(1) : "0") > newest) articles.add(article);
        }
        return articles.isEmpty() ? "No new articles" : "{\"newArticlesCount\": \"" + articles.size() + "\", \"newArticles\": [" + String.join(", ", articles)
                + "], \"playlists\": " + read(setup, "playlists").trim() + "}";
    }

    /** Keeps the file of the posted multipart form; answers its own address (img_url, URL-encoded), which serves it. */
    private String upload(String host, HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String form = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).replaceFirst(".*boundary=", "");
        int start = form.indexOf("\r\n\r\n", form.indexOf(boundary)) + 4, end = form.indexOf("\r\n" + boundary, start);
        if (start < 4 || end < 0) return null;
        String id = (photos.size() + 1) + ".jpg";
        photos.put(id, Arrays.copyOfRange(body, start, end));
        return "{\"img_url\":" + quote(URLEncoder.encode(host + "/smugmug/photos/" + id, StandardCharsets.UTF_8)) + "}";
    }

    /** Puts a kept photo (by its address) in the album: "ok", or "fail" for an address of no kept photo. */
    private String uploadFromUrl(String url) {
        return "{\"stat\":\"" + (photos.containsKey(url.replaceFirst(".*/smugmug/photos/", "")) ? "ok" : "fail") + "\"}";
    }

    /**
     * The paywall's meter: the distinct articles (ACI) each machine id (ta_MACHINE_ID before a ",token") has opened, against
     * the allowance of the product type in paywall/<app>/get_config; "null" left for a new article once it is used up.
     */
    private String meter(String app, Map<String, String> params) throws IOException {
        String config = read(data.resolve("paywall").resolve(app), "get_config"), aci = params.getOrDefault("ACI", ""), type = params.getOrDefault("productType", "");
        if (config == null) return null;
        Matcher allowance = Pattern.compile("\"" + Pattern.quote(type) + "\":(\\d+)").matcher(config);
        Set<String> opened = meters.computeIfAbsent(app + "/" + params.getOrDefault("ta_MACHINE_ID", "").split(",")[0], k -> ConcurrentHashMap.newKeySet());
        String left = "unlimited";
        if (allowance.find()) {
            int max = Integer.parseInt(allowance.group(1));
            if (opened.size() < max) opened.add(aci);
            left = opened.contains(aci) ? String.valueOf(max - opened.size()) : "null";
        }
        return "{\"error\":{\"status\":0},\"app_id\":" + quote(app) + ",\"ACI\":" + quote(aci) + ",\"outcome\":{\"productType\":" + quote(type)
                + ",\"productsLeft\":\"" + left + "\"}}";
    }

    /** The value of the item's JSON field of that name ("" when it has none). */
    static String field(String item, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\]\\s]*)").matcher(item);
        return !m.find() ? "" : m.group(2) != null ? m.group(2) : m.group(1);
    }

    /** The item's text in lower case: its fields' values, or the item without its tags when no field is named. */
    static String text(String item, String[] fields) {
        if (fields.length == 0) return item.replaceAll("<[^>]*>", "").toLowerCase();
        StringBuilder text = new StringBuilder();
        for (String f : fields) text.append(field(item, f)).append(' ');
        return text.toString().toLowerCase();
    }

    static double number(String s) {
        try {
            return Double.parseDouble(s.trim().replaceFirst("^\\$", ""));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** Numbers by value, other text alphabetically. */
    static int compare(String a, String b) {
        double x = number(a), y = number(b);
        return Double.isNaN(x) || Double.isNaN(y) ? a.compareToIgnoreCase(b) : Double.compare(x, y);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        new ContentServer(port, data).start();
        System.out.println("content server on http://localhost:" + port + "/ serving " + data.toAbsolutePath());
    }
}
