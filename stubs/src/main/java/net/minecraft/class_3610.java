// Stand-in for Minecraft's FluidState (intermediary class_3610): a plain host stand-in, not the real game.
package net.minecraft;

public final class class_3610 {
    public static final class_3610 STANDIN_EMPTY = new class_3610(null);
    public static final class_3610 STANDIN_WATER = new class_3610("minecraft:water");
    public static final class_3610 STANDIN_LAVA = new class_3610("minecraft:lava");

    private final String fluid;

    private class_3610(String fluid) {
        this.fluid = fluid;
    }

    public boolean method_15769() {
        return fluid == null;
    }

    @Override
    public String toString() {
        return fluid == null ? "minecraft:empty" : fluid;
    }
}
