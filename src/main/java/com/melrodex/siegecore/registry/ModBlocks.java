/*
 * Registers seven blocks in the siegecore namespace, each with an item of the same id. The static
 * fields initialize in declaration order when the class first loads. For each one, register builds
 * a block key and an item key from one path and passes the block key into the settings the factory
 * receives. It then registers the block, and after that an item that wraps it.
 */
package com.melrodex.siegecore.registry;

import com.melrodex.siegecore.block.FlameTrapBlock;
import com.melrodex.siegecore.block.FrostTotemBlock;
import com.melrodex.siegecore.block.RepairPylonBlock;
import com.melrodex.siegecore.block.SiegeBarricadeBlock;
import com.melrodex.siegecore.block.SiegeCoreBlock;
import com.melrodex.siegecore.block.SlowTrapBlock;
import com.melrodex.siegecore.block.SpikeTrapBlock;

import java.util.function.Function;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class ModBlocks {
	/**
	 * Each field holds the very instance that register put into the block registry, so code that
	 * reads these fields gets the registered object.
	 */
	public static final class_2248 SIEGE_CORE = register("siege_core", SiegeCoreBlock::new);
	public static final class_2248 SIEGE_BARRICADE = register("siege_barricade", SiegeBarricadeBlock::new);
	public static final class_2248 SPIKE_TRAP = register("spike_trap", SpikeTrapBlock::new);
	public static final class_2248 SLOW_TRAP = register("slow_trap", SlowTrapBlock::new);
	public static final class_2248 FLAME_TRAP = register("flame_trap", FlameTrapBlock::new);
	public static final class_2248 FROST_TOTEM = register("frost_totem", FrostTotemBlock::new);
	public static final class_2248 REPAIR_PYLON = register("repair_pylon", RepairPylonBlock::new);

	private ModBlocks() {}

	/**
	 * The blocks are registered when ModBlocks is first loaded; calling this makes sure that
	 * happens during mod initialization.
	 */
	public static void initialize() {
	}

	private static class_2248 register(String path, Function<class_4970.class_2251, class_2248> factory) {
		class_2960 id = class_2960.method_60655("siegecore", path);
		// Block and item keys share the same id but are made for different registries
		// (class_7924.field_41254 and field_41197), so one path serves both entries.
		class_5321<class_2248> blockKey = class_5321.method_29179(class_7924.field_41254, id);
		class_5321<class_1792> itemKey = class_5321.method_29179(class_7924.field_41197, id);

		// As in ModItems, the keys go into the settings before the block and its item are built.
		class_2248 block = factory.apply(class_4970.class_2251.method_9637().method_63500(blockKey));
		class_2378.method_39197(class_7923.field_41175, blockKey, block);
		// The item can only be made once the block exists, because class_1747 wraps that block.
		// Its settings also receive the item key through method_63686 before method_63685 is
		// applied.
		class_2378.method_39197(class_7923.field_41178, itemKey,
				new class_1747(block, new class_1792.class_1793().method_63686(itemKey).method_63685()));
		// Returning the instance that was registered lets the static fields hold exactly the
		// object in the registry.
		return block;
	}
}
