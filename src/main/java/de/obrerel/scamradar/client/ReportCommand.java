/*
 * Registers the client-side chat commands and runs their actions: a menu-opening command (plus an
 * optional configured alias), a settings sync, a link opener, a tag list, a player check and two
 * report commands built from one template. Suggestion providers merge player names from the tab
 * list, the locally seen players and a remote search, and take tags from ScamRadarAPI. Nearly
 * every action first passes checkServer, which gates on ScamRadarClientLogic.onHugoServer. A
 * report flows through buildReportCommand (tag validation), prepareAndReport (UUID, clan and rank
 * lookup) and reportPlayer (sending and feedback). All chat output and sounds go through
 * Minecraft.execute, so callbacks from the API futures can use them from any thread.
 */
package de.obrerel.scamradar.client;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import de.obrerel.scamradar.ScamRadarMod;
import de.obrerel.scamradar.config.ModConfig;

import dev.architectury.event.events.client.ClientCommandRegistrationEvent;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.scores.PlayerTeam;

public class ReportCommand {

    // Zerlegt den Team-Prefix in optionalen [Clan] und Rang
    private static final Pattern PREFIX_PATTERN = Pattern.compile("^(?:(?:\\[(.*?)\\])\\s*)?([a-zA-Z0-9+]+)?");

    /**
     * registerCommands runs each time the event fires, so the menu alias is read from ModConfig at
     * that moment rather than once at startup.
     */
    public static void register() {
        ClientCommandRegistrationEvent.EVENT.register((dispatcher, context) -> {
            registerCommands(dispatcher);
        });
    }

