// Stand-in for Minecraft's ItemEntity (intermediary class_1542): a plain host stand-in, not the real game.
package net.minecraft;

public class class_1542 extends class_1297 {
    public class_1542(class_1299<?> type, class_1937 level) {
        super(type, level);
    }

    /** Dropped items vanish after five minutes. */
    @Override
    public void standinTick() {
        super.standinTick();
        if (field_6012 >= 6000) {
            method_31472();
        }
    }
}
