// Stand-in for Minecraft's Player: a player in the world with a name and health.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class Player extends Entity {
    private final GameProfile gameProfile;
    private float health = 20.0f;
    /** Ticks left of the red flash after a hit, counted down each tick. */
    public int hurtTime;

    public Player(GameProfile gameProfile) {
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() { return gameProfile; }

    public Component getName() { return Component.literal(gameProfile.getName()); }

    /** The name tag shown over the player's head. */
    public Component getDisplayName() { return getName(); }

    public float getHealth() { return health; }

    /**
     * Unlike Minecraft, not capped at the maximum health.
     */
    public void setHealth(float health) { this.health = Math.max(0.0f, health); }

    public boolean isDeadOrDying() { return health <= 0.0f; }

    public boolean isAlive() { return health > 0.0f; }
}