    /**
     * Generic in the source type S so the same builders fit the dispatcher the event supplies; no
     * command reads its source.
     */
    private static <S> void registerCommands(CommandDispatcher<S> dispatcher) {
        SuggestionProvider<S> tagSuggestions = (context, builder) -> {
            // Off the gated server, the suggestion list stays empty instead of exposing the tag
            // list.
            if (!ScamRadarClientLogic.onHugoServer) return builder.buildFuture();
            return SharedSuggestionProvider.suggest(ScamRadarAPI.getAvailableTags(), builder);
        };

        SuggestionProvider<S> playerSuggestions = (context, builder) -> {
            if (!ScamRadarClientLogic.onHugoServer) return builder.buildFuture();

            // The prefix is lowercased and compared against lowercased candidates, so typing "ab"
            // suggests both "abc" and "Abd". The Set removes names that appear in both the tab
            // list and the seen players.
            String input = builder.getRemaining().toLowerCase();
            Set<String> candidates = new HashSet<>();
            if (Minecraft.getInstance().getConnection() != null) {
                for (PlayerInfo info : Minecraft.getInstance().getConnection().getOnlinePlayers()) {
                    String name = SkinReflectionHelper.getSafeName(info.getProfile());
                    if (name != null) candidates.add(name);
                }
            }
            candidates.addAll(ScamDataManager.getInstance().getSeenPlayers());

            // The remote search runs only once at least two characters are typed. With zero or one
            // character, suggestions come from local names alone.
            if (input.length() >= 2) {
                // Database hits are merged into the same local set before filtering, so a name
                // found both online and remotely is suggested once. The filtering is repeated
                // because only remote results arrive later.
                return ScamRadarAPI.searchPlayers(input).thenCompose(dbResults -> {
                    candidates.addAll(dbResults);
                    List<String> filtered = new ArrayList<>();
                    for (String c : candidates) if (c.toLowerCase().startsWith(input)) filtered.add(c);
                    return SharedSuggestionProvider.suggest(filtered, builder);
                });
            } else {
                List<String> filtered = new ArrayList<>();
                for (String c : candidates) if (c.toLowerCase().startsWith(input)) filtered.add(c);
                return SharedSuggestionProvider.suggest(filtered, builder);
            }
        };

        // The command returns 1 immediately. The screen opens 100 ms later: the scheduled task
        // runs on the scheduler's thread, so setScreen is handed to the client thread with
        // execute, and any exception from the constructor is shown in chat.
        Command<S> openMenuLogic = context -> {
            sendMsg("§7Öffne Menü...");
            ScamRadarMod.scheduler.schedule(() -> {
                Minecraft.getInstance().execute(() -> {
                    try {
                        Minecraft.getInstance().setScreen(new ScamRadarMenu(null));
                    } catch (Exception e) {
                        sendMsg("§cFehler beim Öffnen: " + e.getMessage());
                    }
                });
            }, 100, TimeUnit.MILLISECONDS);
            return 1;
        };

        dispatcher.register(LiteralArgumentBuilder.<S>literal("scamradar").executes(openMenuLogic));

        String customAlias = ModConfig.getInstance().menuCommandAlias;
        // An alias equal to "scamradar" in any casing is skipped so the same literal isn't
        // registered twice. Null or empty means no alias.
        if (customAlias != null && !customAlias.isEmpty() && !customAlias.equalsIgnoreCase("scamradar")) {
            dispatcher.register(LiteralArgumentBuilder.<S>literal(customAlias).executes(openMenuLogic));
        }

        dispatcher.register(LiteralArgumentBuilder.<S>literal("scamsync")
                .executes(context -> {
                    if (!checkServer()) return 0;
                    sendMsg("§7Synchronisiere Einstellungen mit Webseite...");
                    // Only the start message is printed here; whatever result the sync produces is
                    // not reported by this command.
                    ScamRadarAPI.syncData();
                    return 1;
                }));

        dispatcher.register(LiteralArgumentBuilder.<S>literal("tpas")
                .executes(context -> {
                    if (!checkServer()) return 0;
                    openTpaMenu();
                    return 1;
                }));

        dispatcher.register(LiteralArgumentBuilder.<S>literal("scamtags")
                .executes(context -> {
                    if (!checkServer()) return 0;
                    // Sorting mutates the returned list, which relies on getAvailableTags handing
                    // out a copy (see the comment below).
                    List<String> tags = ScamRadarAPI.getAvailableTags();
                    if (tags.isEmpty()) {
                        sendMsg("§cKeine Tags geladen.");
                    } else {
                        sendMsg("§8--------------------------------");
                        sendMsg("§7Verfügbare Report-Tags:");
                        // getAvailableTags returns a copy, so sorting it in place leaves the stored
                        // tag order as it is.
                        Collections.sort(tags);
                        sendMsg("§e" + String.join("§7, §e", tags));
                        sendMsg("§8--------------------------------");
                    }
                    return 1;
                }));

        dispatcher.register(LiteralArgumentBuilder.<S>literal("check")
                .then(RequiredArgumentBuilder.<S, String>argument("player", StringArgumentType.word())
                        .suggests(playerSuggestions)
                        .executes(context -> {
                            // The player argument is a single word, so names containing spaces
                            // cannot be checked.
                            if (!checkServer()) return 0;
                            checkPlayer(StringArgumentType.getString(context, "player"));
                            return 1;
                        })));

        // Both names get an identical tree built by the same template.
        dispatcher.register(buildReportCommand("scamreport", playerSuggestions, tagSuggestions));
        dispatcher.register(buildReportCommand("sreport", playerSuggestions, tagSuggestions));
    }

    /**
     * The bare command only prints the syntax. The player is one word, the tag uses string() so a
     * quoted tag may contain spaces, and reason is greedy, taking the rest of the line.
     */
    private static <S> LiteralArgumentBuilder<S> buildReportCommand(String commandName,
                                                                    SuggestionProvider<S> playerSuggestions,
                                                                    SuggestionProvider<S> tagSuggestions) {
        return LiteralArgumentBuilder.<S>literal(commandName)
                .executes(context -> {
                    if (!checkServer()) return 0;
                    sendMsg("§cSyntax: /" + commandName + " <player> <tag> <reason>");
                    return 1;
                })
                .then(RequiredArgumentBuilder.<S, String>argument("player", StringArgumentType.word())
                        .suggests(playerSuggestions)
                        .then(RequiredArgumentBuilder.<S, String>argument("tag", StringArgumentType.string())
                                .suggests(tagSuggestions)
                                .then(RequiredArgumentBuilder.<S, String>argument("reason", StringArgumentType.greedyString())
                                        .executes(context -> {
                                            if (!checkServer()) return 0;
                                            String p = StringArgumentType.getString(context, "player");
                                            String t = StringArgumentType.getString(context, "tag");
                                            String r = StringArgumentType.getString(context, "reason");

                                            List<String> validTags = ScamRadarAPI.getAvailableTags();
                                            // Validation is skipped when no tags are known, and
                                            // matching ignores case. The tag is sent as typed, so
                                            // "scamming" passes against "Scamming" but is sent
                                            // lowercase.
                                            if (!validTags.isEmpty() && validTags.stream().noneMatch(existingTag -> existingTag.equalsIgnoreCase(t))) {
                                                sendMsg("§cFehler: Der Tag '§4" + t + "§c' ist ungültig. Verfügbar: §7" + String.join(", ", validTags));
                                                return 0;
                                            }
                                            prepareAndReport(p, t, r);
                                            return 1;
                                        }))));
    }

