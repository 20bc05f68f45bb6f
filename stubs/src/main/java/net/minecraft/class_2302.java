// Stand-in for Minecraft's CropBlock (intermediary class_2302): a plain host stand-in, not the real game.
package net.minecraft;

public class class_2302 extends class_2248 {
    public static final class_2758 field_10835 = class_2758.method_11867("age", 0, 7);

    public class_2302(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.method_11664().method_11657(standinAgeProperty(), 0));
    }

    protected class_2758 standinAgeProperty() {
        return field_10835;
    }

    public int standinMaxAge() {
        return standinAgeProperty().method_11898().get(standinAgeProperty().method_11898().size() - 1);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(standinAgeProperty());
    }

    @Override
    public boolean method_9542(class_2680 state) {
        return state.method_11654(standinAgeProperty()) < standinMaxAge();
    }

    /** Grows one age step now and then, faster on (moist) farmland. */
    @Override
    protected void method_9514(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        int age = state.method_11654(standinAgeProperty());
        if (age < standinMaxAge()) {
            float speed = standinGrowthSpeed(level, pos);
            // Unlike the game's crops, growth here never checks the light level.
            if (random.standinNextInt((int) (25.0F / speed) + 1) == 0) {
                level.method_8652(pos, state.method_11657(standinAgeProperty(), age + 1), 2);
            }
        }
    }

    /** 1 plus the farmland under the 3x3 area around pos (moist farmland counts 3, side cells a quarter). */
    static float standinGrowthSpeed(class_1922 level, class_2338 pos) {
        // The game also lowers the speed when the same crop grows in neighbouring cells. This stub
        // never does that.
        float speed = 1.0F;
        class_2338 below = pos.method_10074();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                class_2680 ground = level.method_8320(below.method_10069(dx, 0, dz));
                float gain = 0.0F;
                if (ground.method_26204() instanceof class_2344) {
                    gain = ground.method_11654(class_2344.field_11009) > 0 ? 3.0F : 1.0F;
                }
                if (dx != 0 || dz != 0) {
                    gain /= 4.0F;
                }
                speed += gain;
            }
        }
        return speed;
    }
}
