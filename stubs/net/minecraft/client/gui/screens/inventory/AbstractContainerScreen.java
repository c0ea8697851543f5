// Stand-in for Minecraft's AbstractContainerScreen: a container the server opened, drawn as its filled slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen extends Screen {
    protected final AbstractContainerMenu menu;

    protected AbstractContainerScreen(AbstractContainerMenu menu, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        for (int i = 0; i < menu.slots.size(); i++) {
            Slot slot = menu.getSlot(i);
            if (slot.hasItem()) graphics.lines().add("  slot " + i + ": " + slot.getItem().getHoverName().getString());
        }
    }

    @Override
    public void onClose() { minecraft.player.closeContainer(); }
}
