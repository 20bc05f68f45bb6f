// Stand-in for Minecraft's Direction (intermediary class_2350): a plain host stand-in, not the real game.
package net.minecraft;

public enum class_2350 {
    field_11033("down", 0, -1, 0),
    field_11036("up", 0, 1, 0),
    field_11043("north", 0, 0, -1),
    field_11035("south", 0, 0, 1),
    field_11039("west", -1, 0, 0),
    field_11034("east", 1, 0, 0);

    private final String name;
    private final int stepX;
    private final int stepY;
    private final int stepZ;

    class_2350(String name, int stepX, int stepY, int stepZ) {
        this.name = name;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public class_2350 method_10153() {
        switch (this) {
            case field_11033: return field_11036;
            case field_11036: return field_11033;
            case field_11043: return field_11035;
            case field_11035: return field_11043;
            case field_11039: return field_11034;
            default: return field_11039;
        }
    }

    /** The next horizontal direction clockwise (seen from above). */
    public class_2350 standinClockWise() {
        // Up and down come back unchanged in this stub, unlike Minecraft, where asking the
        // clockwise turn of a vertical direction throws IllegalStateException.
        switch (this) {
            case field_11043: return field_11034;
            case field_11034: return field_11035;
            case field_11035: return field_11039;
            case field_11039: return field_11043;
            default: return this;
        }
    }

    public int method_10148() {
        return stepX;
    }

    public int method_10164() {
        return stepY;
    }

    public int method_10165() {
        return stepZ;
    }

    @Override
    public String toString() {
        return name;
    }
}
