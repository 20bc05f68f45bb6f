// Stand-in for Minecraft's EntityArgument (intermediary class_2186): a plain host stand-in, not the real game.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.List;

/** Argument naming one player: a player name, @s or @p. The parsed value is the selector text. */
public class class_2186 implements ArgumentType<String> {
    private static final SimpleCommandExceptionType NO_PLAYER =
            new SimpleCommandExceptionType(class_2561.method_43470("No player was found"));
    private static final SimpleCommandExceptionType EXPECTED =
            new SimpleCommandExceptionType(class_2561.method_43470("Expected a player name or selector"));

    private class_2186() {
    }

    /** A single player argument. */
    public static class_2186 method_9305() {
        return new class_2186();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        if (reader.getCursor() == start) {
            throw EXPECTED.createWithContext(reader);
        }
        return reader.getString().substring(start, reader.getCursor());
    }

    /** The player the argument names. */
    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        List<class_3222> players = class_2170.standinSelectPlayers(context.getSource(), selector);
        if (players.size() != 1) {
            throw NO_PLAYER.create();
        }
        return players.get(0);
    }
}
