/*
 * Drives a two-player match from the client side as a set of per-call handlers that share static
 * state. The manager picks the handler for its current state and passes the elapsed duration. Chat
 * lines go to analyzeChat, which sets the flags that the handlers poll: tpAutoCorrect,
 * tpaRequestSent and the cooldown block. The host's warp setting is read from slot 10 of the
 * /settings menu and clicked until it shows public. The value seen first is kept in
 * originalSetting so handleRestoreSettings can click it back. Every command goes through runCmd,
 * whose shared lastCmdTime throttles commands and clicks together.
 */
package de.obrerel.scamradar.features.onevsone;

import de.obrerel.scamradar.client.AutoTpaManager;

import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OneVsOneLogicHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger("ScamRadar-1vs1-Logic");
    /**
     * Time in ms of the last sent command or menu click. runCmd, the safety check, the guest TPA
     * resend and both click loops all read it, so a click also delays the next command.
     */
    private static long lastCmdTime = 0;

    // State Logic Flags
    private static boolean rtpCommandSent = false;
    /**
     * Set once /settings has been sent. It stops a resend while the menu is still opening, and it
     * is cleared on a server cooldown so the command is tried again.
     */
    private static boolean settingsCmdSent = false;
    /**
     * Number of calls to skip after opening the menu (20) or clicking (15), so the slot can
     * refresh before it is read again.
     */
    private static int settingsRetryTicks = 0;

    public enum WarpSetting { PUBLIC, FRIENDS, PRIVATE, UNKNOWN }
    /**
     * The warp setting seen on the first read in HOST_SETTINGS. It stays UNKNOWN until then, and
     * UNKNOWN makes the restore step do nothing.
     */
    public static WarpSetting originalSetting = WarpSetting.UNKNOWN;

    /**
     * Menu slot index that holds the warp setting item. It is both read and clicked, and each use
     * first checks that the menu has more than 10 slots.
     */
    private static final int SLOT_INDEX = 10;
    /**
     * Removes a section sign and the one colour or format code after it, ignoring case. For
     * example, "§aPublic§r" becomes "Public".
     */
    private static final Pattern STRIP_COLOR = Pattern.compile("(?i)§[0-9A-FK-OR]");

    /**
     * Clears all per-match helper state, including the tab-list miss counter. Handlers call it
     * before moving to a state that starts a new command sequence.
     */
    public static void resetSettingsLogic() {
        rtpCommandSent = false;
        settingsCmdSent = false;
        settingsRetryTicks = 0;
        originalSetting = WarpSetting.UNKNOWN;
        opponentMissingTicks = 0;
    }

    /**
     * Resends /tpauto at most every 1500 ms until analyzeChat reports a suitable reply. It then
     * moves the host to RTP and the guest to waiting.
     */
    public static void handleSafetyCheck(Minecraft mc, OneVsOneManager mgr, long duration) {
        if (!mgr.tpAutoCorrect) {
            if (System.currentTimeMillis() - lastCmdTime > 1500) {
                runCmd("/tpauto");
            }
        } else {
            resetSettingsLogic();
            if (mgr.myRole == OneVsOneManager.MatchRole.HOST) {
                mgr.setState(OneVsOneManager.MatchState.HOST_RTP);
            } else {
                mgr.setState(OneVsOneManager.MatchState.WAITING_FOR_HOST);
            }
        }
    }

    /**
     * Sends /rtpqueue once; runCmd may refuse it, in which case it is retried on the next call.
     * Once duration passes 5, the teleport is taken as done without checking and the host moves on
     * to the settings menu.
     */
    public static void handleHostRtp(OneVsOneManager mgr, long duration) {
        if (!rtpCommandSent) {
            if (runCmd("/rtpqueue")) {
                OneVsOneAPI.sendLog(mgr.matchId, "INFO", "Host: RTP Versuch gestartet...");
                rtpCommandSent = true;
            }
        } else if (duration > 5) {
            LOGGER.info("[1vs1] RTP Timeout vorbei -> Erfolg angenommen. Weiter zu Settings.");
            resetSettingsLogic();
            mgr.setState(OneVsOneManager.MatchState.HOST_SETTINGS);
        }
    }

    /**
     * No screen open: send /settings once. If duration passes 5 and still no screen is open, the
     * flag is cleared so the command can be sent again.
     */
    public static void handleHostSettings(Minecraft mc, OneVsOneManager mgr, long duration) {
        if (mc.screen == null) {
            if (!settingsCmdSent) {
                if (runCmd("/settings")) { settingsCmdSent = true; settingsRetryTicks = 20; }
            } else if (duration > 5) { settingsCmdSent = false; }
            return;
        }
        // Lets the freshly opened or clicked menu settle before its slot is read.
        if (settingsRetryTicks > 0) { settingsRetryTicks--; return; }

        if (mc.screen instanceof AbstractContainerScreen && mc.player.containerMenu != null && mc.player.containerMenu.slots.size() > SLOT_INDEX) {
            Slot slot = mc.player.containerMenu.getSlot(SLOT_INDEX);
            if (slot != null && slot.hasItem()) {
                WarpSetting current = getWarpSetting(slot.getItem());
                // Keeps only the first reading, so later reads taken after a click cannot
                // overwrite the value to restore.
                if (originalSetting == WarpSetting.UNKNOWN) originalSetting = current;

                LOGGER.info("[1vs1] Settings Check: Current=" + current);

                if (current == WarpSetting.PUBLIC) {
                    mgr.onSettingsComplete();
                } else if (System.currentTimeMillis() - lastCmdTime > 800) {
                    LOGGER.info("[1vs1] Klicke auf Warp-Einstellung (Ziel: Public)...");
                    mc.gameMode.handleInventoryMouseClick(mc.player.containerMenu.containerId, SLOT_INDEX, 0, ClickType.PICKUP, mc.player);
                    lastCmdTime = System.currentTimeMillis();
                    settingsRetryTicks = 15;
                }
            }
        }
    }

    /**
     * Sends /tpa until chat confirms it. After that it still resends whenever 4000 ms have passed
     * since any command, and only the state change in analyzeChat stops it.
     */
    public static void handleGuestSendingTpa(OneVsOneManager mgr, long duration) {
        long now = System.currentTimeMillis();
        if (!mgr.tpaRequestSent || now - lastCmdTime > 4000) {
            runCmd("/tpa " + mgr.opponentName);
        }
    }

    public static void handleProximityCheck(Minecraft mc, OneVsOneManager mgr, long duration) {
        // Check if opponent is visible (15 blocks)
        boolean opponentFound = false;
        if (mc.level != null) {
            for (Entity e : mc.level.entitiesForRendering()) {
                if (e instanceof Player p) {
                    String name = p.getName().getString();
                    if (name.equalsIgnoreCase(mgr.opponentName)) {
                        // Counts only a player whose name matches the opponent, ignoring case, and
                        // who is within 15 blocks of the local player.
                        float dist = mc.player.distanceTo(e);
                        if (dist < 15.0f) opponentFound = true;
                    }
                }
            }
        }

        if (opponentFound) {
            mgr.startFight();
        }

        // ZEITLIMIT: Gegner nicht rechtzeitig gesehen -> Abbruch
        if (duration > 120) {
            OneVsOneAPI.sendLog(mgr.matchId, "ERROR", "Proximity Timeout (Gegner nicht gesehen).");
            if (mc.player != null) {
                mc.player.displayClientMessage(Component.literal("§c[1vs1] Timeout: Gegner nicht gefunden."), false);
            }
            mgr.reset();
        }
    }

    /**
     * Restores the pre-match warp setting. Nothing needs restoring when it was already public or
     * never read, so the match is reset at once.
     */
    public static void handleRestoreSettings(Minecraft mc, OneVsOneManager mgr, long duration) {
        if (originalSetting == WarpSetting.PUBLIC || originalSetting == WarpSetting.UNKNOWN) {
            mgr.reset(); return;
        }
        if (mc.screen == null && !settingsCmdSent) {
            if (runCmd("/settings")) { settingsCmdSent = true; settingsRetryTicks = 20; }
            return;
        }
        if (settingsRetryTicks > 0) { settingsRetryTicks--; return; }
        if (mc.screen instanceof AbstractContainerScreen && mc.player.containerMenu != null && mc.player.containerMenu.slots.size() > SLOT_INDEX) {
            Slot slot = mc.player.containerMenu.getSlot(SLOT_INDEX);
            if (slot != null && slot.hasItem()) {
                WarpSetting current = getWarpSetting(slot.getItem());
                // Stops clicking once the item shows the original setting again, then closes the
                // menu and ends the match.
                if (current == originalSetting) {
                    mc.player.closeContainer(); mgr.reset();
                } else if (System.currentTimeMillis() - lastCmdTime > 800) {
                    mc.gameMode.handleInventoryMouseClick(mc.player.containerMenu.containerId, SLOT_INDEX, 0, ClickType.PICKUP, mc.player);
                    lastCmdTime = System.currentTimeMillis(); settingsRetryTicks = 15;
                }
            }
        }
        // Whatever the menu shows, after duration 15 the menu is closed and the match reset, so a
        // failed restore cannot block the next match.
        if (duration > 15) { if (mc.player != null) mc.player.closeContainer(); mgr.reset(); }
    }

    /**
     * Compares lowercased, colour-stripped text, so the phrases below must be lowercase. The
     * cooldown branch returns early, so a cooldown line is never also read as a state reply.
     */
    public static void analyzeChat(String text, OneVsOneManager mgr) {
        String clean = STRIP_COLOR.matcher(text).replaceAll("").trim();
        String lower = clean.toLowerCase();

        // Cooldown
        if (lower.contains("bitte warte kurz, bevor du dies erneut tust") || lower.contains("langsam")) {
            LOGGER.warn("[1vs1] Server Cooldown erkannt! +5s Pause");
            // Blocks actions for 5 s. The sent flag of the current step is cleared so its command
            // is sent again once the block ends.
            mgr.actionBlockUntil = System.currentTimeMillis() + 5000;
            if (mgr.currentState == OneVsOneManager.MatchState.HOST_RTP) rtpCommandSent = false;
            if (mgr.currentState == OneVsOneManager.MatchState.HOST_SETTINGS) settingsCmdSent = false;
            return;
        }

        // --- SAFETY CHECK ---
        if (mgr.currentState == OneVsOneManager.MatchState.SAFETY_CHECK) {
            if (lower.contains("du akzeptierst nun keine")) {
                mgr.tpAutoCorrect = true;
                LOGGER.info("[1vs1] Safety Check OK (/tpauto = keine)");
            }
            else if (lower.contains("du hast nicht die nötigen rechte")) {
                mgr.tpAutoCorrect = true;
                LOGGER.warn("[1vs1] Keine Rechte für /tpauto. Überspringe Check.");
            }
            else if (lower.contains("du akzeptierst nun alle") || lower.contains("freunde")) {
                mgr.tpAutoCorrect = false;
            }
        }

        // --- GUEST TPA ---
        if (mgr.currentState == OneVsOneManager.MatchState.SENDING_TPA && mgr.myRole == OneVsOneManager.MatchRole.GUEST) {
            if (lower.contains("teleportations-anfrage gesendet an")) {
                mgr.tpaRequestSent = true;
                OneVsOneAPI.sendLog(mgr.matchId, "INFO", "Gast: TPA Chat-Bestätigung.");
            }
            if (lower.contains("du hast bereits eine anfrage")) mgr.tpaRequestSent = true;

            if (lower.contains("hat deine teleportations-anfrage angenommen")) {
                LOGGER.info("[1vs1] Gast: Anfrage wurde angenommen! Warte auf Teleport/Sichtkontakt.");
                mgr.setState(OneVsOneManager.MatchState.PROXIMITY_CHECK);
            }
        }

        // --- HOST TPA ---
        if (mgr.currentState == OneVsOneManager.MatchState.WAITING_FOR_TPA && mgr.myRole == OneVsOneManager.MatchRole.HOST) {
            // The host notes the request only when the line contains the opponent's name. The
            // accept is left to the code that reads pendingTpAcceptTarget.
            String oppLower = mgr.opponentName.toLowerCase();
            if (lower.contains(oppLower) && lower.contains("hat dir eine teleportations-anfrage gesendet")) {
                LOGGER.info("[1vs1] Host: TPA erhalten von " + mgr.opponentName + ". Merke vor...");
                mgr.pendingTpAcceptTarget = mgr.opponentName;
            }
            if (lower.contains("du hast die anfrage von") && lower.contains("angenommen")) {
                LOGGER.info("[1vs1] Host: Erfolgreich angenommen. Warte auf Gast.");
                mgr.tpaAcceptedConfirmed = true;
                mgr.pendingTpAcceptTarget = null;
                mgr.setState(OneVsOneManager.MatchState.PROXIMITY_CHECK);
            }
        }
    }

    /**
     * Consecutive checkOpponent calls in which the opponent had no tab-list entry. Any call with
     * an entry sets it back to zero.
     */
    private static int opponentMissingTicks = 0;

    /**
     * Checks for a loss first: leaving the fight dimension or the local player dying gives the win
     * to the opponent. Only if neither happened does it look for a win.
     */
    public static void checkFightStatus(Minecraft mc, OneVsOneManager mgr) {
        if (mgr.fightDimension != null && mc.level != null && !mc.level.dimension().equals(mgr.fightDimension)) {
            OneVsOneAPI.sendLog(mgr.matchId, "LOSS", "World Change detected");
            mgr.reportResult(mgr.opponentName);
            return;
        }
        if (mc.player.isDeadOrDying() || !mc.player.isAlive()) {
            OneVsOneAPI.sendLog(mgr.matchId, "LOSS", "Self Death detected");
            mgr.reportResult(mgr.opponentName);
            return;
        }
        checkOpponent(mc, mgr);
    }

    private static void checkOpponent(Minecraft mc, OneVsOneManager mgr) {
        if (mc.level == null) return;

        // 1. ENTITY CHECK
        for (Entity e : mc.level.entitiesForRendering()) {
            if (e instanceof Player p) {
                if (p.getName().getString().equalsIgnoreCase(mgr.opponentName)) {
                    // CHECK: Ist der Gegner wirklich tot?
                    if (p.isDeadOrDying() || !p.isAlive() || p.getHealth() <= 0.0f) {
                        OneVsOneAPI.sendLog(mgr.matchId, "WIN", "Opponent Death");
                        mgr.reportResult(mc.player.getName().getString()); // Du hast gewonnen
                        return;
                    }
                    // Wenn er lebt, nichts tun (Kampf geht weiter)
                }
            }
        }

        // 2. API HEARTBEAT CHECK
        long nowSec = System.currentTimeMillis() / 1000;
        // opponentLastSeen is compared in seconds. The win goes to the local player once more than
        // 45 s pass without a heartbeat.
        if (nowSec - mgr.opponentLastSeen > 45) {
            OneVsOneAPI.sendLog(mgr.matchId, "WIN", "Opponent Heartbeat Timeout");
            mgr.reportResult(mc.player.getName().getString());
            return;
        }

        // 3. TAB LIST CHECK (Nur wenn Kampf begonnen hat & Dimension gleich ist)
        if (mgr.fightDimension != null && mc.getConnection() != null) {
            if (mc.getConnection().getPlayerInfo(mgr.opponentName) == null) {
                opponentMissingTicks++;
                // Erst nach über 200 Aufrufen ohne Tab-Eintrag als verlassen werten
                if (opponentMissingTicks > 200) {
                    OneVsOneAPI.sendLog(mgr.matchId, "WIN", "Opponent left Server");
                    mgr.reportResult(mc.player.getName().getString());
                }
            } else {
                opponentMissingTicks = 0;
            }
        }
    }

    // --- UTILS ---
    private static WarpSetting getWarpSetting(ItemStack stack) {
        // The hover name is matched against case-sensitive German and English words. PUBLIC is
        // tested first, so a name that contains both "Public" and "Friends" counts as PUBLIC.
        String name = STRIP_COLOR.matcher(stack.getHoverName().getString()).replaceAll("");
        if (name.contains("Öffentlich") || name.contains("Jeder") || name.contains("Public")) return WarpSetting.PUBLIC;
        if (name.contains("Freunde") || name.contains("Friends")) return WarpSetting.FRIENDS;
        if (name.contains("Privat") || name.contains("Niemand") || name.contains("Private")) return WarpSetting.PRIVATE;
        return WarpSetting.UNKNOWN;
    }

    /**
     * Returns true only if the command was really sent. It refuses when under 500 ms have passed
     * since lastCmdTime, during any global combat, or with no player.
     */
    public static boolean runCmd(String cmd) {
        if (System.currentTimeMillis() - lastCmdTime < 500) {
            return false;
        }

        if (AutoTpaManager.isGlobalCombat()) {
            // Logs only when the clock falls in a 50 ms window of each 2 s, which keeps repeated
            // waits from flooding the log.
            if (System.currentTimeMillis() % 2000 < 50) {
                LOGGER.info("[1vs1] Warte auf Kampfende für Befehl: " + cmd);
            }
            return false;
        }

        if (Minecraft.getInstance().player != null) {
            // Marks the send as a system action for the duration of the call, and the finally
            // block clears the flag even if sendCommand throws.
            OneVsOneManager.isSystemAction = true;
            try {
                // sendCommand takes the command without its slash, so "/tpa x" is sent as "tpa x".
                String c = cmd.startsWith("/") ? cmd.substring(1) : cmd;
                Minecraft.getInstance().player.connection.sendCommand(c);
                lastCmdTime = System.currentTimeMillis();
                return true;
            } finally {
                OneVsOneManager.isSystemAction = false;
            }
        }
        return false;
    }
}
