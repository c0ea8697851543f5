/*
 * Hooks the chat component's addMessage method twice on the client, and both hooks only act while
 * ScamRadarClientLogic.onHugoServer is set. The injection records chat authors as seen players,
 * passes every message to the 1v1 manager and can drop a message before it is stored. The argument
 * rewrite looks up the author's cosmetic and scam-risk data and puts symbols and labels in front
 * of the message. Both hooks use require = 0, so if the addMessage signature is missing they are
 * skipped instead of failing the mod load.
 */
package de.obrerel.scamradar.mixin;

import de.obrerel.scamradar.client.AutoTpaManager;
import de.obrerel.scamradar.client.ChatCleaner;
import de.obrerel.scamradar.client.ScamDataManager;
import de.obrerel.scamradar.client.ScamRadarClientLogic;
import de.obrerel.scamradar.config.ModConfig;
import de.obrerel.scamradar.cosmetics.CosmeticData;
import de.obrerel.scamradar.cosmetics.CosmeticManager;
import de.obrerel.scamradar.features.onevsone.OneVsOneManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ChatComponent.class)
public class ChatMixin {

    /**
     * Anchored at the start: an optional bracketed tag, an optional all-caps word, then the author
     * and a colon; for "[VIP] MOD Alex_2: hi" group 3 is "Alex_2".
     */
    private static final Pattern PLAYER_CHAT_PATTERN = Pattern.compile("^(?:\\[([a-zA-Z0-9]+)\\]\\s+)?(?:([A-Z]+)\\s+)?([a-zA-Z0-9_.]+):");
    /**
     * Not anchored: finds the first word directly before ':', '>', '»' or '->'; for "[Shop] Alex »
     * hi" group 1 is "Alex".
     */
    private static final Pattern NAME_BEFORE_SEPARATOR = Pattern.compile("\\b([a-zA-Z0-9_.]+)\\s*(?:[:>»]|\\-\\>)");

    @Inject(method = "addMessage(Lnet/minecraft/network/chat/Component;)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void onAddMessage(Component message, CallbackInfo ci) {
        if (!ScamRadarClientLogic.onHugoServer) return;

        String rawText = message.getString();
        // Legacy § formatting codes can sit inside literal text, so they are removed first to let
        // the pattern see bare names.
        String cleanText = rawText.replaceAll("(?i)§[0-9A-FK-OR]", "").trim();
        // A message without a colon can never match PLAYER_CHAT_PATTERN, so the regex is skipped
        // for it.
        if (cleanText.contains(":")) {
            Matcher matcher = PLAYER_CHAT_PATTERN.matcher(cleanText);
            if (matcher.find()) {
                String name = matcher.group(3);
                if (name != null && !name.equalsIgnoreCase("System")) {
                    ScamDataManager.getInstance().addSeenPlayer(name);
                }
            }
        }

        // This runs before the hide check, so the 1v1 manager also sees messages that end up
        // hidden.
        OneVsOneManager.getInstance().onChatMessage(message);
        // The order matters because of short-circuiting: when ChatCleaner hides a message,
        // AutoTpaManager never receives it. Cancelling stops the original addMessage, so the
        // message never reaches the chat history.
        if (ChatCleaner.shouldHide(message) || AutoTpaManager.onChatMessage(message)) {
            ci.cancel();
        }
    }

