/*
 * Registers a client-side /badge command each time the client command registration event fires. It
 * answers from CosmeticManager with the local player's own badge, looked up by the player's name,
 * and prints section-sign formatted lines through ReportCommand.sendMsg.
 */
package de.obrerel.scamradar.cosmetics;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import de.obrerel.scamradar.client.ReportCommand;

import dev.architectury.event.events.client.ClientCommandRegistrationEvent;

import net.minecraft.client.Minecraft;

/**
 * /badge zeigt das eigene Abzeichen, wie es der letzte Sync geliefert hat.
 */
public class BadgeCommand {

    public static void register() {
        ClientCommandRegistrationEvent.EVENT.register((dispatcher, context) -> {
            registerCommand(dispatcher);
        });
    }

    /**
     * Generic over the source type so it accepts whatever dispatcher the event passes; the source
     * itself is never read.
     */
    private static <S> void registerCommand(CommandDispatcher<S> dispatcher) {
        dispatcher.register(LiteralArgumentBuilder.<S>literal("badge")
                .executes(context -> {
                    // Ends with result 0 and no badge output when ReportCommand.checkServer()
                    // returns false.
                    if (!ReportCommand.checkServer()) return 0;
                    String name = Minecraft.getInstance().player.getName().getString();
                    CosmeticData badge = CosmeticManager.getInstance().getCosmetic(name);
                    // A missing badge still counts as success (1), only with a notice.
                    if (badge == null) {
                        ReportCommand.sendMsg("§7Du hast kein Abzeichen.");
                        return 1;
                    }
                    ReportCommand.sendMsg("§8--------------------------------");
                    ReportCommand.sendMsg("§7Dein Abzeichen: §e" + badge.symbol + " " + badge.text);
                    // The colour is printed as its stored name, e.g. "gold" when the sync gave
                    // none.
                    ReportCommand.sendMsg("§7Farbe: §e" + badge.color);
                    ReportCommand.sendMsg("§7Im Chat: " + (badge.showChat ? "§aAn" : "§cAus") + " §7| Über dem Kopf: " + (badge.showOverhead ? "§aAn" : "§cAus"));
                    ReportCommand.sendMsg("§8--------------------------------");
                    return 1;
                }));
    }
}
