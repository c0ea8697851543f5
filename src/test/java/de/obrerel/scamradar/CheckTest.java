/*
 * Checks the /check report for a verified scammer, a risky player and an unknown name. With
 * ModConfig.reportBase set to 1 and then 2, it checks the report label and count of the chosen
 * window; reportBase goes back to 0 in finally.
 */
package de.obrerel.scamradar;

import static de.obrerel.scamradar.StandInGame.*;

import de.obrerel.scamradar.config.ModConfig;

import org.junit.jupiter.api.Test;

class CheckTest {

    @Test
    void checkShowsTheRecordOrThatThePlayerIsUnknown() {
        joinHugo();
        int from = mark();
        send("/check Betrueger99");
        await(from, "§7Akte: §bBetrueger99");
        await(from, "§4§l⚠ STATUS: VERIFIED SCAMMER");
        await(from, "§7Reports (Gesamt): §e2");
        await(from, "§7Clan: §9SCM");
        await(from, "§8- §c[Scamming] §7von §bAlex");
        await(from, "\"Diamanten genommen, nichts geliefert\"");

        send("/check Zwielicht");
        await(from, "§6⚠ STATUS: RISKANT (62.5%)");
        send("/check Niemand");
        await(from, "§cSpieler nicht gefunden.");

        try {
            // Flinkfinger has 1 report in 24 hours and 2 in three days.
            ModConfig.getInstance().reportBase = 1;
            send("/check Flinkfinger");
            await(from, "§e⚠ STATUS: REPORTED");
            await(from, "§7Reports (Letzte 24h): §61");
            ModConfig.getInstance().reportBase = 2;
            send("/check Flinkfinger");
            await(from, "§7Reports (Letzte 3 Tage): §62");
        } finally {
            ModConfig.getInstance().reportBase = 0;
        }
    }
}
