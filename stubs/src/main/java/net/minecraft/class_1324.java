// Stand-in for Minecraft's AttributeInstance (intermediary class_1324): a plain host stand-in, not the real game.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1324 {
    private final class_1320 attribute;
    private double baseValue;
    /** Modifiers by id: amount and operation (0 add, 1 multiply base, 2 multiply total). */
    private final Map<String, double[]> modifiers = new LinkedHashMap<>();

    public class_1324(class_1320 attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public double method_6201() {
        return baseValue;
    }

    public void method_6192(double value) {
        this.baseValue = value;
    }

    /** Base value with all modifiers applied, clamped to the attribute's range. */
    public double method_6194() {
        double value = baseValue;
        for (double[] m : modifiers.values()) {
            if (m[1] == 0) {
                value += m[0];
            }
        }
        double result = value;
        for (double[] m : modifiers.values()) {
            if (m[1] == 1) {
                result += value * m[0];
            }
        }
        for (double[] m : modifiers.values()) {
            if (m[1] == 2) {
                result *= 1.0D + m[0];
            }
        }
        return attribute.standinClamp(result);
    }
}
