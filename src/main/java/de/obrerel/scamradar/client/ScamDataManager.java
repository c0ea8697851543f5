/*
 * Keeps the client's view of server-supplied data: enforcement flags and risk entries keyed by
 * lowercased username, the list of report tags and names seen locally. updateData parses a sync
 * JSON, filling enforcement first because each risk entry copies its flags from that map, and
 * recomputes per-window report averages. checkPlayer and shouldFlagPlayer read these caches, and
 * shouldFlagPlayer compares a player's count in the configured window with those averages or with
 * manual thresholds. One shared instance is created on the first getInstance call.
 */
package de.obrerel.scamradar.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.obrerel.scamradar.config.ModConfig;
import de.obrerel.scamradar.cosmetics.CosmeticManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScamDataManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("ScamRadar");
    private static ScamDataManager INSTANCE;

    private final Map<String, EnforcementStatus> enforcementCache = new ConcurrentHashMap<>();
    private final Map<String, PlayerRiskCheck> detailsCache = new ConcurrentHashMap<>();
    /**
     * Starts with four default tags, which a sync with a non-empty "tags" array replaces.
     */
    public final List<String> availableTags = Collections.synchronizedList(new ArrayList<>(List.of("Scamming", "Griefing", "Hacking", "Beleidigung")));

    /**
     * Wrapped as a synchronized set. getSeenPlayers copies it while holding its lock because
     * iterating a synchronized set requires holding its monitor.
     */
    private final Set<String> seenPlayers = Collections.synchronizedSet(new HashSet<>());
    /**
     * Each average covers only players with a count above zero in that window, so players without
     * reports don't pull it down.
     */
    public float avgReportsTotal = 0.0f;
    public float avgReports24h = 0.0f;
    public float avgReports3d = 0.0f; // 3-Tage Durchschnitt

    public static ScamDataManager getInstance() {
        if (INSTANCE == null) INSTANCE = new ScamDataManager();
        return INSTANCE;
    }

    public void addSeenPlayer(String username) {
        // The length check runs on the raw name, so the cleaned name can be shorter. Cleaning
        // keeps only letters, digits, "_" and ".", so "Steve!" is stored as "Steve".
        if (username == null || username.length() < 3) return;
        String clean = username.replaceAll("[^a-zA-Z0-9_.]", "");
        if (!clean.isEmpty()) seenPlayers.add(clean);
    }

    public Set<String> getSeenPlayers() {
        synchronized (seenPlayers) { return new HashSet<>(seenPlayers); }
    }

    public void updateData(JsonObject json) {
        try {
            // Enforcement is cleared on every sync, even when "scammer_actions" is absent. The
            // details cache is cleared only when a "risk_list" array is present.
            enforcementCache.clear();
            if (isValidObject(json, "scammer_actions")) {
                JsonObject actions = json.getAsJsonObject("scammer_actions");
                for (String username : actions.keySet()) {
                    try {
                        JsonObject rules = actions.getAsJsonObject(username);
                        EnforcementStatus status = new EnforcementStatus();
                        if (rules.has("mute_chat")) status.muteChat = rules.get("mute_chat").getAsBoolean();
                        if (rules.has("mute_voice")) status.muteVoice = rules.get("mute_voice").getAsBoolean();
                        if (rules.has("hide_skin")) status.hideSkin = rules.get("hide_skin").getAsBoolean();
                        enforcementCache.put(username.toLowerCase(), status);
                    } catch (Exception e) {
                        LOGGER.error("[ScamRadar] Error parsing enforcement for " + username, e);
                    }
                }
            }

            // Compact keys: u name, r total reports, d 24h, d3 3 days, p probability, s rate, v
            // verified, t trusted. A missing field gets its default, but a missing "u" throws and
            // that entry is skipped.
            if (json.has("risk_list") && json.get("risk_list").isJsonArray()) {
                detailsCache.clear();
                float sumTotal = 0;
                float sum24h = 0;
                float sum3d = 0;
                int countTotal = 0;
                int count24h = 0;
                int count3d = 0;

                for (JsonElement el : json.getAsJsonArray("risk_list")) {
                    try {
                        JsonObject o = el.getAsJsonObject();
                        String u = o.get("u").getAsString();

                        PlayerRiskCheck check = new PlayerRiskCheck();
                        check.username = u;
                        check.reportCount = o.has("r") ? o.get("r").getAsInt() : 0;
                        check.reportCount24h = o.has("d") ? o.get("d").getAsInt() : 0;
                        check.reportCount3d = o.has("d3") ? o.get("d3").getAsInt() : 0;
                        check.scamProb = o.has("p") ? o.get("p").getAsFloat() : 0.0f;
                        check.scamRate = o.has("s") ? o.get("s").getAsInt() : 0;
                        check.isVerifiedScammer = o.has("v") && o.get("v").getAsBoolean();
                        check.isTrusted = o.has("t") && o.get("t").getAsBoolean();

                        if (enforcementCache.containsKey(u.toLowerCase())) {
                            EnforcementStatus st = enforcementCache.get(u.toLowerCase());
                            check.serverForcedChatMute = st.muteChat;
                            check.shouldMuteVoice = st.muteVoice;
                            check.shouldHideSkin = st.hideSkin;
                        }
                        detailsCache.put(u.toLowerCase(), check);

                        // Durchschnitte berechnen
                        if (check.reportCount > 0) { sumTotal += check.reportCount; countTotal++; }
                        if (check.reportCount24h > 0) { sum24h += check.reportCount24h; count24h++; }
                        if (check.reportCount3d > 0) { sum3d += check.reportCount3d; count3d++; }

                    } catch (Exception e) {
                        LOGGER.error("[ScamRadar] Error parsing risk entry", e);
                    }
                }

                this.avgReportsTotal = (countTotal > 0) ? (sumTotal / countTotal) : 0.0f;
                this.avgReports24h = (count24h > 0) ? (sum24h / count24h) : 0.0f;
                this.avgReports3d = (count3d > 0) ? (sum3d / count3d) : 0.0f;

                LOGGER.info("[ScamRadar] Sync. Ø Lifetime: {}, Ø 3d: {}, Ø 24h: {}",
                        String.format("%.2f", avgReportsTotal),
                        String.format("%.2f", avgReports3d),
                        String.format("%.2f", avgReports24h));
            }

            // The cosmetics manager receives the whole sync object, not just part of it.
            CosmeticManager.getInstance().updateFromJSON(json);

            if (json.has("tags") && json.get("tags").isJsonArray()) {
                int tagCount = json.getAsJsonArray("tags").size();
                LOGGER.info("[ScamRadar] API liefert " + tagCount + " Tags.");

                // An empty "tags" array keeps the current list instead of clearing it.
                if (tagCount > 0) {
                    availableTags.clear();
                    for (JsonElement t : json.getAsJsonArray("tags")) {
                        availableTags.add(t.getAsString());
                    }
                    LOGGER.info("[ScamRadar] Tags aktualisiert: " + String.join(", ", availableTags));
                } else {
                    LOGGER.warn("[ScamRadar] API lieferte leere Tag-Liste. Behalte Defaults.");
                }
            }

            // Refills two defaults if the list is empty at this point.
            if (availableTags.isEmpty()) {
                availableTags.add("Scamming");
                availableTags.add("Griefing");
            }

        } catch (Exception e) {
            LOGGER.error("[ScamRadar] Sync Fehler", e);
        }
    }

    /**
     * Verified scammers are always flagged and trusted players never are, whatever the counts.
     * reportBase picks the window for both the count and the average.
     */
    public boolean shouldFlagPlayer(String username) {
        PlayerRiskCheck risk = checkPlayer(username);
        ModConfig config = ModConfig.getInstance();

        if (risk.isVerifiedScammer) return true;
        if (risk.isTrusted) return false;

        int relevantReports = risk.reportCount;
        float relevantAverage = avgReportsTotal;

        // Datenquelle je nach Modus wählen
        if (config.reportBase == 1) {
            relevantReports = risk.reportCount24h;
            relevantAverage = avgReports24h;
        } else if (config.reportBase == 2) {
            relevantReports = risk.reportCount3d;
            relevantAverage = avgReports3d;
        }

        if (config.useSmartMute) {
            // Wir nehmen den Smart-Durchschnitt der ausgewählten Datenquelle
            boolean overAverage = relevantAverage > 0 && relevantReports > relevantAverage;
            return overAverage || risk.scamProb > 50.0f;

        } else {
            // Manuelle Grenzwerte auf die ausgewählte Datenquelle anwenden
            boolean hitsReportLimit = config.muteThresholdReports > 0 && relevantReports >= config.muteThresholdReports;
            boolean hitsProbLimit = config.muteThresholdProb > 0 && risk.scamProb >= config.muteThresholdProb;

            return hitsReportLimit || hitsProbLimit;
        }
    }

    private boolean isValidObject(JsonObject parent, String key) {
        return parent.has(key) && !parent.get(key).isJsonNull() && parent.get(key).isJsonObject();
    }

    public PlayerRiskCheck checkPlayer(String username) {
        // An unknown player gets a fresh object that is not stored in the cache. An empty or null
        // name also gets no username.
        if (username == null || username.isEmpty()) return new PlayerRiskCheck();
        String lower = username.toLowerCase();
        PlayerRiskCheck result = detailsCache.get(lower);
        if (result == null) {
            result = new PlayerRiskCheck();
            result.username = username;
        }
        // Enforcement is applied to the cached object itself, overwriting its flags on every
        // lookup; without an entry they are cleared, so enforcement removed by a sync no longer
        // applies.
        EnforcementStatus status = getEnforcement(username);
        result.serverForcedChatMute = status.muteChat;
        result.shouldMuteVoice = status.muteVoice;
        result.shouldHideSkin = status.hideSkin;
        return result;
    }

    public EnforcementStatus getEnforcement(String username) {
        if (username == null) return new EnforcementStatus();
        // The default object is created per call and not stored, so unknown names always read as
        // fully unenforced.
        return enforcementCache.getOrDefault(username.toLowerCase(), new EnforcementStatus());
    }

    public void cachePlayerDetails(PlayerRiskCheck details) {
        if (details != null && details.username != null) {
            // The entry is lost at the next sync that carries a "risk_list", because that clears
            // the cache.
            detailsCache.put(details.username.toLowerCase(), details);
        }
    }

    public Set<String> getKnownUsernames() {
        // Returns lowercased keys as a read-only view of the live map, so later syncs show through
        // it.
        return Collections.unmodifiableSet(detailsCache.keySet());
    }

    public void clearCache() {
        // Tags and averages are left untouched.
        enforcementCache.clear();
        detailsCache.clear();
        CosmeticManager.getInstance().clear();
        seenPlayers.clear();
    }

    /**
     * All flags false means no enforcement. This is also the default for names without an entry.
     */
    public static class EnforcementStatus {
        public boolean muteChat = false;
        public boolean muteVoice = false;
        public boolean hideSkin = false;
    }

    public static class ReportDetail {
        public String reporter;
        public String description;
        public String tags;
        public String date;
    }

    /**
     * scamProb is on a 0-100 scale, as the 50 and 80 cut-offs and the "%" display show.
     */
    public static class PlayerRiskCheck {
        public String username = "";
        public boolean isVerifiedScammer = false;
        public boolean isTrusted = false;
        public int scamRate = 0;
        public float scamProb = 0.0f;
        public int reportCount = 0;
        public int reportCount24h = 0;
        public int reportCount3d = 0;
        public String clanTag = "";
        public boolean serverForcedChatMute = false;
        public boolean shouldMuteVoice = false;
        public boolean shouldHideSkin = false;
        public List<ReportDetail> latestReports = new ArrayList<>();
    }
}
