// Stand-in for Minecraft's BlockPlaceContext (intermediary class_1750): a plain host stand-in, not the real game.
package net.minecraft;

public class class_1750 {
    private final class_1657 player;

    public class_1750(class_1657 player) {
        this.player = player;
    }

    public class_1657 method_8036() {
        return player;
    }

    /** The horizontal direction the player looks in (north without a player). */
    public class_2350 method_8042() {
        if (player == null) {
            return class_2350.field_11043;
        }
        class_2350[] byQuarter = {class_2350.field_11035, class_2350.field_11039, class_2350.field_11043, class_2350.field_11034};
        return byQuarter[(int) Math.floor(player.standinYRot() / 90.0 + 0.5) & 3];
    }
}
