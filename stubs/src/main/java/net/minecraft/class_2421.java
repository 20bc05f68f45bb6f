// Stand-in for Minecraft's NetherWartBlock (intermediary class_2421): a plain host stand-in, not the real game.
package net.minecraft;

public class class_2421 extends class_2248 {
    public static final class_2758 field_11006 = class_2758.method_11867("age", 0, 3);

    public class_2421(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.method_11664().method_11657(field_11006, 0));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11006);
    }

    @Override
    public boolean method_9542(class_2680 state) {
        return state.method_11654(field_11006) < 3;
    }

    /** One age step with a chance of 1 in 10. */
    @Override
    protected void method_9514(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        int age = state.method_11654(field_11006);
        if (age < 3 && random.standinNextInt(10) == 0) {
            level.method_8652(pos, state.method_11657(field_11006, age + 1), 2);
        }
    }
}
