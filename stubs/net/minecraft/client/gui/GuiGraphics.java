// Stand-in for Minecraft's GuiGraphics: a screen is drawn as text lines, not pixels.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final List<String> lines = new ArrayList<>();

    public List<String> lines() { return lines; }

    /** Colour fills have no text to show. */
    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void drawString(Font font, String text, int x, int y, int color) {
        lines.add("  text " + x + "," + y + ": " + text);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text.getString(), x - font.width(text) / 2, y, color);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        lines.add("  tooltip " + mouseX + "," + mouseY + ": " + text.getString());
    }
}
