/*
 * Runs a client-side 1vs1 match as a state machine that the caller drives by calling tick
 * repeatedly. Each tick closes screens while input is blocked, retries a deferred /tpaccept once
 * no global combat is active, polls the match API at a rate that depends on the state, runs the
 * handler for the current state and shows HUD hints. The poll callback starts a match and sets
 * HOST or GUEST by comparing the player name with p1/p2, follows the server's match_state, and
 * resets when no match is reported. OneVsOneLogicHelper reads and writes the public fields here,
 * and setState stamps the time from which handleState counts seconds.
 */
package de.obrerel.scamradar.features.onevsone;

import de.obrerel.scamradar.client.AutoTpaManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OneVsOneManager:
 * - Steuert den State-Machine Loop.
 * - Verarbeitet API-Daten.
 */
public class OneVsOneManager {
    public static final Logger LOGGER = LoggerFactory.getLogger("ScamRadar-1vs1");

    /**
     * Created lazily by getInstance on its first call.
     */
    private static OneVsOneManager INSTANCE;

    public static boolean isSystemAction = false;

    public enum MatchRole { NONE, HOST, GUEST }

    public enum MatchState {
        IDLE,
        SYNCING,
        SAFETY_CHECK,
        HOST_RTP,
        HOST_SETTINGS,
        WAITING_FOR_HOST,
        SENDING_TPA,
        WAITING_FOR_TPA,
        PROXIMITY_CHECK,
        FIGHTING,
        RESTORE_SETTINGS,
        ENDING
    }

    public MatchState currentState = MatchState.IDLE;
    public MatchRole myRole = MatchRole.NONE;

    public int matchId = 0;
    public String opponentName = null;
    /**
     * Player to /tpaccept once combat ends; tick re-runs the command on every tick while this is
     * non-null and no global combat is active, and this class clears it only in reset.
     */
    public String pendingTpAcceptTarget = null;

    /**
     * Epoch milliseconds written by setState; handleState turns the difference to now into whole
     * seconds.
     */
    public long stateStartTime = 0;
    private long lastPollTime = 0;
    /**
     * Epoch milliseconds; until then handleState does nothing, and in HOST_RTP the HUD counts down
     * to it.
     */
    public long actionBlockUntil = 0;
    public ResourceKey<Level> fightDimension = null;
    /**
     * Held in seconds: startFight sets it from the clock divided by 1000, and the poll copies
     * opponent_last_seen.
     */
    public long opponentLastSeen = 0;

    /**
     * When true at match init, the poll jumps straight to the server's state instead of starting
     * at SAFETY_CHECK; SYNCING and reset clear it.
     */
    public boolean tpAutoCorrect = false;
    public boolean tpaAcceptedConfirmed = false;
    public boolean tpaRequestSent = false;

    public static OneVsOneManager getInstance() {
        if (INSTANCE == null) INSTANCE = new OneVsOneManager();
        return INSTANCE;
    }

    public void tick() {
        Minecraft mc = Minecraft.getInstance();
        // Without a player nothing runs: no poll, no state step, no HUD.
        if (mc.player == null) return;

        long now = System.currentTimeMillis();

        // 1) Container nur erlauben, wenn wir Settings brauchen
        if (isInputBlocked() && mc.screen != null) {
            boolean isContainer = mc.screen instanceof AbstractContainerScreen;
            // Only a container screen in HOST_SETTINGS or RESTORE_SETTINGS survives; any other
            // screen, chat included, is closed on every tick while input is blocked.
            boolean allowContainer = (currentState == MatchState.HOST_SETTINGS || currentState == MatchState.RESTORE_SETTINGS);

            // Sonst Screen schließen
            if (!allowContainer || !isContainer) {
                mc.setScreen(null);
            }
        }

        // 2) Pending TPA senden, sobald kein (globaler) Kampf mehr aktiv ist
        if (pendingTpAcceptTarget != null && !AutoTpaManager.isGlobalCombat()) {
            if (OneVsOneLogicHelper.runCmd("/tpaccept " + pendingTpAcceptTarget)) {
                LOGGER.info("[1vs1] Kampf vorbei/inaktiv. Sende verzögertes /tpaccept.");
            }
        }

        // 3) Poll-Takt
        int pollInterval =
                (currentState == MatchState.WAITING_FOR_HOST ||
                        currentState == MatchState.SYNCING ||
                        currentState == MatchState.SENDING_TPA) ? 250 :
                        (currentState == MatchState.FIGHTING) ? 1500 : 2000;

        // Strict comparison: in WAITING_FOR_HOST a poll fires once more than 250 ms have passed,
        // in FIGHTING after 1500 ms, and in every other state, IDLE included, after 2000 ms.
        if (now - lastPollTime > pollInterval) {
            lastPollTime = now;
            pollAPI();
        }

        handleState(now, mc);

        // The fight check runs on every tick in these two states, on top of the state handler
        // above.
        if (currentState == MatchState.FIGHTING || currentState == MatchState.PROXIMITY_CHECK) {
            OneVsOneLogicHelper.checkFightStatus(mc, this);
        }

        // 4) HUD
        if (currentState == MatchState.HOST_RTP && now < actionBlockUntil) {
            // Integer division floors, so 2900 ms left shows as "2s".
            long wait = (actionBlockUntil - now) / 1000;
            mc.player.displayClientMessage(Component.literal("§cServer Cooldown! Warte " + wait + "s..."), true);
        } else if (currentState == MatchState.PROXIMITY_CHECK) {
            mc.player.displayClientMessage(Component.literal("§eTPA angenommen. Suche Gegner... (Nicht sterben!)"), true);
        } else if (pendingTpAcceptTarget != null && AutoTpaManager.isGlobalCombat()) {
            mc.player.displayClientMessage(Component.literal("§6[1vs1] Warte auf Kampf-Ende für TPA..."), true);
        }
    }

