// Stand-in for Minecraft's Screen (intermediary class_437): a plain host stand-in, not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 implements class_4068 {
    /** title */
    protected final class_2561 field_22785;
    /** minecraft: set when the screen is opened. */
    protected class_310 field_22787;
    /** font */
    protected class_327 field_22793;
    /** width, height (GUI-scaled) */
    public int field_22789;
    public int field_22790;
    private final List<class_364> standinChildren = new ArrayList<>();
    private final List<class_4068> standinRenderables = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** init(minecraft, width, height): called when the screen is opened; clears the widgets and runs init(). */
    public void method_25423(class_310 minecraft, int width, int height) {
        this.field_22787 = minecraft;
        this.field_22793 = minecraft.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_41843();
    }

    /** init(): subclasses add their widgets here. */
    protected void method_25426() {
    }

    /** rebuildWidgets() */
    protected void method_41843() {
        standinChildren.clear();
        standinRenderables.clear();
        method_25426();
    }

    /** addRenderableWidget(widget) */
    protected <T extends class_364 & class_4068> T method_37063(T widget) {
        standinChildren.add(widget);
        standinRenderables.add(widget);
        return widget;
    }

    /** render(graphics, mouseX, mouseY, partialTick): draws the widgets. */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        for (class_4068 renderable : new ArrayList<>(standinRenderables)) {
            renderable.method_25394(graphics, mouseX, mouseY, delta);
        }
    }

    /** onClose(): back to no screen. */
    public void method_25419() {
        if (field_22787 != null) field_22787.method_1507(null);
    }

    public String standinTitle() {
        return field_22785 == null ? "" : field_22785.getString();
    }

    public List<class_364> standinChildren() {
        return new ArrayList<>(standinChildren);
    }
}
