// Stand-in for Minecraft's ClickType: how a container slot is clicked.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP
}
