// Stand-in launcher's host driver (the part Fabric Loader and the game's main loop play): not the real game.
package standin.host;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableSource;
import net.minecraft.class_11560;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1959;
import net.minecraft.class_1802;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_322;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.lwjgl.glfw.GLFW;

import standin.boot.Main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Calls the mods' entrypoints, starts the dedicated server and the local client in this JVM, then
 * drives both with lines read from a script file (first argument) or standard input. Every line
 * is echoed as {@code > line}. At the end of input the server stops (SERVER_STOPPING, data saved);
 * the exit status is 1 if any line failed.
 */
public final class Host {
    private final MinecraftServer server;
    private final class_310 client;
    private final Random random = new Random(Long.getLong("standin.seed", 0L));
    private int errors;
    private boolean stopped;

    private Host(MinecraftServer server, class_310 client) {
        this.server = server;
        this.client = client;
    }

    /** Called by standin.boot.Main inside the transforming class loader. */
    public static void run(String[] args) throws Exception {
        // The game folder is the working directory, where the mods also find config/ by relative path.
        Path runDir = Path.of("").toAbsolutePath();
        Files.createDirectories(runDir.resolve("config"));
        System.out.println("[host] run folder " + runDir.toAbsolutePath().normalize());
        class_7923.standinBootstrap();

        for (String name : Main.entrypoints("main")) {
            System.out.println("[host] main entrypoint " + name);
            ((ModInitializer) create(name)).onInitialize();
        }
        for (String name : Main.entrypoints("client")) {
            System.out.println("[host] client entrypoint " + name);
            ((ClientModInitializer) create(name)).onInitializeClient();
        }

        // Building the server's commands fires CommandRegistrationCallback with the stand-in dispatcher.
        MinecraftServer server = new MinecraftServer(runDir);
        server.standinStart();
        System.out.println("[host] server started; commands: " + server.method_3734().method_9235().getRoot().getChildren().size()
                + " roots");
        Host host = new Host(server, class_310.method_1551());

        try (BufferedReader in = args.length > 0
                ? Files.newBufferedReader(Path.of(args[0]), StandardCharsets.UTF_8)
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            int number = 0;
            while (!host.stopped && (line = in.readLine()) != null) {
                number++;
                host.line(number, line);
            }
        }
        host.stop();
        System.out.println("[host] done" + (host.errors > 0 ? ", " + host.errors + " line(s) failed" : ""));
        System.out.flush();
        if (host.errors > 0) {
            System.exit(1);
        }
    }

    private static Object create(String className) throws ReflectiveOperationException {
        return Class.forName(className, true, Host.class.getClassLoader()).getDeclaredConstructor().newInstance();
    }

    private void line(int number, String raw) {
        String line = raw.strip();
        if (line.isEmpty()) {
            return;
        }
        System.out.println("> " + line);
        if (line.startsWith("#")) {
            return;
        }
        try {
            execute(line);
        } catch (LineError | NumberFormatException e) {
            // A line the host cannot carry out as typed: no stack trace.
            errors++;
            System.out.println("[host] line " + number + " failed: " + e.getMessage());
        } catch (Exception | LinkageError e) {
            errors++;
            System.out.println("[host] line " + number + " failed: " + e);
            e.printStackTrace(System.out);
        }
        System.out.flush();
    }

