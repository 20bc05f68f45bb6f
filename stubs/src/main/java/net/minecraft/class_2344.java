// Stand-in for Minecraft's FarmBlock (intermediary class_2344): a plain host stand-in, not the real game.
package net.minecraft;

public class class_2344 extends class_2248 {
    public static final class_2758 field_11009 = class_2758.method_11867("moisture", 0, 7);

    public class_2344(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.method_11664().method_11657(field_11009, 0));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11009);
    }

    /** Water within 4 blocks keeps it at moisture 7; otherwise it dries, and dry farmland with nothing on it turns to dirt. */
    @Override
    protected void method_9514(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        int moisture = state.method_11654(field_11009);
        // Only the water block itself counts here and rain is ignored, unlike Minecraft, where any
        // water fluid within range, or rain on the block above, also keeps farmland moist.
        if (standinNearWater(level, pos)) {
            if (moisture < 7) {
                level.method_8652(pos, state.method_11657(field_11009, 7), 2);
            }
        } else if (moisture > 0) {
            level.method_8652(pos, state.method_11657(field_11009, moisture - 1), 2);
        } else if (!(level.method_8320(pos.method_10084()).method_26204() instanceof class_2302)
                && !(level.method_8320(pos.method_10084()).method_26204() instanceof class_2513)) {
            level.method_8501(pos, class_2246.field_10566.method_9564());
        }
    }

    private static boolean standinNearWater(class_1922 level, class_2338 pos) {
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                for (int dy = 0; dy <= 1; dy++) {
                    if (level.method_8320(pos.method_10069(dx, dy, dz)).method_27852(class_2246.field_10382)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
