/*
 * Registers the SIEGE_CODEX item under the siegecore namespace while the class initializes, then
 * adds it to the class_7706.field_41060 group. Calling initialize loads the class first, so the
 * item is always registered before the group listener that refers to it is attached.
 */
package com.melrodex.siegecore.registry;

import com.melrodex.siegecore.item.SiegeCodexItem;

import java.util.function.Function;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class ModItems {
	public static final class_1792 SIEGE_CODEX = register(
			"siege_codex",
			settings -> new SiegeCodexItem(settings.method_7889(1))
	);

	private ModItems() {}

	public static void initialize() {
		ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060)
				.register(tab -> tab.method_45421(SIEGE_CODEX));
	}

	/**
	 * The same class_5321 key goes into the settings handed to the factory and into the registry
	 * call, so the item and its registry entry agree.
	 */
	private static class_1792 register(String path, Function<class_1792.class_1793, class_1792> factory) {
		class_5321<class_1792> key = class_5321.method_29179(
				class_7924.field_41197,
				class_2960.method_60655("siegecore", path)
		);

		class_1792 item = factory.apply(new class_1792.class_1793().method_63686(key));

		return class_2378.method_39197(class_7923.field_41178, key, item);
	}
}
