// Stand-in for Minecraft's Util: opening an address in the system's browser, which here is printed.
package net.minecraft;

import java.net.URI;

import net.minecraft.client.Minecraft;

public class Util {
    /**
     * Always UNKNOWN here, unlike Minecraft, which detects the running system.
     */
    public static OS getPlatform() { return OS.UNKNOWN; }

    public enum OS {
        UNKNOWN;

        public void openUri(URI uri) {
            Minecraft.getInstance().show("[Browser] " + uri);
        }
    }
}