    /**
     * On failure the stack trace is printed and a chat error is shown; the exception is not
     * rethrown.
     */
    public static void openTpaMenu() {
        try {
            Util.getPlatform().openUri(new URI("https://smp.scamradar.example/mod"));
        } catch (Exception e) {
            e.printStackTrace();
            sendMsg("§cFehler beim Öffnen des Links.");
        }
    }

    /**
     * If the target isn't in the tab list, uuid, clan and rank stay empty strings and the report
     * is still sent with only the name.
     */
    private static void prepareAndReport(String targetName, String tag, String reason) {
        String uuid = "";
        String clan = "";
        String rank = "";

        // Tab-Liste nach dem Spieler durchsuchen
        if (Minecraft.getInstance().getConnection() != null) {
            PlayerInfo info = null;
            // The first case-insensitive name match in the tab list wins.
            for (PlayerInfo i : Minecraft.getInstance().getConnection().getOnlinePlayers()) {
                String cleanInfoName = SkinReflectionHelper.getSafeName(i.getProfile());
                if (cleanInfoName != null && cleanInfoName.equalsIgnoreCase(targetName)) {
                    info = i;
                    break;
                }
            }

            if (info != null) {
                // UUID holen
                if (info.getProfile() != null && SkinReflectionHelper.getSafeId(info.getProfile()) != null) {
                    uuid = SkinReflectionHelper.getSafeId(info.getProfile()).toString();
                }

                // Clan und Rang aus dem Team-Prefix lesen
                PlayerTeam team = info.getTeam();
                if (team != null) {
                    String rawPrefix = team.getPlayerPrefix().getString();
                    // Strips § formatting codes (colors 0-9/a-f, styles k-o, reset r) in either
                    // case before parsing, so only visible text reaches PREFIX_PATTERN.
                    String cleanPrefix = rawPrefix.replaceAll("(?i)§[0-9A-FK-OR]", "").trim();

                    if (!cleanPrefix.isEmpty()) {
                        Matcher m = PREFIX_PATTERN.matcher(cleanPrefix);
                        if (m.find()) {
                            if (m.group(1) != null) clan = m.group(1);
                            if (m.group(2) != null) rank = m.group(2);
                        }
                        // Fallback: Wenn Regex leer war, aber Prefix da ist
                        if (rank.isEmpty() && clan.isEmpty()) rank = cleanPrefix;
                    }
                }
            }
        }
        reportPlayer(targetName, uuid, rank, clan, tag, reason);
    }

    private static void reportPlayer(String target, String uuid, String rank, String clan, String tag, String reason) {
        sendMsg("§7Sende Report...");
        // The future's value carries the outcome: a thrown error means the request failed, null
        // means success, and a non-null string is the server's error text. handle must return a
        // value, hence the null.
        ScamRadarAPI.reportPlayer(target, uuid, rank, clan, tag, reason).handle((errorResponse, throwable) -> {
            if (throwable != null) {
                sendMsg("§c❌ Fehler: " + throwable.getMessage());
                playSound(false);
            } else if (errorResponse == null) {
                sendMsg("§a✔ Report erfolgreich!");
                playSound(true);
            } else {
                sendMsg("§c❌ Server: " + errorResponse);
                playSound(false);
            }
            return null;
        });
    }

