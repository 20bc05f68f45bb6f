/*
 * Null-guarded helpers for the client's screen: with a null client, setScreen does nothing and
 * currentScreen returns null.
 */
package com.melrodex.siegecore.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class ScreenCompat {
	private ScreenCompat() {
	}

	public static void setScreen(class_310 client, class_437 screen) {
		if (client != null) {
			client.method_1507(screen);
		}
	}

	public static class_437 currentScreen(class_310 client) {
		return client == null ? null : client.field_1755;
	}
}
