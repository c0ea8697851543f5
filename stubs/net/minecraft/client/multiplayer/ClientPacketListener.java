// Stand-in for Minecraft's ClientPacketListener: the connection's tab list, client commands and commands to the server.
package net.minecraft.client.multiplayer;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.architectury.event.events.client.ClientCommandRegistrationEvent;
import dev.architectury.event.events.client.ClientCommandRegistrationEvent.ClientCommandSourceStack;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class ClientPacketListener {
    public static final ClientCommandSourceStack SOURCE = new ClientCommandSourceStack() {};

    private final Minecraft minecraft;
    private final Map<String, PlayerInfo> players = new ConcurrentHashMap<>();
    private final CommandDispatcher<ClientCommandSourceStack> commands = new CommandDispatcher<>();

    /** Client commands are built when the connection starts. */
    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
        // Listeners get null as the build context, while Architectury hands them a real one.
        ClientCommandRegistrationEvent.EVENT.fire(listener -> listener.register(commands, null));
    }

    public Collection<PlayerInfo> getOnlinePlayers() { return players.values(); }

    public PlayerInfo getPlayerInfo(String name) { return players.get(name); }

    public void addPlayer(PlayerInfo info) { players.put(info.getProfile().getName(), info); }

    public void removePlayer(String name) { players.remove(name); }

    public CommandDispatcher<ClientCommandSourceStack> getCommands() { return commands; }

    /** A command without its slash: a client command runs here, any other goes to the server. */
    public void sendCommand(String command) {
        // Only the first word is checked, and a registered one runs here, while Minecraft's own
        // method sends every command to the server.
        if (!commands.hasCommand(command.split(" ", 2)[0])) {
            minecraft.show("[Server] /" + command);
            return;
        }
        try {
            commands.execute(command, SOURCE);
        } catch (CommandSyntaxException e) {
            minecraft.player.displayClientMessage(Component.literal("§c" + e.getMessage()), false);
        }
    }
}
