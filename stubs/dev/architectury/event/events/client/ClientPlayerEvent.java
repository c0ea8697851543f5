// Stand-in for Architectury's ClientPlayerEvent: the local player joins or leaves a world.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;

import net.minecraft.client.player.LocalPlayer;

public interface ClientPlayerEvent {
    Event<ClientPlayerJoin> CLIENT_PLAYER_JOIN = new Event<>();
    Event<ClientPlayerQuit> CLIENT_PLAYER_QUIT = new Event<>();

    interface ClientPlayerJoin {
        void join(LocalPlayer player);
    }

    interface ClientPlayerQuit {
        void quit(LocalPlayer player);
    }
}
