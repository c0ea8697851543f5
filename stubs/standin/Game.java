// The stand-in game (stands in for Minecraft's client start and NeoForge's mod loading): loads the mods found
// through their META-INF/neoforge.mods.toml, opens the title screen and runs the game loop. Input lines are the
// player's input or what the game server sends; what the player sees is printed.
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

public class Game implements Runnable {
    private static final String END_OF_INPUT = new String("end of input");
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static final Pattern SLOT = Pattern.compile("(\\d+)=(.*?)(?=\\s+\\d+=|$)");

    private final Minecraft mc;
    private final BlockingQueue<String> input = new LinkedBlockingQueue<>();
    private final long tickNanos = 1_000_000_000L / Integer.getInteger("standin.tps", 20);
    private volatile boolean running = true;
    private int nextContainerId = 1;

    public Game(Consumer<String> output) {
        mc = new Minecraft(new File(System.getProperty("standin.gameDir", "run")), System.getProperty("standin.username", "Steve"), output);
    }

    public static void main(String[] args) {
        Game game = new Game(System.out::println);
        Thread reader = new Thread(() -> game.readInput(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))), "input");
        reader.setDaemon(true);
        reader.start();
        game.run();
        System.exit(0);
    }

    /** Hands input lines to the game thread; "wait <ms>" pauses the input while the game goes on. */
    private void readInput(BufferedReader reader) {
        try {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("wait ")) Thread.sleep(Long.parseLong(line.substring(5).trim()));
                else input(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        input.add(END_OF_INPUT);
    }

    public void input(String line) { input.add(line); }

    /** Loads the mods, opens the title screen and ticks until the input ends; each tick takes one input line. */
    @Override
    public void run() {
        try {
            loadMods();
        } catch (Exception e) {
            throw new IllegalStateException("Could not load the mods", e);
        }
        mc.setScreen(new TitleScreen());
        long next = System.nanoTime();
        while (running) {
            try {
                String line = input.poll();
                if (line == END_OF_INPUT) running = false;
                else if (line != null) handle(line.stripLeading());
                mc.tick();
            } catch (Exception e) {
                e.printStackTrace();
            }
            next += tickNanos;
            long sleep = next - System.nanoTime();
            if (sleep > 0) LockSupport.parkNanos(sleep);
            else next = System.nanoTime();
        }
    }

    /** As NeoForge does: each mods.toml names its mod ids; the classes beside it annotated @Mod with such an id are constructed. */
    private void loadMods() throws Exception {
        Enumeration<URL> tomls = Game.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            URL toml = tomls.nextElement();
            List<String> modIds = new ArrayList<>();
            try (InputStream in = toml.openStream()) {
                Matcher id = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (id.find()) modIds.add(id.group(1));
            }
            for (String modId : modIds) {
                // Only en_us is read, whatever language is selected, while Minecraft loads the
                // selected language on top of en_us, from resource packs.
                try (InputStream lang = Game.class.getClassLoader().getResourceAsStream("assets/" + modId + "/lang/en_us.json")) {
                    if (lang != null) Language.add(new Gson().fromJson(new InputStreamReader(lang, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() {}.getType()));
                }
            }
            Path root = Path.of(toml.toURI()).getParent().getParent();
            List<Path> classes;
            try (Stream<Path> files = Files.walk(root)) {
                classes = files.filter(file -> file.toString().endsWith(".class")).toList();
            }
            for (Path file : classes) {
                if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("Lnet/neoforged/fml/common/Mod;")) continue;
                Class<?> type = Class.forName(root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", ""));
                Mod mod = type.getAnnotation(Mod.class);
                if (mod == null || !modIds.contains(mod.value())) continue;
                // Needs a public no-argument constructor, while NeoForge can also pass a mod's
                // constructor its event bus, mod container and Dist.
                type.getConstructor().newInstance();
                mc.show("[Game] Loaded mod " + mod.value());
            }
        }
    }

    private void handle(String line) {
        String[] words = line.trim().split("\\s+");
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "";
        switch (words[0]) {
            case "join" -> {
                if (rest.isEmpty()) {
                    mc.joinWorld(null);
                    return;
                }
                String[] hostPort = rest.split(":");
                ServerAddress address = new ServerAddress(hostPort[0], hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : 25565);
                ConnectScreen.startConnecting(mc.screen, mc, address, new ServerData(rest, rest, ServerData.Type.OTHER), false, null);
            }
            case "quit" -> mc.disconnect();
            case "screen" -> mc.showScreen();
            case "click" -> {
                double x = Double.parseDouble(words[1]), y = Double.parseDouble(words[2]);
                mc.mouseHandler.onButton(x, y, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS);
                mc.mouseHandler.onButton(x, y, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE);
            }
            case "type" -> { if (mc.screen != null) rest.chars().forEach(typed -> mc.screen.charTyped((char) typed)); }
            case "backspace" -> { if (mc.screen != null) mc.screen.backspace(rest.isEmpty() ? 1 : Integer.parseInt(rest)); }
            case "esc" -> { if (mc.screen != null) mc.screen.onClose(); }
            default -> {
                if (mc.player == null) mc.show("[Game] Not in a world: " + line);
                else handleInWorld(line, words, rest);
            }
        }
    }

    private void handleInWorld(String line, String[] words, String rest) {
        if (line.startsWith("/")) {
            mc.player.connection.sendCommand(line.substring(1));
            return;
        }
        switch (words[0]) {
            case "suggest" -> mc.getConnection().getCommands()
                    .getCompletionSuggestions(line.substring(line.indexOf(rest.startsWith("/") ? '/' : ' ') + 1), ClientPacketListener.SOURCE)
                    .thenAccept(suggestions -> mc.show("[Suggest] " + String.join(", ", suggestions.getList())));
            case "chat" -> mc.chat.addMessage(Component.literal(rest));
            case "tab" -> {
                if (words[1].equals("remove")) {
                    mc.getConnection().removePlayer(words[2]);
                    return;
                }
                String prefix = words.length > 3 ? line.substring(line.indexOf(words[2]) + words[2].length()).trim() : null;
                mc.getConnection().addPlayer(new PlayerInfo(Minecraft.offlineProfile(words[2]), prefix == null ? null : new PlayerTeam(Component.literal(prefix))));
            }
            case "near" -> {
                Player other = findOrAddPlayer(words[1]);
                other.x = mc.player.x + Double.parseDouble(words[2]);
                other.y = mc.player.y;
                other.z = mc.player.z;
            }
            case "hurt" -> {
                Player hurt = words[1].equals("me") ? mc.player : findOrAddPlayer(words[1]);
                hurt.setHealth(Float.parseFloat(words[2]));
                hurt.hurtTime = 10;
                mc.show("[Game] " + hurt.getName().getString() + " was hit, health " + hurt.getHealth());
            }
            case "dimension" -> {
                mc.level = new Level(words[1]);
                mc.level.addEntity(mc.player);
                mc.show("[Game] Now in " + mc.level.dimension().location());
            }
            case "players" -> {
                for (Entity entity : mc.level.entitiesForRendering()) {
                    if (entity instanceof Player other && entity != mc.player) {
                        mc.show("[Nametag] " + other.getDisplayName().getString() + " (" + Math.round(mc.player.distanceTo(other)) + " blocks)");
                    }
                }
            }
            case "container" -> {
                List<Slot> slots = new ArrayList<>();
                // Only the 27 chest slots, while Minecraft's three-row chest menu also holds the
                // player's 36 inventory slots after them.
                for (int i = 0; i < 27; i++) slots.add(new Slot(null));
                Matcher slot = SLOT.matcher(rest.substring(words[1].length()).trim());
                while (slot.find()) slots.set(Integer.parseInt(slot.group(1)), new Slot(new ItemStack(slot.group(2))));
                AbstractContainerMenu menu = new AbstractContainerMenu(nextContainerId++, slots);
                mc.player.containerMenu = menu;
                mc.setScreen(new AbstractContainerScreen(menu, Component.literal(words[1])) {});
            }
            default -> mc.show("[Game] Unknown input: " + line);
        }
    }

    private Player findOrAddPlayer(String name) {
        for (Entity entity : mc.level.entitiesForRendering()) {
            if (entity instanceof Player player && player.getName().getString().equals(name)) return player;
        }
        Player player = new Player(Minecraft.offlineProfile(name));
        mc.level.addEntity(player);
        return player;
    }
}
