// Stand-in for Minecraft's Heightmap (intermediary class_2902): a plain host stand-in, not the real game.
package net.minecraft;

public final class class_2902 {
    private class_2902() {
    }

    // Stand-in for Minecraft's Heightmap.Types (intermediary class_2902.class_2903).
    public enum class_2903 {
        field_13202,
        field_13197,
        field_13203,
        field_13200;

        /** Whether a block counts as the top of the column for this heightmap. */
        public boolean standinCounts(class_2680 state) {
            switch (this) {
                case field_13202:
                    return !state.method_26215();
                case field_13200:
                    return !state.method_26220(null, null).method_1110();
                case field_13203:
                    if (String.valueOf(state.method_26204()).contains("leaves")) {
                        return false;
                    }
                    return !state.method_26220(null, null).method_1110() || !state.method_26227().method_15769();
                default:
                    return !state.method_26220(null, null).method_1110() || !state.method_26227().method_15769();
            }
        }
    }
}