    public boolean isInputBlocked() {
        // Blocks input in every state except IDLE, WAITING_FOR_HOST and ENDING.
        return currentState == MatchState.SYNCING ||
                currentState == MatchState.SAFETY_CHECK ||
                currentState == MatchState.HOST_RTP ||
                currentState == MatchState.HOST_SETTINGS ||
                currentState == MatchState.SENDING_TPA ||
                currentState == MatchState.WAITING_FOR_TPA ||
                currentState == MatchState.PROXIMITY_CHECK ||
                currentState == MatchState.FIGHTING ||
                currentState == MatchState.RESTORE_SETTINGS;
    }

    public boolean isFighting() { return currentState == MatchState.FIGHTING; }

    private void handleState(long now, Minecraft mc) {
        // IDLE and ENDING have no handler; ENDING is left through the delayed reset in
        // reportResult or through the poll.
        if (currentState == MatchState.IDLE || currentState == MatchState.ENDING) return;

        long duration = (now - stateStartTime) / 1000;
        // While the block is active no timeout fires, yet stateStartTime does not move, so
        // duration jumps forward once the block ends.
        if (now < actionBlockUntil) return;

        switch (currentState) {
            case SYNCING -> {
                // SYNCING lasts for one handled tick only.
                tpAutoCorrect = false;
                setState(MatchState.SAFETY_CHECK);
            }
            case SAFETY_CHECK -> OneVsOneLogicHelper.handleSafetyCheck(mc, this, duration);

            case HOST_RTP -> OneVsOneLogicHelper.handleHostRtp(this, duration);
            case HOST_SETTINGS -> OneVsOneLogicHelper.handleHostSettings(mc, this, duration);

            case WAITING_FOR_HOST -> {
                // 300 s, so the guest gives up five minutes after entering WAITING_FOR_HOST.
                if (duration > 300) {
                    OneVsOneAPI.sendLog(matchId, "ERROR", "Gast: Host Timeout");
                    reset();
                }
            }

            case SENDING_TPA -> OneVsOneLogicHelper.handleGuestSendingTpa(this, duration);

            case WAITING_FOR_TPA -> {
                // duration is in whole seconds, so the reminder fires at 70, 80, 90, 100, 110 and
                // 120 s; at 120 no reset yet, since 120 is not above 120, and the reset comes at
                // 121 s.
                if (duration > 60 && duration % 10 == 0) {
                    OneVsOneLogicHelper.runCmd("/msg " + opponentName + " Sende /tpa!");
                }
                if (duration > 120) {
                    OneVsOneAPI.sendLog(matchId, "ERROR", "Host: Kein TPA erhalten.");
                    reset();
                }
            }

            case PROXIMITY_CHECK -> OneVsOneLogicHelper.handleProximityCheck(mc, this, duration);

            case FIGHTING -> {
                // After 900 s, fifteen minutes, the fight ends as a draw.
                if (duration > 900) {
                    OneVsOneAPI.sendLog(matchId, "END", "Zeitlimit -> DRAW");
                    reportResult("DRAW");
                }
            }

            case RESTORE_SETTINGS -> {
                OneVsOneLogicHelper.handleRestoreSettings(mc, this, duration);
            }
        }
    }

