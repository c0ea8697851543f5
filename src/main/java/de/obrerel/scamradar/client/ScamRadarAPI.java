/*
 * Talks over HTTP to the mod's backend and to the Modrinth version list, and runs each call off
 * the game thread with CompletableFuture. syncData posts the player name and copies the returned
 * features and settings into static fields of AutoTpaManager and ChatCleaner. It then hands the
 * whole reply to ScamDataManager and CosmeticManager, prints alerts and runs the update check.
 * Search, report and player checks catch their own errors, so their futures complete normally with
 * a list, an error string or null. Chat output goes back to the client thread through
 * Minecraft.execute, and every request is opened by createConnection.
 */
package de.obrerel.scamradar.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.obrerel.scamradar.cosmetics.CosmeticManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScamRadarAPI {

    // Adressen lassen sich per System-Property umstellen (scamradar.api, scamradar.versions).
    public static final String API_BASE = System.getProperty("scamradar.api", "https://scamradar-api.example/smp/mod/api/mod_api.php");
    private static final String MODRINTH_PROJECT_ID = "Fh2ILVmR";
    /**
     * Unless overridden, this points at the Modrinth version list for the project; checkForUpdates
     * treats the first array entry as the newest release.
     */
    private static final String MODRINTH_API_URL = System.getProperty("scamradar.versions", "https://api.modrinth.com/v2/project/" + MODRINTH_PROJECT_ID + "/version");
    private static final String MODRINTH_PAGE_URL = "https://modrinth.com/project/scamradar";

    /**
     * VERSION is compared against the remote version_number and also sent in the User-Agent; it
     * needs dot-separated numeric parts for isNewerVersion to order it.
     */
    private static final String VERSION = "1.1.0";
    private static final Gson GSON = new Gson();
    public static final Logger LOGGER = LoggerFactory.getLogger("ScamRadar");
    /**
     * Set while a sync is running and cleared in syncData's finally block, or right away when
     * there is no player.
     */
    private static final AtomicBoolean isSyncing = new AtomicBoolean(false);

    /**
     * Returns the selected client language code, which is sent as the lang query parameter on
     * every backend call; falls back to en_us if the language manager throws.
     */
    private static String getLang() {
        try {
            return Minecraft.getInstance().getLanguageManager().getSelected();
        } catch (Exception e) {
            return "en_us";
        }
    }

    /**
     * Posts {"username": name} to the heartbeat action and throws the reply away. The name is read
     * on the calling thread before the async task starts, so the task never touches the player
     * object. All errors are swallowed, so a lost heartbeat makes no sound and no log entry.
     */
    public static void sendHeartbeat() {
        if (Minecraft.getInstance().player == null) return;
        String username = Minecraft.getInstance().player.getName().getString();

        CompletableFuture.runAsync(() -> {
            try {
                String url = API_BASE + "?action=heartbeat&lang=" + getLang();
                HttpURLConnection conn = createConnection(url, "POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoOutput(true);

                JsonObject payload = new JsonObject();
                payload.addProperty("username", username);
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(payload.toString().getBytes(StandardCharsets.UTF_8));
                }
                // Reading the response code completes the exchange with the server; the body is
                // never read.
                conn.getResponseCode();
                conn.disconnect();
            } catch (Exception ignored) {}
        });
    }

    /**
     * Returns at once while an earlier sync is still marked as running, or when there is no
     * player. Otherwise it posts the player name to the sync action on a pool thread and applies
     * the reply.
     */
    public static void syncData() {
        if (isSyncing.get()) return;
        isSyncing.set(true);

        // The flag is cleared here because the finally block that normally clears it belongs to an
        // async task that never starts on this path.
        if (Minecraft.getInstance().player == null) {
            isSyncing.set(false);
            return;
        }

        String username = Minecraft.getInstance().player.getName().getString();

        CompletableFuture.runAsync(() -> {
            try {
                String url = API_BASE + "?action=sync&lang=" + getLang();
                HttpURLConnection conn = createConnection(url, "POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoOutput(true);

                JsonObject payload = new JsonObject();
                payload.addProperty("username", username);

                try (OutputStream os = conn.getOutputStream()) {
                    os.write(payload.toString().getBytes(StandardCharsets.UTF_8));
                }

                // A non-200 reply skips every update but still falls through to the update check
                // below.
                if (conn.getResponseCode() == 200) {
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                        JsonElement rootElement = GSON.fromJson(reader, JsonElement.class);

                        if (rootElement != null && rootElement.isJsonObject()) {

                            JsonObject json = rootElement.getAsJsonObject();

                            // Only a reply with success true is applied; any other JSON object
                            // leaves all state as it was.
                            if (json.has("success") && json.get("success").getAsBoolean()) {

                                // Features und Einstellungen setzen
                                if (json.has("features") && json.get("features").isJsonObject()) {
                                    JsonObject f = json.getAsJsonObject("features");
                                    // Each flag is only overwritten when its key is present, so a
                                    // partial reply keeps the earlier values.
                                    if(f.has("auto_tpa")) AutoTpaManager.hasFeature = f.get("auto_tpa").getAsBoolean();

                                    // Chat Cleaner Feature
                                    if(f.has("chat_cleaner")) ChatCleaner.hasFeature = f.get("chat_cleaner").getAsBoolean();
                                }

                                if (json.has("settings") && json.get("settings").isJsonObject()) {
                                    JsonObject s = json.getAsJsonObject("settings");
                                    if(s.has("tpa_mode")) AutoTpaManager.modeTpa = s.get("tpa_mode").getAsString();
                                    if(s.has("tpahere_mode")) AutoTpaManager.modeTpaHere = s.get("tpahere_mode").getAsString();

                                    // List settings arrive as one string each and are split by
                                    // AutoTpaManager.parseList.
                                    if(s.has("tpa_whitelist")) AutoTpaManager.tpaWhitelist = AutoTpaManager.parseList(s.get("tpa_whitelist").getAsString());
                                    if(s.has("tpa_blacklist")) AutoTpaManager.tpaBlacklist = AutoTpaManager.parseList(s.get("tpa_blacklist").getAsString());
                                    if(s.has("tpahere_whitelist")) AutoTpaManager.tpaHereWhitelist = AutoTpaManager.parseList(s.get("tpahere_whitelist").getAsString());
                                    if(s.has("tpahere_blacklist")) AutoTpaManager.tpaHereBlacklist = AutoTpaManager.parseList(s.get("tpahere_blacklist").getAsString());

                                    // getBool accepts JSON true, the number 1 and the strings "1"
                                    // or "true", so the backend may send these filter flags in any
                                    // of those forms.
                                    if(s.has("clean_votes")) ChatCleaner.filterVotes = getBool(s, "clean_votes");
                                    if(s.has("clean_info")) ChatCleaner.filterInfo = getBool(s, "clean_info");
                                    if(s.has("clean_clear")) ChatCleaner.filterClear = getBool(s, "clean_clear");

                                    LOGGER.info("[ScamRadar] Sync erfolgreich.");
                                }

                                // Daten updaten
                                ScamDataManager.getInstance().updateData(json);
                                // Like ScamDataManager just above, CosmeticManager receives the
                                // whole reply object; both calls run even when features or
                                // settings are missing.
                                CosmeticManager.getInstance().updateFromJSON(json);

                                // Alerts
                                if (json.has("alerts") && json.get("alerts").isJsonArray()) {
                                    // Each alert string becomes its own red chat line and its own
                                    // pling at pitch 2.0, so three alerts give three messages and
                                    // three sounds.
                                    JsonArray alerts = json.getAsJsonArray("alerts");
                                    for (JsonElement alert : alerts) {
                                        String msg = alert.getAsString();
                                        sendMsg("§c[ScamRadar] " + msg);
                                        // The sound is queued on the client thread because this
                                        // loop runs on a pool thread.
                                        Minecraft.getInstance().execute(() -> {
                                            if (Minecraft.getInstance().player != null) {
                                                Minecraft.getInstance().player.playSound(SoundEvents.NOTE_BLOCK_PLING.value(), 1.0f, 2.0f);
                                            }
                                        });
                                    }
                                }
                            }
                        } else {
                            LOGGER.warn("[ScamRadar] Sync Antwort war kein JSON Objekt.");
                        }
                    }
                }
                // Runs on the same background thread after any attempt that got a response code,
                // non-200 included; an exception earlier in the try skips it.
                checkForUpdates();

            } catch (Exception e) {
                LOGGER.error("Sync Error", e);
            } finally {
                // Released in finally so that a failed or thrown sync does not block every later
                // call.
                isSyncing.set(false);
            }
        });
    }

    /**
     * Copies the tags into a new list, so changes made by the caller do not reach ScamDataManager.
     */
    public static List<String> getAvailableTags() {
        return new ArrayList<>(ScamDataManager.getInstance().availableTags);
    }

    /**
     * Sends the query URL-encoded as term, so a space becomes +, and turns a JSON array of strings
     * into the result list. A non-200 status or a reply that is not an array gives an empty list;
     * an exception gives the names read up to that point.
     */
    public static CompletableFuture<List<String>> searchPlayers(String query) {
        return CompletableFuture.supplyAsync(() -> {
            List<String> results = new ArrayList<>();
            try {
                String encodedQuery = URLEncoder.encode(query, "UTF-8");
                String url = API_BASE + "?action=search_player&term=" + encodedQuery + "&lang=" + getLang();
                HttpURLConnection conn = createConnection(url, "GET");

                if (conn.getResponseCode() == 200) {
                    try (BufferedReader r = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                        JsonElement el = GSON.fromJson(r, JsonElement.class);
                        if (el != null && el.isJsonArray()) {
                            for (JsonElement e : el.getAsJsonArray()) {
                                results.add(e.getAsString());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LOGGER.error("Search Error", e);
            }
            return results;
        });
    }

    /**
     * Resolves to null on success and to an error string otherwise. That string is the server's
     * error field, "Unbekannter Fehler" when a reply object has none, "HTTP Fehler <code>" for
     * other replies, or the exception text.
     */
    public static CompletableFuture<String> reportPlayer(String target, String uuid, String rank, String clan, String tag, String reason) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                String url = API_BASE + "?action=report_ingame&lang=" + getLang();
                HttpURLConnection conn = createConnection(url, "POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoOutput(true);

                // The reporter is taken from the session user rather than the player entity, with
                // "Unknown" when there is no user.
                String reporterName = Minecraft.getInstance().getUser() != null ? Minecraft.getInstance().getUser().getName() : "Unknown";

                JsonObject json = new JsonObject();
                json.addProperty("reporter_name", reporterName);
                json.addProperty("target_name", target);
                json.addProperty("target_uuid", uuid);
                json.addProperty("target_rank", rank);
                json.addProperty("target_clan", clan);
                json.addProperty("reason", reason);
                json.addProperty("tag", tag);
                json.addProperty("evidence", "Ingame-Report");

                try (OutputStream os = conn.getOutputStream()) {
                    os.write(json.toString().getBytes(StandardCharsets.UTF_8));
                }

                if (conn.getResponseCode() == 200) {
                    try (BufferedReader r = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                        JsonElement root = GSON.fromJson(r, JsonElement.class);
                        if(root != null && root.isJsonObject()) {
                            JsonObject response = root.getAsJsonObject();
                            if (response.has("success") && response.get("success").getAsBoolean()) {
                                return null; // Erfolg -> null zurückgeben
                            }
                            return response.has("error") ? response.get("error").getAsString() : "Unbekannter Fehler";
                        }
                    }
                }
                // Reached for a non-200 status and also for a 200 reply that is not a JSON object;
                // the latter yields "HTTP Fehler 200".
                return "HTTP Fehler " + conn.getResponseCode();
            } catch (Exception e) {
                // Exception messages can themselves be null, which callers would read as success,
                // so the exception itself is named then.
                return e.getMessage() != null ? e.getMessage() : e.toString();
            }
        });
    }

    /**
     * Resolves to a filled PlayerRiskCheck only when the reply has success true, found true and a
     * data object, and also caches that result in ScamDataManager. Every other case, exceptions
     * included, resolves to null.
     */
    public static CompletableFuture<ScamDataManager.PlayerRiskCheck> checkPlayerDetail(String username) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                String encodedName = URLEncoder.encode(username, "UTF-8");
                String url = API_BASE + "?action=check_player&username=" + encodedName + "&lang=" + getLang();
                HttpURLConnection conn = createConnection(url, "GET");
                if (conn.getResponseCode() == 200) {
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                        JsonElement root = GSON.fromJson(reader, JsonElement.class);

                        if(root != null && root.isJsonObject()) {
                            JsonObject json = root.getAsJsonObject();
                            if (json.has("success") && json.get("success").getAsBoolean()) {
                                if (json.has("found") && json.get("found").getAsBoolean()) {
                                    if (json.has("data") && json.get("data").isJsonObject()) {
                                        JsonObject d = json.getAsJsonObject("data");
                                        ScamDataManager.PlayerRiskCheck check = new ScamDataManager.PlayerRiskCheck();
                                        // Falls back to the queried name when data carries no
                                        // username.
                                        check.username = d.has("username") ? d.get("username").getAsString() : username;

                                        // verified_scammer is read before is_scammer, and only the
                                        // number 1 counts as true; with neither key present the
                                        // field keeps its default.
                                        if (d.has("verified_scammer")) check.isVerifiedScammer = d.get("verified_scammer").getAsInt() == 1;
                                        else if (d.has("is_scammer")) check.isVerifiedScammer = d.get("is_scammer").getAsInt() == 1;

                                        check.isTrusted = d.has("is_trusted") && d.get("is_trusted").getAsInt() == 1;
                                        // Missing counters default to 0; the reports_72h key fills
                                        // reportCount3d.
                                        check.scamRate = d.has("scam_rate") ? d.get("scam_rate").getAsInt() : 0;
                                        check.scamProb = d.has("scam_prob") ? d.get("scam_prob").getAsFloat() : 0f;
                                        check.reportCount = d.has("reports") ? d.get("reports").getAsInt() : 0;
                                        check.reportCount24h = d.has("reports_24h") ? d.get("reports_24h").getAsInt() : 0;
                                        check.reportCount3d = d.has("reports_72h") ? d.get("reports_72h").getAsInt() : 0;

                                        // clan is preferred over clan_tag, and a JSON null in
                                        // either key is skipped, so clanTag keeps its default when
                                        // both are null or absent.
                                        if (d.has("clan") && !d.get("clan").isJsonNull()) check.clanTag = d.get("clan").getAsString();
                                        else if (d.has("clan_tag") && !d.get("clan_tag").isJsonNull()) check.clanTag = d.get("clan_tag").getAsString();

                                        if (d.has("latest_reports") && d.get("latest_reports").isJsonArray()) {
                                            JsonArray rArr = d.getAsJsonArray("latest_reports");
                                            for (JsonElement rel : rArr) {
                                                // Entries that are not objects are skipped instead
                                                // of failing the whole check.
                                                if (!rel.isJsonObject()) continue;
                                                JsonObject rObj = rel.getAsJsonObject();
                                                ScamDataManager.ReportDetail rd = new ScamDataManager.ReportDetail();
                                                rd.reporter = rObj.has("reporter") ? rObj.get("reporter").getAsString() : "Unbekannt";
                                                rd.description = rObj.has("description") ? rObj.get("description").getAsString() : "";
                                                rd.date = rObj.has("created_at") ? rObj.get("created_at").getAsString() : "";

                                                // tags may be an array of {"name": ...} objects or
                                                // plain strings, joined with commas, so
                                                // [{"name":"trade"},"tp"] becomes "trade, tp". A
                                                // single primitive is used as it is. A JSON null or
                                                // an object leaves rd.tags untouched, while a
                                                // missing key gives "-".
                                                if (rObj.has("tags")) {
                                                    JsonElement tEl = rObj.get("tags");
                                                    if (tEl.isJsonArray()) {
                                                        JsonArray tArr = tEl.getAsJsonArray();
                                                        List<String> tList = new ArrayList<>();
                                                        for(JsonElement te : tArr) {
                                                            if(te.isJsonObject() && te.getAsJsonObject().has("name"))
                                                                tList.add(te.getAsJsonObject().get("name").getAsString());
                                                            else if (te.isJsonPrimitive())
                                                                tList.add(te.getAsString());
                                                        }
                                                        rd.tags = String.join(", ", tList);
                                                    } else if (tEl.isJsonPrimitive()) {
                                                        rd.tags = tEl.getAsString();
                                                    }
                                                } else { rd.tags = "-"; }

                                                check.latestReports.add(rd);
                                            }
                                        }
                                        ScamDataManager.getInstance().cachePlayerDetails(check);
                                        return check;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LOGGER.error("Check Error", e);
            }
            return null;
        });
    }

    /**
     * Fetches the version list and compares the first entry's version_number with VERSION; only a
     * newer remote version posts a chat line with a clickable link to the project page. Failures
     * are logged as a warning here and never reach syncData's error handler.
     */
    private static void checkForUpdates() {
        try {
            HttpURLConnection conn = createConnection(MODRINTH_API_URL, "GET");
            if (conn.getResponseCode() == 200) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                    JsonElement root = GSON.fromJson(reader, JsonElement.class);
                    if (root == null || !root.isJsonArray()) return;

                    JsonArray versions = root.getAsJsonArray();
                    if (versions.size() > 0) {
                        JsonObject latest = versions.get(0).getAsJsonObject();
                        String remoteVersion = latest.get("version_number").getAsString();
                        if (isNewerVersion(VERSION, remoteVersion)) {
                            Minecraft.getInstance().execute(() -> {
                                if (Minecraft.getInstance().player != null) {
                                    Component downloadButton = Component.literal("§e[DOWNLOAD]")
                                            .withStyle(s -> s.withClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, MODRINTH_PAGE_URL)).withUnderlined(true));
                                    Component msg = Component.literal("§a[ScamRadar] Update verfügbar! (§e" + remoteVersion + "§a) ").append(downloadButton);
                                    Minecraft.getInstance().player.displayClientMessage(msg, false);
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception e) { LOGGER.warn("Update check failed: " + e.getMessage()); }
    }

    /**
     * Compares dot-separated parts as numbers from the left and pads the shorter version with
     * zeros. For example, current 1.1.0 against remote 1.1.1 compares 1=1, 1=1 and 1>0, giving
     * true. 1.1 against 1.1.0 pads to 0=0 and gives false, and 1.2.0 against 1.10 compares 10 with
     * 2, giving true.
     */
    private static boolean isNewerVersion(String current, String remote) {
        // Equal strings return early; strings that differ only in suffixes, such as 1.1.0 against
        // 1.1.0-beta, still end as false through the loop.
        if (current.equals(remote)) return false;
        String[] cParts = current.split("\\.");
        String[] rParts = remote.split("\\.");
        int length = Math.max(cParts.length, rParts.length);
        for (int i = 0; i < length; i++) {
            int c = i < cParts.length ? parseVer(cParts[i]) : 0;
            int r = i < rParts.length ? parseVer(rParts[i]) : 0;
            if (r > c) return true;
            if (r < c) return false;
        }
        return false;
    }

    private static int parseVer(String s) {
        // Reads only the leading digits, so "0-beta" reads as 0 and "2rc1" as 2; a part that does
        // not start with a digit becomes 0.
        try { return Integer.parseInt(s.replaceAll("^([0-9]*).*$", "$1")); } catch (Exception e) { return 0; }
    }

    /**
     * Absent keys, JSON null, arrays, objects and any other string or number give false. So true,
     * 1, "1" and "TRUE" give true, while 2 and "yes" give false.
     */
    private static boolean getBool(JsonObject obj, String key) {
        if (!obj.has(key)) return false;
        JsonElement el = obj.get(key);
        if (el.isJsonPrimitive()) {
            if (el.getAsJsonPrimitive().isBoolean()) return el.getAsBoolean();
            if (el.getAsJsonPrimitive().isString()) {
                String val = el.getAsString();
                return val.equals("1") || val.equalsIgnoreCase("true");
            }
            if (el.getAsJsonPrimitive().isNumber()) return el.getAsInt() == 1;
        }
        return false;
    }

    /**
     * Returns an unconnected connection, so callers can still set headers and the body before the
     * first stream or response-code call. Connect and read each time out after 5000 ms, which
     * limits how long a pool thread can block.
     */
    private static HttpURLConnection createConnection(String urlStr, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) URI.create(urlStr).toURL().openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        conn.setRequestProperty("User-Agent", "ScamRadarMod/" + VERSION + " (scamradar-api.example)");
        return conn;
    }

    /**
     * Queues the chat line on the client thread; the line is dropped if no player exists when the
     * task runs.
     */
    private static void sendMsg(String text) {
        Minecraft.getInstance().execute(() -> {
            if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.displayClientMessage(Component.literal(text), false);
            }
        });
    }
}
