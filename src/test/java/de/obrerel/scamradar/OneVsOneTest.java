/*
 * End-to-end tests of the 1vs1 helper. Each places a match in the API store with startMatch and
 * follows the commands the mod sends, its API requests and its actionbar messages, from setup
 * through teleport and fight to the result. They cover the host path with settings restore, the
 * guest path ending in its own death plus a follow-up match, three other fight endings, and a
 * cancelled match. After each test, waitUntilIdle polls OneVsOneManager.currentState until IDLE so
 * the next test starts without a running match.
 */
package de.obrerel.scamradar;

import static de.obrerel.scamradar.StandInGame.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import de.obrerel.scamradar.features.onevsone.OneVsOneManager;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class OneVsOneTest {
    /**
     * Gives each match a new id across all tests, since matches from earlier tests stay in the
     * store.
     */
    private static int nextMatch = 100;

    @AfterEach
    void waitUntilIdle() {
        long end = System.currentTimeMillis() + 10_000;
        while (OneVsOneManager.getInstance().currentState != OneVsOneManager.MatchState.IDLE && System.currentTimeMillis() < end) sleep(50);
    }

    @Test
    void hostGoesFromSafetyCheckToResultAndRestoresItsSettings() {
        joinHugo();
        int from = mark();
        int requests = apiMark();
        // Steve is the local player, so this makes it the host; the guest's heartbeat is set by
        // startMatch.
        JsonObject match = startMatch("Steve", "Gegner", "CREATED");
        await(from, "[Server] /tpauto");
        awaitRequest(requests, "Match Init (HOST)");

        // Eingaben gesperrt: Menü wird geschlossen, Mausdruck blockiert, Loslassen nicht.
        send("/scamradar");
        await(from, "[Screen] ScamRadar Einstellungen");
        send("screen", "click 10 10");
        await(from, "[Screen] none");
        await(from, "[Mouse] release button 0 at 10,10");
        assertAbsent(from, "[Mouse] press");

        // Once the server confirms TPA is off, the host moves on to /rtpqueue; a cooldown reply
        // goes to the actionbar before /settings is opened.
        send("chat Du akzeptierst nun keine Teleportanfragen mehr.");
        await(from, "[Server] /rtpqueue");
        send("chat Bitte warte kurz, bevor du dies erneut tust.");
        await(from, "[Actionbar] §cServer Cooldown! Warte ");
        await(from, "[Server] /settings");
        // Slot 10 reading Privat gets clicked; once it reads Öffentlich the container is closed
        // and the match advances to WAITING_FOR_TPA.
        send("container Einstellungen 10=§cPrivat");
        await(from, "[Server] click container");
        send("container Einstellungen 10=§aÖffentlich");
        await(from, "[Server] close container");
        awaitRequest(requests, "\"value\":\"WAITING_FOR_TPA\"");

        send("tab add Gegner", "chat Gegner hat dir eine Teleportations-Anfrage gesendet.");
        await(from, "[Server] /tpaccept Gegner");
        send("chat Du hast die Anfrage von Gegner angenommen.", "near Gegner 5");
        await(from, "[Actionbar] §c§lFIGHT! §fGegner gefunden.");
        // Heartbeats every 60 ticks come about every 0.3 s at 200 ticks per second, so 1.5 s
        // should hold at least two. List.copyOf takes a stable snapshot of the growing request
        // list.
        int fightStart = apiMark();
        sleep(1500);
        List<String> sinceFight = List.copyOf(API.requests);
        assertTrue(sinceFight.subList(fightStart, sinceFight.size()).stream().filter(r -> r.contains("heartbeat")).count() >= 2, "Heartbeat alle 60 Ticks im Kampf");

        from = mark();
        // Setting the opponent's health to 0 counts as their death, so Steve wins.
        send("hurt Gegner 0");
        awaitRequest(requests, "Opponent Death");
        awaitRequest(requests, "\"type\":\"win\",\"winner\":\"Steve\"");
        await(from, "[Server] /settings");
        send("container Einstellungen 10=§aÖffentlich");
        await(from, "[Server] click container");
        send("container Einstellungen 10=§cPrivat");
        await(from, "[Server] close container");
        assertTrue(match.get("status").getAsString().equals("finished"));
    }

    @Test
    void guestSendsTpaOnceTheHostIsReadyAndLosesByDying() {
        joinHugo();
        int from = mark();
        int requests = apiMark();
        // Steve is the guest and the host is still in HOST_SETTINGS, so no /tpa is sent yet.
        JsonObject match = startMatch("Gastgeber", "Steve", "HOST_SETTINGS");
        await(from, "[Server] /tpauto");
        // A request from someone else during a match is shown but not answered, even from
        // whitelisted Hugo.
        send("chat Du akzeptierst nun keine Teleportanfragen mehr.", "chat Hugo hat dir eine Teleportations-Anfrage gesendet.");
        await(from, "[Chat] Hugo hat dir eine Teleportations-Anfrage gesendet.");
        // Moving the match to WAITING_FOR_TPA is what lets the guest send its /tpa.
        synchronized (API.store) {
            match.addProperty("state", "WAITING_FOR_TPA");
        }
        await(from, "[Server] /tpa Gastgeber");
        fight(from, "Gastgeber");
        send("hurt me 0");
        awaitRequest(requests, "Self Death detected");
        awaitRequest(requests, "\"type\":\"win\",\"winner\":\"Gastgeber\"");
        await(from, "[Actionbar] §c[1vs1] MATCH ENDE.");
        assertAbsent(from, "/tpaccept Hugo");

        // Ein neues Match in den 5 s nach dem Ende übersteht den verzögerten Reset des alten.
        long ended = System.currentTimeMillis();
        from = mark();
        requests = apiMark();
        JsonObject next = startMatch("Nachfolger", "Steve", "WAITING_FOR_TPA");
        // Matches the body built by OneVsOneAPI.sendLog, whose properties come out in insertion
        // order: match_id, level, message.
        String init = "\"match_id\":" + next.get("id").getAsInt() + ",\"level\":\"INFO\",\"message\":\"Match Init";
        try {
            awaitRequest(requests, init);
            // Waits until 8 s after the previous end, past its 5 s delayed reset. The new match
            // must still have been initialised exactly once, with no /tpauto sent.
            sleep(Math.max(0, ended + 8000 - System.currentTimeMillis()));
            assertEquals(1, List.copyOf(API.requests).stream().skip(requests).filter(r -> r.contains(init)).count());
            assertAbsent(from, "[Server] /tpauto");
        } finally {
            synchronized (API.store) {
                // Cancelling lets the helper return to IDLE for the next test.
                next.addProperty("status", "cancelled");
            }
        }
    }

    @Test
    void fightEndsWhenTheOpponentLeavesTheTabListGoesSilentOrTheWorldChanges() {
        // Each row gives what to trigger, the log text expected and the winner; a world change
        // makes Steve lose.
        String[][] cases = {{"tab remove Weg", "Opponent left Server", "Steve"}, {"silent", "Opponent Heartbeat Timeout", "Steve"},
                {"dimension the_nether", "World Change detected", "Weg"}};
        for (String[] ending : cases) {
            joinHugo();
            int from = mark();
            int requests = apiMark();
            JsonObject match = startMatch("Weg", "Steve", "WAITING_FOR_TPA");
            await(from, "[Server] /tpauto");
            send("chat Du akzeptierst nun keine Teleportanfragen mehr.");
            await(from, "[Server] /tpa Weg");
            fight(from, "Weg");
            if (ending[0].equals("silent")) {
                synchronized (API.store) {
                    // A heartbeat 100 s old, in epoch seconds, makes the opponent count as silent.
                    API.store.getAsJsonObject("heartbeats").addProperty("Weg", System.currentTimeMillis() / 1000 - 100);
                }
            } else {
                send(ending[0]);
            }
            awaitRequest(requests, ending[1]);
            awaitRequest(requests, "\"winner\":\"" + ending[2] + "\"");
            assertTrue(match.get("status").getAsString().equals("finished"));
            // Called per case, because @AfterEach runs only after the whole method.
            waitUntilIdle();
        }
    }

    @Test
    void cancelledMatchResetsTheHelper() {
        joinHugo();
        int from = mark();
        JsonObject match = startMatch("Steve", "Abbrecher", "CREATED");
        await(from, "[Server] /tpauto");
        synchronized (API.store) {
            match.addProperty("status", "cancelled");
        }
        waitUntilIdle();
        assertTrue(OneVsOneManager.getInstance().currentState == OneVsOneManager.MatchState.IDLE);
    }

    /**
     * Adds an open match to the store and records a current heartbeat, in epoch seconds, for
     * whichever player is not Steve. It returns the live object so tests can change state or
     * status later under the store lock.
     */
    private static JsonObject startMatch(String host, String guest, String state) {
        JsonObject match = new JsonObject();
        match.addProperty("id", nextMatch++);
        match.addProperty("p1", host);
        match.addProperty("p2", guest);
        match.addProperty("state", state);
        match.addProperty("status", "open");
        synchronized (API.store) {
            API.store.getAsJsonArray("matches").add(match);
            API.store.getAsJsonObject("heartbeats").addProperty(host.equals("Steve") ? guest : host, System.currentTimeMillis() / 1000);
        }
        return match;
    }

    /** Guest side after its /tpa: the host accepts, the guest sees it nearby, the fight starts. */
    private static void fight(int from, String host) {
        send("tab add " + host, "chat Teleportations-Anfrage gesendet an " + host + ".", "chat " + host + " hat deine Teleportations-Anfrage angenommen.", "near " + host + " 3");
        await(from, "[Actionbar] §c§lFIGHT! §fGegner gefunden.");
    }
}
