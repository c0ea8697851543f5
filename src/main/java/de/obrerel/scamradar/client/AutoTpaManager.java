package de.obrerel.scamradar.client;

import de.obrerel.scamradar.features.onevsone.OneVsOneManager;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Auto-answers teleport requests on the target server and hides the server echoes of its own
 * answers.
 */
public class AutoTpaManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("ScamRadar");

    // --- CACHED PATTERNS ---
    private static final Pattern STRIP_COLOR_PATTERN = Pattern.compile("(?i)§[0-9A-FK-OR]");

    // Pattern für Buttons ("Annehmen", "Ablehnen")
    private static final Pattern PATTERN_BUTTONS = Pattern.compile("Annehmen|Ablehnen|/tpaccept|/tpdeny", Pattern.CASE_INSENSITIVE);

    // Pattern für Server-Antworten (Erfolg/Fehlschlag)
    // Server-Antwort, wenn die Anfrage angenommen wurde
    private static final Pattern PATTERN_ACCEPTED_MSG = Pattern.compile("hat deine Teleportations-Anfrage angenommen", Pattern.CASE_INSENSITIVE);

    // Server-Antwort, wenn die Anfrage abgelehnt wurde
    private static final Pattern PATTERN_DENIED_MSG = Pattern.compile("hat die Teleportations-Anfrage abgelehnt", Pattern.CASE_INSENSITIVE);

    // --- STATE ---
    public static boolean hasFeature = false;
    public static String modeTpa = "manual";
    public static String modeTpaHere = "manual";

    // Zeitstempel für den Cooldown nach einer Aktion
    private static long lastAutoActionTime = 0;

    // === KAMPF-CHECK LOGIK ===
    private static long lastCombatTime = 0;

    public static void updateCombatTime() {
        lastCombatTime = System.currentTimeMillis();
    }

    /**
     * True for 2000 ms after the last updateCombatTime call; at startup lastCombatTime is 0, so
     * this is false.
     */
    public static boolean isGlobalCombat() {
        return System.currentTimeMillis() - lastCombatTime < 2000;
    }

    // Listen
    public static Set<String> tpaWhitelist = new HashSet<>();
    public static Set<String> tpaHereWhitelist = new HashSet<>();
    public static Set<String> tpaBlacklist = new HashSet<>();
    public static Set<String> tpaHereBlacklist = new HashSet<>();

    /**
     * Returns true when the message should be hidden from chat; false lets it through.
     */
    public static boolean onChatMessage(Component message) {

        if (!ScamRadarClientLogic.onHugoServer) return false;

        // Nicht filtern wenn 1v1 aktiv ist!
        if (OneVsOneManager.getInstance().currentState != OneVsOneManager.MatchState.IDLE) {
            return false;
        }

        // === Verhindert AutoTPA im Kampf ===
        if (isGlobalCombat()) return false;

        // Raw text keeps colour codes; the coarse keyword filter below runs on it, pattern
        // matching runs on the stripped text.
        String rawText = message.getString();

        // Bereinigung
        String cleanText = STRIP_COLOR_PATTERN.matcher(rawText).replaceAll("").trim();

        // --- ANTWORTEN & BUTTONS ---
        // Wir filtern diese Nachrichten, aber NUR wenn wir kürzlich selbst eine Aktion (Auto-Accept/Deny) ausgeführt haben.
        // (Wir nutzen ein 5 Sekunden Zeitfenster, um sicherzugehen)
        if (hasFeature && System.currentTimeMillis() - lastAutoActionTime < 5000) {

            // 1. "hat deine Teleportations-Anfrage angenommen."
            if (PATTERN_ACCEPTED_MSG.matcher(cleanText).find()) {
                return true; // Blockieren
            }

            // 2. "hat die Teleportations-Anfrage abgelehnt."
            if (PATTERN_DENIED_MSG.matcher(cleanText).find()) {
                return true; // Blockieren
            }

            // 3. Die klickbaren Buttons (oft [Annehmen] [Ablehnen] oder /tpaccept ...)
            if (PATTERN_BUTTONS.matcher(cleanText).find()) {
                return true; // Blockieren
            }
        }

        // 1. Grober Filter
        if (!rawText.contains("Teleport") && !rawText.contains("teleport") && !rawText.contains("tpaccept")) {
            return false;
        }

        // Ab hier: Nur eigene Funktion prüfen
        if (!hasFeature) return false;

        // 1. TPA Erkennung
        // Ziel: "hat dir eine Teleportations-Anfrage gesendet"
        // Code: Wir suchen den String OHNE Ende ("gesendet"),
        // um Probleme mit "geschickt" statt "gesendet" zu umgehen.
        String tpaTrigger = "hat dir eine Teleportations-Anfrage";

        // The TPA check runs first; a message matching both triggers is handled as TPA only.
        if (cleanText.contains(tpaTrigger)) {
            String sender = extractSenderName(cleanText, tpaTrigger);
            if (sender != null && !sender.isEmpty()) {
                LOGGER.info("[ScamRadar] TPA erkannt von: " + sender);
                return handleRequest(sender, "tpa", modeTpa, tpaWhitelist, tpaBlacklist);
            }
        }

        // 2. TPA Here Erkennung
        // Ziel: "hat gefragt, ob du dich zu ihm teleportieren moechtest."
        // Wir nehmen nur "hat gefragt, ob du dich zu ihm teleportieren" (ab "moechtest" ist gefaehrlich wg. Umlaut)
        String tpaHereTrigger = "hat gefragt, ob du dich zu ihm teleportieren";

        if (cleanText.contains(tpaHereTrigger)) {
            String sender = extractSenderName(cleanText, tpaHereTrigger);
            if (sender != null && !sender.isEmpty()) {
                LOGGER.info("[ScamRadar] TPAHERE erkannt von: " + sender);
                return handleRequest(sender, "tpahere", modeTpaHere, tpaHereWhitelist, tpaHereBlacklist);
            }
        }

        return false;
    }

    /**
     * Returns the last whitespace-separated token before the trigger that still has at least 3
     * allowed characters, else null. Example: "[VIP] Max_99: hat dir..." gives "Max_99".
     */
    private static String extractSenderName(String fullText, String triggerPhrase) {
        try {
            int index = fullText.indexOf(triggerPhrase);
            if (index == -1) return null;

            // Alles VOR dem Trigger-Text holen
            String prefixPart = fullText.substring(0, index).trim();
            if (prefixPart.isEmpty()) return null;

            // Zerlegen nach Leerzeichen
            String[] parts = prefixPart.split("\\s+");

            // Wir gehen von hinten durch (Rückwärts), um den Namen direkt vor dem Verb zu finden
            for (int i = parts.length - 1; i >= 0; i--) {
                String candidate = parts[i];

                // Prefix in Klammern am Anfang und Doppelpunkt am Ende entfernen
                candidate = candidate.replaceAll("^[\\[\\(].*?[\\]\\)]", ""); // Klammern am Anfang weg
                if (candidate.endsWith(":")) candidate = candidate.substring(0, candidate.length() - 1);

                // Nur alphanumerische Zeichen, '_' und '.' erlauben (Namenskonvention)
                String cleanName = candidate.replaceAll("[^a-zA-Z0-9_.]", "");

                // Wenn wir einen plausiblen Namen gefunden haben (min. 3 Chars)
                if (cleanName.length() >= 3) {
                    return cleanName;
                }
            }
            return null;
        } catch (Exception e) {
            LOGGER.error("[ScamRadar] Name Extraction Failed", e);
            return null;
        }
    }

    /**
     * Returns true only if a command was scheduled; "manual", "off" and unknown modes leave
     * command null and return false.
     */
    private static boolean handleRequest(String sender, String type, String mode, Set<String> whitelist, Set<String> blacklist) {
        if ("manual".equalsIgnoreCase(mode) || "off".equalsIgnoreCase(mode)) return false;

        // The lists hold lowercase names (see parseList), so lookup uses the lowercased sender
        // while the command keeps the original casing.
        String senderLower = sender.toLowerCase();
        String command = null;
        String actionText = "";

        if ("deny".equalsIgnoreCase(mode)) {
            command = "tpdeny " + sender;
            actionText = "abgelehnt";
        } else if ("all".equalsIgnoreCase(mode)) {
            command = "tpaccept " + sender;
            actionText = "angenommen";
        } else if ("whitelist".equalsIgnoreCase(mode)) {
            if (whitelist.contains(senderLower)) {
                command = "tpaccept " + sender;
                actionText = "angenommen (Whitelist)";
            } else {
                command = "tpdeny " + sender;
                actionText = "abgelehnt (Nicht auf Whitelist)";
            }
        } else if ("blacklist".equalsIgnoreCase(mode)) {
            if (blacklist.contains(senderLower)) {
                command = "tpdeny " + sender;
                actionText = "abgelehnt (Blacklist)";
            } else {
                command = "tpaccept " + sender;
                actionText = "angenommen";
            }
        }

        if (command != null) {
            executeCommand(command, sender, type, actionText);
            return true;
        }
        return false;
    }

    /**
     * The timestamp is set before the delay so the 5000 ms echo-hiding window in onChatMessage
     * covers the server's reply.
     */
    private static void executeCommand(String command, String sender, String type, String actionText) {
        lastAutoActionTime = System.currentTimeMillis();
        new Thread(() -> {
            // Waits 600 ms off the game thread, then hands the send back to the client thread; an
            // interrupt skips the rest of the wait and still sends.
            try { Thread.sleep(600); } catch (InterruptedException ignored) {}
            Minecraft.getInstance().execute(() -> {
                // If the player left during the wait, nothing is sent.
                if (Minecraft.getInstance().player != null) {
                    Minecraft.getInstance().player.connection.sendCommand(command);
                    sendClientMsg("§8[§aAutoTPA§8] §7Anfrage von §e" + sender + " §7(" + type + ") wurde automatisch §e" + actionText + "§7.");
                }
            });
        }).start();
    }

    private static void sendClientMsg(String text) {
        if (Minecraft.getInstance().player != null) {
            Minecraft.getInstance().player.displayClientMessage(Component.literal(text), false);
        }
    }

    /**
     * Splits on commas, drops disallowed characters and lowercases; null or empty input gives an
     * empty set. Example: " Max_1 , ,Bob!" gives {"max_1", "bob"}.
     */
    public static Set<String> parseList(String raw) {
        Set<String> set = new HashSet<>();
        if (raw == null || raw.isEmpty()) return set;
        String[] parts = raw.split(",");
        for (String p : parts) {
            String clean = p.trim().replaceAll("[^a-zA-Z0-9_.]", "");
            if (!clean.isEmpty()) set.add(clean.toLowerCase());
        }
        return set;
    }
}
