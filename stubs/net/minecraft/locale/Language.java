// Stand-in for Minecraft's Language: the en_us texts of the loaded mods.
package net.minecraft.locale;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Language {
    private static final Map<String, String> TEXTS = new ConcurrentHashMap<>();

    private Language() {}

    public static void add(Map<String, String> texts) { TEXTS.putAll(texts); }

    public static String getOrDefault(String key) { return TEXTS.getOrDefault(key, key); }
}
