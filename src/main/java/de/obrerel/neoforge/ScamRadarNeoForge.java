package de.obrerel.neoforge;

import de.obrerel.scamradar.ScamRadarMod;
import de.obrerel.scamradar.client.ScamRadarClient;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;

@Mod(ScamRadarMod.MOD_ID)
public class ScamRadarNeoForge {

    /**
     * Runs common init when the loader constructs the mod class, then the client init on the client.
     */
    public ScamRadarNeoForge() {
        ScamRadarMod.init();
        if (FMLEnvironment.dist == Dist.CLIENT) ScamRadarClient.init();
    }
}
