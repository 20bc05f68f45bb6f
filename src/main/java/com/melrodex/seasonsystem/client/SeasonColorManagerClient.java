/*
 * Registers seasonal tint providers for grass-like and leaf blocks, and refreshes the renderer,
 * entirely through reflection, so a missing class, field or method only skips the feature.
 * registerSafely finds the registry object, a provider interface and a two-argument register
 * method. registerGroup then wraps a Proxy around that interface and registers it with the blocks
 * that collectBlocks finds for each group. At color time the proxy's handler reads
 * SeasonSystemConfig and ClientSeasonData to pick a color for the current season. ClientSeasonData
 * calls refreshWorldRendererSafely when the season changes, so cached tints are redrawn.
 */
package com.melrodex.seasonsystem.client;

import com.melrodex.seasonsystem.SeasonSystemMod;
import com.melrodex.seasonsystem.api.Season;
import com.melrodex.seasonsystem.config.SeasonSystemConfig;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class SeasonColorManagerClient {
    /**
     * This is set only after both groups are registered, so an attempt that fails or returns early
     * leaves it false and a later call tries again.
     */
    private static boolean registered = false;

    private SeasonColorManagerClient() {
    }

    /**
     * Registers seasonal colors without hard-depending on a specific Fabric API version.
     */
    public static void registerSafely() {
        if (registered) {
            return;
        }

        // Any failure, including a class that will not load or a throwing register call, is caught
        // below and logged, and the game continues without tints.
        try {
            Class<?> registryClass = Class.forName("net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry");
            Field blockRegistryField = registryClass.getField("BLOCK");
            Object blockRegistry = blockRegistryField.get(null);

            // Each candidate name is tried in order and the first class that loads is used; the
            // proxy can only implement an interface, so a non-interface hit also stops
            // registration.
            Class<?> blockColorProviderClass = findFirstClass(
                    "net.minecraft.client.color.block.BlockColorProvider",
                    "net.minecraft.client.color.block.BlockColor",
                    "net.minecraft.client.renderer.block.BlockColor",
                    "net.minecraft.client.renderer.color.BlockColor",
                    "net.fabricmc.fabric.api.client.rendering.v1.BlockColorProvider",
                    "net.minecraft.class_322"
            );

            if (blockColorProviderClass == null || !blockColorProviderClass.isInterface()) {
                SeasonSystemMod.LOGGER.warn("Season block tinting skipped: no compatible block color provider interface found.");
                return;
            }

            Method registerMethod = findRegisterMethod(blockRegistry.getClass());
            if (registerMethod == null) {
                SeasonSystemMod.LOGGER.warn("Season block tinting skipped: no compatible ColorProviderRegistry.register method found.");
                return;
            }

            // The block type is read from the register method's array parameter, so the array
            // built later has exactly the component type that the method expects.
            Class<?> blocksArrayClass = registerMethod.getParameterTypes()[1];
            Class<?> blockClass = blocksArrayClass.getComponentType();

            // Passing true selects grass colors in the handler; names that are not public static
            // fields on class_2246 are skipped, so only blocks present in the running game are
            // tinted.
            registerGroup(blockRegistry, registerMethod, blockColorProviderClass, blockClass, true,
                    "GRASS_BLOCK", "SHORT_GRASS", "GRASS", "TALL_GRASS", "FERN", "LARGE_FERN", "POTTED_FERN",
                    "field_10219", "field_10479", "field_10214", "field_10112", "field_10313", "field_10128"
            );

            // Passing false selects foliage colors for the leaf blocks.
            registerGroup(blockRegistry, registerMethod, blockColorProviderClass, blockClass, false,
                    "OAK_LEAVES", "SPRUCE_LEAVES", "BIRCH_LEAVES", "JUNGLE_LEAVES", "ACACIA_LEAVES",
                    "DARK_OAK_LEAVES", "MANGROVE_LEAVES", "CHERRY_LEAVES", "AZALEA_LEAVES",
                    "FLOWERING_AZALEA_LEAVES", "PALE_OAK_LEAVES",
                    "field_10503", "field_9988", "field_10539", "field_10335", "field_10098",
                    "field_10035", "field_37551", "field_42731", "field_28673", "field_28674", "field_54714"
            );

            registered = true;
            SeasonSystemMod.LOGGER.info("Season block tinting registered.");
        } catch (Throwable throwable) {
            SeasonSystemMod.LOGGER.warn("Season block tinting could not be registered. The mod will continue without seasonal grass/leaf colors.", throwable);
        }
    }

    /**
     * Reads a renderer field under any of three names from the object returned by the static
     * class_310.method_1551, then calls the first no-argument refresh method that exists. Every
     * failure is swallowed because the refresh is only visual.
     */
    public static void refreshWorldRendererSafely() {
        try {
            Class<?> minecraftClass = Class.forName("net.minecraft.class_310");
            Object minecraft = minecraftClass.getMethod("method_1551").invoke(null);
            Object worldRenderer = getFieldOrNull(minecraft, "levelRenderer", "worldRenderer", "field_1769");
            if (worldRenderer == null) {
                return;
            }

            // Because of short-circuiting, reload is tried only if both allChanged and method_3279
            // are missing or throw.
            if (!invokeNoArgIfExists(worldRenderer, "allChanged") && !invokeNoArgIfExists(worldRenderer, "method_3279")) {
                invokeNoArgIfExists(worldRenderer, "reload");
            }
        } catch (Throwable ignored) {
            // Optional visual refresh only.
        }
    }

    private static void registerGroup(Object blockRegistry,
                                      Method registerMethod,
                                      Class<?> blockColorProviderClass,
                                      Class<?> blockClass,
                                      boolean grass,
                                      String... blockFieldNames) throws Exception {
        // An empty array means none of the named fields matched, so no provider is created or
        // registered.
        Object blocksArray = collectBlocks(blockClass, blockFieldNames);
        if (Array.getLength(blocksArray) == 0) {
            return;
        }

        // One dynamic proxy implements whichever provider interface was found, and its handler
        // answers every method called on it.
        Object provider = Proxy.newProxyInstance(
                SeasonColorManagerClient.class.getClassLoader(),
                new Class<?>[]{blockColorProviderClass},
                new SeasonalColorInvocationHandler(grass)
        );

        registerMethod.invoke(blockRegistry, provider, blocksArray);
    }

    private static Object collectBlocks(Class<?> blockClass, String... blockFieldNames) throws Exception {
        // A field is kept only if it is non-null and an instance of the register method's block
        // type, so Array.set below cannot fail on a mismatched element.
        Class<?> blocksClass = Class.forName("net.minecraft.class_2246");
        List<Object> found = new ArrayList<>();

        for (String fieldName : blockFieldNames) {
            Object block = getStaticFieldOrNull(blocksClass, fieldName);
            if (block != null && blockClass.isInstance(block)) {
                found.add(block);
            }
        }

        // Array.newInstance creates a typed array rather than Object[], so reflection can pass it
        // straight to the register method's array parameter.
        Object array = Array.newInstance(blockClass, found.size());
        for (int i = 0; i < found.size(); i++) {
            Array.set(array, i, found.get(i));
        }
        return array;
    }

    /**
     * Walks the runtime class and its superclasses and returns the first public register method
     * with two parameters whose second is an array, such as register(provider, Block...).
     */
    private static Method findRegisterMethod(Class<?> registryRuntimeClass) {
        Class<?> current = registryRuntimeClass;
        while (current != null) {
            for (Method method : current.getMethods()) {
                if (!"register".equals(method.getName()) || method.getParameterCount() != 2) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params[1].isArray()) {
                    method.setAccessible(true);
                    return method;
                }
            }
            current = current.getSuperclass();
        }
        return null;
    }

    /**
     * Returns the first name that loads, or null if none does.
     */
    private static Class<?> findFirstClass(String... names) {
        for (String name : names) {
            try {
                return Class.forName(name);
            } catch (Throwable ignored) {
                // Try next class name.
            }
        }
        return null;
    }

    private static Object getStaticFieldOrNull(Class<?> clazz, String fieldName) {
        try {
            Field field = clazz.getField(fieldName);
            field.setAccessible(true);
            return field.get(null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * For each name in order, tries public fields (including inherited ones) and then fields
     * declared on the runtime class itself; returns null if no name can be read.
     */
    private static Object getFieldOrNull(Object target, String... names) {
        Class<?> clazz = target.getClass();
        for (String name : names) {
            try {
                Field field = clazz.getField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (Throwable ignored) {
                try {
                    Field field = clazz.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(target);
                } catch (Throwable ignored2) {
                    // Try next field name.
                }
            }
        }
        return null;
    }

    /**
     * Returns true only if a public no-argument method with that name exists and ran without
     * throwing; callers use false to move on to the next name.
     */
    private static boolean invokeNoArgIfExists(Object target, String methodName) {
        try {
            Method method = target.getClass().getMethod(methodName);
            method.setAccessible(true);
            method.invoke(target);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class SeasonalColorInvocationHandler implements InvocationHandler {
        private final boolean grass;

        private SeasonalColorInvocationHandler(boolean grass) {
            this.grass = grass;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // The exact provider interface differs between versions, so only the return type is inspected.
            Class<?> returnType = method.getReturnType();
            // Any method whose return type is not int or Integer, including equals and toString on
            // the proxy, gets a zero-like default from defaultReturn.
            if (returnType != int.class && returnType != Integer.class) {
                return defaultReturn(returnType);
            }

            SeasonSystemConfig config = SeasonSystemConfig.get();
            // When tinting is disabled, each group returns one fixed color whatever the season.
            if (!config.seasonColorTintEnabled) {
                return grass ? 0x7FBF4D : 0x59AE30;
            }

            // Before the first sync the display season is spring, which matches ClientSeasonData's
            // default.
            Season displaySeason = ClientSeasonData.synced() ? ClientSeasonData.season() : Season.SPRING;
            return grass ? grassColor(displaySeason) : foliageColor(displaySeason);
        }

        /**
         * Primitive return types need a non-null boxed value, because a proxy handler that returns
         * null for a primitive return type throws; reference types get null.
         */
        private static Object defaultReturn(Class<?> returnType) {
            if (returnType == boolean.class) return false;
            if (returnType == byte.class) return (byte) 0;
            if (returnType == short.class) return (short) 0;
            if (returnType == int.class) return 0;
            if (returnType == long.class) return 0L;
            if (returnType == float.class) return 0F;
            if (returnType == double.class) return 0D;
            if (returnType == char.class) return (char) 0;
            return null;
        }
    }

    /**
     * The switch expression covers all four seasons with no default, so adding a Season constant
     * stops this from compiling until a color is added.
     */
    private static int grassColor(Season season) {
        return switch (season) {
            case SPRING -> 0x55D85A;
            case SUMMER -> 0x7FAF32;
            case AUTUMN -> 0xB89436;
            case WINTER -> 0xB7C8BC;
        };
    }

    /**
     * Gives the leaf color for each season, used by groups registered with grass set to false.
     */
    private static int foliageColor(Season season) {
        return switch (season) {
            case SPRING -> 0x4FD15B;
            case SUMMER -> 0x2E9F45;
            case AUTUMN -> 0xD26A24;
            case WINTER -> 0xA7BAC8;
        };
    }
}
