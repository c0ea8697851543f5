/*
 * Provides a static tick hook whose body is empty, so calling it has no effect.
 */
package de.obrerel.scamradar.client;

public class VoiceChatIntegration {
    public static void tick() {
    }
}
