// Stand-in for Minecraft's PlayerList (intermediary class_3324): a plain host stand-in, not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();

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

    public class_3222 standinByName(String name) {
        for (class_3222 player : players) {
            if (player.method_5820().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public void standinAdd(class_3222 player) {
        players.add(player);
    }

    public void standinRemove(class_3222 player) {
        players.remove(player);
    }
}
