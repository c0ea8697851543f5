// Stand-in for Minecraft's chat: every line added is shown, with the click actions it carries.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class ChatComponent {
    public void addMessage(Component message) {
        StringBuilder line = new StringBuilder("[Chat] ").append(message.getString());
        appendClickEvents(message, line);
        Minecraft.getInstance().show(line.toString());
    }

    private static void appendClickEvents(Component component, StringBuilder line) {
        if (!(component instanceof MutableComponent mutable)) return;
        ClickEvent click = mutable.getStyle().clickEvent();
        if (click != null) line.append("  {click: ").append(click.action()).append(' ').append(click.value()).append('}');
        mutable.getSiblings().forEach(sibling -> appendClickEvents(sibling, line));
    }
}
