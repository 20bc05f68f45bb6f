// Stand-in for Minecraft's ServerPlayer (intermediary class_3222): a plain host stand-in, not the real game.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    private final class_3244 connection;
    private final java.util.Set<String> advancements = new java.util.LinkedHashSet<>();

    /** A player named name; the UUID is derived from the name, as an offline server does. */
    public class_3222(MinecraftServer server, class_3218 level, String name) {
        this(server, level, name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    public class_3222(MinecraftServer server, class_3218 level, String name, UUID uuid) {
        super(level, name, uuid);
        this.server = server;
        this.connection = new class_3244(this);
    }

    /** The level the player is in. */
    public class_3218 method_51469() {
        return (class_3218) standinLevel();
    }

    /** Sends a chat/system message: printed as "[to <Name>] <text>". */
    public void method_64398(class_2561 message) {
        System.out.println("[to " + method_5820() + "] " + message.getString());
    }

    public MinecraftServer standinServer() {
        return server;
    }

    public class_3244 standinConnection() {
        return connection;
    }

    /** Command permission level, from the server's op list: 0 for a normal player, 2+ may use cheat commands, 4 is full op. */
    public int standinRank() {
        return server.method_3760().standinOpRank(new class_11560(method_7334()));
    }

    /** Records an advancement; false if the player already had it. */
    public boolean standinGrantAdvancement(String id) {
        return advancements.add(id);
    }

    /** A command source acting as this player. */
    public class_2168 standinCommandSource() {
        return new class_2168(server, method_51469(), this, standinRank(), method_5820(), false);
    }
}
