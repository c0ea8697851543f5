// Stand-in for Minecraft's MultiPlayerGameMode: sends the player's container clicks to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        // Only reports the click, while Minecraft also applies it to the open menu before sending
        // it.
        minecraft.show("[Server] click container " + containerId + " slot " + slotId + " button " + mouseButton + " " + clickType);
    }
}
