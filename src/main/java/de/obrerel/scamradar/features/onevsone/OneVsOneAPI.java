/*
 * Sends the 1vs1 requests to ScamRadarAPI.API_BASE, selecting the endpoint through the action
 * query parameter. pollForUser GETs the player's match and passes the parsed object to a callback.
 * sendUpdate, sendLog and sendResult each build a JSON body of match_id plus two fields and hand
 * it to post(). Each request runs on CompletableFuture's default async executor and gets its
 * connection from open(), which sets the method and 5-second connect and read timeouts.
 */
package de.obrerel.scamradar.features.onevsone;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.obrerel.scamradar.client.ScamRadarAPI;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/**
 * 1vs1-Aufrufe an die ScamRadar-API, alle außerhalb des Spiel-Threads.
 */
public class OneVsOneAPI {
    /**
     * Used only to parse poll responses; request bodies are written with JsonObject.toString().
     */
    private static final Gson GSON = new Gson();

    /**
     * Fragt das Match des Spielers ab; der Callback bekommt die Antwort oder null, wenn die Anfrage
     * scheitert, und läuft im Worker-Thread.
     */
    public static void pollForUser(String username, Consumer<JsonObject> callback) {
        CompletableFuture.runAsync(() -> {
            JsonObject answer = null;
            try {
                // open() only concatenates, so the username is URL-encoded here, e.g. "a b"
                // becomes "username=a+b".
                HttpURLConnection conn = open("onevsone_poll&username=" + URLEncoder.encode(username, StandardCharsets.UTF_8), "GET");
                // Any status other than 200 leaves answer null, so the callback sees the same
                // value as for a network error.
                if (conn.getResponseCode() == 200) {
                    try (Reader reader = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                        JsonElement root = GSON.fromJson(reader, JsonElement.class);
                        // A body that parses to an array, a primitive or nothing also yields null.
                        if (root != null && root.isJsonObject()) answer = root.getAsJsonObject();
                    }
                }
            } catch (Exception e) {
                OneVsOneManager.LOGGER.warn("[1vs1] Poll fehlgeschlagen: " + e.getMessage());
            }
            // Outside the try so the callback runs once per poll whether the request worked or
            // threw.
            callback.accept(answer);
        });
    }

    public static void sendUpdate(int matchId, String action, String value) {
        JsonObject payload = new JsonObject();
        // JsonObject keeps insertion order, so bodies come out as
        // {"match_id":…,"action":…,"value":…}.
        payload.addProperty("match_id", matchId);
        payload.addProperty("action", action);
        payload.addProperty("value", value);
        post("onevsone_update", payload);
    }

    public static void sendLog(int matchId, String level, String message) {
        JsonObject payload = new JsonObject();
        payload.addProperty("match_id", matchId);
        payload.addProperty("level", level);
        payload.addProperty("message", message);
        post("onevsone_log", payload);
    }

    public static void sendResult(int matchId, String type, String winner) {
        JsonObject payload = new JsonObject();
        payload.addProperty("match_id", matchId);
        payload.addProperty("type", type);
        payload.addProperty("winner", winner);
        post("onevsone_result", payload);
    }

    // Fire-and-forget: Fehler werden verschluckt, wie beim Heartbeat.
    private static void post(String action, JsonObject payload) {
        CompletableFuture.runAsync(() -> {
            try {
                HttpURLConnection conn = open(action, "POST");
                conn.setRequestProperty("Content-Type", "application/json");
                // Required before getOutputStream(), which otherwise throws instead of opening a
                // request body.
                conn.setDoOutput(true);
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(payload.toString().getBytes(StandardCharsets.UTF_8));
                }
                // Reading the status completes the exchange; the code itself is ignored.
                conn.getResponseCode();
                conn.disconnect();
            } catch (Exception ignored) {}
        });
    }

    private static HttpURLConnection open(String actionAndParams, String method) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) URI.create(ScamRadarAPI.API_BASE + "?action=" + actionAndParams).toURL().openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        return conn;
    }
}
