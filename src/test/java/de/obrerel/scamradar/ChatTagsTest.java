/*
 * Checks the prefix put before incoming chat lines for flagged, verified and VIP players. It also
 * checks how ModConfig's chat switches strip parts of that prefix, and which word of a line is
 * taken as the sender.
 */
package de.obrerel.scamradar;

import static de.obrerel.scamradar.StandInGame.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obrerel.scamradar.config.ModConfig;

import org.junit.jupiter.api.Test;

class ChatTagsTest {

    @Test
    void marksBeforeChatLinesAsTheConfigSays() {
        joinHugo();
        int from = mark();
        send("chat Betrueger99: hallo", "chat Zwielicht: hallo", "chat Flinkfinger: hallo", "chat Hugo: hallo", "chat Bob: hallo");
        await(from, "[Chat] ⚠ [SCAM] (2 Reps) Betrueger99: hallo");
        // Zwielicht's 62.5% shown by /check appears here rounded to 63%.
        await(from, "[Chat] ⚠ [63%] Zwielicht: hallo");
        await(from, "[Chat] ⚠ [REPORTED] (3 Reps) Flinkfinger: hallo");
        await(from, "[Chat] ✔ Hugo: hallo");
        await(from, "[Chat] ★ VIP Bob: hallo");

        ModConfig config = ModConfig.getInstance();
        try {
            // With probability and report count off only the ⚠ remains; chatEnabled false then
            // drops the mark entirely.
            config.chatShowProb = false;
            config.chatShowReports24h = false;
            send("chat Betrueger99: ohne Zusatz");
            await(from, "[Chat] ⚠ Betrueger99: ohne Zusatz");
            config.chatEnabled = false;
            send("chat Betrueger99: ohne Marke");
            await(from, "[Chat] Betrueger99: ohne Marke");
        } finally {
            config.chatShowProb = true;
            config.chatShowReports24h = true;
            config.chatEnabled = true;
        }
    }

    @Test
    void nameIsTheFirstPlausibleNameBeforeASeparator() {
        joinHugo();
        int from = mark();
        send("chat [VIP] Betrueger99 » hallo", "chat <Betrueger99> hallo", "chat Du -> Betrueger99: hallo",
                "chat System: Betrueger99 gebannt", "chat EinVielZuLangerName: hallo");
        await(from, "[Chat] ⚠ [SCAM] (2 Reps) [VIP] Betrueger99 » hallo");
        await(from, "[Chat] ⚠ [SCAM] (2 Reps) <Betrueger99> hallo");
        // Only the first candidate name counts, so Betrueger99 later in the line adds no mark, and
        // a 19-character word is not taken as a name.
        assertEquals("[Chat] Du -> Betrueger99: hallo", await(from, "Du -> Betrueger99"));
        assertEquals("[Chat] System: Betrueger99 gebannt", await(from, "System: "));
        assertEquals("[Chat] EinVielZuLangerName: hallo", await(from, "EinViel"));
    }
}
