// Stand-in for Minecraft's CollisionContext (intermediary class_3726): a plain host stand-in, not the real game.
package net.minecraft;

public interface class_3726 {
    /** The single context used when no entity is involved. */
    class_3726 STANDIN_EMPTY = new class_3726() {
    };

    static class_3726 method_16194() {
        return STANDIN_EMPTY;
    }
}