    /**
     * Replaces the message argument before addMessage uses it. The result is either the untouched
     * message or a new empty component that holds the prefix parts with the message appended last.
     */
    @ModifyVariable(method = "addMessage(Lnet/minecraft/network/chat/Component;)V", at = @At("HEAD"), argsOnly = true, require = 0)
    private Component modifyMessage(Component message) {
        if (!ScamRadarClientLogic.onHugoServer) return message;

        ModConfig config = ModConfig.getInstance();
        if (!config.chatEnabled) return message;

        String rawText = message.getString();
        String username = extractUsernameSmart(rawText);

        if (username == null) return message;

        CosmeticData cosmetic = CosmeticManager.getInstance().getCosmetic(username);
        ScamDataManager.PlayerRiskCheck risk = ScamDataManager.getInstance().checkPlayer(username);

        MutableComponent prefix = Component.empty();
        boolean hasPrefix = false;

        // Cosmetics only count as a prefix when the symbol or the text is non-empty, and the
        // colour falls back to gold.
        if (cosmetic != null && cosmetic.showChat) {
            ChatFormatting col = getChatFormatting(cosmetic.color);

            if (cosmetic.symbol != null && !cosmetic.symbol.isEmpty()) {
                prefix.append(Component.literal(cosmetic.symbol + " ").withStyle(col));
                hasPrefix = true;
            }
            if (cosmetic.text != null && !cosmetic.text.isEmpty()) {
                prefix.append(Component.literal(cosmetic.text + " ").withStyle(col, ChatFormatting.BOLD));
                hasPrefix = true;
            }
        }

        // A flagged player gets the warning block, and the trusted tick is only checked when the
        // player is not flagged, so the two never appear together.
        boolean shouldFlag = ScamDataManager.getInstance().shouldFlagPlayer(username);

        if (shouldFlag) {
            if (config.chatShowSymbol) {
                prefix.append(Component.literal("⚠ ").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
            }

            if (config.chatShowProb) {
                String label;
                TextColor color;

                // A verified scammer outranks the probability, and a probability of 0 or less
                // falls through to REPORTED.
                if (risk.isVerifiedScammer) {
                    label = "SCAM";
                    color = TextColor.fromLegacyFormat(ChatFormatting.DARK_RED);
                } else if (risk.scamProb > 0) {
                    // The label is rounded but the colour uses the raw value: 79.6 shows "80%" in
                    // gold, not red.
                    label = String.format("%.0f%%", risk.scamProb);
                    if (risk.scamProb >= 80) color = TextColor.fromLegacyFormat(ChatFormatting.RED);
                    else if (risk.scamProb >= 50) color = TextColor.fromLegacyFormat(ChatFormatting.GOLD);
                    else color = TextColor.fromLegacyFormat(ChatFormatting.YELLOW);
                } else {
                    label = "REPORTED";
                    color = TextColor.fromLegacyFormat(ChatFormatting.YELLOW);
                }

                MutableComponent rateText = Component.literal("[" + label + "] ");
                rateText.setStyle(Style.EMPTY.withColor(color).withBold(true));
                prefix.append(rateText);
            }

            if (config.chatShowReports24h && risk.reportCount > 0) {
                prefix.append(Component.literal("(" + risk.reportCount + " Reps) ").withStyle(ChatFormatting.GOLD));
            }

            hasPrefix = true;
        } else if (risk.isTrusted && config.chatShowSymbol) {
            prefix.append(Component.literal("✔ ").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
            hasPrefix = true;
        }

        if (hasPrefix) {
            prefix.append(message);
            return prefix;
        }

        return message;
    }

    /**
     * Only the first separator match is checked. If that word is outside 3 to 16 characters or is
     * "System" or "Du", the method returns null without trying later words, so "Hi: Alex: x" gives
     * null.
     */
    private String extractUsernameSmart(String text) {
        if (text == null || text.isEmpty()) return null;
        String clean = text.replaceAll("(?i)§[0-9A-FK-OR]", "").trim();

        Matcher matcher = NAME_BEFORE_SEPARATOR.matcher(clean);
        if (matcher.find()) {
            String name = matcher.group(1);
            if (name != null && name.length() >= 3 && name.length() <= 16 && !name.equalsIgnoreCase("System") && !name.equalsIgnoreCase("Du")) {
                return name;
            }
        }

        return null;
    }

    /**
     * Maps a cosmetic colour name to the ChatFormatting constant with the same upper-cased name,
     * so "dark_aqua" gives DARK_AQUA. Null, empty or unknown names such as "purple", where valueOf
     * throws, give GOLD.
     */
    private ChatFormatting getChatFormatting(String colorName) {
        try {
            if (colorName == null || colorName.isEmpty()) return ChatFormatting.GOLD;
            return ChatFormatting.valueOf(colorName.toUpperCase());
        } catch (Exception e) {
            return ChatFormatting.GOLD;
        }
    }
}