    /**
     * Prints the refusal itself, so callers only need to return 0.
     */
    public static boolean checkServer() {
        if (!ScamRadarClientLogic.onHugoServer) {
            sendMsg("§c[ScamRadar] Nur auf §ehugosmp.net §caktiv.");
            return false;
        }
        return true;
    }

    /**
     * Status lines follow a fixed priority: verified scammer, then trusted, then any probability
     * above zero, then any reports, else neutral. A trusted player with reports therefore shows as
     * trusted. A null result means the player was not found.
     */
    private static void checkPlayer(String playerName) {
        sendMsg("§7Prüfe §e" + playerName + "§7...");
        ScamRadarAPI.checkPlayerDetail(playerName).thenAccept(info -> {
            if (info == null) {
                sendMsg("§cSpieler nicht gefunden.");
                return;
            }

            sendMsg("§8--------------------------------");
            sendMsg("§7Akte: §b" + info.username);

            if (info.isVerifiedScammer) {
                sendMsg("§4§l⚠ STATUS: VERIFIED SCAMMER");
            } else if (info.isTrusted) {
                sendMsg("§a✔ STATUS: TRUSTED USER");
            } else if (info.scamProb > 0.0f) {
                // The color depends on the probability: at least 80 is red, 50 to under 80 is
                // gold, otherwise yellow. For example, 65.3 prints in gold as "65.3%".
                String color = info.scamProb >= 80 ? "§c" : (info.scamProb >= 50 ? "§6" : "§e");
                sendMsg(color + "⚠ STATUS: RISKANT (" + String.format("%.1f", info.scamProb) + "%)");
            } else if (info.reportCount > 0) {
                sendMsg("§e⚠ STATUS: REPORTED");
            } else {
                sendMsg("§7Status: §fNeutral");
            }

            sendMsg("§7Reports (Gesamt): §e" + info.reportCount);

            int mode = ModConfig.getInstance().reportBase;
            // Mode 1 adds the 24-hour count and mode 2 the 3-day count. Any other value shows only
            // the total.
            if (mode == 1) {
                sendMsg("§7Reports (Letzte 24h): §6" + info.reportCount24h);
            } else if (mode == 2) {
                sendMsg("§7Reports (Letzte 3 Tage): §6" + info.reportCount3d);
            }

            if (info.clanTag != null && !info.clanTag.isEmpty()) {
                sendMsg("§7Clan: §9" + info.clanTag);
            }

            if (!info.latestReports.isEmpty()) {
                sendMsg("");
                sendMsg("§7Letzte genehmigte Reports:");
                for (ScamDataManager.ReportDetail r : info.latestReports) {
                    try {
                        // Keeps the first 10 characters, the date part of a timestamp such as
                        // "2024-05-01T12:00"; shorter or null dates are omitted. Each entry has
                        // its own try so one bad entry doesn't stop the rest.
                        String dateStr = (r.date != null && r.date.length() >= 10) ? r.date.substring(0, 10) : "";
                        sendMsg("§8- §c[" + r.tags + "] §7von §b" + r.reporter + (dateStr.isEmpty() ? "" : " §8(" + dateStr + ")"));
                        sendMsg("§7  \"" + r.description + "\"");
                    } catch (Exception ignored) {}
                }
            } else if (info.reportCount > 0) {
                sendMsg("");
                sendMsg("§8(Keine öffentlichen Details verfügbar)");
            }
            sendMsg("§8--------------------------------");
        });
    }

    /**
     * Success plays the level-up sound at pitch 2.0, failure the villager "no" at pitch 1.0.
     * Nothing plays when there is no local player.
     */
    private static void playSound(boolean success) {
        Minecraft.getInstance().execute(() -> {
            if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.playSound(success ? SoundEvents.PLAYER_LEVELUP : SoundEvents.VILLAGER_NO, 1.0f, success ? 2.0f : 1.0f);
            }
        });
    }

    /**
     * Runs on the client thread, and the message is dropped when no player exists, e.g. outside a
     * world. § codes inside the text are kept as written.
     */
    public static void sendMsg(String text) {
        Minecraft.getInstance().execute(() -> {
            if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.displayClientMessage(Component.literal(text), false);
            }
        });
    }
}
