/*
 * Covers three small commands: the tag list, the page that /tpas opens, and /badge both without a
 * cosmetics entry for the local player and with one. The badge test adds that entry to the API
 * store and removes it again in finally, so that later tests see the seed data.
 */
package de.obrerel.scamradar;

import static de.obrerel.scamradar.StandInGame.*;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

class SimpleCommandsTest {

    @Test
    void scamtagsListsSortedAndTpasOpensTheTpaPage() {
        joinHugo();
        int from = mark();
        send("/scamtags", "/tpas");
        // The tags come out in alphabetical order whatever the order of the store's array, which
        // other tests change.
        await(from, "[Chat] §eBeleidigung§7, §eGriefing§7, §eHacking§7, §eScamming");
        await(from, "[Browser] https://smp.scamradar.example/mod");
    }

    @Test
    void badgeShowsTheOwnBadgeOrThatThereIsNone() {
        joinHugo();
        int from = mark();
        send("/badge");
        await(from, "§7Du hast kein Abzeichen.");
        JsonObject cosmetics = API.store.getAsJsonObject("cosmetics");
        synchronized (API.store) {
            // The entry is keyed by the local player's name, Steve, which is the only way /badge
            // finds it here.
            cosmetics.add("Steve", new Gson().fromJson("{\"symbol\": \"♦\", \"text\": \"Tester\", \"color\": \"aqua\", \"show_chat\": true, \"show_overhead\": false}", JsonObject.class));
        }
        try {
            // The mod only learns of the new cosmetics entry through a sync, so /badge before this
            // line would still say there is none.
            sync();
            send("/badge");
            await(from, "§7Dein Abzeichen: §e♦ Tester");
            await(from, "§7Farbe: §eaqua");
            // show_chat true is shown as An and show_overhead false as Aus.
            await(from, "§7Im Chat: §aAn §7| Über dem Kopf: §cAus");
        } finally {
            synchronized (API.store) {
                cosmetics.remove("Steve");
            }
        }
    }
}
