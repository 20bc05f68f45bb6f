// Stand-in for Minecraft's MobEffects (intermediary class_1294): a plain host stand-in, not the real game.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_1294 {
    private static final Map<class_2960, class_1291> EFFECTS = new LinkedHashMap<>();

    public static final class_1291 field_5909 = standinGetOrCreate(class_2960.method_60655("minecraft", "slowness"));

    private class_1294() {
    }

    /** The effect with this id; any id names an effect (the plain stand-in keeps no fixed list). */
    public static synchronized class_1291 standinGetOrCreate(class_2960 id) {
        return EFFECTS.computeIfAbsent(id, class_1291::new);
    }
}
