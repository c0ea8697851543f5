/*
 * Covers syncing with the API and what it applies. A join sync shows alerts and the update notice,
 * /scamsync picks up new flagged players, and a shortened timer starts a sync of its own. The file
 * also checks the version comparison behind the update notice and how loosely the cleaner flags
 * are read. Each test changes the API store or the mod config and puts the old values back in
 * finally, so the tests stay independent.
 */
package de.obrerel.scamradar;

import static de.obrerel.scamradar.StandInGame.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.obrerel.scamradar.client.ChatCleaner;
import de.obrerel.scamradar.config.ModConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SyncTest {
    private static final Gson GSON = new Gson();

    @Test
    void syncOnJoinByCommandAndOnTheTimer() {
        // A unique alert text, so a line left over from an earlier test can never match.
        String alert = "Warnung " + System.nanoTime();
        synchronized (API.store) {
            API.store.getAsJsonArray("alerts").add(alert);
        }
        // Marked before joinHugo because the alert is shown during the join sync, which joinHugo
        // waits for.
        int from = mark();
        joinHugo();
        await(from, "[Chat] §c[ScamRadar] " + alert);
        await(from, "[Sound] minecraft:block.note_block.pling volume 1.0 pitch 2.0");
        // The seed's version list makes 1.2.0 the newest release, so the join sync must offer it.
        await(from, "Update verfügbar! (§e1.2.0§a) §e[DOWNLOAD]  {click: OPEN_URL https://modrinth.com/project/scamradar}");

        synchronized (API.store) {
            API.store.getAsJsonArray("players").add(GSON.fromJson("{\"name\": \"Neuling\", \"prob\": 90}", JsonObject.class));
        }
        from = mark();
        sync();
        await(from, "§7Synchronisiere Einstellungen mit Webseite...");
        send("chat Neuling: hallo");
        // The player added to the store gets the ⚠ marker with their 90 percent only after the
        // sync above.
        await(from, "[Chat] ⚠ [90%] Neuling: hallo");

        int interval = ModConfig.getInstance().syncIntervalMinutes;
        ModConfig.getInstance().syncIntervalMinutes = 1;
        // A one-minute interval and a reset timer make the next timed sync due soon. awaitRequest
        // gives up after 15 s, so that sync must start within that time. The finally block
        // restores the 60-minute interval from the harness config, which keeps the timer away from
        // other tests.
        ScamRadarMod.syncTimer = 0;
        try {
            int requests = apiMark();
            awaitRequest(requests, "POST sync");
            awaitSyncDone(requests);
        } finally {
            ModConfig.getInstance().syncIntervalMinutes = interval;
        }
    }

    @Test
    void updateMessageOnlyForANewerVersion() {
        joinHugo();
        Map<String, Boolean> newer = new LinkedHashMap<>();
        newer.put("1.1.0", false);
        newer.put("1.1", false);
        newer.put("1.0.9", false);
        newer.put("1.10.0", true);
        newer.put("1.1.1-beta", true);
        newer.put("1.1.0.1", true);
        try {
            for (Map.Entry<String, Boolean> version : newer.entrySet()) {
                setVersions("1.0.0", version.getKey());
                int from = mark();
                sync();
                // The list is scanned rather than awaited because some cases must show no notice;
                // sync has already waited for the version answer.
                boolean shown = since(from).stream().anyMatch(line -> line.contains("Update verfügbar! (§e" + version.getKey() + "§a)"));
                assertEquals(version.getValue(), shown, version.getKey());
            }
        } finally {
            setVersions("1.0.0", "1.1.0", "1.2.0");
        }
    }

    @Test
    void cleanerSettingsAcceptTrueOneAndTrueText() {
        joinHugo();
        Object[][] values = {{true, "1", 1}, {"TRUE", 1.5, "yes"}, {false, "0", 0}};
        // Row i gives the expected clean_votes, clean_info and clean_clear values for row i of
        // values. "TRUE" and 1.5 count as on, while "yes" does not.
        boolean[][] expected = {{true, true, true}, {true, true, false}, {false, false, false}};
        JsonObject settings = API.store.getAsJsonObject("settings");
        // A copy of the settings taken before the loop, so that the finally block can put every
        // seed value back.
        JsonObject seed = settings.deepCopy();
        try {
            for (int i = 0; i < values.length; i++) {
                synchronized (API.store) {
                    settings.add("clean_votes", GSON.toJsonTree(values[i][0]));
                    settings.add("clean_info", GSON.toJsonTree(values[i][1]));
                    settings.add("clean_clear", GSON.toJsonTree(values[i][2]));
                }
                sync();
                assertEquals(expected[i][0], ChatCleaner.filterVotes, "clean_votes " + values[i][0]);
                assertEquals(expected[i][1], ChatCleaner.filterInfo, "clean_info " + values[i][1]);
                assertEquals(expected[i][2], ChatCleaner.filterClear, "clean_clear " + values[i][2]);
            }
        } finally {
            synchronized (API.store) {
                seed.entrySet().forEach(entry -> settings.add(entry.getKey(), entry.getValue()));
            }
        }
    }

    /**
     * Replaces the store's whole versions array with the given entries in the given order.
     */
    private static void setVersions(String... versions) {
        JsonArray list = new JsonArray();
        for (String version : versions) list.add(version);
        synchronized (API.store) {
            API.store.add("versions", list);
        }
    }
}
