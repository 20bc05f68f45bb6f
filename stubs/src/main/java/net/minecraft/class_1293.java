// Stand-in for Minecraft's MobEffectInstance (intermediary class_1293): a plain host stand-in, not the real game.
package net.minecraft;

public class class_1293 {
    private final class_1291 effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;
    private final boolean showIcon;

    public class_1293(class_1291 effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public class_1291 standinEffect() {
        return effect;
    }

    public int standinDuration() {
        return duration;
    }

    public int standinAmplifier() {
        return amplifier;
    }

    public boolean standinAmbient() {
        return ambient;
    }

    public boolean standinVisible() {
        return visible;
    }

    public boolean standinShowIcon() {
        return showIcon;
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
