/*
 * Checks the marks over nearby players' names, placed with near and listed by players. It also
 * checks that ModConfig's overhead switches first drop the probability and then the whole mark.
 */
package de.obrerel.scamradar;

import static de.obrerel.scamradar.StandInGame.*;

import de.obrerel.scamradar.config.ModConfig;

import org.junit.jupiter.api.Test;

class NameTagTest {

    @Test
    void marksOverPlayersAsTheOverheadConfigSays() {
        joinHugo();
        int from = mark();
        send("near Betrueger99 5", "near Hugo 6", "near Bob 7", "near Zwielicht 8", "players");
        // Overhead uses the label SCAMMER where chat uses SCAM.
        await(from, "[Nametag] ⚠ [SCAMMER] (2 Reps) Betrueger99 (5 blocks)");
        await(from, "[Nametag] ✔ Hugo (6 blocks)");
        await(from, "[Nametag] ★ VIP Bob (7 blocks)");
        await(from, "[Nametag] ⚠ [63%] Zwielicht (8 blocks)");

        ModConfig config = ModConfig.getInstance();
        try {
            config.overheadShowProb = false;
            from = mark();
            send("players");
            // Without the probability part, Betrueger99 keeps ⚠ and the report count.
            await(from, "[Nametag] ⚠ (2 Reps) Betrueger99");
            config.overheadEnabled = false;
            from = mark();
            send("players");
            await(from, "[Nametag] Betrueger99 (5 blocks)");
        } finally {
            config.overheadShowProb = true;
            config.overheadEnabled = true;
        }
    }
}
