// Stand-in for Minecraft's RegistryFriendlyByteBuf (intermediary class_9129): a plain host stand-in, not the real game.
package net.minecraft;

public class class_9129 extends class_2540 {
    public class_9129() {
    }
}
