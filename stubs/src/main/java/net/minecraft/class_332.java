// Stand-in for Minecraft's GuiGraphics (intermediary class_332): a plain host stand-in, not the real game.
package net.minecraft;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws onto a Java2D image, one GUI pixel per image pixel: fills, outlines, text (each character in
 * a 6-pixel cell, matching class_327's width rule) and a grey square for an item stack.
 * A colour whose alpha is 0 draws nothing; other alphas blend.
 */
public class class_332 {
    private final BufferedImage standinImage;
    private final Graphics2D standinG;
    private final List<String> standinPendingTooltip = new ArrayList<>();
    private final List<String> standinTexts = new ArrayList<>();
    private int standinTooltipX;
    private int standinTooltipY;

    public class_332(BufferedImage image) {
        this.standinImage = image;
        this.standinG = image.createGraphics();
        this.standinG.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        this.standinG.setComposite(AlphaComposite.SrcOver);
        this.standinG.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 8));
    }

    /** fill(x1, y1, x2, y2, argb): the corners may come in any order. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        int minX = Math.min(x1, x2);
        int minY = Math.min(y1, y2);
        int w = Math.abs(x2 - x1);
        int h = Math.abs(y2 - y1);
        if (w == 0 || h == 0 || (color >>> 24) == 0) return;
        standinG.setColor(new Color(color, true));
        standinG.fillRect(minX, minY, w, h);
    }

    /** One-pixel outline of the rectangle x, y, width, height. */
    public void method_73198(int x, int y, int width, int height, int color) {
        if (width <= 0 || height <= 0) return;
        method_25294(x, y, x + width, y + 1, color);
        method_25294(x, y + height - 1, x + width, y + height, color);
        method_25294(x, y + 1, x + 1, y + height - 1, color);
        method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** drawString(font, text, x, y, argb, shadow): the shadow is the colour at a quarter brightness, 1 px down-right. */
    public void method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        if (text == null || text.isEmpty() || (color >>> 24) == 0) return;
        standinTexts.add(text);
        if (shadow) {
            int a = color & 0xFF000000;
            int r = ((color >> 16) & 0xFF) / 4;
            int g = ((color >> 8) & 0xFF) / 4;
            int b = (color & 0xFF) / 4;
            standinDrawChars(text, x + 1, y + 1, a | (r << 16) | (g << 8) | b);
        }
        standinDrawChars(text, x, y, color);
    }

    private void standinDrawChars(String text, int x, int y, int color) {
        standinG.setColor(new Color(color, true));
        int cx = x;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (!Character.isWhitespace(cp)) {
                standinG.drawString(new String(Character.toChars(cp)), cx, y + 7);
            }
            cx += class_327.STANDIN_CHAR_WIDTH;
        }
    }

    /** renderItem(stack, x, y): a 16x16 grey square with a darker rim. */
    public void method_51427(class_1799 stack, int x, int y) {
        if (stack == null || stack.method_7960()) return;
        method_25294(x, y, x + 16, y + 16, 0xFF8B8B8B);
        method_73198(x, y, 16, 16, 0xFF555555);
    }

    /** renderItemDecorations(font, stack, x, y): the count, bottom-right, when above 1. */
    public void method_51431(class_327 font, class_1799 stack, int x, int y) {
        if (stack == null || stack.method_7960() || stack.method_7947() <= 1) return;
        String count = Integer.toString(stack.method_7947());
        method_51433(font, count, x + 19 - 2 - font.method_1727(count), y + 6 + 3, 0xFFFFFFFF, true);
    }

    /**
     * renderTooltip(font, lines, x, y, positioner, background): as in the game, the tooltip is
     * drawn after the rest of the frame (see standinFlushTooltip).
     */
    public void method_51435(class_327 font, List<class_5684> lines, int x, int y, class_8000 positioner, class_2960 background) {
        standinPendingTooltip.clear();
        if (lines == null) return;
        for (class_5684 line : lines) {
            standinPendingTooltip.add(line.standinText());
        }
        standinTooltipX = x;
        standinTooltipY = y;
    }

    /** Draws the tooltip requested during this frame, if any, then forgets it. */
    public void standinFlushTooltip(class_327 font) {
        if (standinPendingTooltip.isEmpty()) return;
        int width = 0;
        for (String line : standinPendingTooltip) width = Math.max(width, font.method_1727(line));
        int height = standinPendingTooltip.size() * 10 - 2;
        int x = standinTooltipX + 12;
        int y = standinTooltipY - 12;
        if (x + width + 4 > standinImage.getWidth()) x = Math.max(4, standinTooltipX - 16 - width);
        y = Math.max(4, Math.min(y, standinImage.getHeight() - height - 4));
        method_25294(x - 3, y - 3, x + width + 3, y + height + 3, 0xF0100010);
        method_73198(x - 3, y - 3, width + 6, height + 6, 0x505000FF);
        int lineY = y;
        for (String line : standinPendingTooltip) {
            method_51433(font, line, x, lineY, 0xFFFFFFFF, true);
            lineY += 10;
        }
        standinPendingTooltip.clear();
    }

    /** The strings drawn so far, in drawing order (host-only, for the launcher's texts line). */
    public List<String> standinTexts() {
        return standinTexts;
    }

    public void standinDispose() {
        standinG.dispose();
    }
}
