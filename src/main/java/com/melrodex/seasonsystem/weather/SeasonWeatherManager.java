/*
 * Chooses each day's rain and thunder for the current season from config chances and forces the
 * result onto the level, then periodically undoes weather that drifts from the season rules. Both
 * rollDailyWeather and keepVanillaWeatherUnderSeasonControl end in applyWeather. applyWeather
 * tries reflective routes in turn: a four-argument weather method on the level, then setters on
 * its level data, then a /weather command. The static summerRainTotalDay links the two: the roll
 * records the day a summer rain was granted, and the periodic check spares that day. Other
 * dimensions are never touched.
 */
package com.melrodex.seasonsystem.weather;

import com.melrodex.seasonsystem.SeasonDimensions;
import com.melrodex.seasonsystem.SeasonSystemMod;
import com.melrodex.seasonsystem.api.Season;
import com.melrodex.seasonsystem.calendar.SeasonCalendarState;
import com.melrodex.seasonsystem.config.SeasonSystemConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.class_3218;

public final class SeasonWeatherManager {
    /**
     * This one shared generator drives both the daily chance rolls and the weather durations
     * chosen in applyWeather.
     */
    private static final Random RANDOM = new Random();
    // The last day whose roll brought summer rain; the cap check leaves that day's rain alone.
    private static int summerRainTotalDay = -1;

    private SeasonWeatherManager() {
    }

    public static void rollDailyWeather(class_3218 level, SeasonCalendarState state) {
        // Other dimensions return here without calling markWeatherRolled.
        if (!SeasonDimensions.isOverworld(level)) {
            return;
        }

        SeasonSystemConfig config = SeasonSystemConfig.get();
        if (!config.seasonWeatherEnabled) {
            // With season weather off, the day is still marked as rolled with no summer rain
            // counted, and the current weather is left as it is.
            state.markWeatherRolled(false);
            return;
        }

        Season season = state.getSeason();
        boolean rain;
        boolean thunder;
        boolean countSummerRain = false;

        switch (season) {
            case SPRING -> {
                // nextFloat returns a value in [0, 1), so a chance of 0 never rains and a chance
                // of 1 always does. Because of &&, the thunder number is drawn only when rain came
                // up.
                rain = RANDOM.nextFloat() < config.springRainChance;
                thunder = rain && RANDOM.nextFloat() < config.springThunderChance;
            }
            case SUMMER -> {
                // Once summerRainDays reaches summerMaxRainDays, summer rain is ruled out without
                // drawing a number.
                boolean summerRainAllowed = state.summerRainDays() < config.summerMaxRainDays;
                rain = summerRainAllowed && RANDOM.nextFloat() < config.summerRainChance;
                thunder = rain && RANDOM.nextFloat() < config.summerThunderChance;
                countSummerRain = rain;
            }
            case AUTUMN -> {
                rain = RANDOM.nextFloat() < config.autumnRainChance;
                thunder = rain && RANDOM.nextFloat() < config.autumnThunderChance;
            }
            case WINTER -> {
                // In winter the rain flag is driven by winterSnowChance, and thunder is never set.
                rain = RANDOM.nextFloat() < config.winterSnowChance;
                thunder = false;
            }
            default -> {
                rain = false;
                thunder = false;
            }
        }

        applyWeather(level, rain, thunder);
        // The day is recorded only when summer rain was granted, so the periodic cap check leaves
        // that day's rain in place.
        if (countSummerRain) summerRainTotalDay = state.totalDays();
        state.markWeatherRolled(countSummerRain);
    }

    /**
     * Corrects weather that changed outside the daily roll. Winter thunder is dropped, and summer
     * rain is cleared once the cap is reached, except on the rain day that reached it.
     */
    public static void keepVanillaWeatherUnderSeasonControl(class_3218 level, SeasonCalendarState state) {
        if (!SeasonDimensions.isOverworld(level)) {
            return;
        }

        // Only check every 200 ticks, not every tick.
        if ((level.method_75260() % 200L) != 0L) {
            return;
        }

        Season season = state.getSeason();
        // The config is read only after the tick gate, so ticks between checks cost just the
        // modulo test.
        if (!SeasonSystemConfig.get().seasonWeatherEnabled) {
            return;
        }

        if (season == Season.WINTER && isThundering(level)) {
            // Keeps the current method_8419 value as the rain flag and drops only the thunder.
            // applyWeather picks fresh random durations, and the return skips the summer check.
            applyWeather(level, level.method_8419(), false);
            return;
        }

        // For example, take a cap of 3 with summerRainDays at or above it and a rain granted on
        // day 40. Rain on day 40 stays, but rain on day 41 is cleared here.
        if (season == Season.SUMMER && state.summerRainDays() >= SeasonSystemConfig.get().summerMaxRainDays
                && state.totalDays() != summerRainTotalDay) {
            // applyWeather is called only while method_8419 is true, so clear weather is not
            // re-applied every 200 ticks.
            if (level.method_8419()) {
                applyWeather(level, false, false);
            }
        }
    }

