// Stand-in for Minecraft's Biome (intermediary class_1959): a plain host stand-in, not the real game.
package net.minecraft;

public class class_1959 {
    private float temperature;
    private final boolean hasPrecipitation;

    public class_1959(float temperature, boolean hasPrecipitation) {
        this.temperature = temperature;
        this.hasPrecipitation = hasPrecipitation;
    }

    /** Temperature at a position: colder higher up, above y=80. */
    public float standinHeightAdjustedTemperature(class_2338 pos) {
        int above = pos.method_10264() - 80;
        return above > 0 ? temperature - above * 0.00125F : temperature;
    }

    public boolean method_33599(class_2338 pos) {
        return !method_39927(pos);
    }

    public boolean method_39927(class_2338 pos) {
        return standinHeightAdjustedTemperature(pos) >= 0.15F;
    }

    public class_1963 method_48162(class_2338 pos) {
        if (!hasPrecipitation) {
            return class_1963.field_9384;
        }
        return method_33599(pos) ? class_1963.field_9383 : class_1963.field_9382;
    }

    /** Whether water at pos freezes (checks that water is at an edge). */
    public boolean method_8705(class_4538 level, class_2338 pos) {
        return method_8685(level, pos, true);
    }

    /** Water at pos freezes when it is cold enough; with mustBeAtEdge the water must touch a non-water block. */
    public boolean method_8685(class_4538 level, class_2338 pos, boolean mustBeAtEdge) {
        if (method_39927(pos)) {
            return false;
        }
        if (pos.method_10264() < class_1937.STANDIN_MIN_Y || pos.method_10264() >= class_1937.STANDIN_MAX_Y) {
            return false;
        }
        if (!level.method_8320(pos).method_27852(class_2246.field_10382)) {
            return false;
        }
        if (!mustBeAtEdge) {
            return true;
        }
        for (class_2350 side : new class_2350[] {class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034}) {
            if (!level.method_8320(pos.method_10093(side)).method_27852(class_2246.field_10382)) {
                return true;
            }
        }
        return false;
    }

    /** Snow may settle at pos: cold enough, pos is air and a snow layer could stay there. */
    public boolean method_8696(class_4538 level, class_2338 pos) {
        if (method_39927(pos)) {
            return false;
        }
        if (pos.method_10264() < class_1937.STANDIN_MIN_Y || pos.method_10264() >= class_1937.STANDIN_MAX_Y) {
            return false;
        }
        class_2680 state = level.method_8320(pos);
        return (state.method_26215() || state.method_27852(class_2246.field_10477))
                && class_2246.field_10477.method_9564().method_26184(level, pos);
    }

    /** Grass tint for a column (plains green, warmer is greener). */
    public int method_8711(double x, double z) {
        return temperature >= 0.15F ? 0xFF91BD59 : 0xFF80B497;
    }

    public int method_8698() {
        return temperature >= 0.15F ? 0xFF77AB2F : 0xFF60A17B;
    }

    // Stand-in for Minecraft's Biome.Precipitation (intermediary class_1959.class_1963).
    public enum class_1963 {
        field_9384,
        field_9382,
        field_9383
    }
}
