// Stand-in for Minecraft's Style (intermediary class_2583): a plain host stand-in, not the real game.
package net.minecraft;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null);

    private final class_124 color;
    private final Boolean bold;
    private final class_2558 clickEvent;

    private class_2583(class_124 color, Boolean bold, class_2558 clickEvent) {
        this.color = color;
        this.bold = bold;
        this.clickEvent = clickEvent;
    }

    /** With a colour (a format code sets bold for field_1067). */
    public class_2583 method_10977(class_124 formatting) {
        if (formatting == null) {
            return this;
        }
        if (formatting == class_124.field_1067) {
            return new class_2583(color, Boolean.TRUE, clickEvent);
        }
        return formatting.standinIsColor() ? new class_2583(formatting, bold, clickEvent) : this;
    }

    public class_2583 method_10982(Boolean bold) {
        return new class_2583(color, bold, clickEvent);
    }

    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(color, bold, clickEvent);
    }

    public class_124 standinColor() {
        return color;
    }

    public boolean standinBold() {
        return Boolean.TRUE.equals(bold);
    }

    public class_2558 standinClickEvent() {
        return clickEvent;
    }
}
