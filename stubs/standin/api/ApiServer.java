// Stand-in for the mod's web API (sync, heartbeat, reports, player checks, 1v1 matches) and for the version
// endpoint: an HTTP server on 127.0.0.1 with an in-memory store seeded from a JSON file. Every request is printed.
package standin.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;

public class ApiServer {
    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

    /** players, reports, tags, features, settings, enforcement, cosmetics, alerts, versions, matches, heartbeats. */
    public final JsonObject store;
    /** Every request received, as printed. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Set<Integer>> alertsDelivered = new HashMap<>();
    private final HttpServer server;

    /** Seed reports carry "age_hours" instead of a time: they are dated that long before the start. */
    public ApiServer(int port, JsonObject seed) throws IOException {
        store = seed;
        long now = now();
        for (JsonElement report : store.getAsJsonArray("reports")) {
            JsonObject r = report.getAsJsonObject();
            if (r.has("age_hours")) r.addProperty("time", now - Math.round(r.remove("age_hours").getAsDouble() * 3600));
        }
        if (!store.has("heartbeats")) store.add("heartbeats", new JsonObject());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void main(String[] args) throws IOException {
        JsonObject seed = GSON.fromJson(Files.readString(Path.of(args[1]), StandardCharsets.UTF_8), JsonObject.class);
        ApiServer api = new ApiServer(Integer.parseInt(args[0]), seed);
        System.out.println("[API] listening on http://127.0.0.1:" + api.port());
    }

    public int port() { return server.getAddress().getPort(); }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        JsonObject body = new JsonObject();
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (!text.isBlank()) body = GSON.fromJson(text, JsonObject.class);
        }
        String action = exchange.getRequestURI().getPath().endsWith("/versions") ? "versions" : query.getOrDefault("action", "");
        String request = exchange.getRequestMethod() + " " + action + " " + (body.size() > 0 ? body : query);
        System.out.println("[API] " + request);
        JsonElement answer;
        int status = 200;
        synchronized (store) {
            answer = switch (action) {
                case "heartbeat" -> heartbeat(body);
                case "sync" -> sync(body.get("username").getAsString());
                case "search_player" -> searchPlayer(query.getOrDefault("term", ""));
                case "report_ingame" -> report(body);
                case "check_player" -> checkPlayer(query.getOrDefault("username", ""));
                case "versions" -> versions();
                case "onevsone_poll" -> poll(query.getOrDefault("username", ""));
                case "onevsone_update" -> update(body);
                case "onevsone_log" -> log(body);
                case "onevsone_result" -> result(body);
                default -> null;
            };
        }
        // Recorded once the store has answered, so whoever awaits a request also sees its effect.
        requests.add(request);
        if (answer == null) {
            status = 400;
            answer = failure("Unbekannte Aktion: " + action);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject heartbeat(JsonObject body) {
        store.getAsJsonObject("heartbeats").addProperty(body.get("username").getAsString(), now());
        return success();
    }

    private JsonObject sync(String username) {
        JsonObject answer = success();
        answer.add("features", store.get("features"));
        answer.add("settings", store.get("settings"));
        JsonArray risk = new JsonArray();
        for (String name : reportedOrKnownPlayers()) {
            JsonObject player = player(name);
            long[] counts = reportCounts(name);
            JsonObject entry = new JsonObject();
            entry.addProperty("u", name);
            entry.addProperty("r", counts[0]);
            entry.addProperty("d", counts[1]);
            entry.addProperty("d3", counts[2]);
            entry.addProperty("p", number(player, "prob"));
            entry.addProperty("s", number(player, "rate"));
            entry.addProperty("v", flag(player, "verified"));
            entry.addProperty("t", flag(player, "trusted"));
            risk.add(entry);
        }
        answer.add("risk_list", risk);
        answer.add("scammer_actions", store.get("enforcement"));
        answer.add("tags", store.get("tags"));
        answer.add("cosmetics", store.get("cosmetics"));
        JsonArray alerts = new JsonArray();
        Set<Integer> delivered = alertsDelivered.computeIfAbsent(username.toLowerCase(), name -> new HashSet<>());
        JsonArray stored = store.getAsJsonArray("alerts");
        for (int i = 0; i < stored.size(); i++) {
            if (delivered.add(i)) alerts.add(stored.get(i));
        }
        answer.add("alerts", alerts);
        return answer;
    }

    private JsonArray searchPlayer(String term) {
        Set<String> names = new TreeSet<>(reportedOrKnownPlayers());
        names.addAll(store.getAsJsonObject("heartbeats").keySet());
        JsonArray found = new JsonArray();
        for (String name : names) if (name.toLowerCase().startsWith(term.toLowerCase())) found.add(name);
        return found;
    }

    private JsonObject report(JsonObject body) {
        String target = body.has("target_name") ? body.get("target_name").getAsString().trim() : "";
        String tag = body.has("tag") ? body.get("tag").getAsString() : "";
        if (target.isEmpty()) return failure("Kein Spieler angegeben.");
        boolean knownTag = false;
        for (JsonElement known : store.getAsJsonArray("tags")) knownTag |= known.getAsString().equalsIgnoreCase(tag);
        if (!knownTag) return failure("Unbekannter Tag: " + tag);
        JsonObject report = new JsonObject();
        report.addProperty("target", target);
        report.addProperty("reporter", body.get("reporter_name").getAsString());
        report.addProperty("tag", tag);
        report.addProperty("reason", body.get("reason").getAsString());
        for (String key : List.of("target_uuid", "target_rank", "target_clan", "evidence")) report.add(key, body.get(key));
        report.addProperty("time", now());
        store.getAsJsonArray("reports").add(report);
        return success();
    }

    private JsonObject checkPlayer(String username) {
        JsonObject answer = success();
        JsonObject player = player(username);
        List<JsonObject> reports = reportsOn(username);
        answer.addProperty("found", player != null || !reports.isEmpty());
        if (player == null && reports.isEmpty()) return answer;
        long[] counts = reportCounts(username);
        JsonObject data = new JsonObject();
        data.addProperty("username", player != null ? player.get("name").getAsString() : reports.get(0).get("target").getAsString());
        data.addProperty("verified_scammer", flag(player, "verified") ? 1 : 0);
        data.addProperty("is_trusted", flag(player, "trusted") ? 1 : 0);
        data.addProperty("scam_rate", number(player, "rate"));
        data.addProperty("scam_prob", number(player, "prob"));
        data.addProperty("reports", counts[0]);
        data.addProperty("reports_24h", counts[1]);
        data.addProperty("reports_72h", counts[2]);
        if (player != null && player.has("clan")) data.add("clan", player.get("clan"));
        JsonArray latest = new JsonArray();
        for (int i = reports.size() - 1; i >= 0 && latest.size() < 3; i--) {
            JsonObject report = reports.get(i);
            JsonObject shown = new JsonObject();
            shown.addProperty("reporter", report.get("reporter").getAsString());
            shown.addProperty("description", report.get("reason").getAsString());
            shown.addProperty("created_at", DATE.format(Instant.ofEpochSecond(report.get("time").getAsLong())));
            JsonArray tags = new JsonArray();
            tags.add(report.get("tag"));
            shown.add("tags", tags);
            latest.add(shown);
        }
        data.add("latest_reports", latest);
        answer.add("data", data);
        return answer;
    }

    /** The released versions are stored oldest first and served newest first. */
    private JsonArray versions() {
        JsonArray answer = new JsonArray();
        JsonArray stored = store.getAsJsonArray("versions");
        for (int i = stored.size() - 1; i >= 0; i--) {
            JsonObject version = new JsonObject();
            version.add("version_number", stored.get(i));
            answer.add(version);
        }
        return answer;
    }

    /** The player's open match, or "none"; finished and cancelled matches are not served. */
    private JsonObject poll(String username) {
        JsonObject answer = new JsonObject();
        for (JsonElement element : store.getAsJsonArray("matches")) {
            JsonObject match = element.getAsJsonObject();
            String p1 = match.get("p1").getAsString(), p2 = match.get("p2").getAsString();
            if (!match.get("status").getAsString().equals("open") || !(p1.equalsIgnoreCase(username) || p2.equalsIgnoreCase(username))) continue;
            JsonElement lastSeen = store.getAsJsonObject("heartbeats").get(p1.equalsIgnoreCase(username) ? p2 : p1);
            answer.addProperty("action", "process_match");
            answer.add("match_id", match.get("id"));
            answer.addProperty("p1", p1);
            answer.addProperty("p2", p2);
            answer.add("match_state", match.get("state"));
            answer.add("status", match.get("status"));
            answer.addProperty("opponent_last_seen", lastSeen != null ? lastSeen.getAsLong() : 0);
            return answer;
        }
        answer.addProperty("action", "none");
        return answer;
    }

    private JsonObject update(JsonObject body) {
        JsonObject match = match(body);
        if (match == null) return failure("Unbekanntes Match");
        String action = body.get("action").getAsString();
        if (action.equals("set_state")) match.add("state", body.get("value"));
        else if (action.equals("start_fight")) match.addProperty("state", "FIGHTING");
        else return failure("Unbekannte Match-Aktion: " + action);
        System.out.println("[API] match " + match.get("id") + " state " + match.get("state").getAsString());
        return success();
    }

    private JsonObject log(JsonObject body) {
        JsonObject match = match(body);
        if (match == null) return failure("Unbekanntes Match");
        String line = body.get("level").getAsString() + ": " + body.get("message").getAsString();
        if (!match.has("logs")) match.add("logs", new JsonArray());
        match.getAsJsonArray("logs").add(line);
        System.out.println("[API] match " + match.get("id") + " log " + line);
        return success();
    }

    private JsonObject result(JsonObject body) {
        JsonObject match = match(body);
        if (match == null) return failure("Unbekanntes Match");
        match.addProperty("status", "finished");
        match.add("result", body.get("type"));
        match.add("winner", body.get("winner"));
        System.out.println("[API] match " + match.get("id") + " finished: " + body.get("type").getAsString() + ", winner " + body.get("winner").getAsString());
        return success();
    }

    private JsonObject match(JsonObject body) {
        for (JsonElement element : store.getAsJsonArray("matches")) {
            if (element.getAsJsonObject().get("id").getAsInt() == body.get("match_id").getAsInt()) return element.getAsJsonObject();
        }
        return null;
    }

    private Set<String> reportedOrKnownPlayers() {
        Set<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (JsonElement player : store.getAsJsonArray("players")) names.add(player.getAsJsonObject().get("name").getAsString());
        for (JsonElement report : store.getAsJsonArray("reports")) names.add(report.getAsJsonObject().get("target").getAsString());
        return names;
    }

    private JsonObject player(String name) {
        for (JsonElement player : store.getAsJsonArray("players")) {
            if (player.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(name)) return player.getAsJsonObject();
        }
        return null;
    }

    private List<JsonObject> reportsOn(String name) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement report : store.getAsJsonArray("reports")) {
            if (report.getAsJsonObject().get("target").getAsString().equalsIgnoreCase(name)) found.add(report.getAsJsonObject());
        }
        found.sort(Comparator.comparingLong(report -> report.get("time").getAsLong()));
        return found;
    }

    /** All reports, those of the last 24 hours and those of the last 72 hours. */
    private long[] reportCounts(String name) {
        long now = now();
        long[] counts = new long[3];
        for (JsonObject report : reportsOn(name)) {
            long age = now - report.get("time").getAsLong();
            counts[0]++;
            if (age <= 24 * 3600) counts[1]++;
            if (age <= 72 * 3600) counts[2]++;
        }
        return counts;
    }

    private static boolean flag(JsonObject player, String key) {
        return player != null && player.has(key) && player.get(key).getAsBoolean();
    }

    private static double number(JsonObject player, String key) {
        return player != null && player.has(key) ? player.get(key).getAsDouble() : 0;
    }

    private static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    private static JsonObject failure(String error) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("error", error);
        return answer;
    }

    private static long now() { return System.currentTimeMillis() / 1000; }
}
