// Stand-in for Minecraft's PlayerTeam: a scoreboard team with the prefix shown before its players' names.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

public class PlayerTeam {
    private final Component playerPrefix;

    public PlayerTeam(Component playerPrefix) { this.playerPrefix = playerPrefix; }

    public Component getPlayerPrefix() { return playerPrefix; }
}
