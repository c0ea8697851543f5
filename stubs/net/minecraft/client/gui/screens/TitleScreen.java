// Stand-in for Minecraft's TitleScreen: the screen after start and after leaving a world, with a splash text.
package net.minecraft.client.gui.screens;

import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.SplashRenderer;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    private static final String[] SPLASHES = {"Now in plain text!", "Twenty ticks a second!", "Drawn without pixels!"};
    private SplashRenderer splash;

    public TitleScreen() { super(Component.literal("Minecraft")); }

    @Override
    protected void init() {
        // Picks from three fixed texts, while Minecraft takes its splash from its splash manager.
        if (splash == null) splash = new SplashRenderer(SPLASHES[new Random().nextInt(SPLASHES.length)]);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        if (splash != null) splash.render(graphics, width, font);
    }
}
