// Stand-in for Minecraft's MobEffectInstance (intermediary class_1293): a plain host stand-in, not the real game.
package net.minecraft;

public class class_1293 {
    private final class_1291 effect;
    private int duration;
    private final int amplifier;

    public class_1293(class_1291 effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public class_1291 standinEffect() {
        return effect;
    }

    public int standinAmplifier() {
        return amplifier;
    }

    /** Counts one tick down; false once it ran out. */
    boolean standinTick() {
        return --duration > 0;
    }

    @Override
    public String toString() {
        return effect + " " + amplifier + " (" + duration + " ticks)";
    }
}
