/*
 * Adds a season-growth section to the tooltips of items that have a SeasonCropProfile.
 * registerSafely finds the tooltip event by reflection and registers a Proxy listener whose
 * handler passes the callback arguments to appendTooltip. appendTooltip picks the item stack and
 * the mutable line list out of those arguments by type, resolves the item id through the built-in
 * item registry, and looks up the profile. It then appends a header followed by best-season,
 * grow-seasons, summer and winter lines. If registration fails, the failure is logged and tooltips
 * stay unchanged.
 */
package com.melrodex.seasonsystem.client;

import com.melrodex.seasonsystem.SeasonSystemMod;
import com.melrodex.seasonsystem.api.Season;
import com.melrodex.seasonsystem.crop.SeasonCropProfile;
import com.melrodex.seasonsystem.crop.SeasonCropProfileRegistry;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public final class SeasonCropTooltipClient {
    /**
     * This is set only after register succeeds, so later calls do not add a second listener.
     */
    private static boolean registered = false;

    private SeasonCropTooltipClient() {
    }

    /**
     * Registers crop tooltips without hard-depending on an exact Fabric API method signature.
     */
    public static void registerSafely() {
        if (registered) {
            return;
        }

        try {
            Class<?> callbackClass = Class.forName("net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback");
            Field eventField = callbackClass.getField("EVENT");
            Object event = eventField.get(null);

            Method registerMethod = findRegisterMethod(event.getClass());
            if (registerMethod == null) {
                SeasonSystemMod.LOGGER.warn("Could not register crop tooltip support: EVENT.register(...) method not found.");
                return;
            }

            // Whatever interface method is called, the arguments go to appendTooltip and null is
            // returned, which suits a void callback.
            java.lang.reflect.InvocationHandler handler = (proxy, method, args) -> {
                appendTooltip(args);
                return null;
            };

            Object listener = Proxy.newProxyInstance(
                    callbackClass.getClassLoader(),
                    new Class<?>[] { callbackClass },
                    handler
            );

            registerMethod.setAccessible(true);
            registerMethod.invoke(event, listener);
            registered = true;
            SeasonSystemMod.LOGGER.info("Season crop tooltip support registered.");
        } catch (Throwable throwable) {
            SeasonSystemMod.LOGGER.warn("Crop tooltip support could not be registered on this Fabric API build. The API and JSON profiles still work server-side.", throwable);
        }
    }

    private static void appendTooltip(Object[] args) {
        if (args == null || args.length == 0) {
            return;
        }

        class_1799 stack = null;
        List<class_2561> lines = null;

        // Arguments are matched by type rather than position, so the callback's parameter order
        // does not matter; the last stack and the last List seen are the ones used.
        for (Object arg : args) {
            if (arg instanceof class_1799) {
                stack = (class_1799) arg;
            } else if (arg instanceof List<?>) {
                @SuppressWarnings("unchecked")
                List<class_2561> foundLines = (List<class_2561>) arg;
                lines = foundLines;
            }
        }

        // Nothing is added when the stack or the list is missing, or when method_7960 on the stack
        // returns true.
        if (stack == null || lines == null || stack.method_7960()) {
            return;
        }

        String itemId = getItemId(stack);
        SeasonCropProfile profile = SeasonCropProfileRegistry.getProfile(itemId);
        // A blank id, left when both lookups fail, or an item with no profile leaves the tooltip
        // untouched.
        if (itemId.isBlank() || profile == null) {
            return;
        }

        // An empty line separates the season section from the existing tooltip lines.
        lines.add(class_2561.method_43470(""));
        lines.add(class_2561.method_43470("🌾 Season Growth")
                .method_27695(class_124.field_1065, class_124.field_1067));
        lines.add(bestSeasonLine(profile));
        lines.add(growSeasonsLine(profile));
        lines.add(summerRuleLine(profile));
        lines.add(winterRuleLine(profile));
    }

    private static class_2561 bestSeasonLine(SeasonCropProfile profile) {
        class_5250 line = class_2561.method_43470("  🌱 Best Season: ").method_27692(class_124.field_1080);
        line.method_10852(seasonComponent(profile.bestSeason()).method_27692(class_124.field_1067));
        return line;
    }

    private static class_2561 growSeasonsLine(SeasonCropProfile profile) {
        class_5250 line = class_2561.method_43470("  ✅ Grows in: ").method_27692(class_124.field_1080);
        // The seasons are copied before sorting, so the profile's own collection is not reordered;
        // Enum::compareTo sorts them in Season's declaration order, which keeps the list stable.
        List<Season> ordered = new ArrayList<>(profile.growSeasons());
        ordered.sort(Enum::compareTo);

        for (int i = 0; i < ordered.size(); i++) {
            // A gray separator goes before every entry except the first; for example, three
            // seasons render as A, B, C.
            if (i > 0) {
                line.method_10852(class_2561.method_43470(", ").method_27692(class_124.field_1063));
            }
            line.method_10852(seasonComponent(ordered.get(i)));
        }

        return line;
    }

    private static class_2561 summerRuleLine(SeasonCropProfile profile) {
        // The checks run in order: the moist-farmland rule wins even when summer is also a grow
        // season, and otherwise membership of summer decides between normal growth and not ideal.
        if (profile.needsWaterInSummer()) {
            return class_2561.method_43470("  💧 Summer: ").method_27692(class_124.field_1075)
                    .method_10852(class_2561.method_43470("needs moist farmland").method_27692(class_124.field_1068));
        }

        if (profile.growSeasons().contains(Season.SUMMER)) {
            return class_2561.method_43470("  ☀ Summer: ").method_27692(class_124.field_1054)
                    .method_10852(class_2561.method_43470("normal growth").method_27692(class_124.field_1068));
        }

        return class_2561.method_43470("  ☀ Summer: ").method_27692(class_124.field_1054)
                .method_10852(class_2561.method_43470("not ideal").method_27692(class_124.field_1063));
    }

    private static class_2561 winterRuleLine(SeasonCropProfile profile) {
        // Only canGrowInWinter decides this line; growSeasons is not consulted.
        if (profile.canGrowInWinter()) {
            return class_2561.method_43470("  ❄ Winter: ").method_27692(class_124.field_1075)
                    .method_10852(class_2561.method_43470("can grow").method_27692(class_124.field_1068));
        }

        return class_2561.method_43470("  ❄ Winter: ").method_27692(class_124.field_1075)
                .method_10852(class_2561.method_43470("no growth").method_27692(class_124.field_1061));
    }

    /**
     * Each season is shown as its icon and display name in a color chosen for that season, and the
     * switch covers all four constants.
     */
    private static class_5250 seasonComponent(Season season) {
        class_124 color = switch (season) {
            case SPRING -> class_124.field_1060;
            case SUMMER -> class_124.field_1054;
            case AUTUMN -> class_124.field_1065;
            case WINTER -> class_124.field_1075;
        };

        return class_2561.method_43470(season.icon() + " " + season.displayName()).method_27692(color);
    }

    /**
     * Returns the first public register method that takes one argument, falling back to methods
     * declared on the runtime class; the parameter type is not checked.
     */
    private static Method findRegisterMethod(Class<?> registryClass) {
        for (Method method : registryClass.getMethods()) {
            if (method.getName().equals("register") && method.getParameterCount() == 1) {
                return method;
            }
        }

        for (Method method : registryClass.getDeclaredMethods()) {
            if (method.getName().equals("register") && method.getParameterCount() == 1) {
                return method;
            }
        }

        return null;
    }

    /**
     * Prefers the registry key in lower case; if the registry or the key lookup fails or gives
     * null, it falls back to the item's toString, and to an empty string if that also throws.
     */
    private static String getItemId(class_1799 stack) {
        try {
            Object item = stack.method_7909();

            Object registry = getBuiltInItemRegistry();
            Object identifier = registry == null || item == null ? null : invokeRegistryKey(registry, item);
            if (identifier != null) {
                return identifier.toString().toLowerCase(Locale.ROOT);
            }
        } catch (Throwable ignored) {
            // Fall back to item.toString() below.
        }

        try {
            return stack.method_7909().toString().toLowerCase(Locale.ROOT);
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * The try means a failure while reading the static field yields null instead of aborting the
     * tooltip.
     */
    private static Object getBuiltInItemRegistry() {
        try {
            return class_7923.field_41178;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Object invokeRegistryKey(Object registry, Object item) {
        // Candidate method names are tried in order, and the first non-null result is used.
        String[] methodNames = new String[] { "getKey", "getId", "getResourceLocation", "method_10221" };
        for (String methodName : methodNames) {
            Object result = invokeOneArg(registry, methodName, item);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Only public one-argument overloads whose parameter type accepts the argument's runtime class
     * are invoked. An overload that throws moves the search on, and the first call that does not
     * throw decides the result, even if that result is null.
     */
    private static Object invokeOneArg(Object target, String methodName, Object arg) {
        Class<?> targetClass = target.getClass();
        for (Method method : targetClass.getMethods()) {
            if (!method.getName().equals(methodName) || method.getParameterCount() != 1) {
                continue;
            }

            Class<?> paramType = method.getParameterTypes()[0];
            if (!paramType.isAssignableFrom(arg.getClass())) {
                continue;
            }

            try {
                method.setAccessible(true);
                return method.invoke(target, arg);
            } catch (Throwable ignored) {
                // Try the next method.
            }
        }

        return null;
    }
}
