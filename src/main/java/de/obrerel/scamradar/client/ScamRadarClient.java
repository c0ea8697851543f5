/*
 * Client start-up entry: it runs the shared client setup from ScamRadarMod first and then
 * registers the report and badge commands.
 */
package de.obrerel.scamradar.client;

import de.obrerel.scamradar.ScamRadarMod;
import de.obrerel.scamradar.cosmetics.BadgeCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScamRadarClient {
    private static final Logger LOGGER = LoggerFactory.getLogger("ScamRadar");

    public static void init() {
        // Registriere Basis-Zeugs
        ScamRadarMod.initClient();

        // Registriere Commands
        ReportCommand.register();
        BadgeCommand.register();

        LOGGER.info("[ScamRadar] Client initialisiert. Font-Mixin aktiv.");
    }
}
