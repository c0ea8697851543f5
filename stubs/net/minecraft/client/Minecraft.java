// Stand-in for Minecraft's client: the game's state, screens and task queue. standin.Game drives it and
// reads what the player sees from show().
package net.minecraft.client;

import com.mojang.authlib.GameProfile;

import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.client.ClientTickEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final ChatComponent chat = new ChatComponent();
    public LocalPlayer player;
    public Level level;
    public Screen screen;
    public MultiPlayerGameMode gameMode;

    private final User user;
    private final LanguageManager languageManager = new LanguageManager("en_us");
    private final Consumer<String> output;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ClientPacketListener connection;
    private ServerData currentServer;
    private boolean localServer;

    public Minecraft(File gameDirectory, String username, Consumer<String> output) {
        this.gameDirectory = gameDirectory;
        this.user = new User(username);
        this.output = output;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    /** The profile the game gives a player name without an account (offline mode). */
    public static GameProfile offlineProfile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    public ClientPacketListener getConnection() { return connection; }

    public ServerData getCurrentServer() { return currentServer; }

    public boolean isLocalServer() { return localServer; }

    public User getUser() { return user; }

    public LanguageManager getLanguageManager() { return languageManager; }

    /** Hands a task to the game thread; it runs at the start of the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Opens a screen and shows it; none while out of a world means the title screen. */
    public void setScreen(Screen screen) {
        if (screen == null && level == null) screen = new TitleScreen();
        this.screen = screen;
        if (screen != null) {
            // Always a fixed 854 by 480 here, where Minecraft passes the window's GUI-scaled size.
            screen.init(this, 854, 480);
            showScreen();
        }
    }

    /** Draws the open screen as text lines. */
    public void showScreen() {
        if (screen == null) {
            show("[Screen] none");
            return;
        }
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, (int) mouseHandler.xpos(), (int) mouseHandler.ypos(), 0.0f);
        show("[Screen] " + screen.getTitle().getString());
        graphics.lines().forEach(this::show);
    }

    /** One line of what the player sees or what leaves the client. */
    public void show(String line) { output.accept(line); }

    /** Joins a world: the server of data, or a singleplayer world when data is null. */
    public void joinWorld(ServerData data) {
        if (player != null) disconnect();
        currentServer = data;
        localServer = data == null;
        connection = new ClientPacketListener(this);
        gameMode = new MultiPlayerGameMode(this);
        level = new Level("overworld");
        player = new LocalPlayer(this, offlineProfile(user.getName()), connection);
        level.addEntity(player);
        connection.addPlayer(new PlayerInfo(player.getGameProfile(), null));
        setScreen(null);
        show("[Game] Joined " + (data == null ? "a singleplayer world" : data.ip));
        LocalPlayer joined = player;
        ClientPlayerEvent.CLIENT_PLAYER_JOIN.fire(listener -> listener.join(joined));
    }

    /** Leaves the world and goes back to the title screen. */
    public void disconnect() {
        LocalPlayer left = player;
        if (left != null) ClientPlayerEvent.CLIENT_PLAYER_QUIT.fire(listener -> listener.quit(left));
        player = null;
        level = null;
        connection = null;
        gameMode = null;
        currentServer = null;
        localServer = false;
        setScreen(null);
    }

    /** One tick: the handed-in tasks, the player's hurt timer, then the end-of-tick event. */
    public void tick() {
        // Handed-in tasks always wait for a tick here. Minecraft's execute runs a task at once
        // when it is called on the game thread outside another task.
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (player != null && player.hurtTime > 0) player.hurtTime--;
        ClientTickEvent.CLIENT_POST.fire(listener -> listener.tick(this));
    }
}
