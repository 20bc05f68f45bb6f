// Stand-in for Minecraft's BlockBehaviour (intermediary class_4970): a plain host stand-in, not the real game.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public abstract class class_4970 {
    protected final class_2251 standinProperties;

    protected class_4970(class_2251 properties) {
        this.standinProperties = properties;
    }

    protected abstract MapCodec<? extends class_2248> method_53969();

    /** Random tick: the level's random-tick loop calls this for blocks that tick randomly. */
    protected void method_9514(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
    }

    /** Scheduled tick (see class_1937.method_64310). */
    protected void method_9588(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
    }

    /** Called after the block was placed into the level (the state differs from the old one). */
    protected void method_9615(class_2680 state, class_1937 level, class_2338 pos, class_2680 oldState, boolean movedByPiston) {
    }

    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return standinProperties.standinHasCollision ? class_259.method_1077() : class_259.method_1073();
    }

    protected class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return standinProperties.standinHasCollision ? method_9530(state, level, pos, context) : class_259.method_1073();
    }

    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state;
    }

    protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
        return state;
    }

    /** Whether the block can stay at pos (checked when the block below changes). */
    protected boolean method_9558(class_2680 state, class_4538 level, class_2338 pos) {
        return true;
    }

    /** Right click with no item use taking it. */
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hitResult) {
        return class_1269.field_5811;
    }

    // Stand-in for Minecraft's BlockBehaviour.Properties (intermediary class_4970.class_2251).
    public static class class_2251 {
        class_5321<class_2248> standinId;
        boolean standinHasCollision = true;
        boolean standinRandomTicks;
        boolean standinReplaceable;
        boolean standinAir;
        class_3610 standinFluid = class_3610.STANDIN_EMPTY;

        public static class_2251 method_9637() {
            return new class_2251();
        }

        public class_2251 method_63500(class_5321<class_2248> id) {
            this.standinId = id;
            return this;
        }

        public class_2251 standinNoCollision() {
            this.standinHasCollision = false;
            return this;
        }

        public class_2251 standinRandomTicks() {
            this.standinRandomTicks = true;
            return this;
        }

        public class_2251 standinReplaceable() {
            this.standinReplaceable = true;
            return this;
        }

        public class_2251 standinAir() {
            this.standinAir = true;
            this.standinHasCollision = false;
            this.standinReplaceable = true;
            return this;
        }

        public class_2251 standinFluid(class_3610 fluid) {
            this.standinFluid = fluid;
            return this;
        }
    }
}
