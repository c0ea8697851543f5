/*
 * Keeps the latest badges in one shared map keyed by lower-cased player name. updateFromJSON fills
 * it from a sync response, and getCosmetic lower-cases its argument the same way, so "Steve" and
 * "steve" find the same entry. An update builds the complete new set first and then swaps it in,
 * so players missing from the response lose their badge and a malformed entry costs only that one
 * player.
 */
package de.obrerel.scamradar.cosmetics;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hält die Abzeichen aus dem Sync, nach Spielername ohne Groß-/Kleinschreibung.
 */
public class CosmeticManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("ScamRadar");
    private static CosmeticManager INSTANCE;

    private final Map<String, CosmeticData> cosmetics = new ConcurrentHashMap<>();

    public static CosmeticManager getInstance() {
        if (INSTANCE == null) INSTANCE = new CosmeticManager();
        return INSTANCE;
    }

    /**
     * Ersetzt die bekannten Abzeichen nur, wenn die Antwort "cosmetics" enthält; ohne den Schlüssel
     * bleiben sie unverändert.
     */
    public void updateFromJSON(JsonObject json) {
        // A "cosmetics" value that is not an object, such as an array or JSON null, is treated
        // like a missing key.
        if (json == null || !json.has("cosmetics") || !json.get("cosmetics").isJsonObject()) return;
        Map<String, CosmeticData> fresh = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("cosmetics").entrySet()) {
            try {
                JsonObject o = entry.getValue().getAsJsonObject();
                CosmeticData data = new CosmeticData();
                // Missing fields fall back: symbol and text to "", color to "gold", and both show
                // flags to true unless present; {"show_chat": false} gives showChat false and
                // showOverhead true.
                data.symbol = o.has("symbol") ? o.get("symbol").getAsString() : "";
                data.text = o.has("text") ? o.get("text").getAsString() : "";
                data.color = o.has("color") ? o.get("color").getAsString() : "gold";
                data.showChat = !o.has("show_chat") || o.get("show_chat").getAsBoolean();
                data.showOverhead = !o.has("show_overhead") || o.get("show_overhead").getAsBoolean();
                // Names differing only in case collapse to one key, with the later entry in
                // iteration order winning.
                fresh.put(entry.getKey().toLowerCase(), data);
            } catch (Exception e) {
                LOGGER.error("[ScamRadar] Fehler beim Lesen des Abzeichens von " + entry.getKey(), e);
            }
        }
        cosmetics.clear();
        cosmetics.putAll(fresh);
    }

    public CosmeticData getCosmetic(String username) {
        return username == null ? null : cosmetics.get(username.toLowerCase());
    }

    public void clear() {
        cosmetics.clear();
    }
}
