/*
 * Rewrites the value that Player.getDisplayName returns, on each call, while
 * ScamRadarClientLogic.onHugoServer is set and overhead labels are enabled. It combines the
 * player's cosmetic prefix with the same kind of scam-risk labels as the chat hook, controlled
 * here by the overhead settings, and appends the original name last. Any Throwable raised along
 * the way is swallowed, which leaves the vanilla name in place.
 */
package de.obrerel.scamradar.mixin;

import de.obrerel.scamradar.client.ScamDataManager;
import de.obrerel.scamradar.client.ScamRadarClientLogic;
import de.obrerel.scamradar.config.ModConfig;
import de.obrerel.scamradar.cosmetics.CosmeticData;
import de.obrerel.scamradar.cosmetics.CosmeticManager;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class NameTagMixin {

    @Inject(method = "getDisplayName()Lnet/minecraft/network/chat/Component;", at = @At("RETURN"), cancellable = true)
    private void onGetDisplayName(CallbackInfoReturnable<Component> cir) {
        try {
            if (!ScamRadarClientLogic.onHugoServer) return;

            ModConfig config = ModConfig.getInstance();
            if (!config.overheadEnabled) return;

            // The double cast is the usual Mixin way to reach the target instance, since this
            // class does not extend Player.
            Player player = (Player) (Object) this;
            String username = player.getName().getString();
            Component originalName = cir.getReturnValue();

            MutableComponent prefix = Component.empty();
            boolean hasPrefix = false;

            CosmeticData cosmetic = CosmeticManager.getInstance().getCosmetic(username);
            if (cosmetic != null && cosmetic.showOverhead) {
                ChatFormatting color = getChatFormatting(cosmetic.color);

                if (cosmetic.symbol != null && !cosmetic.symbol.isEmpty()) {
                    prefix.append(Component.literal(cosmetic.symbol + " ").withStyle(color));
                }
                if (cosmetic.text != null && !cosmetic.text.isEmpty()) {
                    prefix.append(Component.literal(cosmetic.text + " ").withStyle(color, ChatFormatting.BOLD));
                }
                // Unlike in chat, an overhead cosmetic that is switched on always counts as a
                // prefix, even when symbol and text are both empty, so the name is still wrapped.
                hasPrefix = true;
            }

            ScamDataManager.PlayerRiskCheck risk = ScamDataManager.getInstance().checkPlayer(username);
            boolean shouldFlag = ScamDataManager.getInstance().shouldFlagPlayer(username);

            if (shouldFlag) {
                if (config.overheadShowSymbol) {
                    prefix.append(Component.literal("⚠ ").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
                }

                if (config.overheadShowProb) {
                    // These defaults apply when the player is not verified and the probability is
                    // 0 or less; probabilities under 50 also keep yellow. Verified players read
                    // "SCAMMER" here, not "SCAM" as in chat.
                    String label = "REPORTED";
                    ChatFormatting col = ChatFormatting.YELLOW;

                    if (risk.isVerifiedScammer) {
                        label = "SCAMMER";
                        col = ChatFormatting.DARK_RED;
                    } else if (risk.scamProb > 0) {
                        label = String.format("%.0f%%", risk.scamProb);
                        // The colour compares the unrounded value, so 49.7 prints "50%" but stays
                        // yellow.
                        if (risk.scamProb >= 80) col = ChatFormatting.RED;
                        else if (risk.scamProb >= 50) col = ChatFormatting.GOLD;
                    }

                    prefix.append(Component.literal("[" + label + "] ").withStyle(col, ChatFormatting.BOLD));
                }

                if (config.overheadShowReports24h && risk.reportCount > 0) {
                    prefix.append(Component.literal("(" + risk.reportCount + " Reps) ").withStyle(ChatFormatting.GOLD));
                }

                hasPrefix = true;
            } else if (risk.isTrusted && config.overheadShowSymbol) {
                prefix.append(Component.literal("✔ ").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
                hasPrefix = true;
            }

            if (hasPrefix) {
                prefix.append(originalName);
                cir.setReturnValue(prefix);
            }
        } catch (Throwable t) {
            // Ignoriere Fehler stillschweigend
        }
    }

    /**
     * Uses the same fallback as in chat: unknown, null or empty names give GOLD.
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