    private void execute(String line) throws Exception {
        if (line.startsWith("/")) {
            server.method_3734().standinRun(server.method_3739(), line.substring(1));
            return;
        }
        String[] w = line.split("\\s+");
        String rest1 = rest(line, 1);
        switch (w[0]) {
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "join" -> join(arg(w, 1), w.length > 2 && w[2].equals("op"));
            case "leave" -> leave(player(arg(w, 1)));
            case "as" -> {
                String command = rest(line, 2);
                if (!command.startsWith("/")) {
                    throw new LineError("as <name> /<command>");
                }
                class_3222 player = player(w[1]);
                server.method_3734().standinRun(player.standinCommandSource(), command.substring(1));
            }
            case "move" -> {
                class_3222 player = player(arg(w, 1));
                player.method_5808(Double.parseDouble(arg(w, 2)), Double.parseDouble(arg(w, 3)),
                        Double.parseDouble(arg(w, 4)), player.standinYRot(), player.standinXRot());
                say("%s is at %s %s %s", player.method_5820(), w[2], w[3], w[4]);
            }
            case "place" -> {
                class_3222 player = player(arg(w, 1));
                class_2248 block = block(arg(w, 2));
                class_2338 pos = pos(w, 3);
                boolean placed = level().standinPlaceBlock(player, pos, block, new class_1799(block));
                say("%s %s at %s: %s", placed ? "placed" : "could not place", arg(w, 2), text(pos), level().method_8320(pos));
            }
            case "use" -> {
                class_3222 player = player(arg(w, 1));
                class_2338 pos = pos(w, 2);
                class_1269 result = level().standinUseBlock(player, pos, class_1268.field_5808);
                say("use %s: %s; block now %s", text(pos), result, level().method_8320(pos));
            }
            case "break" -> {
                class_3222 player = player(arg(w, 1));
                class_2338 pos = pos(w, 2);
                String before = String.valueOf(level().method_8320(pos));
                boolean broken = level().standinBreakBlock(player, pos);
                say("%s %s at %s; block now %s", broken ? "broke" : "did not break", before, text(pos), level().method_8320(pos));
            }
            case "block" -> {
                class_2338 pos = pos(w, 1);
                say("block at %s: %s", text(pos), level().method_8320(pos));
            }
            case "hold" -> {
                class_3222 player = player(arg(w, 1));
                class_1792 item = item(arg(w, 2));
                int count = w.length > 3 ? Integer.parseInt(w[3]) : 1;
                int slot = player.method_31548().standinSelected();
                player.method_31548().standinSetItem(slot, new class_1799(item, count));
                say("%s holds %d %s (slot %d)", player.method_5820(), count, arg(w, 2), slot);
            }
            case "useitem" -> {
                class_3222 player = player(arg(w, 1));
                say("use item: %s", player.standinUseItem(class_1268.field_5808));
            }
            case "attack" -> {
                class_3222 player = player(arg(w, 1));
                List<class_1297> targets = new ArrayList<>(class_2170.standinSelectEntities(player.standinCommandSource(), rest(line, 2)));
                // A player cannot hit itself.
                targets.remove(player);
                if (targets.isEmpty()) {
                    throw new LineError("no entity matches " + rest(line, 2));
                }
                class_1297 target = targets.get(0);
                say("attack %s: %s", target, player.standinAttack(target));
            }
            case "inventory" -> say("inventory of %s: %s", arg(w, 1), player(w[1]).method_31548().standinDescribe());
            case "entities" -> {
                String selector = rest1.isEmpty() ? "@e" : rest1;
                List<class_1297> found = class_2170.standinSelectEntities(server.method_3739(), selector);
                say("entities %s: %d", selector, found.size());
                for (class_1297 entity : found) {
                    say("  %s", entityText(entity));
                }
            }
            case "loot" -> loot(arg(w, 1), w.length > 2 ? Integer.parseInt(w[2]) : 1);
            case "key" -> {
                int code = KeyNames.code(arg(w, 1));
                if (code < 0) {
                    throw new LineError("unknown key " + w[1]);
                }
                if (w.length > 2 && (w[2].equals("down") || w[2].equals("up"))) {
                    // The key stays held (down) or is let go (up); one client frame follows.
                    GLFW.standinSetKey(code, w[2].equals("down"));
                    client.standinFrame();
                } else {
                    client.standinPressKey(code);
                }
                say("key %s (%d)%s; screen: %s", w[1], code, w.length > 2 ? " " + w[2] : "", client.standinScreenName());
            }
            case "click" -> {
                say("%s", client.standinClickButton(rest1));
                say("screen: %s", client.standinScreenName());
            }
            case "mouse" -> client.standinMoveMouse(Integer.parseInt(arg(w, 1)), Integer.parseInt(arg(w, 2)));
            case "screen" -> say("screen: %s, buttons %s", client.standinScreenName(), client.standinButtonLabels());
            case "texts" -> say("texts drawn (screen: %s): %s", client.standinScreenName(), client.standinDrawnTexts());
            case "wait" -> {
                int millis = Integer.parseInt(arg(w, 1));
                // This only sleeps, so no server tick or client frame runs meanwhile. A running
                // game keeps ticking in real time, but here game time moves only with tick lines.
                Thread.sleep(millis);
                say("waited %d ms", millis);
            }
            case "close" -> {
                client.standinCloseScreen();
                say("screen: %s", client.standinScreenName());
            }
            case "screenshot" -> {
                Path png = Path.of(rest1);
                client.standinScreenshot(png);
                say("screenshot %s (screen: %s)", png, client.standinScreenName());
            }
            case "tooltip" -> say("tooltip of %s: %s", arg(w, 1), client.standinTooltip(new class_1799(item(w[1]))));
            case "particles" -> particles();
            case "biome" -> biome(pos(w, 1));
            case "weather" -> say("overworld weather: raining %s, thundering %s", level().method_8419(), level().method_8546());
            case "stop" -> stop();
            default -> throw new LineError("unknown line: " + line);
        }
    }

