// Stand-in for Minecraft's AbstractButton (intermediary class_4264): a plain host stand-in, not the real game.
package net.minecraft;

public abstract class class_4264 extends class_339 {
    protected class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    /** What a click does (only called while active). */
    public abstract void standinPress();

    /** A plain button: grey box, black rim, centred label (greyed when inactive). */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        int x = standinX();
        int y = standinY();
        int w = standinWidth();
        int h = standinHeight();
        graphics.method_25294(x, y, x + w, y + h, field_22763 ? 0xFF6F6F6F : 0xFF2B2B2B);
        graphics.method_73198(x, y, w, h, field_22763 && standinContains(mouseX, mouseY) ? 0xFFFFFFFF : 0xFF000000);
        class_327 font = class_310.method_1551().field_1772;
        String label = standinLabel();
        int textX = x + (w - font.method_1727(label)) / 2;
        int textY = y + (h - 8) / 2;
        graphics.method_51433(font, label, textX, textY, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }
}
