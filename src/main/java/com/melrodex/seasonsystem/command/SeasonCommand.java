/*
 * Registers the /season command tree plus standalone /debugsnow and /snowdebug commands, and
 * carries out each subcommand against SeasonCalendarState fetched through SeasonCalendarManager.
 * Plain /season only prints the current date. The set, setday, reloadconfig, reloadcrops and snow
 * debug routes first pass canUseDebugCommands, which runs a chain of reflective permission probes
 * and grants on the first one that succeeds. Date changes write to the calendar state, hand it to
 * SeasonNetworking.sendToAll, then echo the new date to the caller. Snow debugging resolves a
 * column and a reference height, then relays each line that
 * SeasonEnvironmentManager.debugSnowColumn returns.
 */
package com.melrodex.seasonsystem.command;

import com.melrodex.seasonsystem.SeasonDimensions;
import com.melrodex.seasonsystem.api.Season;
import com.melrodex.seasonsystem.calendar.SeasonCalendarManager;
import com.melrodex.seasonsystem.calendar.SeasonCalendarState;
import com.melrodex.seasonsystem.config.SeasonSystemConfig;
import com.melrodex.seasonsystem.crop.SeasonCropProfileRegistry;
import com.melrodex.seasonsystem.environment.SeasonEnvironmentManager;
import com.melrodex.seasonsystem.network.SeasonNetworking;
import com.melrodex.seasonsystem.weather.SeasonTemperatureManager;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_11560;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3324;

/**
 * Holds static methods only; the private constructor blocks instances, and register is the one
 * public entry point.
 */
public final class SeasonCommand {
    private SeasonCommand() {
    }