    private static boolean isThundering(class_3218 level) {
        // The names are tried in order and the first non-null result wins. A missing method or a
        // non-Boolean result counts as not thundering.
        Object value = invokeAnyNoArg(level, "isThundering", "isThunder", "isThunderstorm", "isStorming", "method_8546");
        return value instanceof Boolean b && b;
    }

    public static void applyWeather(class_3218 level, boolean rain, boolean thunder) {
        if (!SeasonDimensions.isOverworld(level)) {
            return;
        }

        // Dry weather is set as clear for 24000 ticks. Rain lasts 12000..23999 ticks and thunder
        // 6000..11999, so nextInt returning 500 gives 12500 rain ticks.
        int clearTicks = rain ? 0 : 24000;
        int rainTicks = rain ? 12000 + RANDOM.nextInt(12000) : 0;
        // thunderTicks is used only by the level-data route. The four-argument weather methods
        // receive just the clear and rain durations.
        int thunderTicks = thunder ? 6000 + RANDOM.nextInt(6000) : 0;

        // 1) Try weather helper methods on the level first.
        if (tryInvokeWeather(level, "setWeatherParameters", clearTicks, rainTicks, rain, thunder)
                || tryInvokeWeather(level, "method_27910", clearTicks, rainTicks, rain, thunder)) {
            return;
        }
        if (tryInvokeWeather(level, "setWeather", clearTicks, rainTicks, rain, thunder)) {
            return;
        }

        // 2) Try setting the weather on the level data.
        Object levelData = invokeAnyNoArg(level, "getLevelData", "getServerLevelData", "serverLevelData", "getData");
        // The level-data route counts as done when any single setter call returned normally, so a
        // partial update still stops the fallback chain.
        if (levelData != null && applyWeatherToData(levelData, clearTicks, rainTicks, thunderTicks, rain, thunder)) {
            return;
        }

        // 3) Final fallback: run the vanilla /weather command through the server command dispatcher.
        if (tryRunVanillaWeatherCommand(level, rain, thunder)) {
            return;
        }

        // This warning repeats on every applyWeather call for a level that offers no working
        // route.
        SeasonSystemMod.LOGGER.warn("Could not apply season weather: no compatible weather method found on ServerLevel, LevelData or command dispatcher.");
    }

    private static boolean applyWeatherToData(Object levelData, int clearTicks, int rainTicks, int thunderTicks, boolean rain, boolean thunder) {
        // The named setters run first, and ok becomes true if any one of them returns normally,
        // even when the others fail.
        boolean ok = false;
        ok |= tryInvokeVoid(levelData, "setClearWeatherTime", int.class, clearTicks);
        ok |= tryInvokeVoid(levelData, "setRainTime", int.class, rainTicks);
        ok |= tryInvokeVoid(levelData, "setRaining", boolean.class, rain);
        ok |= tryInvokeVoid(levelData, "setThunderTime", int.class, thunderTicks);
        ok |= tryInvokeVoid(levelData, "setThundering", boolean.class, thunder);
        ok |= tryInvokeVoid(levelData, "setThunder", boolean.class, thunder);

        // Next, every method is matched by its lowercase name. A single int/Integer parameter with
        // "time" in the name gets a duration, and a single boolean/Boolean parameter without
        // "time" gets a flag. "clear" is tested before "rain", so a name containing both gets
        // clearTicks. allMethods can list a method twice, so it may be called twice, and setters
        // already called above are matched again.
        for (Method method : allMethods(levelData.getClass())) {
            try {
                method.setAccessible(true);
                String name = method.getName().toLowerCase(Locale.ROOT);
                if (method.getParameterCount() == 1 && (method.getParameterTypes()[0] == int.class || method.getParameterTypes()[0] == Integer.class)) {
                    if (name.contains("clear") && name.contains("time")) {
                        method.invoke(levelData, clearTicks);
                        ok = true;
                    } else if (name.contains("rain") && name.contains("time")) {
                        method.invoke(levelData, rainTicks);
                        ok = true;
                    } else if ((name.contains("thunder") || name.contains("storm")) && name.contains("time")) {
                        method.invoke(levelData, thunderTicks);
                        ok = true;
                    }
                }
                if (method.getParameterCount() == 1 && (method.getParameterTypes()[0] == boolean.class || method.getParameterTypes()[0] == Boolean.class)) {
                    if (name.contains("rain") && !name.contains("time")) {
                        method.invoke(levelData, rain);
                        ok = true;
                    } else if ((name.contains("thunder") || name.contains("storm")) && !name.contains("time")) {
                        method.invoke(levelData, thunder);
                        ok = true;
                    }
                }
            } catch (Throwable ignored) {
            }
        }

        return ok;
    }

