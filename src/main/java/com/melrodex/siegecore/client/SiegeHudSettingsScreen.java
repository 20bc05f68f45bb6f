/*
 * Lets the player adjust the invasion HUD's size, color scheme and screen offset, all through
 * static SiegeInvasionHud calls. method_25426 centers a panel of at most 300x228 and adds buttons
 * that cycle size and color, a five-button pad that nudges the offset by 10 pixels or resets the
 * layout, and a close button. method_25394 draws the panel and re-reads the current offset each
 * frame. Closing, by button or through method_25419, goes back to the parent passed to the
 * constructor.
 */
package com.melrodex.siegecore.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class SiegeHudSettingsScreen extends class_437 {
    private final class_437 parent;
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;

    public SiegeHudSettingsScreen(class_437 parent) {
        super(class_2561.method_43471("screen.siegecore.hud.settings.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        this.panelWidth = Math.min(300, this.field_22789 - 24);
        this.panelHeight = Math.min(228, this.field_22790 - 24);
        this.left = (this.field_22789 - this.panelWidth) / 2;
        this.top = (this.field_22790 - this.panelHeight) / 2;
        int center = this.left + this.panelWidth / 2;
        int y = this.top + 42;
        // The current setting's translation key is read when the button is built, so the label
        // shows the value set at that moment.
        this.method_37063(class_4185.method_46430(class_2561.method_43469("screen.siegecore.hud.button.size",
                        class_2561.method_43471(SiegeInvasionHud.sizeTranslationKey())), b -> {
                    SiegeInvasionHud.cycleSize();
                    this.method_41843();
                }).method_46434(this.left + 20, y, this.panelWidth - 40, 20).method_46431());
        y += 26;
        this.method_37063(class_4185.method_46430(class_2561.method_43469("screen.siegecore.hud.button.color",
                        class_2561.method_43471(SiegeInvasionHud.colorTranslationKey())), b -> {
                    SiegeInvasionHud.cycleColor();
                    this.method_41843();
                }).method_46434(this.left + 20, y, this.panelWidth - 40, 20).method_46431());
        // Rows run at top+42 and top+68, then the pad from top+102: up there, left, reset and
        // right at top+130, and down at top+158.
        y += 34;
        // Arrow pad for moving the HUD, center button resets the layout
        this.method_37063(class_4185.method_46430(class_2561.method_43470("▲"), b -> SiegeInvasionHud.move(0, -10))
                .method_46434(center - 16, y, 32, 22).method_46431());
        // Side buttons at center-56 and center+24, each 32 wide, leave an 8 pixel gap either side
        // of the middle column at center-16.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("◀"), b -> SiegeInvasionHud.move(-10, 0))
                .method_46434(center - 56, y + 28, 32, 22).method_46431());
        // Only reset and the two cycle buttons call method_41843 after changing state; arrow moves
        // show through the offset text that method_25394 reads each frame.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("◎"), b -> {
            SiegeInvasionHud.resetLayout();
            this.method_41843();
        }).method_46434(center - 16, y + 28, 32, 22).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("▶"), b -> SiegeInvasionHud.move(10, 0))
                .method_46434(center + 24, y + 28, 32, 22).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("▼"), b -> SiegeInvasionHud.move(0, 10))
                .method_46434(center - 16, y + 56, 32, 22).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.siegecore.button.close"), b -> {
            if (this.field_22787 != null) ScreenCompat.setScreen(this.field_22787, this.parent);
        }).method_46434(this.left + this.panelWidth - 86, this.top + this.panelHeight - 30,
                66, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        int x = this.left;
        int y = this.top;
        int w = this.panelWidth;
        int h = this.panelHeight;
        // Colors come from SiegeInvasionHud on every frame, so a color change restyles this panel
        // on the next draw.
        graphics.method_25294(x, y, x + w, y + h, SiegeInvasionHud.panelColor() | 0x11000000);
        graphics.method_73198(x, y, w, h, SiegeInvasionHud.outlineColor());
        graphics.method_25294(x, y, x + w, y + 26, SiegeInvasionHud.headerColor());
        graphics.method_51433(this.field_22793, class_2561.method_43471("screen.siegecore.hud.settings.title").getString(),
                x + 14, y + 9, 0xFFFFFFFF, true);
        // Offsets are fetched on every frame, so arrow presses show without rebuilding the
        // buttons.
        graphics.method_51433(this.field_22793, class_2561.method_43469("screen.siegecore.hud.settings.offset",
                SiegeInvasionHud.offsetX(), SiegeInvasionHud.offsetY()).getString(),
                x + 20, y + h - 52, 0xFFE0E0E0, false);
        super.method_25394(graphics, mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() {
        // Same target as the close button, so both exit paths return to the parent; nothing
        // happens when field_22787 is null.
        if (this.field_22787 != null) ScreenCompat.setScreen(this.field_22787, this.parent);
    }
}
