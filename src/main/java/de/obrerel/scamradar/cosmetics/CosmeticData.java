package de.obrerel.scamradar.cosmetics;

/**
 * Abzeichen eines Spielers aus dem Sync; color ist ein ChatFormatting-Name wie "gold".
 */
public class CosmeticData {
    /**
     * Empty when the sync omits symbol or text; both show flags default to true.
     */
    public String symbol;
    public String text;
    public String color;
    public boolean showChat;
    public boolean showOverhead;
}
