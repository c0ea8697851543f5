// Stand-in for Minecraft's EditBox: a text field; typed text must pass its filter and length.
package net.minecraft.client.gui.components;

import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private Predicate<String> filter = text -> true;
    private int maxLength = 32;
    private boolean editable = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setValue(String text) {
        if (filter.test(text)) value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String getValue() { return value; }

    public void setFilter(Predicate<String> filter) { this.filter = filter; }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }

    public void setEditable(boolean editable) { this.editable = editable; }

    /** Typed text goes to the end of the value. */
    public void insertText(String text) {
        String changed = value + text;
        // Text that would go past the limit is refused whole, while Minecraft's edit box inserts
        // at the cursor and cuts the text to fit.
        if (editable && changed.length() <= maxLength && filter.test(changed)) value = changed;
    }

    public void deleteChars(int count) {
        String changed = value.substring(0, Math.max(0, value.length() - count));
        if (editable && filter.test(changed)) value = changed;
    }

    @Override
    protected String describe() { return "[" + value + "]" + (editable ? "" : " (locked)"); }
}
