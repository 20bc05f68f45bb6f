// Stand-in for Minecraft's PlayerList (intermediary class_3324): a plain host stand-in, not the real game.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();
    private final Map<class_11560, Integer> ops = new HashMap<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    /** The players online, in join order. */
    public List<class_3222> method_14571() {
        return Collections.unmodifiableList(players);
    }

    public class_3222 method_14602(UUID uuid) {
        for (class_3222 player : players) {
            if (player.method_5667().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /** isOp: whether the player is on the server's op list. */
    public boolean method_14569(class_11560 player) {
        return ops.containsKey(player);
    }

    /** Puts a player on the op list with a permission level (the op command). */
    public void standinAddOp(class_11560 player, int level) {
        ops.put(player, level);
    }

    /** The player's command permission level: its op level, 0 when not an op. */
    public int standinOpRank(class_11560 player) {
        return ops.getOrDefault(player, 0);
    }

    public class_3222 standinByName(String name) {
        for (class_3222 player : players) {
            if (player.method_5820().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /** The player enters the list with its saved data (tags and inventory), as a real server loads it. */
    public void standinAdd(class_3222 player) {
        standinLoad(player);
        players.add(player);
    }

    /** The player leaves; its data is saved. */
    public void standinRemove(class_3222 player) {
        standinSave(player);
        players.remove(player);
    }

    /** Saves every online player's data (at server stop). */
    public void standinSaveAll() {
        players.forEach(this::standinSave);
    }

    /** <runDir>/world/playerdata/<uuid>.json: the player's tags and non-empty inventory slots ("count id"). */
    private Path standinDataFile(class_3222 player) {
        return server.standinRunDir().resolve("world").resolve("playerdata").resolve(player.method_5667() + ".json");
    }

    private void standinSave(class_3222 player) {
        JsonObject data = new JsonObject();
        JsonArray tags = new JsonArray();
        player.standinTags().forEach(tags::add);
        data.add("tags", tags);
        JsonObject slots = new JsonObject();
        class_1661 inventory = player.method_31548();
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 stack = inventory.method_5438(i);
            if (!stack.method_7960()) {
                slots.addProperty(Integer.toString(i), stack.toString());
            }
        }
        data.add("inventory", slots);
        try {
            Files.createDirectories(standinDataFile(player).getParent());
            Files.writeString(standinDataFile(player), data.toString());
        } catch (IOException e) {
            System.out.println("[host] could not save player data of " + player.method_5820() + ": " + e);
        }
    }

    private void standinLoad(class_3222 player) {
        Path file = standinDataFile(player);
        if (!Files.exists(file)) {
            return;
        }
        try {
            JsonObject data = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            data.getAsJsonArray("tags").forEach(tag -> player.method_5780(tag.getAsString()));
            data.getAsJsonObject("inventory").entrySet().forEach(slot -> {
                String[] stack = slot.getValue().getAsString().split(" ");
                class_1792 item = class_1802.standinGetOrCreate(class_2960.standinParse(stack[1]));
                player.method_31548().standinSetItem(Integer.parseInt(slot.getKey()), new class_1799(item, Integer.parseInt(stack[0])));
            });
        } catch (IOException | RuntimeException e) {
            System.out.println("[host] could not read player data of " + player.method_5820() + ": " + e);
        }
    }
}
