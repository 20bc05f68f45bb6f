/*
 * Looks up vanilla entity types by id while the class initializes and keeps them as constants. The
 * mob constants go through mob, which requires a result and casts it to the class_1308 bound. TNT
 * comes straight from entity and so may be null. entity tries several method names on
 * class_7923.field_41177 by reflection, through tryRegistryMethod.
 */
package com.melrodex.siegecore.util;

import java.util.Optional;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class VanillaEntityTypes {
	public static final class_1299<? extends class_1308> ZOMBIE = mob("zombie");
	public static final class_1299<? extends class_1308> HUSK = mob("husk");
	public static final class_1299<? extends class_1308> DROWNED = mob("drowned");
	public static final class_1299<? extends class_1308> SKELETON = mob("skeleton");
	public static final class_1299<? extends class_1308> STRAY = mob("stray");
	public static final class_1299<? extends class_1308> SPIDER = mob("spider");
	public static final class_1299<? extends class_1308> CAVE_SPIDER = mob("cave_spider");
	public static final class_1299<? extends class_1308> CREEPER = mob("creeper");
	public static final class_1299<? extends class_1308> ENDERMAN = mob("enderman");
	public static final class_1299<? extends class_1308> PILLAGER = mob("pillager");
	public static final class_1299<? extends class_1308> VINDICATOR = mob("vindicator");
	public static final class_1299<? extends class_1308> EVOKER = mob("evoker");
	public static final class_1299<? extends class_1308> RAVAGER = mob("ravager");
	public static final class_1299<? extends class_1308> PHANTOM = mob("phantom");
	public static final class_1299<? extends class_1308> SILVERFISH = mob("silverfish");
	public static final class_1299<? extends class_1308> WITHER_SKELETON = mob("wither_skeleton");
	public static final class_1299<? extends class_1308> WITCH = mob("witch");
	/**
	 * Unlike the mob constants, a failed lookup here leaves TNT null instead of throwing.
	 */
	public static final class_1299<?> TNT = entity("tnt");

	private VanillaEntityTypes() {
	}

	@SuppressWarnings("unchecked")
	private static class_1299<? extends class_1308> mob(String path) {
		class_1299<?> type = entity(path);
		if (type == null) {
			throw new IllegalStateException("Missing vanilla mob entity type: minecraft:" + path);
		}

		return (class_1299<? extends class_1308>) type;
	}

	/**
	 * Path is lowercased under the "minecraft" namespace. Lookups are tried in the order shown,
	 * and the first non-null result is returned. Null comes back only if all four fail.
	 */
	private static class_1299<?> entity(String path) {
		class_2960 id = class_2960.method_60655("minecraft", path.toLowerCase(java.util.Locale.ROOT));

		// Try the registry lookup methods available across versions.
		class_1299<?> type = tryRegistryMethod("getOptional", id);
		if (type != null) {
			return type;
		}

		type = tryRegistryMethod("getValue", id);
		if (type != null) {
			return type;
		}

		type = tryRegistryMethod("get", id);
		return type != null ? type : tryRegistryMethod("method_17966", id);
	}

	/**
	 * Needs a public method of that name that takes one class_2960. An Optional result is
	 * unwrapped, and anything that is not a class_1299 becomes null. A missing method or an
	 * exception from the call also gives null, so entity can move on to the next name.
	 */
	private static class_1299<?> tryRegistryMethod(String methodName, class_2960 id) {
		try {
			java.lang.reflect.Method method = class_7923.field_41177.getClass()
					.getMethod(methodName, class_2960.class);
			Object result = method.invoke(class_7923.field_41177, id);

			if (result instanceof Optional<?> optional) {
				Object value = optional.orElse(null);
				return value instanceof class_1299<?> type ? type : null;
			}

			return result instanceof class_1299<?> type ? type : null;
		} catch (ReflectiveOperationException | RuntimeException ignored) {
			return null;
		}
	}
}
