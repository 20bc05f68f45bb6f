// Stand-in for Minecraft's Renderable (intermediary class_4068): a plain host stand-in, not the real game.
package net.minecraft;

public interface class_4068 {
    /** render(GuiGraphics, mouseX, mouseY, partialTick) */
    void method_25394(class_332 graphics, int mouseX, int mouseY, float delta);
}
