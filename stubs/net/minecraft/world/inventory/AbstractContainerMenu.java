// Stand-in for Minecraft's AbstractContainerMenu: the slots of a container the server opened.
package net.minecraft.world.inventory;

import java.util.List;

public class AbstractContainerMenu {
    public final int containerId;
    public final List<Slot> slots;

    public AbstractContainerMenu(int containerId, List<Slot> slots) {
        this.containerId = containerId;
        this.slots = slots;
    }

    public Slot getSlot(int index) { return slots.get(index); }
}
