// Stand-in for Brigadier's ArgumentType: a plain host stand-in, not the real library.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads one argument value from the command text. */
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
