// Stand-in for Minecraft's client (intermediary class_310): a plain host stand-in, not the real game.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;

import org.lwjgl.glfw.GLFW;

/**
 * The local client: no display. Its level reads the server's overworld (same JVM), its player
 * follows the first joined server player, screens and the HUD are drawn only for a screenshot.
 * Everything runs on the host's one thread.
 */
public class class_310 implements Executor {
    private static class_310 standinInstance;

    /** player */
    public class_746 field_1724;
    /** level */
    public class_638 field_1687;
    /** screen */
    public class_437 field_1755;
    /** font */
    public final class_327 field_1772 = new class_327();
    /** options */
    public final class_315 field_1690 = new class_315();
    /** levelRenderer */
    public final class_761 field_1769 = new class_761();

    private final class_1041 standinWindow;
    private final class_9976 standinWeatherRenderer = new class_9976();
    private class_3222 standinServerPlayer;
    private int standinTicks;
    private int standinMouseX = -1;
    private int standinMouseY = -1;
    private final List<Runnable> standinJoinTasks = new ArrayList<>();
    private boolean standinJoining;

    private class_310() {
        int width = Integer.getInteger("standin.guiWidth", 960);
        int height = Integer.getInteger("standin.guiHeight", 540);
        this.standinWindow = new class_1041(1L, width, height);
    }

    /** getInstance() */
    public static class_310 method_1551() {
        if (standinInstance == null) standinInstance = new class_310();
        return standinInstance;
    }

    /** getWindow() */
    public class_1041 method_22683() {
        return standinWindow;
    }

