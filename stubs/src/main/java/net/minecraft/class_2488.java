// Stand-in for Minecraft's SnowLayerBlock (intermediary class_2488): a plain host stand-in, not the real game.
package net.minecraft;

public class class_2488 extends class_2248 {
    public static final class_2758 field_11518 = class_2758.method_11867("layers", 1, 8);

    public class_2488(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.method_11664().method_11657(field_11518, 1));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11518);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return method_9541(0, 0, 0, 16, state.method_11654(field_11518) * 2, 16);
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        int layers = state.method_11654(field_11518);
        return layers <= 1 ? class_259.method_1073() : method_9541(0, 0, 0, 16, (layers - 1) * 2, 16);
    }

    /** Snow needs a full block below (not ice); soul sand always holds it, and so does a full snow stack. */
    @Override
    protected boolean method_9558(class_2680 state, class_4538 level, class_2338 pos) {
        class_2338 belowPos = pos.method_10074();
        class_2680 below = level.method_8320(belowPos);
        if (below.method_27852(class_2246.field_10295) || below.method_27852(class_2246.field_10225) || below.method_27852(class_2246.field_10110)) {
            return false;
        }
        if (below.method_27852(class_2246.field_10114)) {
            return true;
        }
        if (below.method_26204() instanceof class_2488) {
            return below.method_11654(field_11518) == 8;
        }
        // This stub needs a collision box covering the whole cube, while Minecraft needs only a
        // full top face, so an upper slab holds snow there but not here.
        return below.method_26220(level, belowPos).standinIsFullBlock();
    }

    @Override
    public boolean standinCanBeReplaced(class_2680 state) {
        return state.method_11654(field_11518) == 1;
    }
}
