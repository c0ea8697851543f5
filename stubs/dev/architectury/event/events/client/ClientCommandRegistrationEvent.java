// Stand-in for Architectury's ClientCommandRegistrationEvent: fired when the client commands are built.
package dev.architectury.event.events.client;

import com.mojang.brigadier.CommandDispatcher;

import dev.architectury.event.Event;

import net.minecraft.commands.CommandBuildContext;

public interface ClientCommandRegistrationEvent {
    Event<ClientCommandRegistrationEvent> EVENT = new Event<>();

    void register(CommandDispatcher<ClientCommandSourceStack> dispatcher, CommandBuildContext context);

    interface ClientCommandSourceStack {
    }
}
