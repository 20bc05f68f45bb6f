/*
 * Builds a client-side core management panel from one OpenCoreUiPayload snapshot. Setup lays out a
 * centered panel and adds buttons whose handlers send a CoreUiActionPayload carrying the base id
 * and an action string. Rendering draws stats, progress bars and the team, enemy, wave-preview and
 * reward lists from the same snapshot. The panel bounds computed during setup (left, top,
 * panelWidth, panelHeight) are state shared with rendering, so setup must run before the first
 * draw. Team, enemy, preview and reward entries arrive as pipe-delimited strings, which private
 * parse and format helpers turn into localized text.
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
public class SiegeCoreScreen extends class_437 {

    /**
     * Snapshot that supplies every label, button state and the base id sent with each action; in
     * this class only the constructor assigns it.
     */
    private SiegeCoreNetworking.OpenCoreUiPayload data;
    /**
     * Panel bounds, computed in setup and read by rendering; they stay zero until setup has run.
     */
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;

    public SiegeCoreScreen(SiegeCoreNetworking.OpenCoreUiPayload data) {
        super(class_2561.method_43471("screen.siegecore.core.title"));
        this.data = data;
    }

    /**
     * Exposes the snapshot, for example to the sub-screens that are handed this instance.
     */
    public SiegeCoreNetworking.OpenCoreUiPayload coreData() { return data; }

    /**
     * Setup caps the panel at 520x360 while keeping a 12-pixel margin on each side, centers it,
     * then adds every button. Labels and enabled states are fixed here from the snapshot. Example:
     * a 400x300 screen gives min(520, 376) by min(360, 276), so a 376x276 panel at left 12, top
     * 12.
     */
    @Override
    protected void method_25426() {
        panelWidth = Math.min(520, this.field_22789 - 24);
        panelHeight = Math.min(360, this.field_22790 - 24);
        left = (this.field_22789 - panelWidth) / 2;
        top = (this.field_22790 - panelHeight) / 2;

        // Two button rows, the first 52 pixels above the panel bottom and the second 28 above it;
        // render recomputes the same values to draw the tray behind them.
        int buttonY = top + panelHeight - 52;
        int secondButtonY = top + panelHeight - 28;
        // buttonW drives the first-row widths and offsets: with 86, the HUD, settings, refresh and
        // upgrades buttons start at left+14, +108, +226 and +338.
        int buttonW = 86;

        // The label reflects the snapshot's HUD state; the click only sends toggle_hud with the
        // base id.
        method_37063(class_4185.method_46430(class_2561.method_43471(data.hudEnabled() ? "screen.siegecore.button.hud_off" : "screen.siegecore.button.hud_on"), b ->
                ClientPlayNetworking.send(new SiegeCoreNetworking.CoreUiActionPayload(data.baseId(), "toggle_hud"))
        ).method_46434(left + 14, buttonY, buttonW, 20).method_46431());

        // Passing this screen gives the settings screen a parent; the null check skips navigation
        // when the client field is unset.
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.siegecore.button.hud_settings"), b -> {
            if (this.field_22787 != null) ScreenCompat.setScreen(this.field_22787, new SiegeHudSettingsScreen(this));
        }).method_46434(left + 14 + buttonW + 8, buttonY, buttonW + 24, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43471("screen.siegecore.button.refresh"), b ->
                ClientPlayNetworking.send(new SiegeCoreNetworking.CoreUiActionPayload(data.baseId(), "refresh"))
        ).method_46434(left + 14 + buttonW * 2 + 40, buttonY, buttonW + 12, 20).method_46431());

        class_4185 infinity = class_4185.method_46430(class_2561.method_43471(data.infinityMode() ? "screen.siegecore.button.infinity_off" : "screen.siegecore.button.infinity_on"), b ->
                ClientPlayNetworking.send(new SiegeCoreNetworking.CoreUiActionPayload(data.baseId(), "toggle_infinity"))
        ).method_46434(left + 14, secondButtonY, 118, 20).method_46431();
        // Infinity mode can be switched only when the player can manage and neither active nor
        // invasionPending is set.
        infinity.field_22763 = data.canManage() && !data.active() && !data.invasionPending();
        method_37063(infinity);

        class_4185 claim = class_4185.method_46430(class_2561.method_43471("screen.siegecore.button.claim_rewards"), b ->
                ClientPlayNetworking.send(new SiegeCoreNetworking.CoreUiActionPayload(data.baseId(), "claim_rewards"))
        ).method_46434(left + 140, secondButtonY, 118, 20).method_46431();
        // Enabled when tokens are pending or any reward line exists; render uses the same test to
        // highlight the pending-rewards label.
        claim.field_22763 = data.pendingRewardTokens() > 0 || (data.rewardLines() != null && !data.rewardLines().isEmpty());
        method_37063(claim);

        // Minimum-player adjusters, 22x18 at a fixed top+80; each click sends one step down or up,
        // and both are enabled only for managers.
        class_4185 minDown = class_4185.method_46430(class_2561.method_43470("-"), b ->
                ClientPlayNetworking.send(new SiegeCoreNetworking.CoreUiActionPayload(data.baseId(), "min_players_down"))
        ).method_46434(left + 188, top + 80, 22, 18).method_46431();
        minDown.field_22763 = data.canManage();
        method_37063(minDown);

        class_4185 minUp = class_4185.method_46430(class_2561.method_43470("+"), b ->
                ClientPlayNetworking.send(new SiegeCoreNetworking.CoreUiActionPayload(data.baseId(), "min_players_up"))
        ).method_46434(left + 214, top + 80, 22, 18).method_46431();
        minUp.field_22763 = data.canManage();
        method_37063(minUp);

        method_37063(class_4185.method_46430(class_2561.method_43471("screen.siegecore.button.upgrades"), b -> {
            if (this.field_22787 != null) ScreenCompat.setScreen(this.field_22787, new SiegeCoreUpgradesScreen(this));
        }).method_46434(left + 14 + buttonW * 3 + 66, buttonY, buttonW + 4, 20).method_46431());

        // Added after the fixed buttons; for owners this adds one promote or demote button per
        // team row.
        addTeamManagementButtons(buttonY);

        // For owners only the label changes; the click still sends leave_team and then closes the
        // screen without waiting for a reply, and enabling depends only on canLeave.
        class_4185 leaveButton = class_4185.method_46430(class_2561.method_43471(data.owner() ? "screen.siegecore.button.owner" : "screen.siegecore.button.leave_team"), b -> {
            ClientPlayNetworking.send(new SiegeCoreNetworking.CoreUiActionPayload(data.baseId(), "leave_team"));
            if (this.field_22787 != null) ScreenCompat.setScreen(this.field_22787, null);
        }).method_46434(left + panelWidth - 14 - 112 - 74, secondButtonY, 112, 20).method_46431();
        leaveButton.field_22763 = data.canLeave();
        method_37063(leaveButton);

        method_37063(class_4185.method_46430(class_2561.method_43471("screen.siegecore.button.close"), b -> {
            if (this.field_22787 != null) ScreenCompat.setScreen(this.field_22787, null);
        }).method_46434(left + panelWidth - 14 - 66, secondButtonY, 66, 20).method_46431());
    }

    /**
     * Draws in layers: panel, header, stat column, team column, enemy/preview/reward lists, then
     * the button tray, then super's widget pass and finally the toast; the tray is drawn before
     * super so the buttons stay on top of it.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // OR-ing 0x11000000 raises the alpha byte of the theme panel color to at least 0x11, so
        // the background never becomes fully transparent.
        graphics.method_25294(left, top, left + panelWidth, top + panelHeight, SiegeInvasionHud.panelColor() | 0x11000000);
        graphics.method_73198(left, top, panelWidth, panelHeight, SiegeInvasionHud.outlineColor());
        graphics.method_25294(left, top, left + panelWidth, top + 26, SiegeInvasionHud.headerColor());
        graphics.method_51433(this.field_22793, tr("screen.siegecore.core.overview"), left + 14, top + 9, 0xFFFFFFFF, true);
        // The owner name is cut to 30 characters and drawn 190 pixels left of the panel's right
        // edge.
        graphics.method_51433(this.field_22793, trim(tr("screen.siegecore.label.owner", data.ownerName()), 30), left + panelWidth - 190, top + 9, 0xFFEFEFEF, false);

        int statX = left + 14;
        int statY = top + 38;
        // Bars take half the panel width minus 34, never less than 120; a 520-wide panel gives
        // 226.
        int barW = Math.max(120, panelWidth / 2 - 34);

        graphics.method_51433(this.field_22793, tr("screen.siegecore.label.status", localizeStatus(data.status())), statX, statY, 0xFFFFFFFF, false);
        statY += 14;
        graphics.method_51433(this.field_22793, tr(data.infinityMode() ? "screen.siegecore.label.infinity_level" : "screen.siegecore.label.stage", data.difficulty()), statX, statY, 0xFFFFFFFF, false);
        statY += 14;
        graphics.method_51433(this.field_22793, tr("screen.siegecore.label.mode", tr(data.infinityMode() ? "screen.siegecore.mode.infinity" : "screen.siegecore.mode.normal")), statX, statY, data.infinityMode() ? 0xFFFFAA66 : 0xFFFFFFFF, false);
        statY += 14;
        // A wave number of zero or less means no wave has started, so only the total is shown.
        String waveText = data.currentWave() <= 0 ? tr("screen.siegecore.label.wave_waiting", data.totalWaves()) : tr("screen.siegecore.label.wave", data.currentWave(), data.totalWaves());
        graphics.method_51433(this.field_22793, waveText, statX, statY, 0xFFFFFFFF, false);
        statY += 14;
        graphics.method_51433(this.field_22793, tr("screen.siegecore.label.min_players", data.minPlayersToStart()), statX, statY, 0xFFFFFFFF, false);
        statY += 14;
        // The timer line is optional, so everything below it shifts down by 14 pixels when it
        // appears.
        if (data.secondsUntilNextEvent() > 0) {
            graphics.method_51433(this.field_22793, tr("screen.siegecore.label.timer", data.secondsUntilNextEvent()), statX, statY, 0xFFFFD37A, false);
            statY += 14;
        }
        // The max is clamped to 1 so a reported max health of zero still yields a valid bar ratio.
        drawProgress(graphics, statX, statY + 2, barW, 10, data.coreHealth(), Math.max(1, data.coreMaxHealth()), 0xFFAA3030, 0xFF3A1515);
        graphics.method_51433(this.field_22793, tr("screen.siegecore.label.core_hp", data.coreHealth(), data.coreMaxHealth()), statX, statY + 16, 0xFFFFFFFF, false);

        // Each bar block (bar plus caption) occupies 34 pixels.
        statY += 34;
        drawProgress(graphics, statX, statY + 2, barW, 10, data.threatPoints(), Math.max(1, data.threatRequired()), 0xFFE2B13C, 0xFF3A2D12);
        graphics.method_51433(this.field_22793, tr("screen.siegecore.label.threat", data.threatPoints(), data.threatRequired()), statX, statY + 16, 0xFFFFFFFF, false);
        statY += 34;

        graphics.method_51433(this.field_22793, tr("screen.siegecore.label.best", data.highestInfinityLevel(), data.highestInfinityWave()), statX, statY, 0xFFE0E0E0, false);
        statY += 12;
        graphics.method_51433(this.field_22793, tr("screen.siegecore.label.stats", data.totalSiegeKills(), data.totalBossKills(), data.totalInvasionWins(), data.totalInvasionLosses()), statX, statY, 0xFFE0E0E0, false);
        statY += 12;
        graphics.method_51433(this.field_22793, tr("screen.siegecore.label.tokens", data.siegeTokens()), statX, statY, 0xFFFFD37A, false);
        statY += 12;
        graphics.method_51433(this.field_22793, tr("screen.siegecore.label.core_level", data.coreLevel(), data.coreXp(), data.coreXpRequired()), statX, statY, 0xFFBFE1FF, false);
        statY += 12;
        // Uses the same pending-rewards test as the claim button to pick a highlight or a grey
        // color.
        graphics.method_51433(this.field_22793, tr("screen.siegecore.label.pending_rewards", data.rewardSummary()), statX, statY, data.pendingRewardTokens() > 0 || (data.rewardLines() != null && !data.rewardLines().isEmpty()) ? 0xFFFFD37A : 0xFFB8B8B8, false);
        statY += 16;

        // The team column starts 8 pixels right of the panel center, and its first row lands at
        // top+52, the same y that addTeamManagementButtons uses to place the per-row buttons.
        int teamX = left + panelWidth / 2 + 8;
        int teamY = top + 38;
        graphics.method_51433(this.field_22793, tr("screen.siegecore.section.team"), teamX, teamY, 0xFFFFFFFF, true);
        teamY += 14;
        int buttonY = top + panelHeight - 52;
        int secondButtonY = top + panelHeight - 28;
        // Row budget is (buttonY - teamY - 82) / 12, clamped to 3..8. With a 360-high panel this
        // is (308 - 52 - 82) / 12 = 14, clamped to 8. It must match the formula in
        // addTeamManagementButtons so that buttons line up with their rows.
        int maxTeamLines = Math.max(3, Math.min(8, (buttonY - teamY - 82) / 12));
        for (String line : limited(data.teamLines(), maxTeamLines)) {
            int color = isOnlineLine(line) ? 0xFF92FF92 : 0xFFB8B8B8;
            // Owners get 26-character lines to leave room for the promote/demote buttons at
            // teamX+142; other players get 38.
            graphics.method_51433(this.field_22793, trim(formatTeamLine(line), data.owner() ? 26 : 38), teamX, teamY, color, false);
            teamY += 12;
        }

        int mobX = left + 14;
        // The enemy section starts 38 pixels below the stat column or at top+178, whichever is
        // further down.
        int mobY = Math.max(statY + 38, top + 178);
        // Enemy rows use 11 pixels each and are capped at 7, never negative. Without a timer line
        // statY ends at top+240, so mobY is top+278, and a 360-high panel (buttonY top+308) fits
        // (308 - 278 - 18) / 11 = 1 row.
        int maxMobLines = Math.max(0, Math.min(7, (buttonY - mobY - 18) / 11));
        graphics.method_51433(this.field_22793, tr("screen.siegecore.section.enemies"), mobX, mobY, 0xFFFFFFFF, true);
        mobY += 13;
        int count = 0;
        for (String line : limited(data.mobLines(), maxMobLines)) {
            graphics.method_51433(this.field_22793, trim(formatMobLine(line), 52), mobX, mobY, 0xFFDDDDDD, false);
            mobY += 11;
            count++;
        }
        // Reached both when no enemy lines were sent and when none fit; it falls back to the wave
        // preview or to a no-wave notice.
        if (count == 0) {
            if (data.wavePreviewLines() != null && !data.wavePreviewLines().isEmpty()) {
                graphics.method_51433(this.field_22793, tr("screen.siegecore.section.wave_preview"), mobX, mobY, 0xFFFFD37A, true);
                mobY += 12;
                // The preview row budget is recomputed from the current mobY and capped at 4.
                for (String line : limited(data.wavePreviewLines(), Math.max(0, Math.min(4, (buttonY - mobY - 8) / 11)))) {
                    graphics.method_51433(this.field_22793, trim(formatPreviewLine(line), 52), mobX, mobY, 0xFFDDDDDD, false);
                    mobY += 11;
                }
            } else {
                graphics.method_51433(this.field_22793, tr("screen.siegecore.no_active_wave"), mobX, mobY, 0xFFAAAAAA, false);
                mobY += 11;
            }
        }

        // The rewards section is drawn only when more than 24 pixels remain above the first button
        // row.
        if (data.rewardLines() != null && !data.rewardLines().isEmpty() && mobY + 24 < buttonY) {
            mobY += 6;
            graphics.method_51433(this.field_22793, tr("screen.siegecore.section.rewards"), mobX, mobY, 0xFFFFFFFF, true);
            mobY += 13;
            int rewardCount = 0;
            for (String line : limited(data.rewardLines(), Math.max(0, Math.min(4, (buttonY - mobY - 8) / 11)))) {
                graphics.method_51433(this.field_22793, trim(formatRewardLine(line), 52), mobX, mobY, 0xFFFFD37A, false);
                mobY += 11;
                rewardCount++;
            }
            // The list is non-empty here, so a zero count means no row fit; the "more" notice
            // takes its place.
            if (rewardCount == 0) {
                graphics.method_51433(this.field_22793, tr("screen.siegecore.rewards.more"), mobX, mobY, 0xFFFFD37A, false);
            }
        }

        // The tray runs from 4 pixels above the first row to secondButtonY+24; that is 52 pixels
        // high, matching the outline below.
        graphics.method_25294(left + 8, buttonY - 4, left + panelWidth - 8, secondButtonY + 24, 0xBB2F3348);
        graphics.method_73198(left + 8, buttonY - 4, panelWidth - 16, 52, SiegeInvasionHud.outlineColor());

        super.method_25394(graphics, mouseX, mouseY, partialTick);
        // The toast is drawn after the widgets so it overlays them.
        SiegeCoreToast.render(graphics);
    }

    /**
     * Owner-only: walks the same limited team list that render draws, adding demote for managers
     * and promote for everyone else at teamX+142. Rows that cannot be parsed, belong to the owner
     * or lack a uuid still advance row, so each button stays level with its text; the -2 offset
     * centers the 14-high button on a 12-pixel row.
     */
    private void addTeamManagementButtons(int buttonY) {
        if (!data.owner()) return;
        int teamX = left + panelWidth / 2 + 8;
        int teamY = top + 52;
        int maxTeamLines = Math.max(3, Math.min(8, (buttonY - teamY - 82) / 12));
        int row = 0;
        for (String raw : limited(data.teamLines(), maxTeamLines)) {
            TeamLine parsed = parseTeamLine(raw);
            if (parsed == null || parsed.owner() || parsed.uuid().isBlank()) {
                row++;
                continue;
            }
            // Any role key ending in manager picks demote; the action string is the verb, a colon
            // and the member's uuid.
            boolean manager = parsed.roleKey().endsWith("manager");
            String action = (manager ? "demote:" : "promote:") + parsed.uuid();
            class_2561 label = class_2561.method_43471(manager ? "screen.siegecore.button.demote" : "screen.siegecore.button.promote");
            method_37063(class_4185.method_46430(label, b ->
                    ClientPlayNetworking.send(new SiegeCoreNetworking.CoreUiActionPayload(data.baseId(), action))
            ).method_46434(teamX + 142, teamY + row * 12 - 2, 58, 14).method_46431());
            row++;
        }
    }

    /**
     * Resolves a translation key with its arguments into a plain string on every call.
     */
    private String tr(String key, Object... args) {
        return class_2561.method_43469(key, args).getString();
    }

    /**
     * A blank status shows as ready. Keys under ui.status. are remapped to this screen's status
     * keys, so ui.status.active becomes screen.siegecore.status.active; any other text is shown as
     * is.
     */
    private String localizeStatus(String status) {
        if (status == null || status.isBlank()) return tr("screen.siegecore.status.ready");
        if (status.startsWith("ui.status.")) return tr("screen.siegecore.status." + status.substring("ui.status.".length()));
        return status;
    }

    private boolean isOnlineLine(String line) {
        TeamLine parsed = parseTeamLine(line);
        return parsed != null && parsed.statusKey().endsWith("online");
    }

    /**
     * Parsed rows read name | role | status, with role and status translated; text that cannot be
     * parsed is shown raw.
     */
    private String formatTeamLine(String line) {
        TeamLine parsed = parseTeamLine(line);
        if (parsed != null) return parsed.name() + " | " + tr(parsed.roleKey()) + " | " + tr(parsed.statusKey());
        return line == null ? "" : line;
    }

    private String formatUpgradeLine(String line) {
        UpgradeLine parsed = parseUpgradeLine(line);
        if (parsed == null) return line == null ? "" : line;
        String name = tr("upgrade.siegecore." + parsed.id());
        if (parsed.level() >= parsed.max()) {
            return tr("screen.siegecore.upgrade.line.max", name, parsed.level(), parsed.max());
        }
        return tr("screen.siegecore.upgrade.line", name, parsed.level(), parsed.max(), parsed.cost());
    }

    private UpgradeLine parseUpgradeLine(String line) {
        if (line == null || line.isBlank()) return null;
        String[] parts = line.split("\\|", 4);
        if (parts.length < 4) return null;
        try {
            return new UpgradeLine(parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    // Format: name|roleKey|statusKey[|uuid]
    private TeamLine parseTeamLine(String line) {
        if (line == null || line.isBlank()) return null;
        // A limit of 4 keeps any extra pipes inside the uuid field. Fewer than three fields is
        // rejected, and a missing fourth field gives an empty uuid, which the button code skips.
        String[] parts = line.split("\\|", 4);
        if (parts.length < 3) return null;
        String uuid = parts.length >= 4 ? parts[3] : "";
        return new TeamLine(parts[0], parts[1], parts[2], uuid);
    }

    /**
     * Expects count|key, so 3|literal:Zombie becomes "3x Zombie"; a missing pipe or a non-numeric
     * count leaves the line raw.
     */
    private String formatMobLine(String line) {
        if (line == null || line.isBlank()) return "";
        String[] parts = line.split("\\|", 2);
        if (parts.length == 2) {
            try {
                int amount = Integer.parseInt(parts[0]);
                return amount + "x " + displayNameFromKey(parts[1]);
            } catch (NumberFormatException ignored) {
            }
        }
        return line;
    }

    /**
     * A translation key followed by up to three pipe-separated arguments, all passed as strings;
     * extra pipes stay inside the last argument.
     */
    private String formatPreviewLine(String line) {
        if (line == null || line.isBlank()) return "";
        String[] parts = line.split("\\|", 4);
        if (parts.length == 1) return tr(parts[0]);
        if (parts.length == 2) return tr(parts[0], parts[1]);
        if (parts.length == 3) return tr(parts[0], parts[1], parts[2]);
        return tr(parts[0], parts[1], parts[2], parts[3]);
    }

    /**
     * The literal: prefix bypasses translation and shows the rest verbatim.
     */
    private String displayNameFromKey(String key) {
        if (key != null && key.startsWith("literal:")) return key.substring("literal:".length());
        return tr(key);
    }

    /**
     * Same count|label form as enemy lines; labels under screen.siegecore. are translated, and
     * anything else is treated as an item id and prettified.
     */
    private String formatRewardLine(String line) {
        if (line == null || line.isBlank()) return "";
        String[] parts = line.split("\\|", 2);
        if (parts.length == 2) {
            try {
                int amount = Integer.parseInt(parts[0]);
                String label = parts[1].startsWith("screen.siegecore.") ? tr(parts[1]) : prettyItemId(parts[1]);
                return amount + "x " + label;
            } catch (NumberFormatException ignored) {
            }
        }
        return line;
    }

    /**
     * Drops everything up to the first colon, turns underscores into spaces and capitalizes the
     * first letter, so minecraft:iron_ingot becomes "Iron ingot"; if only blanks remain, the
     * original id is returned.
     */
    private String prettyItemId(String id) {
        if (id == null || id.isBlank()) return "";
        String value = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        value = value.replace('_', ' ');
        if (value.isBlank()) return id;
        return value.substring(0, 1).toUpperCase() + value.substring(1);
    }

    /**
     * The fill is width times value/max, rounded and clamped to 0..width, and negative values draw
     * an empty bar. Example: 30 of 120 on a 226-wide bar fills 56.5, rounded to 57 pixels.
     */
    private void drawProgress(class_332 graphics, int x, int y, int width, int height, int value, int max, int fillColor, int backgroundColor) {
        int safeMax = Math.max(1, max);
        int filled = Math.max(0, Math.min(width, (int) Math.round(width * ((double) Math.max(0, value) / safeMax))));
        graphics.method_25294(x, y, x + width, y + height, backgroundColor);
        if (filled > 0) graphics.method_25294(x, y, x + filled, y + height, fillColor);
        graphics.method_73198(x, y, width, height, 0xFF777777);
    }

    /**
     * Copies at most max entries and replaces nulls with empty strings; a max of zero or less
     * yields an empty list, and null or empty input returns an immutable empty list.
     */
    private List<String> limited(List<String> input, int max) {
        if (input == null || input.isEmpty()) return List.of();
        List<String> result = new ArrayList<>();
        for (String line : input) {
            if (result.size() >= max) break;
            result.add(line == null ? "" : line);
        }
        return result;
    }

    /**
     * Counts characters, not pixels: longer text keeps max-3 characters plus an ellipsis, so max
     * 30 keeps 27.
     */
    private String trim(String value, int max) {
        if (value == null) return "";
        return value.length() <= max ? value : value.substring(0, Math.max(0, max - 3)) + "...";
    }

    /**
     * Parsed team row; owner() looks only at the role key's suffix.
     */
    @Environment(EnvType.CLIENT)
    private record TeamLine(String name, String roleKey, String statusKey, String uuid) {
        boolean owner() { return roleKey.endsWith("owner"); }
    }

    @Environment(EnvType.CLIENT)
    private record UpgradeLine(String id, int level, int max, int cost) {}
}
