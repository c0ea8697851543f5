/*
 * Runs the report command end to end through the game harness. A bare /scamreport gets the syntax
 * line, an unknown tag gets the list of valid tags, a valid report sends a report_ingame request
 * and plays a sound, and a tag the server no longer knows is refused with the server's message.
 */
package de.obrerel.scamradar;

import static de.obrerel.scamradar.StandInGame.*;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

class ReportTest {

    @Test
    void reportCarriesTabListDetailsAndShowsTheAnswer() {
        joinHugo();
        int from = mark();
        // Marks the API request log so that awaitRequest only looks at requests made by this
        // report.
        int requests = apiMark();
        send("/scamreport");
        await(from, "§cSyntax: /scamreport <player> <tag> <reason>");
        send("/sreport Opfer Unsinn war gemein");
        await(from, "§cFehler: Der Tag '§4Unsinn§c' ist ungültig. Verfügbar: §7Scamming, Griefing, Hacking, Beleidigung");

        // Tag ohne Rücksicht auf Groß-/Kleinschreibung gültig, gesendet wie getippt.
        send("tab add Opfer §7[ABC] §6VIP", "/sreport Opfer scamming hat mich abgezogen");
        await(from, "§a✔ Report erfolgreich!");
        await(from, "[Sound] minecraft:entity.player.levelup");
        String sent = awaitRequest(requests, "report_ingame");
        assertTrue(sent.contains("\"target_uuid\":\"" + Minecraft.offlineProfile("Opfer").getId() + "\""), sent);
        // The tab entry "§7[ABC] §6VIP" becomes rank VIP and clan ABC with the colour codes
        // removed.
        assertTrue(sent.contains("\"target_rank\":\"VIP\",\"target_clan\":\"ABC\",\"reason\":\"hat mich abgezogen\",\"tag\":\"scamming\""), sent);

        // The total is read after a sync, so it reflects the report just stored.
        sync();
        send("/check Opfer");
        await(from, "§7Reports (Gesamt): §e1");
    }

    @Test
    void refusalFromTheServerIsShown() {
        joinHugo();
        JsonArray tags = API.store.getAsJsonArray("tags");
        synchronized (API.store) {
            // Index 3 must be the tag that the finally block adds back, so this relies on the
            // seed's tag order.
            tags.remove(3);
        }
        try {
            int from = mark();
            // No sync runs after the removal, so the client still accepts the tag and only the
            // server refuses it.
            send("/scamreport Opfer2 Beleidigung du bist doof");
            await(from, "§c❌ Server: Unbekannter Tag: Beleidigung");
            await(from, "[Sound] minecraft:entity.villager.no");
        } finally {
            synchronized (API.store) {
                tags.add("Beleidigung");
            }
        }
    }
}
