// Stand-in for Architectury's Platform: where the game keeps its mods' settings.
package dev.architectury.platform;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;

public final class Platform {
    private Platform() {}

    public static Path getConfigFolder() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config");
    }
}
