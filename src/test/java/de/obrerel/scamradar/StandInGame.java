package de.obrerel.scamradar;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.Game;
import standin.api.ApiServer;

/**
 * Die Stand-in-Welt für alle Tests: Stand-in-API auf freiem Port, Spiel mit dem Mod (über @Mod geladen,
 * Mixins per Agent), 200 Ticks pro Sekunde. Eingaben wie ein Spieler, Ausgaben wie er sie sieht.
 */
final class StandInGame {
    static final ApiServer API;
    static final Path GAME_DIR;
    private static final Game GAME;
    /**
     * The game thread appends while tests read. Iterating or copying a range needs the lock on
     * OUT.
     */
    private static final List<String> OUT = Collections.synchronizedList(new ArrayList<>());
    /**
     * Each flush uses a new marker, so an older marker line can never satisfy the wait.
     */
    private static int markers;

    static {
        try {
            GAME_DIR = Files.createTempDirectory("scamradar-game");
            Files.createDirectories(GAME_DIR.resolve("config"));
            // A broken file, so StartTest can check that common init deletes it.
            Files.writeString(GAME_DIR.resolve("config/yacl.json5"), "{ kaputt");
            // Gespeicherte Einstellungen: eigener Alias, und kein Sync-Timer mitten in anderen Tests.
            Files.writeString(GAME_DIR.resolve("config/scamradar.json"), "{\"menuCommandAlias\": \"srmenu\", \"syncIntervalMinutes\": 60}");
            // Port 0 lets the system pick a free port.
            API = new ApiServer(0, new Gson().fromJson(Files.readString(Path.of("stubs/standin/api/seed.json")), JsonObject.class));
            // These properties are set before the game thread starts.
            System.setProperty("scamradar.api", "http://127.0.0.1:" + API.port() + "/api");
            System.setProperty("scamradar.versions", "http://127.0.0.1:" + API.port() + "/versions");
            System.setProperty("standin.gameDir", GAME_DIR.toString());
            System.setProperty("standin.tps", "200");
            Game game = new Game(OUT::add);
            GAME = game;
            Thread thread = new Thread(game, "game");
            // Daemon thread, so the JVM can exit when the tests are done.
            thread.setDaemon(true);
            thread.start();
            // No test sends input before the title screen has appeared.
            await(0, "[Screen] Minecraft");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private StandInGame() {}

    static void send(String... lines) {
        for (String line : lines) GAME.input(line);
    }

    static int mark() { return OUT.size(); }

    static int apiMark() { return API.requests.size(); }

    static List<String> since(int from) {
        synchronized (OUT) {
            // A copy taken under the lock, so the game thread can keep adding lines.
            return new ArrayList<>(OUT.subList(from, OUT.size()));
        }
    }

    /** Waits up to 15 s for a line from position from on that contains text. */
    static String await(int from, String text) {
        return awaitIn(OUT, from, text);
    }

    static String awaitRequest(int from, String text) {
        return awaitIn(API.requests, from, text);
    }

    /**
     * Polls every 5 ms for up to 15 s. On timeout, the failure message shows the last 40 output
     * lines.
     */
    private static String awaitIn(List<String> lines, int from, String text) {
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            synchronized (lines) {
                // Iterating a synchronized list needs its lock.
                for (int i = from; i < lines.size(); i++) if (lines.get(i).contains(text)) return lines.get(i);
            }
            sleep(5);
        }
        synchronized (OUT) {
            fail("Nicht erschienen: " + text + "\n" + String.join("\n", OUT.subList(Math.max(0, OUT.size() - 40), OUT.size())));
        }
        // Never reached, because fail throws.
        return null;
    }

    /** Sends two marker lines and waits for the second: every input before them and the tasks they queued are handled. */
    static void flush() {
        String marker = "marker-" + markers++;
        int from = mark();
        send("chat " + marker + "a", "chat " + marker + "b");
        await(from, marker + "b");
    }

    static void assertAbsent(int from, String text) {
        for (String line : since(from)) assertFalse(line.contains(text), "Unerwartet: " + line);
    }

    /**
     * Leaves the world and joins hugosmp.net again; returns once the join sync is done. A sync still under way
     * when joining would make the mod skip the join sync, so it gets time to finish first.
     */
    static void joinHugo() {
        send("quit");
        flush();
        sleep(200);
        int requests = apiMark();
        send("join hugosmp.net");
        awaitSyncDone(requests);
    }

    /** Syncs with /scamsync and waits until the sync is done. */
    static void sync() {
        int requests = apiMark();
        send("/scamsync");
        awaitSyncDone(requests);
    }

    /** A sync ends with the update check; its answer is then shown and the mod's sync guard released. */
    static void awaitSyncDone(int requests) {
        awaitRequest(requests, "GET versions");
        // Gives the update answer time to show and the guard time to be released.
        sleep(150);
        flush();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
