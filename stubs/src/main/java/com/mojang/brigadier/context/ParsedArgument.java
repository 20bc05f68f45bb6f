// Stand-in for Brigadier's ParsedArgument: a plain host stand-in, not the real library.
package com.mojang.brigadier.context;

/** One parsed argument value. */
public class ParsedArgument<S, T> {
    private final T result;

    public ParsedArgument(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
