/*
 * Checks which incoming chat lines are hidden: spacer, vote and info lines while the chat cleaner
 * is on, and every line of flagged players while ModConfig.actMuteChat is set. Changes to the API
 * store are synced before sending and reset in finally.
 */
package de.obrerel.scamradar;

import static de.obrerel.scamradar.StandInGame.*;

import com.google.gson.JsonObject;

import de.obrerel.scamradar.config.ModConfig;

import org.junit.jupiter.api.Test;

class ChatCleanerTest {
    private static final String VOTE = "chat §6Votes » §eBob §7hat für den Server gevotet!";
    private static final String INFO = "chat §c[Info] Regelbrecher im Chat werden gemeldet.";

    @Test
    void spacerVoteAndInfoLinesHiddenWhenFeatureAndFilterAreOn() {
        joinHugo();
        int from = mark();
        // A line of just a reset code and spaces counts as a spacer.
        send("chat §r  ", VOTE, INFO);
        flush();
        assertAbsent(from, "[Chat] §r");
        assertAbsent(from, "gevotet");
        assertAbsent(from, "Regelbrecher");

        JsonObject settings = API.store.getAsJsonObject("settings");
        JsonObject features = API.store.getAsJsonObject("features");
        try {
            synchronized (API.store) {
                settings.addProperty("clean_votes", "0");
            }
            // With clean_votes "0" the vote line shows again while the info line stays hidden;
            // switching off chat_cleaner then lets info lines through too.
            sync();
            send(VOTE, INFO);
            await(from, "gevotet");
            flush();
            assertAbsent(from, "Regelbrecher");
            synchronized (API.store) {
                features.addProperty("chat_cleaner", false);
            }
            sync();
            send(INFO);
            await(from, "Regelbrecher");
        } finally {
            synchronized (API.store) {
                settings.addProperty("clean_votes", "1");
                features.addProperty("chat_cleaner", true);
            }
        }
    }

    @Test
    void autoMuteHidesLinesOfFlaggedPlayersWhateverTheSeparator() {
        joinHugo();
        ModConfig.getInstance().actMuteChat = true;
        try {
            int from = mark();
            send("chat [Mod] Betrueger99: a", "chat Betrueger99 > b", "chat Betrueger99 » c", "chat <Betrueger99> d", "chat Hugo: e", "chat Be: f");
            await(from, "Hugo: e");
            // "Be" only begins like Betrueger99, so its line must survive.
            await(from, "[Chat] Be: f");
            flush();
            assertAbsent(from, "Betrueger99");
        } finally {
            ModConfig.getInstance().actMuteChat = false;
        }
    }
}
