package de.obrerel.neoforge;

import de.obrerel.scamradar.ScamRadarMod;

import net.neoforged.fml.common.Mod;

@Mod("scamradar")
public class ScamRadarNeoForge {

    /**
     * Runs common init when the loader constructs the mod class.
     */
    public ScamRadarNeoForge() {
        ScamRadarMod.init();
    }
}
