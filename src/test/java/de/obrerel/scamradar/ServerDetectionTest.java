/*
 * Checks which servers switch the mod on, and what leaving a world does. It compares the
 * activation message after each join from the title screen, the refusal on another server, and
 * whether a name seen in chat is still suggested after a rejoin.
 */
package de.obrerel.scamradar;

import static de.obrerel.scamradar.StandInGame.*;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

class ServerDetectionTest {

    @Test
    void hugoSmpLocalAddressesAndSingleplayerTurnTheModOn() {
        // Jedes Mal über den Titelbildschirm: er schaltet den Mod ab, also kommt die Meldung erneut.
        for (String join : List.of("join hugosmp.net", "join localhost", "join 127.0.0.1:25566", "join")) {
            int from = mark();
            send("quit", join);
            await(from, "§a[ScamRadar] §7Mod ist §aAKTIV §7auf HugoSMP!");
        }
        int from = mark();
        // On a server that does not match, /scamsync is answered only with the "active only on"
        // line, and assertAbsent below confirms that no AKTIV line follows.
        send("quit", "join play.example.net", "/scamsync");
        await(from, "§c[ScamRadar] Nur auf §ehugosmp.net §caktiv.");
        assertAbsent(from, "AKTIV");
    }

    @Test
    void leavingClearsSeenPlayers() {
        joinHugo();
        int from = mark();
        send("chat Quentin: hallo", "suggest /check Q");
        await(from, "[Suggest] Quentin");
        from = mark();
        send("quit", "join hugosmp.net", "suggest /check Q");
        // await returns the first suggestion line after the rejoin; that line must no longer
        // contain the chat sender seen before leaving.
        assertFalse(await(from, "[Suggest]").contains("Quentin"));
    }
}