    private static boolean tryRunVanillaWeatherCommand(class_3218 level, boolean rain, boolean thunder) {
        try {
            // The server, its command object and a command source are all looked up reflectively.
            // Any failure in this block returns false.
            Object server = level.method_8503();
            Object commands = invokeAnyNoArg(server, "getCommands", "getCommandManager", "commands");
            Object source = invokeAnyNoArg(server, "createCommandSourceStack", "createCommandSource", "getCommandSource");
            if (commands == null || source == null) {
                return false;
            }

            Object silentSource = suppressCommandOutput(source);
            if (silentSource != null) {
                source = silentSource;
            }

            // Thunder takes precedence, so thunder with rain false still runs "weather thunder".
            String command = thunder ? "weather thunder" : rain ? "weather rain" : "weather clear";
            // Only the first suitable method is run: its parameters must be (a type accepting the
            // source, String) and its name must mention perform, execute or dispatch. A call that
            // throws moves on to the next candidate. A call that returns counts as success,
            // whatever the command itself did.
            for (Method method : allMethods(commands.getClass())) {
                try {
                    method.setAccessible(true);
                    if (method.getParameterCount() != 2) continue;
                    if (method.getParameterTypes()[1] != String.class) continue;
                    if (!method.getParameterTypes()[0].isAssignableFrom(source.getClass())) continue;
                    String name = method.getName().toLowerCase(Locale.ROOT);
                    if (name.contains("perform") || name.contains("execute") || name.contains("dispatch")) {
                        method.invoke(commands, source, command);
                        return true;
                    }
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    private static Object suppressCommandOutput(Object source) {
        if (source == null) return null;
        Object value = invokeAnyNoArg(source, "withSuppressedOutput", "withSilent", "withSilentOutput", "silent", "suppressOutput", "withoutFeedback");
        // Returns the source itself when no silencing method yields a value, so null comes back
        // only for a null source.
        return value != null ? value : source;
    }

    private static boolean tryInvokeWeather(class_3218 level, String methodName, int clearTicks, int rainTicks, boolean rain, boolean thunder) {
        try {
            // getMethod finds only public methods, including inherited ones, and needs the exact
            // (int, int, boolean, boolean) signature. An exception thrown inside the call also
            // reports false.
            Method method = level.getClass().getMethod(methodName, int.class, int.class, boolean.class, boolean.class);
            method.invoke(level, clearTicks, rainTicks, rain, thunder);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static Object invokeAnyNoArg(Object target, String... methodNames) {
        if (target == null) return null;
        for (String methodName : methodNames) {
            try {
                // A null result is treated like a missing method, and the next name is tried.
                Method method = target.getClass().getMethod(methodName);
                method.setAccessible(true);
                Object value = method.invoke(target);
                if (value != null) return value;
            } catch (Throwable ignored) {
                // Fall back to a declared, possibly non-public method.
                try {
                    // getDeclaredMethod searches only the runtime class itself, not its
                    // superclasses.
                    Method method = target.getClass().getDeclaredMethod(methodName);
                    method.setAccessible(true);
                    Object value = method.invoke(target);
                    if (value != null) return value;
                } catch (Throwable ignoredAgain) {
                }
            }
        }
        return null;
    }

    private static List<Method> allMethods(Class<?> type) {
        ArrayList<Method> methods = new ArrayList<>();
        Class<?> current = type;
        while (current != null) {
            // Declared methods of the class and every superclass come first, then the public ones
            // including interface methods, so the list can hold duplicates.
            methods.addAll(Arrays.asList(current.getDeclaredMethods()));
            current = current.getSuperclass();
        }
        methods.addAll(Arrays.asList(type.getMethods()));
        return methods;
    }

    private static boolean tryInvokeVoid(Object target, String methodName, Class<?> parameterType, Object value) {
        try {
            // The parameter type must match exactly, so a method taking Boolean is not found when
            // boolean.class is asked for. Reflection unboxes the value for the call.
            Method method = target.getClass().getMethod(methodName, parameterType);
            method.invoke(target, value);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
