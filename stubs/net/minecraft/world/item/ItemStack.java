// Stand-in for Minecraft's ItemStack: an item, known here by its shown name.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public class ItemStack {
    private final String name;

    public ItemStack(String name) { this.name = name; }

    public Component getHoverName() { return Component.literal(name); }
}
