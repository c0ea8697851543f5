/*
 * End-to-end tests of automatic teleport-request answers, driven through the statically imported
 * send, await and flush helpers and checked against the output recorded from mark() on. The first
 * test also switches the API store's tpa settings to blacklist mode and puts the whitelist back in
 * finally, so later tests are unaffected.
 */
package de.obrerel.scamradar;

import static de.obrerel.scamradar.StandInGame.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import de.obrerel.scamradar.client.AutoTpaManager;

import java.util.Set;

import org.junit.jupiter.api.Test;

class AutoTpaTest {

    @Test
    void requestsAnsweredByModeAndListsAfterTheDelayWithEchoesHidden() {
        joinHugo(); // tpa: whitelist "Hugo, Bob"; tpahere: deny
        int from = mark();
        long sent = System.currentTimeMillis();
        send("chat §e[VIP] Hugo §7hat dir eine Teleportations-Anfrage gesendet.");
        await(from, "[Server] /tpaccept Hugo");
        // The accept must come no sooner than 550 ms after the request, showing a delay before
        // answering.
        assertTrue(System.currentTimeMillis() - sent >= 550);
        await(from, "§8[§aAutoTPA§8] §7Anfrage von §eHugo §7(tpa) wurde automatisch §eangenommen (Whitelist)§7.");
        send("chat [Annehmen] [Ablehnen]", "chat Bob hat deine Teleportations-Anfrage angenommen.");
        // Karl is not on the whitelist, so his request is denied.
        send("chat Karl: x hat dir eine Teleportations-Anfrage gesendet.");
        await(from, "[Server] /tpdeny Karl");
        // This phrasing is the tpahere kind, which the deny mode refuses even for whitelisted Bob.
        send("chat Bob hat gefragt, ob du dich zu ihm teleportieren möchtest.");
        await(from, "[Server] /tpdeny Bob");
        // Flushing first makes sure every echo line was processed before absence is checked.
        flush();
        assertAbsent(from, "Annehmen");
        assertAbsent(from, "Teleportations-Anfrage");
        assertAbsent(from, "teleportieren");

        JsonObject settings = API.store.getAsJsonObject("settings");
        try {
            synchronized (API.store) {
                settings.addProperty("tpa_mode", "blacklist");
                settings.addProperty("tpa_blacklist", "karl");
            }
            // The mod only sees the changed settings after a sync.
            sync();
            send("chat Karl hat dir eine Teleportations-Anfrage gesendet.", "chat Lena hat dir eine Teleportations-Anfrage gesendet.");
            await(from, "[Server] /tpdeny Karl");
            await(from, "[Server] /tpaccept Lena");
        } finally {
            synchronized (API.store) {
                settings.addProperty("tpa_mode", "whitelist");
                settings.addProperty("tpa_blacklist", "");
            }
        }
    }

    @Test
    void noAnswerWithinTwoSecondsOfBeingHit() {
        joinHugo();
        int from = mark();
        send("hurt me 15", "chat Hugo hat dir eine Teleportations-Anfrage gesendet.");
        await(from, "[Chat] Hugo hat dir eine Teleportations-Anfrage gesendet.");
        // Waiting 2.5 s outlasts the two-second block, so the next identical request is accepted.
        sleep(2500);
        assertAbsent(from, "/tpaccept");
        send("chat Hugo hat dir eine Teleportations-Anfrage gesendet.");
        await(from, "[Server] /tpaccept Hugo");
    }

    @Test
    void parseListKeepsNameCharactersInLowerCase() {
        // Entries are trimmed and lower-cased, empty ones are dropped, and "!" is removed while
        // "_" and "." stay.
        assertEquals(Set.of("max_1", "bob", "a.b"), AutoTpaManager.parseList(" Max_1 , ,Bob!,A.b"));
        assertEquals(Set.of(), AutoTpaManager.parseList(null));
    }
}
