// Stand-in for Minecraft's BossEvent (intermediary class_1259): a plain host stand-in, not the real game.
package net.minecraft;

import java.util.UUID;

public abstract class class_1259 {
    private final UUID id = UUID.randomUUID();
    protected class_2561 name;
    protected float progress = 1.0F;
    protected class_1259.class_1260 color;
    protected class_1259.class_1261 overlay;

    protected class_1259(class_2561 name, class_1259.class_1260 color, class_1259.class_1261 overlay) {
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public void method_5408(float progress) {
        this.progress = Math.max(0.0F, Math.min(1.0F, progress));
    }

    public void method_5413(class_2561 name) {
        this.name = name;
    }

    public UUID standinId() {
        return id;
    }

    public class_2561 standinName() {
        return name;
    }

    public float standinProgress() {
        return progress;
    }

    public class_1259.class_1260 standinColor() {
        return color;
    }

    public class_1259.class_1261 standinOverlay() {
        return overlay;
    }

    /** Bar colour. */
    public enum class_1260 {
        field_5788("pink"),
        field_5780("blue"),
        field_5784("red"),
        field_5785("green"),
        field_5782("yellow"),
        field_5783("purple"),
        field_5786("white");

        private final String standinName;

        class_1260(String name) {
            this.standinName = name;
        }

        @Override
        public String toString() {
            return standinName;
        }
    }

    /** Bar style. */
    public enum class_1261 {
        field_5795("progress"),
        field_5796("notched_6"),
        field_5791("notched_10"),
        field_5793("notched_12"),
        field_5790("notched_20");

        private final String standinName;

        class_1261(String name) {
            this.standinName = name;
        }

        @Override
        public String toString() {
            return standinName;
        }
    }
}
