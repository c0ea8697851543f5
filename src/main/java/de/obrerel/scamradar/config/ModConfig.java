/*
 * Keeps the mod's settings in one shared instance. getInstance() creates it on first use by
 * reading scamradar.json from the platform config folder with Gson, and save() writes it back
 * pretty-printed. Callers change the public fields directly and call save() when a change should
 * persist. Fields absent from the file keep their initialiser values, because Gson builds the
 * object through the no-argument constructor before filling in what the JSON holds.
 */
package de.obrerel.scamradar.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.architectury.platform.Platform;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Einstellungen des Mods, als JSON in config/scamradar.json. Eine fehlende oder kaputte Datei
 * ergibt die Standardwerte; geschrieben wird erst beim nächsten save().
 */
public class ModConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("ScamRadar");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static ModConfig INSTANCE;

    public int syncIntervalMinutes = 5;

    // Über dem Kopf
    public boolean overheadEnabled = true;
    public boolean overheadShowSymbol = true;
    public boolean overheadShowProb = true;
    public boolean overheadShowReports24h = true;

    // Im Chat
    public boolean chatEnabled = true;
    public boolean chatShowSymbol = true;
    public boolean chatShowProb = true;
    public boolean chatShowReports24h = true;

    // Schutz
    public boolean actMuteChat = false;
    public int reportBase = 0; // 0 = Gesamt, 1 = letzte 24h, 2 = letzte 3 Tage
    public boolean useSmartMute = true;
    public int muteThresholdReports = 5;
    public int muteThresholdProb = 80;

    public String menuCommandAlias = "radarmenu";

    /**
     * Only the first call touches the disk; every later call returns that same object, so a field
     * set anywhere is seen everywhere.
     */
    public static ModConfig getInstance() {
        if (INSTANCE == null) INSTANCE = load();
        return INSTANCE;
    }

    /**
     * Writes whatever getInstance() holds, loading it first if needed. The folder is created when
     * missing, and any error is only logged, so callers get no failure signal.
     */
    public static void save() {
        try {
            Path file = file();
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(getInstance()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOGGER.error("[ScamRadar] Config konnte nicht gespeichert werden", e);
        }
    }

    private static ModConfig load() {
        Path file = file();
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                ModConfig loaded = GSON.fromJson(reader, ModConfig.class);
                // Gson yields null for an empty file, which then falls through to the defaults
                // like a missing file.
                if (loaded != null) return loaded;
            } catch (Exception e) {
                LOGGER.warn("[ScamRadar] Config unlesbar, nutze Standardwerte: " + e.getMessage());
            }
        }
        return new ModConfig();
    }

    private static Path file() {
        return Platform.getConfigFolder().resolve("scamradar.json");
    }
}
