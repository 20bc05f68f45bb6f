/*
 * Sends chat feedback to one class_3222: send puts a literal prefix before a plain string, and
 * sendKey builds a prefixed class_2561 from a key and arguments through SiegeTexts.prefixed.
 */
package com.melrodex.siegecore.util;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class PlayerMessages {
	private PlayerMessages() {
	}

	public static void send(class_3222 player, String message) {
		player.method_64398(class_2561.method_43470("[SiegeCore] " + message));
	}

	public static void sendKey(class_3222 player, String key, Object... args) {
		player.method_64398(SiegeTexts.prefixed(key, args));
	}

	public static void actionBar(class_3222 player, String message) {
		// Intentionally does nothing.
	}
}