    /**
     * Nothing reaches a dispatcher when this runs: the lambda is added to
     * CommandRegistrationCallback.EVENT and builds the three command roots each time that event
     * invokes it.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Under set, both autumn and fall map to Season.AUTUMN, so either spelling reaches the
            // same setDate call.
            dispatcher.register(class_2170.method_9247("season")
                    .executes(context -> {
                        // Plain /season has no permission gate and reads state for the source's
                        // own level, not the level chosen by SeasonDimensions.overworldOr in the
                        // subcommands that change the date.
                        SeasonCalendarState state = SeasonCalendarManager.get(context.getSource().method_9225());
                        sendInfo(context.getSource(), state);
                        return 1;
                    })
                    .then(class_2170.method_9247("set")
                            .then(seasonLiteral("spring", Season.SPRING))
                            .then(seasonLiteral("summer", Season.SUMMER))
                            .then(seasonLiteral("autumn", Season.AUTUMN))
                            .then(seasonLiteral("fall", Season.AUTUMN))
                            .then(seasonLiteral("winter", Season.WINTER)))
                    .then(class_2170.method_9247("reloadconfig")
                            .executes(context -> {
                                // Each gated subcommand repeats this check; on refusal it sends
                                // the message and returns 0 before anything is reloaded or
                                // changed.
                                if (!canUseDebugCommands(context.getSource())) {
                                    context.getSource().method_9213(class_2561.method_43470("You need OP level 2 or singleplayer/console access to use this debug command."));
                                    return 0;
                                }

                                // Config is reloaded before crop profiles here, while reloadcrops
                                // below refreshes only the crop registry and leaves the config as
                                // it is.
                                SeasonSystemConfig.reload();
                                SeasonCropProfileRegistry.reload();
                                context.getSource().method_9226(() -> class_2561.method_43470("Season System config and crop profiles reloaded."), false);
                                return 1;
                            }))
                    .then(class_2170.method_9247("reloadcrops")
                            .executes(context -> {
                                if (!canUseDebugCommands(context.getSource())) {
                                    context.getSource().method_9213(class_2561.method_43470("You need OP level 2 or singleplayer/console access to use this debug command."));
                                    return 0;
                                }

                                SeasonCropProfileRegistry.reload();
                                context.getSource().method_9226(() -> class_2561.method_43470("Season System crop profiles reloaded."), false);
                                return 1;
                            }))
                    .then(class_2170.method_9247("debugsnow")
                            .executes(SeasonCommand::debugSnowAtPlayerColumn)
                            .then(class_2170.method_9244("x", IntegerArgumentType.integer())
                                    .then(class_2170.method_9244("z", IntegerArgumentType.integer())
                                            .executes(context -> debugSnowAtColumn(
                                                    context,
                                                    IntegerArgumentType.getInteger(context, "x"),
                                                    IntegerArgumentType.getInteger(context, "z")
                                            )))))
                    .then(class_2170.method_9247("setday")
                            .then(class_2170.method_9244("totalDays", IntegerArgumentType.integer(0))
                                    .executes(context -> {
                                        if (!canUseDebugCommands(context.getSource())) {
                                            context.getSource().method_9213(class_2561.method_43470("You need OP level 2 or singleplayer/console access to use this debug command."));
                                            return 0;
                                        }

                                        // The date is changed on the level picked by overworldOr,
                                        // which need not be the level the command was run in.
                                        class_3218 level = SeasonDimensions.overworldOr(context.getSource().method_9225());
                                        SeasonCalendarState state = SeasonCalendarManager.get(level);
                                        // totalDays is limited to 0 or more by the argument type;
                                        // the second argument is method_75260 of the level divided
                                        // by 24000 with integer division, so 50000 gives 2 and
                                        // 23999 gives 0.
                                        state.setTotalDays(IntegerArgumentType.getInteger(context, "totalDays"), level.method_75260() / 24000L);
                                        // The updated state goes to sendToAll along with the
                                        // level's server before the caller sees the new date.
                                        SeasonNetworking.sendToAll(level.method_8503(), state);
                                        sendInfo(context.getSource(), state);
                                        return 1;
                                    }))));

            // The same snow debug branch is registered twice more as top-level commands; all three
            // routes end in debugSnowAtPlayerColumn or debugSnowAtColumn, which do their own
            // permission check.
            dispatcher.register(class_2170.method_9247("debugsnow")
                    .executes(SeasonCommand::debugSnowAtPlayerColumn)
                    .then(class_2170.method_9244("x", IntegerArgumentType.integer())
                            .then(class_2170.method_9244("z", IntegerArgumentType.integer())
                                    .executes(context -> debugSnowAtColumn(
                                            context,
                                            IntegerArgumentType.getInteger(context, "x"),
                                            IntegerArgumentType.getInteger(context, "z")
                                    )))));

            dispatcher.register(class_2170.method_9247("snowdebug")
                    .executes(SeasonCommand::debugSnowAtPlayerColumn)
                    .then(class_2170.method_9244("x", IntegerArgumentType.integer())
                            .then(class_2170.method_9244("z", IntegerArgumentType.integer())
                                    .executes(context -> debugSnowAtColumn(
                                            context,
                                            IntegerArgumentType.getInteger(context, "x"),
                                            IntegerArgumentType.getInteger(context, "z")
                                    )))));
        });
    }

    /**
     * Builds "<name> <day> [year]" for one season: Brigadier keeps day within 1..DAYS_PER_SEASON
     * and year at 1 or more, and omitting year sets year 1.
     */
    private static LiteralArgumentBuilder<class_2168> seasonLiteral(String name, Season season) {
        return class_2170.method_9247(name)
                .then(class_2170.method_9244("day", IntegerArgumentType.integer(1, SeasonCalendarState.DAYS_PER_SEASON))
                        .executes(context -> setDate(context, season, IntegerArgumentType.getInteger(context, "day"), 1))
                        .then(class_2170.method_9244("year", IntegerArgumentType.integer(1))
                                .executes(context -> setDate(context, season, IntegerArgumentType.getInteger(context, "day"), IntegerArgumentType.getInteger(context, "year")))));
    }

