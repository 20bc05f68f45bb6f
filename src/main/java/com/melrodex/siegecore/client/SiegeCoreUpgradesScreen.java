/*
 * Shows one base's siege core upgrades and defense shop, and turns clicks into action payloads
 * sent to the server. The constructor copies the parent's coreData once. method_25426 sizes a
 * centered panel, then adds refresh, back and close buttons plus one purchase button per parseable
 * upgrade or shop line. method_25394 draws the rows those buttons sit on. Both paths parse the
 * same pipe-separated strings and repeat the same grid arithmetic, so a layout change in one must
 * be mirrored in the other.
 */
package com.melrodex.siegecore.client;

import com.melrodex.siegecore.network.SiegeCoreNetworking;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class SiegeCoreUpgradesScreen extends class_437 {
    /**
     * Kept so the back button can reopen it.
     */
    private final SiegeCoreScreen parent;
    /**
     * Taken once from the parent in the constructor and never replaced here, so rows, costs and
     * button states all reflect the values at construction.
     */
    private final SiegeCoreNetworking.OpenCoreUiPayload data;
    /**
     * left, top, panelWidth and panelHeight are set in method_25426 before the purchase buttons
     * are added, and both those button methods and method_25394 read them.
     */
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;

    public SiegeCoreUpgradesScreen(SiegeCoreScreen parent) {
        super(class_2561.method_43471("screen.siegecore.upgrades.title"));
        this.parent = parent;
        this.data = parent.coreData();
    }

    /**
     * Compares against the snapshot's base id; a null argument yields false instead of reaching
     * equals.
     */
    public boolean isForBase(String baseId) {
        return baseId != null && baseId.equals(data.baseId());
    }

    @Override
    protected void method_25426() {
        // The panel is capped at 540x420 and keeps a 12 pixel margin per side on smaller windows;
        // a width of 800 gives panelWidth 540 and left (800-540)/2 = 130.
        this.panelWidth = Math.min(540, this.field_22789 - 24);
        this.panelHeight = Math.min(420, this.field_22790 - 24);
        this.left = (this.field_22789 - this.panelWidth) / 2;
        this.top = (this.field_22790 - this.panelHeight) / 2;
        // The bottom buttons' 20 pixel height spans h-30 to h-10, inside the footer strip that
        // method_25394 fills from h-36 to h-6.
        int bottomY = this.top + this.panelHeight - 30;

        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.siegecore.button.refresh"),
                b -> ClientPlayNetworking.send(new SiegeCoreNetworking.CoreUiActionPayload(data.baseId(), "refresh")))
                .method_46434(this.left + 14, bottomY, 100, 20).method_46431());
        // Back reopens the parent and close passes null to ScreenCompat.setScreen; both do nothing
        // when field_22787 is null.
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.siegecore.button.back"), b -> {
            if (this.field_22787 != null) ScreenCompat.setScreen(this.field_22787, parent);
        }).method_46434(this.left + this.panelWidth - 14 - 150, bottomY, 70, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.siegecore.button.close"), b -> {
            if (this.field_22787 != null) ScreenCompat.setScreen(this.field_22787, null);
        }).method_46434(this.left + this.panelWidth - 14 - 70, bottomY, 70, 20).method_46431());
        // These run last because they read the panelWidth and top computed just above.
        addUpgradePurchaseButtons();
        addDefensePurchaseButtons();
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        int x = this.left;
        int y = this.top;
        int w = this.panelWidth;
        int h = this.panelHeight;
        // ORing in 0x11000000 forces those bits into the alpha byte, so the panel is never fully
        // transparent whatever color SiegeInvasionHud returns.
        graphics.method_25294(x, y, x + w, y + h, SiegeInvasionHud.panelColor() | 0x11000000);
        graphics.method_73198(x, y, w, h, SiegeInvasionHud.outlineColor());
        graphics.method_25294(x, y, x + w, y + 26, SiegeInvasionHud.headerColor());
        graphics.method_51433(this.field_22793, tr("screen.siegecore.upgrades.title"), x + 14, y + 9, 0xFFFFFFFF, true);
        graphics.method_51433(this.field_22793, tr("screen.siegecore.label.tokens", data.siegeTokens()), x + w - 190, y + 9,
                0xFFFFD37A, false);

        int infoY = y + 36;
        graphics.method_51433(this.field_22793, tr("screen.siegecore.upgrades.info"), x + 14, infoY, 0xFFDDDDDD, false);
        infoY += 12;
        // The notice mirrors the active/pending condition that disables upgrade buttons in
        // addUpgradePurchaseButtons; the row grid below still starts at a fixed y+62.
        if (data.active() || data.invasionPending()) {
            graphics.method_51433(this.field_22793, tr("screen.siegecore.upgrades.locked"), x + 14, infoY, 0xFFFFAA66, false);
            infoY += 12;
        }

        // Upgrades are laid out in two columns
        int rowY = y + 62;
        int rowH = 38;
        int gap = 4;
        int colGap = 8;
        // Two columns share the panel width minus the 14 pixel side margins and the gap: a 540
        // wide panel gives (540-28-8)/2 = 252 per row, the second column starting 260 pixels right
        // of the first.
        int rowW = (w - 28 - colGap) / 2;
        int i = 0;
        graphics.method_51433(this.field_22793, tr("screen.siegecore.section.upgrades"), x + 14, rowY - 12, 0xFFFFFFFF, true);
        for (String raw : data.upgradeLines() == null ? List.<String>of() : data.upgradeLines()) {
            UpgradeLine upgrade = parseUpgradeLine(raw);
            // Unparseable lines are skipped without taking a grid slot, so i counts only drawn
            // rows; addDefensePurchaseButtons counts the same way.
            if (upgrade == null) continue;
            int col = i % 2;
            int row = i / 2;
            drawUpgradeRow(graphics, x + 14 + col * (rowW + colGap), rowY + row * (rowH + gap), rowW, rowH, upgrade);
            i++;
        }

        // The shop starts below at least five upgrade rows
        int shopY = rowY + Math.max(5, (i + 1) / 2) * (rowH + gap) + 14;
        graphics.method_51433(this.field_22793, tr("screen.siegecore.section.defense_shop"), x + 14, shopY - 12,
                0xFFFFFFFF, true);
        int shopRowH = 26;
        int shopIndex = 0;
        for (String raw : data.defenseShopLines() == null ? List.<String>of() : data.defenseShopLines()) {
            DefenseLine line = parseDefenseLine(raw);
            if (line == null) continue;
            int col = shopIndex % 2;
            int row = shopIndex / 2;
            drawDefenseRow(graphics, x + 14 + col * (rowW + colGap), shopY + row * (shopRowH + 4), rowW, shopRowH, line);
            shopIndex++;
        }

        graphics.method_25294(x + 8, y + h - 36, x + w - 8, y + h - 6, 0xBB2F3348);
        graphics.method_73198(x + 8, y + h - 36, w - 16, 30, SiegeInvasionHud.outlineColor());
        // Called after the panel fills so whatever the superclass draws lands over them; the toast
        // is drawn last, on top of everything.
        super.method_25394(graphics, mouseX, mouseY, delta);
        SiegeCoreToast.render(graphics);
    }

    private void drawUpgradeRow(class_332 graphics, int x, int y, int width, int height, UpgradeLine upgrade) {
        graphics.method_25294(x, y, x + width, y + height, 0x88202028);
        graphics.method_73198(x, y, width, height, 0x88555566);
        String level = tr("screen.siegecore.upgrades.level", upgrade.level(), upgrade.max());
        String name = tr("upgrade.siegecore." + upgrade.id()) + " " + level;
        // An upgrade counts as maxed once level reaches or exceeds max; then the name and cost
        // turn green and the cost text becomes the maxed label.
        int nameColor = upgrade.level() >= upgrade.max() ? 0xFF92FF92 : 0xFFFFFFFF;
        graphics.method_51433(this.field_22793, trim(name, 28), x + 8, y + 4, nameColor, true);
        String desc = tr("upgrade.siegecore." + upgrade.id() + ".desc");
        graphics.method_51433(this.field_22793, trim(desc, 29), x + 8, y + 16, 0xFFE0E0E0, false);
        String cost = upgrade.level() >= upgrade.max() ? tr("screen.siegecore.upgrades.maxed")
                : tr("screen.siegecore.upgrades.cost", upgrade.cost());
        // A cost that isn't maxed is gold when the snapshot's token count covers it and red when
        // it does not.
        int costColor = upgrade.level() >= upgrade.max() ? 0xFF92FF92
                : (data.siegeTokens() >= upgrade.cost() ? 0xFFFFD37A : 0xFFFF7777);
        graphics.method_51433(this.field_22793, trim(cost, 18), x + 8, y + 28, costColor, false);
    }

    private void drawDefenseRow(class_332 graphics, int x, int y, int width, int height, DefenseLine line) {
        graphics.method_25294(x, y, x + width, y + height, 1999647525);
        graphics.method_73198(x, y, width, height, 0x886A6A55);
        String name = tr(line.nameKey()) + " x" + line.count();
        graphics.method_51433(this.field_22793, trim(name, 25), x + 8, y + 5, 0xFFFFFFFF, true);
        // Same affordability colors as upgrade rows, with no maxed state.
        int costColor = data.siegeTokens() >= line.cost() ? 0xFFFFD37A : 0xFFFF7777;
        graphics.method_51433(this.field_22793, tr("screen.siegecore.upgrades.cost", line.cost()), x + 8, y + 17, costColor, false);
    }

    private void addUpgradePurchaseButtons() {
        int rowY = this.top + 62;
        int rowH = 38;
        int gap = 4;
        int colGap = 8;
        int rowW = (this.panelWidth - 28 - colGap) / 2;
        int i = 0;
        for (String raw : data.upgradeLines() == null ? List.<String>of() : data.upgradeLines()) {
            UpgradeLine upgrade = parseUpgradeLine(raw);
            if (upgrade == null) continue;
            class_2561 label = upgrade.level() >= upgrade.max()
                    ? class_2561.method_43471("screen.siegecore.upgrades.maxed")
                    : class_2561.method_43471("screen.siegecore.upgrades.buy");
            int col = i % 2;
            int row = i / 2;
            // The button sits rowW-66 into its column, so with rowW 252 it spans 186 to 244, 8
            // pixels inside the row's right edge; y+9 centers the 20 pixel button in the 38 pixel
            // row.
            class_4185 button = class_4185.method_46430(label,
                    b -> ClientPlayNetworking.send(new SiegeCoreNetworking.CoreUiActionPayload(data.baseId(), "buy_upgrade:" + upgrade.id())))
                    .method_46434(this.left + 14 + col * (rowW + colGap) + rowW - 66, rowY + row * (rowH + gap) + 9, 58, 20).method_46431();
            // Evaluated once, from the snapshot: enabled only when the player can manage, no
            // invasion is active or pending, the upgrade is below max and tokens cover the cost.
            button.field_22763 = data.canManage() && !data.active() && !data.invasionPending()
                    && upgrade.level() < upgrade.max() && data.siegeTokens() >= upgrade.cost();
            this.method_37063(button);
            i++;
        }
    }

    private void addDefensePurchaseButtons() {
        int rowY = this.top + 62;
        int rowH = 38;
        int gap = 4;
        int colGap = 8;
        int rowW = (this.panelWidth - 28 - colGap) / 2;
        // Only lines that parse take a row, as in the drawn grid.
        int upgrades = data.upgradeLines() == null ? 0 : (int) data.upgradeLines().stream().filter(raw -> parseUpgradeLine(raw) != null).count();
        // Must match the shopY formula in method_25394, or the buttons drift off the drawn shop
        // rows.
        int shopY = rowY + Math.max(5, (upgrades + 1) / 2) * (rowH + gap) + 14;
        int shopRowH = 26;
        int i = 0;
        for (String raw : data.defenseShopLines() == null ? List.<String>of() : data.defenseShopLines()) {
            DefenseLine line = parseDefenseLine(raw);
            if (line == null) continue;
            int col = i % 2;
            int row = i / 2;
            // rowW-58 with width 50 ends at the same 8 pixel inset as the upgrade buttons; y+3
            // centers 20 pixels in the 26 pixel row, and rows step by 30.
            class_4185 button = class_4185.method_46430(class_2561.method_43471("screen.siegecore.upgrades.buy"),
                    b -> ClientPlayNetworking.send(new SiegeCoreNetworking.CoreUiActionPayload(data.baseId(), "buy_defense:" + line.id())))
                    .method_46434(this.left + 14 + col * (rowW + colGap) + rowW - 58, shopY + row * (shopRowH + 4) + 3,
                            50, 20).method_46431();
            // Shop purchases are gated only on canManage and tokens, not on active or
            // invasionPending as upgrades are.
            button.field_22763 = data.canManage() && data.siegeTokens() >= line.cost();
            this.method_37063(button);
            i++;
        }
    }

    /**
     * Resolves a translation key with format arguments to a plain string for text drawing.
     */
    private String tr(String key, Object... args) {
        return class_2561.method_43469(key, args).getString();
    }

    // Format: id|level|max|cost
    private UpgradeLine parseUpgradeLine(String line) {
        if (line == null || line.isBlank()) return null;
        // Limit 4 keeps any further pipes inside the last field, where for upgrades they make
        // parseInt fail and the line is dropped. Example: a|2|5|30 gives id a, level 2, max 5,
        // cost 30, while a|2|5 has three parts and returns null.
        String[] parts = line.split("\\|", 4);
        if (parts.length < 4) return null;
        try {
            return new UpgradeLine(parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    // Format: id|count|cost|nameKey
    private DefenseLine parseDefenseLine(String line) {
        if (line == null || line.isBlank()) return null;
        // The fourth field is kept as text here, so with limit 4 a nameKey may itself contain
        // pipes.
        String[] parts = line.split("\\|", 4);
        if (parts.length < 4) return null;
        try {
            return new DefenseLine(parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), parts[3]);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    @Environment(EnvType.CLIENT)
    private record UpgradeLine(String id, int level, int max, int cost) {}

    @Environment(EnvType.CLIENT)
    private record DefenseLine(String id, int count, int cost, String nameKey) {}

    private List<String> limited(List<String> input, int max) {
        if (input == null || input.isEmpty()) return List.of();
        List<String> result = new ArrayList<>();
        for (String line : input) {
            if (result.size() >= max) break;
            result.add(line == null ? "" : line);
        }
        return result;
    }

    private String trim(String value, int max) {
        // Cuts to max-3 characters plus an ellipsis, keeping the result at max characters: a 30
        // character name with max 28 becomes its first 25 characters plus "...". Math.max stops a
        // max below 3 from giving a negative index; then only "..." remains.
        if (value == null) return "";
        return value.length() <= max ? value : value.substring(0, Math.max(0, max - 3)) + "...";
    }
}
