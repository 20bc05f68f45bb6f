package com.melrodex.siegecore.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class ClientGuiCompat {
	private ClientGuiCompat() {
	}

	/**
	 * Whether the player has hidden the GUI (F1). A null client counts as not hidden.
	 */
	public static boolean isHudHidden(class_310 client) {
		return client != null && client.field_1690 != null && client.field_1690.field_1842;
	}
}