    // Permission checks use reflection so the command does not depend on the
    // permission methods of one particular mapping.
    private static boolean canUseDebugCommands(class_2168 source) {
        // Checks run in this order: no entity, singleplayer server, a permission probe on the
        // source, on the entity, on the resolved player, then the server's op list. The first
        // success returns true, and false comes only after all of them fail.
        Object entity = source.method_9228();

        // Console and /execute rarely have a player entity.
        if (entity == null) return true;

        // Two method names are tried for the server; if neither answers, the singleplayer and op
        // list checks are skipped.
        Object server = invokeAnyNoArg(source, "getServer", "method_9211");
        if (server != null && (invokeBooleanNoArg(server, "isSingleplayer") || invokeBooleanNoArg(server, "method_3724"))) return true;

        if (hasPermissionLevelViaReflection(source, 2)) return true;
        if (hasPermissionLevelViaReflection(entity, 2)) return true;

        // If the player lookup throws or returns null, invokeAnyNoArg yields null and the source
        // entity is probed in its place.
        Object player = invokeAnyNoArg(source, "getPlayer", "getPlayerOrException");
        if (player == null) player = entity;
        if (hasPermissionLevelViaReflection(player, 2)) return true;

        if (server != null && player != null) {
            // Both the profile and the player list must resolve, or the op list check is skipped.
            Object profile = invokeAnyNoArg(player, "getGameProfile", "getProfile", "method_7334");
            Object playerList = invokeAnyNoArg(server, "getPlayerList", "method_3760");
            if (profile != null && playerList != null && isOpByPlayerList(playerList, profile, 2)) return true;
        }

        return false;
    }

    private static boolean hasPermissionLevelViaReflection(Object target, int requiredLevel) {
        if (target == null) return false;

        // Every listed method of the target's class chain is examined, so any int-taking boolean
        // method whose name contains "permission" gets invoked with requiredLevel.
        for (Method method : allMethods(target.getClass())) {
            try {
                // setAccessible lets private and protected methods be invoked; if it throws, the
                // catch moves on to the next method.
                method.setAccessible(true);

                // Boolean checks taking a level, e.g. hasPermission(int) or hasPermissionLevel(int).
                if (method.getParameterCount() == 1
                        && (method.getParameterTypes()[0] == int.class || method.getParameterTypes()[0] == Integer.class)
                        && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
                    String lowerName = method.getName().toLowerCase(Locale.ROOT);
                    if (lowerName.contains("permission")) {
                        Object value = method.invoke(target, requiredLevel);
                        if (value instanceof Boolean && ((Boolean) value).booleanValue()) return true;
                    }
                }

                // Getters returning the current level, e.g. getPermissionLevel() or getOpLevel().
                if (method.getParameterCount() == 0
                        && (method.getReturnType() == int.class || method.getReturnType() == Integer.class)) {
                    String lowerName = method.getName().toLowerCase(Locale.ROOT);
                    // Example: a getPermissionLevel() returning 2 with requiredLevel 2 passes, and
                    // one returning 1 does not.
                    if (lowerName.contains("permissionlevel") || lowerName.contains("operatorlevel") || lowerName.equals("getoplevel")) {
                        Object value = method.invoke(target);
                        if (value instanceof Integer && ((Integer) value).intValue() >= requiredLevel) return true;
                    }
                }
            } catch (Throwable ignored) {
                // Try the next method.
            }
        }

        return false;
    }

