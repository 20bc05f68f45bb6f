// Stand-in for Minecraft's ClientTooltipPositioner (intermediary class_8000): a plain host stand-in, not the real game.
package net.minecraft;

/** Where a tooltip goes; the stand-in GuiGraphics places it 12 px right of and above the mouse. */
public interface class_8000 {
}
