// Stand-in for Minecraft's StemBlock (intermediary class_2513): a plain host stand-in, not the real game.
package net.minecraft;

public class class_2513 extends class_2248 {
    public static final class_2758 field_11584 = class_2758.method_11867("age", 0, 7);

    /** Id of the fruit block grown next to a ripe stem. */
    private final class_2960 standinFruit;

    public class_2513(class_2960 fruit, class_4970.class_2251 properties) {
        super(properties);
        this.standinFruit = fruit;
        method_9590(field_10647.method_11664().method_11657(field_11584, 0));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11584);
    }

    /** Grows up to age 7, then now and then places its fruit on a free side with ground below. */
    @Override
    protected void method_9514(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        float speed = class_2302.standinGrowthSpeed(level, pos);
        if (random.standinNextInt((int) (25.0F / speed) + 1) != 0) {
            return;
        }
        int age = state.method_11654(field_11584);
        if (age < 7) {
            level.method_8652(pos, state.method_11657(field_11584, age + 1), 2);
            return;
        }
        class_2350[] sides = {class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034};
        class_2338 fruitPos = pos.method_10093(sides[random.standinNextInt(sides.length)]);
        class_2680 ground = level.method_8320(fruitPos.method_10074());
        class_2248 fruit = class_7923.field_41175.method_63535(standinFruit);
        boolean goodGround = ground.method_27852(class_2246.field_10566) || ground.method_27852(class_2246.field_10219)
                || ground.method_26204() instanceof class_2344;
        if (fruit != null && level.method_8320(fruitPos).method_26215() && goodGround) {
            level.method_8501(fruitPos, fruit.method_9564());
        }
    }
}