    private static boolean isOpByPlayerList(Object playerList, Object profile, int requiredLevel) {
        // Named checks come first: isOp, then isOperator, then a direct method_14569 call when the
        // list and profile have exactly the expected types.
        if (invokeBooleanObject(playerList, "isOp", profile)) return true;
        if (invokeBooleanObject(playerList, "isOperator", profile)) return true;
        if (playerList instanceof class_3324 && profile instanceof GameProfile
                && ((class_3324) playerList).method_14569(new class_11560((GameProfile) profile))) return true;

        // Generic fallback: try every one-argument query (is, has or get) that accepts the profile
        // object; other methods may change the op list.
        for (Method method : allMethods(playerList.getClass())) {
            try {
                method.setAccessible(true);
                if (method.getParameterCount() != 1) continue;
                String lowerName = method.getName().toLowerCase(Locale.ROOT);
                if (!lowerName.startsWith("is") && !lowerName.startsWith("has") && !lowerName.startsWith("get")) continue;
                // isAssignableFrom keeps only methods whose parameter type accepts the profile's
                // class, so invoke is never handed a mismatched argument.
                if (!method.getParameterTypes()[0].isAssignableFrom(profile.getClass())) continue;

                Object value = method.invoke(playerList, profile);
                if ((value instanceof Boolean) && ((Boolean) value).booleanValue()) return true;

                // The result may also be a permission level or an op entry.
                if (value instanceof Integer && ((Integer) value).intValue() >= requiredLevel) return true;

                if (value != null) {
                    // readOpEntryLevel returns -1 when no level is found, and -1 never reaches a
                    // required level of 0 or more.
                    int entryLevel = readOpEntryLevel(value);
                    if (entryLevel >= requiredLevel) return true;
                }
            } catch (Throwable ignored) {
                // Keep trying any compatible method.
            }
        }

        // As a last step, the op collection itself is asked for an entry keyed by the profile, and
        // that entry's level is read as above.
        Object ops = invokeAnyNoArg(playerList, "getOps", "getOperatorList", "getOpsList");
        if (ops != null) {
            for (Method method : allMethods(ops.getClass())) {
                try {
                    method.setAccessible(true);
                    // Unlike the lowercased prefix test above, this "get" check is case-sensitive.
                    if (method.getParameterCount() != 1 || !method.getName().startsWith("get")) continue;
                    if (!method.getParameterTypes()[0].isAssignableFrom(profile.getClass())) continue;

                    Object entry = method.invoke(ops, profile);
                    if (entry == null) continue;

                    int entryLevel = readOpEntryLevel(entry);
                    if (entryLevel >= requiredLevel) return true;
                } catch (Throwable ignored) {
                    // Keep trying any compatible method.
                }
            }
        }

        return false;
    }

    private static int readOpEntryLevel(Object entry) {
        // Returns the int from the first no-argument method whose lowercased name contains "level"
        // or "permission". For example, an entry whose getLevel() gives 4 yields 4. With several
        // matches, the first in allMethods order wins.
        for (Method method : allMethods(entry.getClass())) {
            try {
                method.setAccessible(true);
                if (method.getParameterCount() != 0) continue;
                if (method.getReturnType() != int.class && method.getReturnType() != Integer.class) continue;

                String lowerName = method.getName().toLowerCase(Locale.ROOT);
                if (!lowerName.contains("level") && !lowerName.contains("permission")) continue;

                Object value = method.invoke(entry);
                if (value instanceof Integer) return ((Integer) value).intValue();
            } catch (Throwable ignored) {
                // Keep trying any compatible method.
            }
        }

        return -1;
    }

    /**
     * Collects declared methods, private ones included, from the class and each superclass, then
     * appends the public methods, which adds inherited interface methods. A public method can be
     * listed twice, so a scan that does not stop on its first call may invoke it again.
     */
    private static List<Method> allMethods(Class<?> type) {
        ArrayList<Method> methods = new ArrayList<Method>();
        Class<?> cursor = type;
        while (cursor != null) {
            methods.addAll(Arrays.asList(cursor.getDeclaredMethods()));
            cursor = cursor.getSuperclass();
        }
        methods.addAll(Arrays.asList(type.getMethods()));
        return methods;
    }

    @SuppressWarnings("unused")
    private static boolean invokeBooleanPermission(Object target, String methodName, int level) {
        if (target == null) return false;

        try {
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals(methodName)
                        && method.getParameterCount() == 1
                        && (method.getParameterTypes()[0] == int.class || method.getParameterTypes()[0] == Integer.class)) {
                    Object value = method.invoke(target, Integer.valueOf(level));
                    return (value instanceof Boolean) && ((Boolean) value).booleanValue();
                }
            }

