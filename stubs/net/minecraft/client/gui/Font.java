// Stand-in for Minecraft's Font: text width, six pixels a character.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public int width(Component text) {
        // Six per character here, where Minecraft adds up each glyph's own width.
        return text.getString().replaceAll("§.", "").length() * 6;
    }
}
