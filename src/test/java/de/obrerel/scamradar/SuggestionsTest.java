/*
 * Checks /check and /scamreport completions. The sources are names seen in the tab list or in
 * chat, the API's name search, and the tag list.
 */
package de.obrerel.scamradar;

import static de.obrerel.scamradar.StandInGame.*;

import org.junit.jupiter.api.Test;

class SuggestionsTest {

    @Test
    void seenPlayersFromTheTabListScanAndChatSenders() {
        joinHugo();
        int from = mark();
        send("tab add Tabea", "chat [VIP] Chatty: hallo");
        // Gives the periodic tab-list scan time to see the new entry; the name is then removed and
        // must still be suggested.
        sleep(800);
        send("tab remove Tabea", "suggest /check T", "suggest /check C");
        await(from, "[Suggest] Tabea");
        await(from, "[Suggest] Chatty");
    }

    @Test
    void namesFromTabListAndFromTwoLettersTheApiSearchAndTags() {
        joinHugo();
        int from = mark();
        send("tab add Fiona", "suggest /check F");
        await(from, "[Suggest] Fiona");
        // Two typed letters make the mod also ask the API's search, which supplies a name that no
        // local source has.
        send("suggest /check Fl");
        await(from, "[Suggest] Flinkfinger");
        send("suggest /scamreport Fiona G");
        await(from, "[Suggest] Griefing");
    }
}
