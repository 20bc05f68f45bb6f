// Stand-in for Minecraft's Block (intermediary class_2248): a plain host stand-in, not the real game.
package net.minecraft;

import com.mojang.serialization.MapCodec;

import java.util.function.Function;

public class class_2248 extends class_4970 implements class_1935 {
    public static final MapCodec<class_2248> CODEC = method_54094(class_2248::new);

    protected final class_2689<class_2248, class_2680> field_10647;
    private class_2680 defaultState;
    private class_1792 standinItem;

    public class_2248(class_4970.class_2251 properties) {
        super(properties);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        method_9515(builder);
        this.field_10647 = builder.standinCreate(class_2680::new);
        this.defaultState = field_10647.method_11664();
    }

    /** A codec that makes a block with default properties (the stand-in never decodes blocks). */
    public static <B extends class_2248> MapCodec<B> method_54094(Function<class_4970.class_2251, B> factory) {
        return MapCodec.unit(() -> factory.apply(class_4970.class_2251.method_9637()));
    }

    /** A shape from pixel coordinates (0..16). */
    public static class_265 method_9541(double x1, double y1, double z1, double x2, double y2, double z2) {
        return class_259.method_1081(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
    }

    protected final void method_9590(class_2680 state) {
        this.defaultState = state;
    }

    public final class_2680 method_9564() {
        return defaultState;
    }

    public class_2689<class_2248, class_2680> method_9595() {
        return field_10647;
    }

    /** The state for a block placed by a player; null refuses the placement. */
    public class_2680 method_9605(class_1750 context) {
        return method_9564();
    }

    /** Called after a living entity placed the block. */
    public void method_9567(class_1937 level, class_2338 pos, class_2680 state, class_1309 placer, class_1799 stack) {
    }

    /** Called each tick for an entity standing on the block. */
    public void method_9591(class_1937 level, class_2338 pos, class_2680 state, class_1297 entity) {
    }

    public boolean method_9542(class_2680 state) {
        return standinProperties.standinRandomTicks;
    }

    @Override
    public class_1792 method_8389() {
        return standinItem;
    }

    public void standinSetItem(class_1792 item) {
        this.standinItem = item;
    }

    /** The registry id: from the registry, else from the id set on the properties. */
    public class_2960 standinId() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        if (id == null && standinProperties.standinId != null) {
            id = standinProperties.standinId.method_29177();
        }
        return id;
    }

    public boolean standinIsAir() {
        return standinProperties.standinAir;
    }

    public class_3610 standinFluidState(class_2680 state) {
        return standinProperties.standinFluid;
    }

    public boolean standinCanBeReplaced(class_2680 state) {
        return standinProperties.standinReplaceable;
    }

    @Override
    public String toString() {
        class_2960 id = standinId();
        return "Block{" + (id == null ? "unregistered" : id.toString()) + "}";
    }
}
