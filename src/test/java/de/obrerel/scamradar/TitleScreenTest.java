/*
 * Checks the title screen the mod changes. It must show a coloured splash and a button that
 * connects to the home server. Without servers.txt the button uses a built-in entry with resource
 * packs enabled; with a saved entry for a subdomain of that server it reuses that entry and its
 * PROMPT setting.
 */
package de.obrerel.scamradar;

import static de.obrerel.scamradar.StandInGame.*;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class TitleScreenTest {

    @Test
    void hugoSplashAndButtonThatJoinsHugoSmp() throws Exception {
        int from = mark();
        send("quit");
        // Die HugoSMP-Sprüche haben Farbcodes, die des Spiels nicht.
        assertTrue(await(from, "splash: ").contains("§"));
        await(from, "Button 684,10 160x20: §6➤ §a§lHUGOSMP.NET §6◀");
        // The button covers x 684 to 844 and y 10 to 30, so the point (700, 15) falls inside it.
        send("click 700 15");
        await(from, "[Game] Connecting to hugosmp.net:25565 with server entry 'HugoSMP' (hugosmp.net, resource packs ENABLED)");
        await(from, "Mod ist §aAKTIV");

        Path servers = GAME_DIR.resolve("servers.txt");
        // A saved list whose second entry points at a subdomain of the home server; the button
        // must choose that entry over the first.
        Files.writeString(servers, "Lobby=lobby.example.net\nMein Hugo=mc.hugosmp.net\n");
        try {
            from = mark();
            send("quit", "click 700 15");
            await(from, "with server entry 'Mein Hugo' (mc.hugosmp.net, resource packs PROMPT)");
            await(from, "Mod ist §aAKTIV");
        } finally {
            // Deleted so that later quits to the title screen see no saved servers again.
            Files.delete(servers);
        }
    }
}
