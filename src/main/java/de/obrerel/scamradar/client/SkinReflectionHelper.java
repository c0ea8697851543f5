/*
 * Reads the name and UUID from a GameProfile and builds a PlayerSkin, each by trying the normal
 * API first and falling back to reflection. The flags are static and only ever set to true. After
 * the first failed accessor call, every later call for that value goes straight to a scan of
 * GameProfile's declared fields. After one failed skin build, createFaddiSkin returns null at
 * once. Each accessor logs its warning at most once.
 */
package de.obrerel.scamradar.client;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.UUID;

import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hilfsklasse für Reflection-basierte Zugriffe auf Minecraft-Internals.
 */
public class SkinReflectionHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger("ScamRadar");
    private static boolean skinFailed = false;
    private static boolean nameMethodMissing = false;
    private static boolean nameWarned = false;
    private static boolean idMethodMissing = false;
    private static boolean idWarned = false;

    /**
     * Sicherer Zugriff auf den Spielernamen.
     * Versucht erst getName(), nutzt bei Fehlern Reflection.
     */
    public static String getSafeName(GameProfile profile) {
        if (profile == null) return null;

        if (!nameMethodMissing) {
            try {
                return profile.getName();
            } catch (Throwable t) {
                // Catching Throwable also covers errors such as NoSuchMethodError, which an
                // Exception catch would miss.
                nameMethodMissing = true;
                if (!nameWarned) {
                    LOGGER.warn("[ScamRadar] 'GameProfile.getName()' nicht gefunden (Client Modifikation). Nutze Reflection Fallback.");
                    nameWarned = true;
                }
            }
        }

        // Fallback: Wir suchen das erste nicht-leere String-Feld in der Klasse
        try {
            // Returns the first non-empty String field found; getDeclaredFields gives no
            // guaranteed order, so with several String fields the choice is not fixed by this
            // code.
            for (Field f : GameProfile.class.getDeclaredFields()) {
                if (f.getType() == String.class) {
                    f.setAccessible(true);
                    String val = (String) f.get(profile);
                    if (val != null && !val.isEmpty()) return val;
                }
            }
            // No qualifying field, or a reflection failure, yields "Unknown" rather than the null
            // returned for a null profile.
            return "Unknown";
        } catch (Exception e) {
            return "Unknown";
        }
    }

    /**
     * Sicherer Zugriff auf die UUID.
     * Versucht erst getId(), nutzt bei Fehlern Reflection.
     */
    public static UUID getSafeId(GameProfile profile) {
        if (profile == null) return null;

        if (!idMethodMissing) {
            try {
                return profile.getId();
            } catch (Throwable t) {
                idMethodMissing = true;
                if (!idWarned) {
                    LOGGER.warn("[ScamRadar] 'GameProfile.getId()' nicht gefunden. Nutze Reflection Fallback.");
                    idWarned = true;
                }
            }
        }

        // Fallback: Wir suchen das erste UUID-Feld in der Klasse
        try {
            for (Field f : GameProfile.class.getDeclaredFields()) {
                if (f.getType() == UUID.class) {
                    f.setAccessible(true);
                    // The first UUID-typed field is returned even when its value is null.
                    return (UUID) f.get(profile);
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Erstellt einen Custom PlayerSkin zur Laufzeit via Reflection.
     * Liefert null, wenn der Aufbau einmal fehlgeschlagen ist.
     */
    public static PlayerSkin createFaddiSkin(ResourceLocation texture) {
        if (skinFailed) return null;
        try {
            Class<?> modelClass = null;
            // Takes the first enum declared inside PlayerSkin, then falls back to loading the
            // nested class by name.
            for (Class<?> c : PlayerSkin.class.getDeclaredClasses()) {
                if (c.isEnum()) { modelClass = c; break; }
            }
            if (modelClass == null) {
                try { modelClass = Class.forName("net.minecraft.client.resources.PlayerSkin$Model"); } catch (Exception e) {}
            }
            // Returns without setting skinFailed, so this search repeats on every later call.
            if (modelClass == null) return null;

            // The first constant of that enum is passed as the model; an empty enum throws here
            // and latches skinFailed.
            Object slimModel = modelClass.getEnumConstants()[0];
            Constructor<PlayerSkin> ctor = PlayerSkin.class.getConstructor(ResourceLocation.class, String.class, ResourceLocation.class, ResourceLocation.class, modelClass, boolean.class);
            // The texture fills the first ResourceLocation slot, the other three reference
            // arguments are null and the boolean is true.
            return ctor.newInstance(texture, null, null, null, slimModel, true);
        } catch (Exception e) {
            skinFailed = true;
            return null;
        }
    }
}