    private void tick(int count) {
        // The server tick and the client frame run in lockstep here, one frame per tick. In the
        // game, the client draws frames independently of the server's 20 ticks per second.
        for (int i = 0; i < count; i++) {
            server.standinTick();
            client.standinFrame();
        }
        say("tick %d (game time %d)", server.method_3780(), level().method_75260());
    }

    private void join(String name, boolean op) {
        if (server.method_3760().standinByName(name) != null) {
            throw new LineError(name + " is already on the server");
        }
        boolean[] local = new boolean[1];
        server.standinJoin(name, player -> {
            if (op) {
                server.method_3760().standinAddOp(new class_11560(player.method_7334()), 4);
            }
            // The first player to join is the local client's.
            if (client.standinServerPlayer() == null) {
                client.standinJoin(player);
                local[0] = true;
            }
        });
        client.standinJoinDone();
        say("%s joined%s%s", name, op ? " (op)" : "", local[0] ? " (local client)" : "");
    }

    /** Counts the particles the client level was given since the last count, by type. */
    private void particles() {
        class_638 level = clientLevel();
        Map<String, Integer> counts = new TreeMap<>();
        for (class_638.StandinParticle particle : level.standinTakeParticles()) {
            counts.merge(particle.type().standinId(), 1, Integer::sum);
        }
        say("client particles since the last count: %s", counts);
    }

    /**
     * What the client answers at a position: its biome's grass and foliage colours and
     * precipitation, the block tint providers of grass_block and oak_leaves, the weather renderer's
     * precipitation, and how often the world renderer was asked to re-render everything; then what
     * the server's biome answers there (snow at pos, freezing of the block below, as the level's
     * precipitation tick asks).
     */
    private void biome(class_2338 pos) {
        class_638 level = clientLevel();
        class_1959 biome = level.standinBiomeAt(pos);
        class_322 grassTint = ColorProviderRegistry.BLOCK.get(class_2246.field_10219);
        class_322 leafTint = ColorProviderRegistry.BLOCK.get(class_2246.field_10503);
        say("client biome at %s: grass %06X, foliage %06X, precipitation %s, cold %s, warm %s, snow settles %s",
                text(pos), biome.method_8711(pos.method_10263(), pos.method_10260()) & 0xFFFFFF, biome.method_8698() & 0xFFFFFF,
                precipitation(biome.method_48162(pos)), biome.method_33599(pos), biome.method_39927(pos),
                biome.method_8696(level, pos));
        say("client at %s: grass_block tint %s, oak_leaves tint %s, weather renderer %s, world re-renders %d",
                text(pos),
                grassTint == null ? "none" : String.format("%06X", grassTint.method_1693(class_2246.field_10219.method_9564(), level, pos, 0) & 0xFFFFFF),
                leafTint == null ? "none" : String.format("%06X", leafTint.method_1693(class_2246.field_10503.method_9564(), level, pos, 0) & 0xFFFFFF),
                precipitation(client.standinWeatherRenderer().standinPrecipitationAt(level, pos)),
                client.field_1769.standinReloads());
        class_1959 serverBiome = level().standinBiomeAt(pos);
        say("server biome at %s: snow settles %s, water below freezes %s", text(pos),
                serverBiome.method_8696(level(), pos), serverBiome.method_8705(level(), pos.method_10074()));
    }

    private static String precipitation(class_1959.class_1963 precipitation) {
        return switch (precipitation) {
            case field_9384 -> "none";
            case field_9382 -> "rain";
            case field_9383 -> "snow";
        };
    }

    private class_638 clientLevel() {
        if (client.field_1687 == null) {
            throw new LineError("the local client is in no world (join first)");
        }
        return client.field_1687;
    }

