// Stand-in for Minecraft's CommandSourceStack (intermediary class_2168): a plain host stand-in, not the real game.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType(class_2561.method_43470("A player is required to run this command here"));

    private final MinecraftServer server;
    private final class_3218 level;
    private final class_1297 entity;
    private final int permissionLevel;
    private final String name;
    private final boolean silent;
    private final class_243 position;

    public class_2168(MinecraftServer server, class_3218 level, class_1297 entity, int permissionLevel, String name, boolean silent) {
        this(server, level, entity, permissionLevel, name, silent,
                entity == null ? new class_243(0.0D, 0.0D, 0.0D)
                        : new class_243(entity.method_23317(), entity.method_23318(), entity.method_23321()));
    }

    private class_2168(MinecraftServer server, class_3218 level, class_1297 entity, int permissionLevel, String name,
            boolean silent, class_243 position) {
        this.server = server;
        this.level = level;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.name = name;
        this.silent = silent;
        this.position = position;
    }

    /** The server console: permission level 4, feedback printed as "[console] ...". */
    public static class_2168 standinConsole(MinecraftServer server, class_3218 level) {
        return new class_2168(server, level, null, 4, "Server", false);
    }

    /** The player running the command; throws if the source is not a player. */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 player) {
            return player;
        }
        throw NOT_PLAYER.create();
    }

    /** The entity running the command, or null for the console. */
    public class_1297 method_9228() {
        return entity;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_3218 method_9225() {
        return level;
    }

    public class_243 method_9222() {
        return position;
    }

    /** The same source without feedback. */
    public class_2168 method_9217() {
        return new class_2168(server, level, entity, permissionLevel, name, true, position);
    }

    /** The same source at another position (execute positioned). */
    public class_2168 standinWithPosition(class_243 position) {
        return new class_2168(server, level, entity, permissionLevel, name, silent, position);
    }

    /** Success feedback to the source. */
    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) {
        if (!silent) {
            standinSend(message.get());
        }
    }

    /** Failure feedback to the source. */
    public void method_9213(class_2561 message) {
        if (!silent) {
            standinSend(message);
        }
    }

    private void standinSend(class_2561 message) {
        if (entity instanceof class_3222 player) {
            player.method_64398(message);
        } else if (entity == null) {
            System.out.println("[console] " + message.getString());
        }
    }
}