    /** setScreen(screen): opens (and initialises) the screen, or closes it for null. */
    public void method_1507(class_437 screen) {
        this.field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, standinWindow.method_4486(), standinWindow.method_4502());
        }
    }

    /**
     * Runs the task at once: the host has one thread. While the local player is joining, tasks wait
     * for the client's next frame: in the game Fabric fires JOIN only once the client has answered
     * from the world, so what the server sends on JOIN arrives after the client's first frames.
     * Tasks keep their order: waiting ones run before a later one.
     */
    @Override
    public void execute(Runnable task) {
        if (standinJoining) {
            standinJoinTasks.add(task);
            return;
        }
        standinRunJoinTasks();
        task.run();
    }

    private void standinRunJoinTasks() {
        List<Runnable> tasks = new ArrayList<>(standinJoinTasks);
        standinJoinTasks.clear();
        tasks.forEach(Runnable::run);
    }

    // ---- host entry points ----

    /** The local player joins: the client level shows the player's (server) level. */
    public void standinJoin(class_3222 serverPlayer) {
        this.standinServerPlayer = serverPlayer;
        this.field_1687 = new class_638(serverPlayer.standinLevel());
        this.field_1724 = new class_746(field_1687, serverPlayer);
        this.standinJoining = true;
    }

    /** The server's join (JOIN) is over; the tasks it handed over run at the next frame. */
    public void standinJoinDone() {
        this.standinJoining = false;
    }

    /** The local player left: no level, no player, no screen. */
    public void standinLeave() {
        this.standinServerPlayer = null;
        this.field_1724 = null;
        this.field_1687 = null;
        this.field_1755 = null;
    }

    public class_3222 standinServerPlayer() {
        return standinServerPlayer;
    }

    public class_9976 standinWeatherRenderer() {
        return standinWeatherRenderer;
    }

    /** One client tick: player follows the server player, weather particles, then END_CLIENT_TICK. */
    public void standinFrame() {
        standinJoining = false;
        standinRunJoinTasks();
        standinTicks++;
        if (field_1724 != null) field_1724.standinFollowServerPlayer();
        if (field_1687 != null && field_1724 != null) {
            class_243 eye = new class_243(field_1724.method_23317(), field_1724.method_23318() + 1.62D, field_1724.method_23321());
            standinWeatherRenderer.method_62319(field_1687, new class_4184(eye), standinTicks, class_4066.field_18197, 10);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /**
     * A key press: the game's own keys first (Escape closes the open screen, F1 toggles the HUD
     * when no screen is open), then the key is held for one client tick and released for the next.
     */
    public void standinPressKey(int glfwKey) {
        if (glfwKey == GLFW.GLFW_KEY_ESCAPE && field_1755 != null) {
            field_1755.method_25419();
        } else if (glfwKey == GLFW.GLFW_KEY_F1 && field_1755 == null) {
            field_1690.field_1842 = !field_1690.field_1842;
        }
        GLFW.standinSetKey(glfwKey, true);
        standinFrame();
        GLFW.standinSetKey(glfwKey, false);
        standinFrame();
    }

    /** The mouse position used for hover (tooltips) in screenshots. */
    public void standinMoveMouse(int x, int y) {
        this.standinMouseX = x;
        this.standinMouseY = y;
    }

    /**
     * Clicks the open screen's button with this label ("label#2" picks the second of that label).
     * Returns a line describing what happened.
     */
    public String standinClickButton(String label) {
        if (field_1755 == null) return "no screen is open";
        List<class_4264> matches = new ArrayList<>();
        for (class_364 child : field_1755.standinChildren()) {
            if (child instanceof class_4264 button && button.standinLabel().equals(label)) matches.add(button);
        }
        int index = 1;
        String wanted = label;
        int hash = label.lastIndexOf('#');
        if (matches.isEmpty() && hash > 0) {
            try {
                index = Integer.parseInt(label.substring(hash + 1));
                wanted = label.substring(0, hash);
            } catch (NumberFormatException ignored) {
                // The '#' belongs to the label.
            }
            for (class_364 child : field_1755.standinChildren()) {
                if (child instanceof class_4264 button && button.standinLabel().equals(wanted)) matches.add(button);
            }
        }
        if (index < 1 || index > matches.size()) return "no button '" + label + "' on " + standinScreenName();
        class_4264 button = matches.get(index - 1);
        if (!button.field_22763) return "button '" + wanted + "' is inactive";
        button.standinPress();
        return "clicked '" + wanted + "'";
    }

    /**
     * The tooltip lines of a stack as plain text: its name, then whatever ItemTooltipCallback
     * listeners add (the game fires that event while building an item's tooltip).
     */
    public List<String> standinTooltip(class_1799 stack) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(stack.method_7964());
        ItemTooltipCallback.EVENT.invoker().getTooltip(stack, new class_1792.class_9635() {
        }, new class_1836() {
        }, lines);
        List<String> text = new ArrayList<>();
        for (class_2561 line : lines) text.add(line.getString());
        return text;
    }

    /** Closes the open screen the way Escape does. */
    public void standinCloseScreen() {
        if (field_1755 != null) field_1755.method_25419();
    }

    /** The labels of the open screen's buttons, in order ("*" marks inactive ones). */
    public List<String> standinButtonLabels() {
        List<String> labels = new ArrayList<>();
        if (field_1755 == null) return labels;
        for (class_364 child : field_1755.standinChildren()) {
            if (child instanceof class_4264 button) labels.add(button.field_22763 ? button.standinLabel() : "*" + button.standinLabel());
        }
        return labels;
    }

    public String standinScreenName() {
        if (field_1755 == null) return "none";
        String title = field_1755.standinTitle();
        return field_1755.getClass().getSimpleName() + (title.isEmpty() ? "" : " (" + title + ")");
    }

    /** The texts one frame of the HUD (unless hidden with F1) and the open screen draws, in drawing order. */
    public List<String> standinDrawnTexts() {
        class_332 graphics = new class_332(new BufferedImage(standinWindow.method_4486(), standinWindow.method_4502(),
                BufferedImage.TYPE_INT_ARGB));
        try {
            if (!field_1690.field_1842) {
                for (HudElement element : HudElementRegistry.standinElements()) {
                    element.render(graphics, class_9779.STANDIN_FIXED);
                }
            }
            if (field_1755 != null) {
                field_1755.method_25394(graphics, standinMouseX, standinMouseY, 0.0F);
            }
            graphics.standinFlushTooltip(field_1772);
        } finally {
            graphics.standinDispose();
        }
        return graphics.standinTexts();
    }

    /** Draws the world backdrop, the HUD elements (unless hidden with F1), then the open screen, to a PNG. */
    public void standinScreenshot(Path png) throws IOException {
        int width = standinWindow.method_4486();
        int height = standinWindow.method_4502();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        class_332 graphics = new class_332(image);
        try {
            standinDrawBackdrop(graphics, width, height);
            if (!field_1690.field_1842) {
                for (HudElement element : HudElementRegistry.standinElements()) {
                    element.render(graphics, class_9779.STANDIN_FIXED);
                }
            }
            if (field_1755 != null) {
                graphics.method_25294(0, 0, width, height, 0xC0101010);
                field_1755.method_25394(graphics, standinMouseX, standinMouseY, 0.0F);
            }
            graphics.standinFlushTooltip(field_1772);
        } finally {
            graphics.standinDispose();
        }
        Path parent = png.toAbsolutePath().getParent();
        if (parent != null) Files.createDirectories(parent);
        ImageIO.write(image, "png", png.toFile());
    }

    /** Sky over ground; the ground takes the biome's grass colour, a band above it the foliage colour. */
    private void standinDrawBackdrop(class_332 graphics, int width, int height) {
        if (field_1687 == null || field_1724 == null) {
            graphics.method_25294(0, 0, width, height, 0xFF202020);
            return;
        }
        double x = field_1724.method_23317();
        double z = field_1724.method_23321();
        class_2338 pos = new class_2338((int) Math.floor(x), (int) Math.floor(field_1724.method_23318()), (int) Math.floor(z));
        class_1959 biome = field_1687.standinBiomeAt(pos);
        int grass = biome == null ? 0x7FBF4D : biome.method_8711(x, z);
        int foliage = biome == null ? 0x59AE30 : biome.method_8698();
        // A registered block tint provider wins, as the game's block renderer asks it first.
        class_322 grassTint = ColorProviderRegistry.BLOCK.get(class_2246.field_10219);
        if (grassTint != null) grass = grassTint.method_1693(class_2246.field_10219.method_9564(), field_1687, pos, 0);
        class_322 leafTint = ColorProviderRegistry.BLOCK.get(class_2246.field_10503);
        if (leafTint != null) foliage = leafTint.method_1693(class_2246.field_10503.method_9564(), field_1687, pos, 0);
        int horizon = height * 3 / 5;
        graphics.method_25294(0, 0, width, horizon, field_1687.method_8419() ? 0xFF6B7B8C : 0xFF78A7FF);
        graphics.method_25294(0, horizon - 24, width, horizon, 0xFF000000 | foliage);
        graphics.method_25294(0, horizon, width, height, 0xFF000000 | grass);
    }
}
