// Stand-in for Minecraft's Style: colour, bold, italic, underline and click event of a text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null, null, null, null, null);

    public Style withColor(TextColor color) { return new Style(color, bold, italic, underlined, clickEvent); }

    public Style withBold(Boolean bold) { return new Style(color, bold, italic, underlined, clickEvent); }

    public Style withUnderlined(Boolean underlined) { return new Style(color, bold, italic, underlined, clickEvent); }

    public Style withClickEvent(ClickEvent clickEvent) { return new Style(color, bold, italic, underlined, clickEvent); }

    /**
     * Any format but a colour or BOLD turns on italic, unlike Minecraft, which sets each format's
     * own flag.
     */
    public Style applyFormats(ChatFormatting... formats) {
        Style style = this;
        for (ChatFormatting format : formats) {
            if (format.isColor()) style = style.withColor(TextColor.fromLegacyFormat(format));
            else if (format == ChatFormatting.BOLD) style = style.withBold(true);
            else style = new Style(style.color, style.bold, true, style.underlined, style.clickEvent);
        }
        return style;
    }
}