            for (Method method : target.getClass().getDeclaredMethods()) {
                if (method.getName().equals(methodName)
                        && method.getParameterCount() == 1
                        && (method.getParameterTypes()[0] == int.class || method.getParameterTypes()[0] == Integer.class)) {
                    method.setAccessible(true);
                    Object value = method.invoke(target, Integer.valueOf(level));
                    return (value instanceof Boolean) && ((Boolean) value).booleanValue();
                }
            }
        } catch (Throwable ignored) {
            // Treat any reflection failure as missing permission.
        }

        return false;
    }

    private static boolean invokeBooleanObject(Object target, String methodName, Object argument) {
        // Only public methods are searched, and the first one matching both name and argument type
        // decides: a false answer from it returns false without trying further overloads.
        if (target == null || argument == null) return false;

        try {
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals(methodName)
                        && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isAssignableFrom(argument.getClass())) {
                    Object value = method.invoke(target, argument);
                    return (value instanceof Boolean) && ((Boolean) value).booleanValue();
                }
            }
        } catch (Throwable ignored) {
            // Used only as a compatibility fallback for op detection.
        }

        return false;
    }

    private static boolean invokeBooleanNoArg(Object target, String methodName) {
        if (target == null) return false;

        try {
            // getMethod finds only public methods, inherited ones included; a missing method, a
            // thrown exception or a non-Boolean result all count as false.
            Object value = target.getClass().getMethod(methodName).invoke(target);
            return (value instanceof Boolean) && ((Boolean) value).booleanValue();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static Object invokeAnyNoArg(Object target, String... methodNames) {
        // Names are tried in order, and a null return is treated like a missing method, so the
        // next name gets its turn.
        for (String methodName : methodNames) {
            Object value = invokeNoArg(target, methodName);
            if (value != null) return value;
        }
        return null;
    }

    private static Object invokeNoArg(Object target, String methodName) {
        if (target == null) return null;

        try {
            // The public lookup comes first; the fallback getDeclaredMethod searches only the
            // runtime class itself, not its superclasses.
            return target.getClass().getMethod(methodName).invoke(target);
        } catch (Throwable ignored) {
            try {
                Method method = target.getClass().getDeclaredMethod(methodName);
                method.setAccessible(true);
                return method.invoke(target);
            } catch (Throwable ignoredAgain) {
                return null;
            }
        }
    }

    private static int debugSnowAtPlayerColumn(CommandContext<class_2168> context) {
        if (!canUseDebugCommands(context.getSource())) {
            context.getSource().method_9213(class_2561.method_43470("You need OP level 2 or singleplayer/console access to use this debug command."));
            return 0;
        }

        // A null position means neither the entity nor the source could supply one, which sends
        // the usage hint instead.
        class_2338 pos = getSourceBlockPos(context.getSource());
        if (pos == null) {
            context.getSource().method_9213(class_2561.method_43470("/season debugsnow must be used by a player, or use /season debugsnow <x> <z>."));
            return 0;
        }

        // The block coordinates go to sendSnowDebug as x, z, then the reference height, matching
        // its parameter order.
        return sendSnowDebug(context.getSource(), pos.method_10263(), pos.method_10260(), pos.method_10264());
    }

    private static int debugSnowAtColumn(CommandContext<class_2168> context, int x, int z) {
        if (!canUseDebugCommands(context.getSource())) {
            context.getSource().method_9213(class_2561.method_43470("You need OP level 2 or singleplayer/console access to use this debug command."));
            return 0;
        }

        class_2338 sourcePos = getSourceBlockPos(context.getSource());
        // With no source position, 64 is used as the reference height; the given x and z are used
        // either way.
        int referenceY = sourcePos == null ? 64 : sourcePos.method_10264();
        return sendSnowDebug(context.getSource(), x, z, referenceY);
    }

    private static int sendSnowDebug(class_2168 source, int x, int z, int referenceY) {
        // The column is read from the level picked by overworldOr, the same choice the date
        // commands use.
        class_3218 level = SeasonDimensions.overworldOr(source.method_9225());
        // Each returned line becomes its own feedback message, all sent with false as the second
        // argument to method_9226.
        for (String line : SeasonEnvironmentManager.debugSnowColumn(level, x, z, referenceY)) {
            source.method_9226(() -> class_2561.method_43470(line), false);
        }
        return 1;
    }

    private static class_2338 getSourceBlockPos(class_2168 source) {
        // If every name fails, the null player makes the next lookup return null too, and control
        // falls through to the source position.
        Object player = invokeAnyNoArg(source, "getPlayer", "getPlayerOrException", "getEntity", "method_9228");
        Object pos = invokeAnyNoArg(player, "blockPosition", "method_24515");
        if (pos instanceof class_2338) return (class_2338) pos;

        Object sourcePos = invokeAnyNoArg(source, "getPosition");
        // The source position is read reflectively as any vector-like object, and its three
        // coordinates are turned into a block position.
        class_2338 fromVec = blockPosFromVectorLike(sourcePos);
        if (fromVec != null) return fromVec;

        return null;
    }

    private static class_2338 blockPosFromVectorLike(Object vector) {
        if (vector == null) return null;

        Double x = readDoubleMember(vector, "x", "getX");
        Double y = readDoubleMember(vector, "y", "getY");
        Double z = readDoubleMember(vector, "z", "getZ");
        if (x == null || y == null || z == null) return null;

        // Math.floor before the int cast rounds negatives down: x = -0.5 gives -1, where a plain
        // cast would give 0 and pick the neighbouring block.
        return new class_2338((int) Math.floor(x.doubleValue()), (int) Math.floor(y.doubleValue()), (int) Math.floor(z.doubleValue()));
    }

    private static Double readDoubleMember(Object target, String fieldName, String getterName) {
        if (target == null) return null;

        try {
            // A public field such as x is read first. If that fails, the getter name and then the
            // bare field name are tried as no-argument methods, so both getX() and x() work.
            Field field = target.getClass().getField(fieldName);
            Object value = field.get(target);
            if (value instanceof Number) return Double.valueOf(((Number) value).doubleValue());
        } catch (Throwable ignored) {
            // Fall through to getter lookup.
        }

        Object value = invokeAnyNoArg(target, getterName, fieldName);
        // Any Number is accepted and widened to double, so int and float members convert too.
        if (value instanceof Number) return Double.valueOf(((Number) value).doubleValue());

        return null;
    }

    private static int setDate(CommandContext<class_2168> context, Season season, int day, int year) {
        if (!canUseDebugCommands(context.getSource())) {
            context.getSource().method_9213(class_2561.method_43470("You need OP level 2 or singleplayer/console access to use this debug command."));
            return 0;
        }

        class_3218 level = SeasonDimensions.overworldOr(context.getSource().method_9225());
        SeasonCalendarState state = SeasonCalendarManager.get(level);
        // setDate is passed the same integer quotient of method_75260 by 24000 as setday, along
        // with the season, day and year.
        state.setDate(season, day, year, level.method_75260() / 24000L);
        SeasonNetworking.sendToAll(level.method_8503(), state);
        sendInfo(context.getSource(), state);
        return 1;
    }

    private static void sendInfo(class_2168 source, SeasonCalendarState state) {
        // Builds one line: icon, display name, season day, year, the result of
        // calculateTemperatureC with false as its second argument, then total days, separated by
        // vertical bars.
        source.method_9226(() -> class_2561.method_43470(state.getSeason().icon() + " "
                + state.getSeason().displayName()
                + " | Day " + state.getSeasonDay()
                + " | Year " + state.getYear()
                + " | " + SeasonTemperatureManager.calculateTemperatureC(state, false)
                + "°C | Total Days " + state.getTotalDays()), false);
    }
}
