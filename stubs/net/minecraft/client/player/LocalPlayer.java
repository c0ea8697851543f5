// Stand-in for Minecraft's LocalPlayer: the player at this client, with chat, action bar, sounds and containers.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    public AbstractContainerMenu containerMenu;
    private final Minecraft minecraft;
    private String actionBar = "";
    private long actionBarShown;

    public LocalPlayer(Minecraft minecraft, GameProfile profile, ClientPacketListener connection) {
        super(profile);
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /** A chat line, or the action bar, which shows a text again only when it changes or after 3 seconds. */
    public void displayClientMessage(Component message, boolean overlay) {
        if (!overlay) {
            minecraft.chat.addMessage(message);
            return;
        }
        long now = System.currentTimeMillis();
        if (!message.getString().equals(actionBar) || now - actionBarShown > 3000) {
            actionBar = message.getString();
            actionBarShown = now;
            minecraft.show("[Actionbar] " + actionBar);
        }
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        minecraft.show("[Sound] " + sound.location() + " volume " + volume + " pitch " + pitch);
    }

    public void closeContainer() {
        if (containerMenu != null) minecraft.show("[Server] close container " + containerMenu.containerId);
        // Sets null here, unlike Minecraft, which falls back to the player's inventory menu.
        containerMenu = null;
        minecraft.setScreen(null);
    }
}
