/*
 * Extends the title screen. Each time the screen initialises, the server flag in
 * ScamRadarClientLogic is cleared, the splash text is replaced with a random entry from
 * HUGO_SPLASHES, and a button is added in the top-right corner. Pressing the button looks for a
 * saved server entry matching SERVER_IP and connects to that fixed address.
 */
package de.obrerel.scamradar.mixin;

import de.obrerel.scamradar.client.ScamRadarClientLogic;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.SplashRenderer;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TitleScreen.class)
public class TitleScreenMixin extends Screen {

    /**
     * Shadowed so the vanilla splash can be replaced; when vanilla shows no splash it stays null,
     * and then no splash is forced.
     */
    @Shadow @Nullable private SplashRenderer splash;

    private static final String SERVER_IP = "hugosmp.net";
    private static final String SERVER_NAME = "HugoSMP";

    private static final List<String> HUGO_SPLASHES = Arrays.asList(
            "§6HUGOSMP.NET §eist der beste Server!",
            "§eKomm auf §6HUGOSMP.NET§e!",
            "§bScamRadar §eist aktiviert!",
            "§eKein Lag, nur Spaß auf §6HUGOSMP§e!",
            "§eBesser als Hypixel: §6HUGOSMP.NET",
            "§eBodo liebt §6HUGOSMP.NET§e!",
            "§eJoin jetzt: §6hugosmp.net",
            "§eDer einzig wahre Server!",
            "§6100% §eScam-Frei mit Radar!",
            "§eVergiss nicht zu voten!"
    );

    /**
     * Needed only so the class compiles against Screen, which has no no-argument constructor.
     */
    protected TitleScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "init()V", at = @At("RETURN"))
    private void onInit(CallbackInfo ci) {
        // Reaching the title screen means there is no server connection, so server-only features
        // stay off until the flag is set again.
        ScamRadarClientLogic.onHugoServer = false;

        if (this.splash != null) {
            try {
                String randomSplash = HUGO_SPLASHES.get(new Random().nextInt(HUGO_SPLASHES.size()));
                this.splash = new SplashRenderer(randomSplash);
            } catch (Exception ignored) {}
        }

        // Wide screens get a 160-pixel button with the longer label, and other screens get 100
        // pixels; for example, width 854 puts the button at x = 854 - 160 - 10 = 684, 10 pixels
        // from the top.
        int buttonWidth = width > 600 ? 160 : 100;
        int buttonHeight = 20;
        int x = width - buttonWidth - 10;
        int y = 10;

        Component btnText = width > 600
                ? Component.literal("§6➤ §a§lHUGOSMP.NET §6◀")
                : Component.literal("§a§lHUGOSMP");

        addRenderableWidget(Button.builder(btnText, (button) -> {
            joinHugoServer();
        }).bounds(x, y, buttonWidth, buttonHeight).build());
    }

    private void joinHugoServer() {
        Minecraft mc = Minecraft.getInstance();
        ServerData targetData = null;

        // A fresh ServerList reads the saved list, so entries added since startup are found. The
        // first address that contains SERVER_IP, ignoring case, is used, which also matches
        // entries with a subdomain prefix.
        ServerList serverList = new ServerList(mc);
        serverList.load();

        for (int i = 0; i < serverList.size(); i++) {
            ServerData data = serverList.get(i);
            if (data.ip.toLowerCase().contains(SERVER_IP.toLowerCase())) {
                targetData = data;
                break;
            }
        }

        // Without a saved entry, a temporary one with server resource packs enabled is built, and
        // it is not added to the list. In both cases the connection goes to SERVER_IP on port
        // 25565; the entry only supplies the server data.
        if (targetData == null) {
            targetData = new ServerData(SERVER_NAME, SERVER_IP, ServerData.Type.OTHER);
            targetData.setResourcePackStatus(ServerData.ServerPackStatus.ENABLED);
        }

        // Direkte Verbindung erzwingen
        ConnectScreen.startConnecting(this, mc, new ServerAddress(SERVER_IP, 25565), targetData, false, null);
    }
}
