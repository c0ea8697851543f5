/*
 * Holds shared mod state and runs common startup. init first removes a yacl.json5 file from the
 * config folder if one is present, then creates the config singleton so the config loads only
 * after that cleanup. initClient hands off to the client logic. A failure while deleting is only
 * logged and does not stop the config from loading.
 */
package de.obrerel.scamradar;

import de.obrerel.scamradar.client.ScamRadarClientLogic;
import de.obrerel.scamradar.config.ModConfig;

import dev.architectury.platform.Platform;

import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScamRadarMod {
    public static final String MOD_ID = "scamradar";
    public static final Logger LOGGER = LoggerFactory.getLogger("ScamRadar");

    // ======================================================================
    // ZENTRALE TIMER
    // ======================================================================
    public static int syncTimer = 0;
    public static int voiceTimer = 0;

    /**
     * A single-threaded scheduler, so tasks submitted here run one at a time.
     */
    public static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    // Common Init
    public static void init() {
        // Beschädigte YACL-Config vorab entfernen
        try {
            var configDir = Platform.getConfigFolder();
            var yaclConfig = configDir.resolve("yacl.json5");
            // The delete is tried only when the file exists; any I/O or other exception is caught
            // below and logged as a warning.
            if (Files.exists(yaclConfig)) {
                Files.delete(yaclConfig);
                LOGGER.info("[ScamRadar] Kaputte 'yacl.json5' gefunden und automatisch gelöscht, um Crash zu verhindern.");
            }
        } catch (Exception e) {
            LOGGER.warn("[ScamRadar] Konnte yacl.json5 nicht bereinigen: " + e.getMessage());
        }
        // Erst jetzt die Config initialisieren
        ModConfig.getInstance();
    }

    // Client Init
    public static void initClient() {
        ScamRadarClientLogic.init();
    }
}
