// Stand-in for Minecraft's VoxelShape (intermediary class_265): a plain host stand-in, not the real game.
package net.minecraft;

import java.util.List;

public class class_265 {
    /** Boxes in block-local coordinates (0..1). */
    private final List<class_238> boxes;

    public class_265(List<class_238> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean method_1110() {
        return boxes.isEmpty();
    }

    /** True if the shape covers the whole unit cube. */
    public boolean standinIsFullBlock() {
        for (class_238 b : boxes) {
            if (b.field_1323 <= 0 && b.field_1322 <= 0 && b.field_1321 <= 0 && b.field_1320 >= 1 && b.field_1325 >= 1 && b.field_1324 >= 1) {
                return true;
            }
        }
        return false;
    }
}
