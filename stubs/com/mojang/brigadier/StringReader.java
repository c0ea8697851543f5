// Stand-in for Brigadier's StringReader: a cursor over the typed command line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string, int cursor) {
        this.string = string;
        this.cursor = cursor;
    }

    public int getCursor() { return cursor; }

    public void setCursor(int cursor) { this.cursor = cursor; }

    public boolean canRead() { return cursor < string.length(); }

    public String getRemaining() { return string.substring(cursor); }

    public String readRemaining() {
        String rest = getRemaining();
        cursor = string.length();
        return rest;
    }

    /** Letters, digits and _ - . + up to the next other character. */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(string.charAt(cursor))) cursor++;
        return string.substring(start, cursor);
    }

    /** A "quoted" text with \ escapes, or else an unquoted one. */
    public String readString() throws CommandSyntaxException {
        // Only a double quote starts a quoted string here, and any character may follow a
        // backslash. Brigadier also accepts single quotes and rejects other escapes.
        if (!canRead() || string.charAt(cursor) != '"') return readUnquotedString();
        StringBuilder result = new StringBuilder();
        for (int i = cursor + 1; i < string.length(); i++) {
            char c = string.charAt(i);
            if (c == '\\' && i + 1 < string.length()) result.append(string.charAt(++i));
            else if (c == '"') { cursor = i + 1; return result.toString(); }
            else result.append(c);
        }
        throw new CommandSyntaxException("Unclosed quoted string");
    }

    private static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }
}
