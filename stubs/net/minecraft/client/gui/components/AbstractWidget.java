// Stand-in for Minecraft's AbstractWidget: a clickable area of a screen, drawn as its bounds and label.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    protected final Component message;
    public boolean active = true;
    protected boolean isHovered;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public boolean isHovered() { return isHovered; }

    public boolean isMouseOver(double mouseX, double mouseY) {
        // Checks the bounds only, while Minecraft's widget also requires it to be active and
        // visible.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        isHovered = isMouseOver(mouseX, mouseY);
        graphics.lines().add("  " + getClass().getSimpleName() + " " + x + "," + y + " " + width + "x" + height + ": " + describe() + (active ? "" : " (inactive)"));
    }

    protected String describe() { return message.getString(); }

    public void onClick(double mouseX, double mouseY) {
    }
}
