// Stand-in for Minecraft's PlayerInfo: one entry of the tab list.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.scores.PlayerTeam;

public class PlayerInfo {
    private final GameProfile profile;
    private final PlayerTeam team;

    public PlayerInfo(GameProfile profile, PlayerTeam team) {
        this.profile = profile;
        this.team = team;
    }

    public GameProfile getProfile() { return profile; }

    public PlayerTeam getTeam() { return team; }
}
