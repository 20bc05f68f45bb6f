// Stand-in for Minecraft's HorizontalDirectionalBlock (intermediary class_2383): a plain host stand-in, not the real game.
package net.minecraft;

public abstract class class_2383 {
    public static final class_2754<class_2350> field_11177 = class_2754.standinCreate("facing", class_2350.class,
            class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034);
}
