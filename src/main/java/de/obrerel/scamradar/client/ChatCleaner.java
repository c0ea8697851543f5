/*
 * Decides whether an incoming chat message should be hidden while on the target server. shouldHide
 * strips color codes, then checks in order for blank spacer lines, vote announcements and
 * rule-break info notices, each gated by hasFeature and its own flag. Last, if the config enables
 * chat muting, it takes a sender name from extractUsername and asks the scam data manager whether
 * that player is flagged. The flags are public static fields, so whoever sets them controls the
 * filtering.
 */
package de.obrerel.scamradar.client;

import de.obrerel.scamradar.config.ModConfig;

import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;

public class ChatCleaner {

    public static boolean hasFeature = false;
    public static boolean filterVotes = true;
    public static boolean filterInfo = true;
    public static boolean filterClear = true;

    private static final Pattern PATTERN_VOTE = Pattern.compile("Votes\\s*»\\s*.*?\\s*hat für den Server gevotet", Pattern.CASE_INSENSITIVE);
    private static final Pattern PATTERN_INFO = Pattern.compile("\\[Info\\]\\s*Regelbrecher im Chat", Pattern.CASE_INSENSITIVE);

    /**
     * Prüft, ob eine Nachricht gefiltert werden soll.
     */
    public static boolean shouldHide(Component message) {
        // Gatekeeper: Nur auf dem Zielserver
        if (!ScamRadarClientLogic.onHugoServer) return false;

        String text = message.getString();

        // Farben entfernen für sauberen Vergleich
        String cleanText = text.replaceAll("(?i)§[0-9A-FK-OR]", "").trim();

        // 1. Leere Nachrichten (Spacer)
        // Blockiert Nachrichten, die nur Leerzeichen oder Farbcodes enthalten
        if (hasFeature && filterClear && (cleanText.isEmpty() || cleanText.matches("^[\\s\\n]*$"))) {
            return true;
        }

        // 2. Votes filtern
        if (hasFeature && filterVotes && PATTERN_VOTE.matcher(cleanText).find()) {
            return true;
        }

        // 3. Info Nachrichten filtern ([Info] Regelbrecher...)
        if (hasFeature && filterInfo && PATTERN_INFO.matcher(cleanText).find()) {
            return true;
        }

        // 4. Chat von markierten Spielern ausblenden
        var config = ModConfig.getInstance();
        // The mute check ignores hasFeature, so it applies whenever actMuteChat is set, even with
        // the other filters off.
        if (config.actMuteChat) {
            String username = extractUsername(cleanText);
            if (username != null && ScamDataManager.getInstance().shouldFlagPlayer(username)){
                return true;
            }
        }

        return false;
    }

    private static String extractUsername(String cleanText) {
        try {
            int splitIndex = -1;
            // Separators are tried in a fixed order, and the first kind found wins. For example,
            // in "[Mod] Steve: hi" the ": " at index 11 splits off "[Mod] Steve", and its last
            // token, "Steve", becomes the name.
            if (cleanText.contains(": ")) {
                splitIndex = cleanText.indexOf(": ");
            } else if (cleanText.contains(" > ")) {
                splitIndex = cleanText.indexOf(" > ");
            } else if (cleanText.contains(" » ")) {
                splitIndex = cleanText.indexOf(" » ");
            }

            // Angle-bracket chat such as "<Alex> hello" is handled only when none of the other
            // separators appear.
            if (splitIndex == -1 && cleanText.startsWith("<") && cleanText.contains("> ")) {
                splitIndex = cleanText.indexOf("> ");
            }

            if (splitIndex == -1) return null;

            String prefix = cleanText.substring(0, splitIndex);
            String[] parts = prefix.split(" ");
            if (parts.length <= 0) return null;

            String name = parts[parts.length - 1];
            name = name.replaceAll("[^a-zA-Z0-9_.]", "");

            // Names shorter than three allowed characters after filtering are rejected, which also
            // drops tokens that were only symbols.
            if (name.length() < 3) return null;

            return name;
        } catch (Exception e) {
            return null;
        }
    }
}
