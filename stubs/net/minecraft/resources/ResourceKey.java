// Stand-in for Minecraft's ResourceKey: the typed id of a registry entry, such as a world.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
}
