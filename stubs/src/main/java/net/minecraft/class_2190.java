// Stand-in for Minecraft's BeetrootBlock (intermediary class_2190): a plain host stand-in, not the real game.
package net.minecraft;

public class class_2190 extends class_2302 {
    public static final class_2758 field_9962 = class_2758.method_11867("age", 0, 3);

    public class_2190(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected class_2758 standinAgeProperty() {
        return field_9962;
    }
}
