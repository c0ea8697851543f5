// Stand-in for Minecraft's ServerAddress: host and port to connect to.
package net.minecraft.client.multiplayer.resolver;

public record ServerAddress(String host, int port) {
    public String getHost() { return host; }

    public int getPort() { return port; }
}
