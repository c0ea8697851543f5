/*
 * Tests ScamDataManager.shouldFlagPlayer against a fixed risk list loaded before each test, in
 * smart and manual mode and for every report base. It also checks that enforcement flags from one
 * sync are cleared by the next. Before each test the game leaves the server so no sync replaces
 * the list; after each test the changed ModConfig fields get their defaults back.
 */
package de.obrerel.scamradar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import de.obrerel.scamradar.client.ScamDataManager;
import de.obrerel.scamradar.config.ModConfig;

import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FlagRulesTest {
    // Durchschnitte über Spieler mit Reports: gesamt (4+1+1)/3 = 2, 24h (3+1)/2 = 2, 3 Tage (1+3+1)/3 = 1,67.
    private static final String RISK = "{\"risk_list\": ["
            + "{\"u\": \"A\", \"r\": 4, \"d\": 0, \"d3\": 1}, {\"u\": \"B\", \"r\": 1, \"d\": 3, \"d3\": 3},"
            + "{\"u\": \"D\", \"r\": 1, \"d\": 1, \"d3\": 1}, {\"u\": \"P60\", \"p\": 60}, {\"u\": \"P85\", \"p\": 85},"
            + "{\"u\": \"V\", \"v\": true}, {\"u\": \"T\", \"t\": true, \"p\": 99}]}";

    private ModConfig config;

    @BeforeEach
    void leaveTheServer() {
        // Ohne Server kein Sync, der die Testdaten überschreibt.
        StandInGame.send("quit");
        StandInGame.flush();
        StandInGame.sleep(300);
        config = ModConfig.getInstance();
        ScamDataManager.getInstance().updateData(new Gson().fromJson(RISK, JsonObject.class));
    }

    @AfterEach
    void restore() {
        config.useSmartMute = true;
        config.reportBase = 0;
        config.muteThresholdReports = 5;
        config.muteThresholdProb = 80;
    }

    @Test
    void smartModeFlagsAboveTheAverageOfTheBaseOrAbove50Percent() {
        // Smart mode flags counts above the base's average: base 0 takes A (4 > 2), base 1 takes B
        // (3 > 2), base 2 takes B (3 > 1.67). P60 and P85 pass on probability, V always passes,
        // and T is never flagged despite its 99.
        assertEquals(Set.of("A", "P60", "P85", "V"), flaggedWith(0));
        assertEquals(Set.of("B", "P60", "P85", "V"), flaggedWith(1));
        assertEquals(Set.of("B", "P60", "P85", "V"), flaggedWith(2));
    }

    @Test
    void manualModeAppliesTheThresholdsToTheBase() {
        config.useSmartMute = false;
        config.muteThresholdReports = 3;
        // Manual thresholds are inclusive: B's 3 reports in 24 hours reach 3, and P85 reaches 80
        // while P60 does not. Both thresholds at 0 flag nobody by reports or probability, leaving
        // only V.
        assertEquals(Set.of("A", "P85", "V"), flaggedWith(0));
        assertEquals(Set.of("B", "P85", "V"), flaggedWith(1));
        config.muteThresholdReports = 0;
        config.muteThresholdProb = 0;
        assertEquals(Set.of("V"), flaggedWith(2));
    }

    @Test
    void enforcementRemovedByASyncNoLongerApplies() {
        ScamDataManager data = ScamDataManager.getInstance();
        data.updateData(new Gson().fromJson("{\"scammer_actions\": {\"A\": {\"mute_chat\": true, \"hide_skin\": true}}}", JsonObject.class));
        assertTrue(data.checkPlayer("A").serverForcedChatMute);
        // An update without scammer_actions clears both the mute and the skin hiding.
        data.updateData(new JsonObject());
        assertFalse(data.checkPlayer("A").serverForcedChatMute);
        assertFalse(data.checkPlayer("A").shouldHideSkin);
    }

    private Set<String> flaggedWith(int reportBase) {
        config.reportBase = reportBase;
        Set<String> flagged = new TreeSet<>();
        for (String name : new String[] {"A", "B", "D", "P60", "P85", "V", "T"}) {
            if (ScamDataManager.getInstance().shouldFlagPlayer(name)) flagged.add(name);
        }
        return flagged;
    }
}
