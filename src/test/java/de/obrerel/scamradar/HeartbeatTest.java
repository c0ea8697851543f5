/*
 * Checks that heartbeat POSTs carry the player's name and that two consecutive ones arrive 2.5 to
 * 5 seconds apart.
 */
package de.obrerel.scamradar;

import static de.obrerel.scamradar.StandInGame.*;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HeartbeatTest {

    @Test
    void heartbeatEvery600Ticks() {
        joinHugo();
        assertTrue(awaitRequest(apiMark(), "POST heartbeat").contains("\"username\":\"Steve\""));
        long first = System.currentTimeMillis();
        // A fresh apiMark() makes this wait for the next heartbeat, not the one just seen.
        awaitRequest(apiMark(), "POST heartbeat");
        long gap = System.currentTimeMillis() - first;
        // 600 Ticks bei 200 Ticks pro Sekunde (im Spiel 30 s bei 20 Ticks).
        assertTrue(gap > 2500 && gap < 5000, "Abstand " + gap + " ms");
    }
}
