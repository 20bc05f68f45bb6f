// Stand-in for Minecraft's Component (intermediary class_2561): a plain host stand-in, not the real game.
package net.minecraft;

import com.mojang.brigadier.Message;

public interface class_2561 extends Message {
    /** Literal text. */
    static class_5250 method_43470(String text) {
        return class_5250.standinLiteral(text);
    }

    /** Translatable text, resolved against the lang files on the class path. */
    static class_5250 method_43471(String key) {
        return class_5250.standinTranslatable(key, new Object[0]);
    }

    /** Translatable text with %s / %1$s arguments. */
    static class_5250 method_43469(String key, Object... args) {
        return class_5250.standinTranslatable(key, args == null ? new Object[0] : args);
    }

    /** Empty text. */
    static class_5250 method_43473() {
        return class_5250.standinLiteral("");
    }

    /** Plain text: contents and siblings, styles dropped. */
    @Override
    String getString();

    /** The text as a character sequence (used by tooltips). */
    default class_5481 method_30937() {
        String text = getString();
        return () -> text;
    }
}
