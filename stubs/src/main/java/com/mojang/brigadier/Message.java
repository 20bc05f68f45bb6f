// Stand-in for Brigadier's Message: a plain host stand-in, not the real library.
package com.mojang.brigadier;

/** A text that can be shown to a command source. */
public interface Message {
    String getString();
}
