// Stand-in for Minecraft's AbstractClientPlayer (intermediary class_742): a plain host stand-in, not the real game.
package net.minecraft;

import java.util.UUID;

public abstract class class_742 extends class_1657 {
    protected class_742(class_638 level, String name, UUID uuid) {
        super(level, name, uuid);
    }
}
