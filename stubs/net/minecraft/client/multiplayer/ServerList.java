// Stand-in for Minecraft's ServerList: the saved servers, one "name=address" a line in servers.txt of the game folder.
package net.minecraft.client.multiplayer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public class ServerList {
    private final Minecraft minecraft;
    private final List<ServerData> servers = new ArrayList<>();

    public ServerList(Minecraft minecraft) { this.minecraft = minecraft; }

    public void load() {
        servers.clear();
        // Reads plain text from servers.txt, where Minecraft loads servers.dat as NBT.
        Path file = minecraft.gameDirectory.toPath().resolve("servers.txt");
        if (!Files.exists(file)) return;
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                int split = line.indexOf('=');
                if (split > 0) servers.add(new ServerData(line.substring(0, split).trim(), line.substring(split + 1).trim(), ServerData.Type.OTHER));
            }
        } catch (IOException e) {
            minecraft.show("[Game] Could not read servers.txt: " + e.getMessage());
        }
    }

    public int size() { return servers.size(); }

    public ServerData get(int index) { return servers.get(index); }
}
