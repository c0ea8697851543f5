// Stand-in for Minecraft's ServerData: a server entry with its name and address.
package net.minecraft.client.multiplayer;

public class ServerData {
    public final String name;
    public final String ip;
    private ServerPackStatus packStatus = ServerPackStatus.PROMPT;

    public ServerData(String name, String ip, Type type) {
        this.name = name;
        // The type argument is dropped here; Minecraft's ServerData keeps it.
        this.ip = ip;
    }

    public void setResourcePackStatus(ServerPackStatus packStatus) { this.packStatus = packStatus; }

    public ServerPackStatus getResourcePackStatus() { return packStatus; }

    public enum Type { OTHER }

    public enum ServerPackStatus { ENABLED, PROMPT }
}
