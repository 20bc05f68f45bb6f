// Stand-in for Minecraft's BossEvent (intermediary class_1259): a plain host stand-in, not the real game.
package net.minecraft;

/** A boss bar's name and progress; colour and style are not drawn, so they are not kept. */
public abstract class class_1259 {
    protected class_2561 name;
    protected float progress = 1.0F;

    protected class_1259(class_2561 name, class_1259.class_1260 color, class_1259.class_1261 overlay) {
        this.name = name;
    }

    public void method_5408(float progress) {
        this.progress = Math.max(0.0F, Math.min(1.0F, progress));
    }

    public void method_5413(class_2561 name) {
        this.name = name;
    }

    /** Bar colour. */
    public enum class_1260 {
        field_5782,
        field_5783
    }

    /** Bar style. */
    public enum class_1261 {
        field_5795
    }
}