    /** An entity with its health, effects and tags (living entities), for the entities line. */
    private static String entityText(class_1297 entity) {
        if (!(entity instanceof class_1309 living)) {
            return entity + " tags " + entity.standinTags();
        }
        String text = String.format(java.util.Locale.ROOT, "%s health %.1f/%.1f effects %s tags %s", entity,
                living.method_6032(), living.method_6063(), living.standinEffects(), entity.standinTags());
        if (!(entity instanceof net.minecraft.class_1308 mob)) {
            return text;
        }
        // Mobs also show what the siege sets on them: glow, AI switch, scale and equipment.
        List<String> gear = new ArrayList<>();
        for (net.minecraft.class_1304 slot : net.minecraft.class_1304.values()) {
            if (!mob.standinGetItemBySlot(slot).method_7960()) {
                gear.add(mob.standinGetItemBySlot(slot).toString());
            }
        }
        return text + String.format(java.util.Locale.ROOT, " glowing %s noAI %s scale %.1f gear %s", mob.standinGlowing(),
                mob.standinNoAi(), mob.standinAttributeValue(net.minecraft.class_5134.field_47760), gear);
    }

    private void leave(class_3222 player) {
        if (client.standinServerPlayer() == player) {
            client.standinLeave();
        }
        server.standinLeave(player);
        say("%s left", player.method_5820());
    }

    /** Builds a loot table as the server's data load does: LootTableEvents.MODIFY, then rolls it. */
    private void loot(String tableId, int rolls) {
        class_2960 id = class_2960.standinParse(tableId);
        class_5321<class_2378<class_52>> registry = class_5321.method_29180(class_2960.method_60655("minecraft", "loot_table"));
        class_5321<class_52> key = class_5321.method_29179(registry, id);
        // The builder starts empty and the table is always reported as VANILLA. On a real server
        // the builder holds the loaded table's own pools, and the source tells whether the table
        // came from vanilla, a mod or a data pack. So the pool count and the rolls below cover
        // only what MODIFY listeners added.
        class_52.class_53 builder = new class_52.class_53();
        // No registry lookup is held by the stand-in; the listeners here do not read it.
        LootTableEvents.MODIFY.invoker().modifyLootTable(key, builder, LootTableSource.VANILLA, null);
        class_52 table = builder.standinBuild();
        say("loot %s: %d pool(s) added by mods", id, table.standinPools().size());
        for (int i = 1; i <= rolls; i++) {
            List<String> items = new ArrayList<>();
            for (class_1799 stack : table.standinRoll(random)) {
                items.add(stack.method_7947() + " " + class_7923.field_41178.method_10221(stack.method_7909()));
            }
            say("loot %s roll %d: %s", id, i, items);
        }
    }

    private void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        if (client.standinServerPlayer() != null) {
            client.standinLeave();
        }
        server.standinStop();
        say("server stopped, data saved");
    }

    private class_3218 level() {
        return server.method_30002();
    }

    private class_3222 player(String name) {
        class_3222 player = server.method_3760().standinByName(name);
        if (player == null) {
            throw new LineError("no player " + name + " (join first)");
        }
        return player;
    }

    private static class_2248 block(String id) {
        class_2960 key = class_2960.standinParse(id);
        if (!class_7923.field_41175.method_10250(key)) {
            throw new LineError("no block " + id);
        }
        return class_7923.field_41175.method_63535(key);
    }

    private static class_1792 item(String id) {
        class_1792 item = class_1802.standinGetOrCreate(class_2960.standinParse(id));
        if (item == null) {
            throw new LineError("no item " + id);
        }
        return item;
    }

    private static class_2338 pos(String[] w, int from) {
        return new class_2338(Integer.parseInt(arg(w, from)), Integer.parseInt(arg(w, from + 1)),
                Integer.parseInt(arg(w, from + 2)));
    }

    private static String text(class_2338 pos) {
        return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
    }

    private static String arg(String[] w, int index) {
        if (index >= w.length) {
            throw new LineError("missing argument " + index + " in: " + String.join(" ", w));
        }
        return w[index];
    }

    /** The line after its first n words, as typed. */
    private static String rest(String line, int words) {
        String s = line;
        for (int i = 0; i < words; i++) {
            s = s.stripLeading();
            int space = s.indexOf(' ');
            if (space < 0) {
                return "";
            }
            s = s.substring(space + 1);
        }
        return s.strip();
    }

    /** A line that names no known player, block, item, key or syntax. */
    private static final class LineError extends RuntimeException {
        LineError(String message) {
            super(message);
        }
    }

    private static void say(String format, Object... args) {
        System.out.println("[host] " + String.format(format, args));
    }
}
