// Stand-in for Minecraft's Commands (intermediary class_2170): a plain host stand-in, not the real game.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.server.MinecraftServer;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    /** Builds the dispatcher and fires CommandRegistrationCallback, as Fabric does. */
    public class_2170(class_2170.class_5364 environment, class_7157 context) {
        // Unlike the game, no vanilla commands are registered into this dispatcher beforehand, so
        // it holds only what the callback's listeners add; vanilla command lines go to the text
        // parser in standinVanilla instead.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, context, environment);
    }

    /** A dedicated server's commands. */
    public class_2170() {
        this(class_5364.field_25421, new class_7157() {
        });
    }

    public CommandDispatcher<class_2168> method_9235() {
        return dispatcher;
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs a command line (a leading '/' is dropped); errors go to the source. */
    public void method_44252(class_2168 source, String command) {
        standinRun(source, command);
    }

    /** Runs a command line and returns its result (0 on failure). */
    public int standinRun(class_2168 source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        line = line.trim();
        if (line.isEmpty()) {
            return 0;
        }
        String head = line.split(" ", 2)[0];
        try {
            if (dispatcher.getRoot().getChild(head) != null) {
                return dispatcher.execute(line, source);
            }
            return standinVanilla(source, line);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command: " + e));
            return 0;
        }
    }

    // ---- Plain stand-ins of the vanilla commands the mods run ----

    private int standinVanilla(class_2168 source, String line) {
        List<String> args = standinTokens(line);
        String name = args.get(0);
        switch (name) {
            case "execute":
                return standinExecute(source, line, args);
            case "give":
                return standinGive(source, args);
            case "effect":
                return standinEffect(source, args);
            case "playsound":
                return standinPlaysound(source, args);
            case "advancement":
                return standinAdvancement(source, args);
            case "weather":
                return standinWeather(source, args);
            case "gamerule":
                return standinGamerule(source, args);
            default:
                source.method_9213(class_2561.method_43470("Unknown or incomplete command: " + line));
                return 0;
        }
    }

    private int standinExecute(class_2168 source, String line, List<String> args) {
        int run = line.indexOf(" run ");
        if (run < 0) {
            source.method_9213(class_2561.method_43470("Unknown or incomplete command: " + line));
            return 0;
        }
        class_2168 at = source;
        for (int i = 1; i < args.size() && !"run".equals(args.get(i)); i++) {
            // Only the positioned subcommand with plain numbers is applied; other execute parts
            // such as as, at or if are skipped without effect, and relative ~ coordinates, which
            // the game accepts, throw NumberFormatException here and end in the generic error
            // message.
            if ("positioned".equals(args.get(i)) && i + 3 < args.size()) {
                at = at.standinWithPosition(new class_243(Double.parseDouble(args.get(i + 1)),
                        Double.parseDouble(args.get(i + 2)), Double.parseDouble(args.get(i + 3))));
                i += 3;
            }
        }
        return standinRun(at, line.substring(run + 5));
    }

    private int standinGive(class_2168 source, List<String> args) {
        if (args.size() < 3) {
            source.method_9213(class_2561.method_43470("Usage: give <player> <item> [count]"));
            return 0;
        }
        class_2960 id = standinId(args.get(2));
        class_1792 item = id == null ? null : class_1802.standinGetOrCreate(id);
        if (item == null) {
            source.method_9213(class_2561.method_43470("Unknown item '" + args.get(2) + "'"));
            return 0;
        }
        int count = args.size() > 3 ? Integer.parseInt(args.get(3)) : 1;
        List<class_3222> players = standinSelectPlayers(source, args.get(1));
        for (class_3222 player : players) {
            // The game splits a count above the item's stack size into several stacks; here one
            // stack holds the whole count.
            class_1799 stack = new class_1799(item, count);
            if (!player.method_31548().method_7394(stack)) {
                player.method_7328(stack, false);
            }
            source.method_9226(() -> class_2561.method_43470("Gave " + count + " [" + item.standinName().getString() + "] to "
                    + player.method_5820()), true);
        }
        return players.size();
    }

    private int standinEffect(class_2168 source, List<String> args) {
        if (args.size() < 4 || !"give".equals(args.get(1))) {
            source.method_9213(class_2561.method_43470("Usage: effect give <targets> <effect> [seconds] [amplifier] [hideParticles]"));
            return 0;
        }
        class_1291 effect = class_1294.standinGetOrCreate(standinId(args.get(3)));
        int seconds = args.size() > 4 ? Integer.parseInt(args.get(4)) : 30;
        int amplifier = args.size() > 5 ? Integer.parseInt(args.get(5)) : 0;
        boolean hide = args.size() > 6 && Boolean.parseBoolean(args.get(6));
        int applied = 0;
        for (class_1297 target : standinSelectEntities(source, args.get(2))) {
            if (target instanceof class_1309 living
                    && living.method_6092(new class_1293(effect, seconds * 20, amplifier, false, !hide, true))) {
                applied++;
                if (living instanceof class_3222 player) {
                    player.method_64398(class_2561.method_43470("[effect] " + effect + " " + (amplifier + 1) + " for " + seconds + "s"));
                }
            }
        }
        return applied;
    }

    private int standinPlaysound(class_2168 source, List<String> args) {
        if (args.size() < 4) {
            return 0;
        }
        List<class_3222> players = standinSelectPlayers(source, args.get(3));
        for (class_3222 player : players) {
            // No sound is played here; each target only gets a chat line naming the sound.
            player.method_64398(class_2561.method_43470("[sound] " + args.get(1)));
        }
        return players.size();
    }

    private int standinAdvancement(class_2168 source, List<String> args) {
        if (args.size() < 5 || !"grant".equals(args.get(1)) || !"only".equals(args.get(3))) {
            source.method_9213(class_2561.method_43470("Usage: advancement grant <player> only <advancement>"));
            return 0;
        }
        String advancement = args.get(4);
        int granted = 0;
        for (class_3222 player : standinSelectPlayers(source, args.get(2))) {
            if (player.standinGrantAdvancement(advancement)) {
                granted++;
                System.out.println("[advancement] " + player.method_5820() + " has made the advancement " + advancement);
            }
        }
        return granted;
    }

    /** gamerule randomTickSpeed N: how many blocks per 4096 get a random tick each tick (the only rule here). */
    private int standinGamerule(class_2168 source, List<String> args) {
        // Only randomTickSpeed can be set; the game accepts every rule and, with no value given,
        // reports the current one, which here is an error.
        if (args.size() < 3 || !args.get(1).equals("randomTickSpeed")) {
            source.method_9213(class_2561.method_43470("Unknown or incomplete command: " + String.join(" ", args)));
            return 0;
        }
        source.method_9225().standinRandomTickSpeed = Integer.parseInt(args.get(2));
        source.method_9226(() -> class_2561.method_43470("Gamerule randomTickSpeed is now set to: " + args.get(2)), true);
        return 1;
    }

    private int standinWeather(class_2168 source, List<String> args) {
        if (args.size() < 2) {
            return 0;
        }
        int duration = args.size() > 2 ? Integer.parseInt(args.get(2)) * 20 : 6000;
        class_3218 level = source.method_9225();
        switch (args.get(1)) {
            case "clear" -> level.method_27910(duration, 0, false, false);
            case "rain" -> level.method_27910(0, duration, true, false);
            case "thunder" -> level.method_27910(0, duration, true, true);
            default -> {
                source.method_9213(class_2561.method_43470("Unknown weather '" + args.get(1) + "'"));
                return 0;
            }
        }
        source.method_9226(() -> class_2561.method_43470("Set the weather to " + args.get(1)), true);
        return 1;
    }

    // ---- Selectors ----

    /** Players a selector names: a name, @s, @p, @a or @e (non-players dropped), with distance/tag/name filters. */
    public static List<class_3222> standinSelectPlayers(class_2168 source, String selector) {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 entity : standinSelectEntities(source, selector)) {
            if (entity instanceof class_3222 player) {
                players.add(player);
            }
        }
        return players;
    }

    /** Entities a selector names. */
    public static List<class_1297> standinSelectEntities(class_2168 source, String selector) {
        List<class_1297> result = new ArrayList<>();
        MinecraftServer server = source.method_9211();
        List<class_3222> online = new ArrayList<>();
        if (server != null) {
            online.addAll(server.method_3760().method_14571());
        }
        if (!selector.startsWith("@")) {
            for (class_3222 player : online) {
                if (player.method_5820().equals(selector) || player.method_5667().toString().equals(selector)) {
                    result.add(player);
                }
            }
            return result;
        }
        // @r and any other kind not handled below select every online player here, where the game
        // picks one at random for @r.
        char kind = selector.length() > 1 ? selector.charAt(1) : 'a';
        Map<String, String> filters = standinFilters(selector);
        class_243 pos = source.method_9222();
        List<class_1297> candidates = new ArrayList<>();
        switch (kind) {
            case 's' -> {
                if (source.method_9228() != null) {
                    candidates.add(source.method_9228());
                }
            }
            case 'e' -> {
                class_3218 level = source.method_9225();
                if (level != null) {
                    candidates.addAll(level.method_8390(class_1297.class,
                            new class_238(-3.0E7D, -4096.0D, -3.0E7D, 3.0E7D, 4096.0D, 3.0E7D), e -> true));
                }
                for (class_3222 player : online) {
                    if (!candidates.contains(player)) {
                        candidates.add(player);
                    }
                }
            }
            default -> candidates.addAll(online);
        }
        for (class_1297 entity : candidates) {
            if (entity.method_5805() && standinMatches(entity, filters, pos)) {
                result.add(entity);
            }
        }
        if (kind == 'p' && !result.isEmpty()) {
            result.sort((a, b) -> Double.compare(a.method_5649(pos.field_1352, pos.field_1351, pos.field_1350),
                    b.method_5649(pos.field_1352, pos.field_1351, pos.field_1350)));
            return new ArrayList<>(result.subList(0, 1));
        }
        return result;
    }

    private static Map<String, String> standinFilters(String selector) {
        Map<String, String> filters = new LinkedHashMap<>();
        int open = selector.indexOf('[');
        if (open >= 0 && selector.endsWith("]")) {
            for (String part : selector.substring(open + 1, selector.length() - 1).split(",")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    filters.merge(part.substring(0, eq).trim(), part.substring(eq + 1).trim(), (a, b) -> a + "," + b);
                }
            }
        }
        return filters;
    }

    private static boolean standinMatches(class_1297 entity, Map<String, String> filters, class_243 pos) {
        for (Map.Entry<String, String> filter : filters.entrySet()) {
            String value = filter.getValue();
            switch (filter.getKey()) {
                case "distance" -> {
                    double distance = Math.sqrt(entity.method_5649(pos.field_1352, pos.field_1351, pos.field_1350));
                    String[] range = value.split("\\.\\.", -1);
                    double min = range.length > 1 && !range[0].isEmpty() ? Double.parseDouble(range[0]) : 0.0D;
                    double max = range.length > 1 ? (range[1].isEmpty() ? Double.MAX_VALUE : Double.parseDouble(range[1]))
                            : Double.parseDouble(value);
                    if (distance < min || distance > max) {
                        return false;
                    }
                }
                case "tag" -> {
                    // An empty tag= filter, which in the game matches entities with no tags, fails
                    // every entity here: the split gives one empty tag that no entity is found to
                    // hold.
                    for (String tag : value.split(",")) {
                        boolean negate = tag.startsWith("!");
                        boolean has = entity.standinTags().contains(negate ? tag.substring(1) : tag);
                        if (has == negate) {
                            return false;
                        }
                    }
                }
                case "name" -> {
                    // Negated values such as name=!x or type=!x are compared literally here
                    // instead of being inverted as in the game.
                    if (!entity.method_5820().equals(value)) {
                        return false;
                    }
                }
                case "type" -> {
                    if (!entity.method_5864().standinId().equals(standinId(value))) {
                        return false;
                    }
                }
                default -> {
                    // Other filters are not modelled.
                }
            }
        }
        return true;
    }

    private static class_2960 standinId(String text) {
        String value = text.toLowerCase(Locale.ROOT);
        int brace = value.indexOf('[');
        if (brace >= 0) {
            value = value.substring(0, brace);
        }
        int colon = value.indexOf(':');
        return colon < 0 ? class_2960.method_60655("minecraft", value)
                : class_2960.method_60655(value.substring(0, colon), value.substring(colon + 1));
    }

    /** Splits on spaces, keeping "quoted strings" and {json} as one token. */
    private static List<String> standinTokens(String line) {
        List<String> tokens = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        int depth = 0;
        for (char c : line.toCharArray()) {
            if (c == '"' && depth == 0) {
                quoted = !quoted;
                continue;
            }
            if (!quoted && (c == '{' || c == '[')) {
                depth++;
            } else if (!quoted && (c == '}' || c == ']')) {
                depth--;
            }
            if (c == ' ' && !quoted && depth == 0) {
                if (current.length() > 0) {
                    tokens.add(current.toString());
                    current.setLength(0);
                }
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0) {
            tokens.add(current.toString());
        }
        return tokens;
    }

    /** Where the commands are registered for. */
    public enum class_5364 {
        field_25421
    }
}
