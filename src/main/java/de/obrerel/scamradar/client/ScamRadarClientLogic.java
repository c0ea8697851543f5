/*
 * Hooks client events that decide when the mod is active and that drive its periodic work. Joining
 * reruns checkServerConnection and starts a sync if onHugoServer ends up true, while quitting
 * clears ScamDataManager's cache. On each client tick while active, it records combat, ticks the
 * 1vs1 manager, and counts ticks for the sync, heartbeat and player-scanner intervals.
 */
package de.obrerel.scamradar.client;

import de.obrerel.scamradar.ScamRadarMod;
import de.obrerel.scamradar.config.ModConfig;
import de.obrerel.scamradar.features.onevsone.OneVsOneManager;

import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.client.ClientTickEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScamRadarClientLogic {

    private static final Logger LOGGER = LoggerFactory.getLogger("ScamRadar");
    /**
     * Tick counters that only advance while the mod is active, because the tick handler returns
     * early otherwise.
     */
    private static int heartbeatTimer = 0;
    private static int scannerTimer = 0;
    /**
     * Set by checkServerConnection; it gates both the tick handler and the sync on join.
     */
    public static boolean onHugoServer = false;

    public static void init() {
        ClientPlayerEvent.CLIENT_PLAYER_JOIN.register(player -> {
            // The handler ignores any player object other than the local player.
            if (player == Minecraft.getInstance().player) {
                checkServerConnection();
                if (onHugoServer) {
                    LOGGER.info("[ScamRadar] Starte Sync (Server Switch/Join)...");
                    ScamRadarAPI.syncData();
                }
            }
        });

        ClientPlayerEvent.CLIENT_PLAYER_QUIT.register(player -> {
            if (player == Minecraft.getInstance().player) {
                ScamDataManager.getInstance().clearCache();
            }
        });

        ClientTickEvent.CLIENT_POST.register(mc -> {
            if (!onHugoServer || mc.player == null) return;

            // Gerade getroffen: Kampfzeit merken, damit AutoTPA und 1vs1-Befehle warten.
            if (mc.player.hurtTime > 0) AutoTpaManager.updateCombatTime();

            OneVsOneManager.getInstance().tick();

            ScamRadarMod.syncTimer++;
            // At 20 ticks per second, 1200 ticks make one minute, so a syncIntervalMinutes of 5
            // fires at 6000 ticks; the sync is then handed to the scheduler.
            if (ScamRadarMod.syncTimer >= ModConfig.getInstance().syncIntervalMinutes * 1200) {
                ScamRadarMod.syncTimer = 0;
                ScamRadarMod.scheduler.submit(ScamRadarAPI::syncData);
            }

            boolean isFighting = OneVsOneManager.getInstance().isFighting();
            // Heartbeats go every 60 ticks (3 s) during a 1vs1 fight and every 600 ticks (30 s)
            // otherwise. The counter is not reset when the mode changes, so a count already past
            // 60 fires on the next tick.
            int requiredTicks = isFighting ? 60 : 600;

            heartbeatTimer++;
            if (heartbeatTimer >= requiredTicks) {
                heartbeatTimer = 0;
                ScamRadarAPI.sendHeartbeat();
            }

            scannerTimer++;
            // Every 100 ticks (5 s), each tab-list name that SkinReflectionHelper can read is
            // recorded as seen, and null names are skipped.
            if (scannerTimer >= 100) {
                scannerTimer = 0;
                if (mc.getConnection() != null) {
                    for (PlayerInfo info : mc.getConnection().getOnlinePlayers()) {
                        String name = SkinReflectionHelper.getSafeName(info.getProfile());
                        if (name != null) ScamDataManager.getInstance().addSeenPlayer(name);
                    }
                }
            }
        });
    }

    public static void checkServerConnection() {
        ServerData data = Minecraft.getInstance().getCurrentServer();
        boolean isHugoNow = false;

        if (data != null && data.ip != null) {
            String ip = data.ip.toLowerCase();
            if (ip.contains("hugosmp.net") || ip.contains("127.0.0.1") || ip.contains("localhost")) {
                isHugoNow = true;
            }
        } else if (Minecraft.getInstance().isLocalServer()) {
            isHugoNow = true;
        }

        if (isHugoNow && !onHugoServer) {
            onHugoServer = true;
            LOGGER.info("[ScamRadar] HugoSMP erkannt. Mod AKTIV.");
            if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.displayClientMessage(Component.literal("§a[ScamRadar] §7Mod ist §aAKTIV §7auf HugoSMP!"), false);
            }
        } else if (!isHugoNow) {
            onHugoServer = false;
        }
    }
}