    public void onChatMessage(Component message) {
        String text = message.getString().trim();
        // The helper receives plain text with surrounding whitespace trimmed.
        OneVsOneLogicHelper.analyzeChat(text, this);
    }

    public void onSettingsComplete() {
        LOGGER.info("[Manager] Settings fertig. Update API -> WAITING_FOR_TPA");
        // The API is told about WAITING_FOR_TPA before the local state changes, and the container
        // opened for the settings is closed last.
        OneVsOneAPI.sendUpdate(matchId, "set_state", "WAITING_FOR_TPA");
        OneVsOneAPI.sendLog(matchId, "INFO", "Host: Settings PUBLIC.");
        setState(MatchState.WAITING_FOR_TPA);

        if (Minecraft.getInstance().player != null) {
            Minecraft.getInstance().player.closeContainer();
        }
    }

    /**
     * Needs a player, since the HUD message dereferences it; records the fight dimension and the
     * opponent's last-seen time in seconds.
     */
    public void startFight() {
        setState(MatchState.FIGHTING);
        if (Minecraft.getInstance().level != null) {
            fightDimension = Minecraft.getInstance().level.dimension();
        }
        opponentLastSeen = System.currentTimeMillis() / 1000;
        Minecraft.getInstance().player.displayClientMessage(Component.literal("§c§lFIGHT! §fGegner gefunden."), true);
        OneVsOneAPI.sendUpdate(matchId, "start_fight", null);
    }

    /**
     * Meldet das Ergebnis. Als Host mit nicht-öffentlicher Ursprungs-Einstellung
     * wird zuerst auf RESTORE_SETTINGS gewechselt, sonst direkt auf ENDING.
     */
    public void reportResult(String winner) {
        // Makes repeated reports a no-op once a result has moved the match to ENDING or
        // RESTORE_SETTINGS, e.g. a time-limit draw after a helper report.
        if (currentState == MatchState.ENDING || currentState == MatchState.RESTORE_SETTINGS) return;

        // Host: ursprüngliche Einstellung war nicht PUBLIC -> Einstellungen wiederherstellen
        if (myRole == MatchRole.HOST
                && OneVsOneLogicHelper.originalSetting != OneVsOneLogicHelper.WarpSetting.UNKNOWN
                && OneVsOneLogicHelper.originalSetting != OneVsOneLogicHelper.WarpSetting.PUBLIC) {

            OneVsOneAPI.sendLog(matchId, "INFO", "Restore Settings...");
            // Reset clears the menu flags for the restore run; the original setting is its target and stays.
            OneVsOneLogicHelper.WarpSetting restoreTarget = OneVsOneLogicHelper.originalSetting;
            OneVsOneLogicHelper.resetSettingsLogic();
            OneVsOneLogicHelper.originalSetting = restoreTarget;
            setState(MatchState.RESTORE_SETTINGS);

            // The result is also sent on the restore path, but with no HUD message; "draw" is sent
            // only for the exact string "DRAW", and "win" with the winner name otherwise.
            OneVsOneAPI.sendResult(matchId, "DRAW".equals(winner) ? "draw" : "win", winner);
            return;
        }

        // Normalfall: sofort ENDING + result melden
        setState(MatchState.ENDING);
        OneVsOneAPI.sendResult(matchId, "DRAW".equals(winner) ? "draw" : "win", winner);

        Minecraft mc = Minecraft.getInstance();
        // Name compared case-insensitively, so "Steve" matches "steve"; a "DRAW" result shows
        // MATCH ENDE.
        if (winner.equalsIgnoreCase(mc.player.getName().getString())) {
            mc.player.displayClientMessage(Component.literal("§a[1vs1] GEWONNEN!"), true);
        } else {
            mc.player.displayClientMessage(Component.literal("§c[1vs1] MATCH ENDE."), true);
        }

        // ENDING holds for 5 s so the HUD message stays visible and polls don't reset early. The
        // wait runs on a separate thread, the reset itself on the client thread, and only while the
        // match is still ending, so a match initialised in the meantime is kept.
        new Thread(() -> {
            // An interrupted sleep is ignored and the reset is still scheduled.
            try { Thread.sleep(5000); } catch(Exception ignored){}
            mc.execute(() -> { if (currentState == MatchState.ENDING) reset(); });
        }).start();
    }

