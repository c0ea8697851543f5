/*
 * Drives the settings screen with clicks and keys and reads config/scamradar.json. It checks that
 * toggles are saved at once, that field edits and the alias are saved on closing, and that the new
 * alias works after rejoining. The finally block resets the changed fields and saves them.
 */
package de.obrerel.scamradar;

import static de.obrerel.scamradar.StandInGame.*;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obrerel.scamradar.config.ModConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class MenuTest {

    @Test
    void togglesSaveAtOnceFieldsAndAliasOnClose() throws Exception {
        Path file = GAME_DIR.resolve("config/scamradar.json");
        joinHugo();
        try {
            int from = mark();
            send("/scamradar");
            await(from, "[Screen] ScamRadar Einstellungen");
            send("click 300 60");
            flush();
            // The click at 300,60 hit the overhead toggle, which saved on the spot.
            assertTrue(Files.readString(file).contains("\"overheadEnabled\": false"));

            // Smart-Modus sperrt die Grenzwerte; Manuell gibt sie frei.
            from = mark();
            send("screen");
            await(from, "EditBox 527,156 60x20: [5] (locked) (inactive)");
            // Switches to manual mode and types "3x" into the report threshold, of which only 3 is
            // saved. It then clears and retypes the alias and closes the screen with esc.
            send("click 450 140", "click 530 165", "backspace", "type 3x", "click 520 60", "backspace 20", "type neuesmenu", "esc");
            flush();
            String saved = Files.readString(file);
            assertTrue(saved.contains("\"useSmartMute\": false"), saved);
            assertTrue(saved.contains("\"muteThresholdReports\": 3"), saved);
            assertTrue(saved.contains("\"menuCommandAlias\": \"neuesmenu\""), saved);

            // Der Alias gilt, sobald die Befehle neu gebaut werden (nächster Beitritt).
            joinHugo();
            from = mark();
            send("/neuesmenu");
            await(from, "[Screen] ScamRadar Einstellungen");
            send("esc");
            flush();
        } finally {
            ModConfig config = ModConfig.getInstance();
            config.overheadEnabled = true;
            config.useSmartMute = true;
            config.muteThresholdReports = 5;
            config.menuCommandAlias = "srmenu";
            ModConfig.save();
        }
    }
}
