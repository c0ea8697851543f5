// Stand-in for Minecraft's Slot: one place in a container.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public class Slot {
    private final ItemStack item;

    public Slot(ItemStack item) { this.item = item; }

    public boolean hasItem() { return item != null; }

    /**
     * Null for an empty slot here; Minecraft gives ItemStack.EMPTY.
     */
    public ItemStack getItem() { return item; }
}