    public void reset() {
        // Returns to IDLE and clears the match fields; stateStartTime, opponentLastSeen and
        // lastPollTime keep their values.
        currentState = MatchState.IDLE;
        myRole = MatchRole.NONE;
        matchId = 0;
        opponentName = null;
        tpAutoCorrect = false;
        tpaAcceptedConfirmed = false;
        tpaRequestSent = false;

        actionBlockUntil = 0;
        pendingTpAcceptTarget = null;
        fightDimension = null;

        OneVsOneLogicHelper.resetSettingsLogic();
    }

    public void setState(MatchState newState) {
        currentState = newState;
        stateStartTime = System.currentTimeMillis();

        // The host records its dimension on entering PROXIMITY_CHECK; startFight overwrites it
        // later.
        if (newState == MatchState.PROXIMITY_CHECK && myRole == MatchRole.HOST) {
            if (Minecraft.getInstance().level != null) {
                fightDimension = Minecraft.getInstance().level.dimension();
            }
        }
    }

    private void pollAPI() {
        if (Minecraft.getInstance().player == null) return;
        // The own name both identifies the poll and decides the role below.
        String me = Minecraft.getInstance().player.getName().getString();

        OneVsOneAPI.pollForUser(me, response -> {
            // A null response changes nothing, so a failed poll does not end a running match.
            if (response == null) return;
            if (response.has("action") && response.get("action").getAsString().equals("process_match")) {
                // Expects match_id, p1, p2, match_state and status in every process_match
                // response.
                int newId = response.get("match_id").getAsInt();
                String p1 = response.get("p1").getAsString();
                String p2 = response.get("p2").getAsString();
                String serverState = response.get("match_state").getAsString();

                if (response.has("opponent_last_seen")) {
                    opponentLastSeen = response.get("opponent_last_seen").getAsLong();
                }

                // Init
                if (matchId != newId || currentState == MatchState.IDLE) {
                    matchId = newId;
                    if (me.equalsIgnoreCase(p1)) { myRole = MatchRole.HOST; opponentName = p2; }
                    else if (me.equalsIgnoreCase(p2)) { myRole = MatchRole.GUEST; opponentName = p1; }

                    OneVsOneAPI.sendLog(matchId, "INFO", "Match Init ("+myRole+")");
                    // Settings flags are cleared for each new match before any state is chosen.
                    OneVsOneLogicHelper.resetSettingsLogic();

                    // Auto-correct mode: FIGHTING starts the fight at once, a GUEST whose host
                    // already waits for TPA sends it, and otherwise an IDLE client goes to
                    // SYNCING.
                    if (tpAutoCorrect) {
                        if ("FIGHTING".equals(serverState)) startFight();
                        else if ("WAITING_FOR_TPA".equals(serverState) && myRole == MatchRole.GUEST) {
                            LOGGER.info("[1vs1] Host bereit. Sende TPA.");
                            setState(MatchState.SENDING_TPA);
                        }
                        else if (currentState == MatchState.IDLE) setState(MatchState.SYNCING);
                    } else if (currentState != MatchState.SAFETY_CHECK) {
                        setState(MatchState.SAFETY_CHECK);
                    }
                }

                // Fallback Gast TPA
                if (matchId == newId && myRole == MatchRole.GUEST && "WAITING_FOR_TPA".equals(serverState)) {
                    if (currentState == MatchState.WAITING_FOR_HOST) {
                        LOGGER.info("[1vs1] Host bereit (API). Sende TPA.");
                        setState(MatchState.SENDING_TPA);
                    }
                }

                // Fallback startFight
                if (matchId == newId && "FIGHTING".equals(serverState)) {
                    if (currentState == MatchState.PROXIMITY_CHECK) {
                        startFight();
                    }
                }

                String st = response.get("status").getAsString();
                // A finished or cancelled match resets at once, even from ENDING or
                // RESTORE_SETTINGS, cutting short the 5 s wait or the restore.
                if ("finished".equals(st) || "cancelled".equals(st)) reset();

            } else {
                // Kein Match mehr: resetten, außer bei Ende oder Settings-Restore
                if (currentState != MatchState.IDLE
                        && currentState != MatchState.ENDING
                        && currentState != MatchState.RESTORE_SETTINGS) {
                    reset();
                }
            }
        });
    }
}
