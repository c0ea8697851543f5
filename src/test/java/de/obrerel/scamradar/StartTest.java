/*
 * Checks mod start-up. It expects the load line from the very start of the output, the removal of
 * the broken yacl.json5 written by the harness, and the menu alias read from the saved config.
 */
package de.obrerel.scamradar;

import static de.obrerel.scamradar.StandInGame.*;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void modClassRunsCommonAndClientInit() {
        // Reads from position 0 because the load line is printed when the game starts, before any
        // test marks the output.
        await(0, "[Game] Loaded mod scamradar");
        // Common init: kaputte yacl.json5 gelöscht, Config aus der Datei geladen (Alias "srmenu").
        assertFalse(Files.exists(GAME_DIR.resolve("config/yacl.json5")));
        joinHugo();
        int from = mark();
        send("/srmenu");
        await(from, "§7Öffne Menü...");
        await(from, "[Screen] ScamRadar Einstellungen");
        send("esc");
        // Waits until the Escape that closes the settings screen has been handled, so the next
        // test does not start with that screen open.
        flush();
    }
}
