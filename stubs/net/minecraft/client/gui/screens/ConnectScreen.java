// Stand-in for Minecraft's ConnectScreen: connecting joins the stand-in world as that server.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;

public class ConnectScreen {
    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address, ServerData data, boolean quickPlay, Object transferState) {
        minecraft.show("[Game] Connecting to " + address.getHost() + ":" + address.getPort() + " with server entry '" + data.name
                + "' (" + data.ip + ", resource packs " + data.getResourcePackStatus() + ")");
        // Joins at once, while Minecraft opens a connecting screen and connects in the background.
        minecraft.joinWorld(data);
    }
}
