// Stand-in for Brigadier's CommandExceptionType: a plain host stand-in, not the real library.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
