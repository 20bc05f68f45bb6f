// Stand-in for Brigadier's ImmutableStringReader: a plain host stand-in, not the real library.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    int getCursor();
}
