// Stand-in for Minecraft's BlockPlaceContext (intermediary class_1750): a plain host stand-in, not the real game.
package net.minecraft;

public class class_1750 {
    private final class_1937 level;
    private final class_1657 player;
    private final class_1268 hand;
    private final class_1799 stack;
    private final class_3965 hit;

    public class_1750(class_1937 level, class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        this.hit = hit;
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

    /** Where the block goes: the clicked block's neighbour on the clicked face. */
    public class_2338 method_8037() {
        return hit.method_17777().method_10093(hit.method_17780());
    }

    public class_1937 method_8045() {
        return level;
    }

    public class_1799 standinStack() {
        return stack;
    }

    public class_1268 standinHand() {
        return hand;
    }
}
