/*
 * Draws a paged guide panel with a column of page buttons on the left, a framed content area on
 * the right, and a footer holding previous, next and close buttons. method_25426 first runs
 * calculateLayout, then adds one button per CodexPage and the three footer buttons. Those buttons
 * change currentPage and call method_41843. method_25394 draws the background, hands the current
 * page to one render method, and then draws the page counter. Every render method reads the layout
 * fields set by calculateLayout and clips its text, tip box or cards against contentBottom. Item
 * slots record SlotTooltip rectangles while they are drawn, and the render method tests those
 * rectangles against the mouse afterward.
 */
package com.melrodex.siegecore.client;

import com.melrodex.siegecore.registry.ModBlocks;
import com.melrodex.siegecore.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1935;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5684;
import net.minecraft.class_8001;

@Environment(EnvType.CLIENT)
public class SiegeCodexScreen extends class_437 {
	/**
	 * Page being shown. It is never null, because byId falls back to OVERVIEW and every later
	 * value comes from the enum itself.
	 */
	private CodexPage currentPage;

	/**
	 * Top-left corner of the panel, centred in the window by calculateLayout. Every layout field
	 * stays zero until calculateLayout has run.
	 */
	private int left;
	private int top;
	private int panelWidth;
	private int panelHeight;
	/**
	 * Navigation column width and button geometry. navButtonSpacing is the step from one button's
	 * top to the next button's top.
	 */
	private int navWidth;
	private int navButtonHeight;
	private int navButtonSpacing;
	private int navStartY;
	/**
	 * Content area bounds. contentBottom is the line that text, tip boxes and cards are clipped
	 * against, while contentHeight only sizes the drawn frame.
	 */
	private int contentLeft;
	private int contentTop;
	private int contentWidth;
	private int contentHeight;
	private int contentBottom;
	/**
	 * Top of the footer buttons, 28 px above the panel's bottom edge. The navigation bottom, the
	 * separator, contentBottom and the footer text are all placed relative to it.
	 */
	private int footerY;

	/**
	 * A null or unknown initialPageId opens OVERVIEW, and the match ignores case.
	 */
	public SiegeCodexScreen(String initialPageId) {
		super(class_2561.method_43471("screen.siegecore.codex.title"));
		this.currentPage = CodexPage.byId(initialPageId);
	}

	@Override
	protected void method_25426() {
		// The layout has to be computed from field_22789 and field_22790 before any button is
		// placed, because the button positions read navStartY, navWidth and footerY.
		calculateLayout();

		int navX = this.left + 12;
		int index = 0;
		for (CodexPage page : CodexPage.values()) {
			CodexPage target = page;
			class_4185 button = class_4185.method_46430(
					class_2561.method_43471(page.titleKey),
					press -> {
						this.currentPage = target;
						this.method_41843();
					}
			).method_46434(navX, this.navStartY + index * this.navButtonSpacing, this.navWidth, this.navButtonHeight).method_46431();
			// field_22763 is false only on the button for the page that is currently shown.
			button.field_22763 = target != this.currentPage;
			this.method_37063(button);
			index++;
		}

		// Footer sizing for a 620 px panel: the height is 20, the width is max(54, min(78, 556 /
		// 3)) = 78, the gap is max(6, min(20, (620 - 24 - 234) / 2)) = 20, the total is 274, and
		// the row starts 173 px in. A 300 px panel gives a height of 18, a width of 78, a gap of
		// 20, and a start 13 px in.
		int footerButtonH = this.panelWidth < 360 ? 18 : 20;
		int footerButtonW = Math.max(54, Math.min(78, (this.panelWidth - 64) / 3));
		int footerGap = Math.max(6, Math.min(20, (this.panelWidth - 24 - footerButtonW * 3) / 2));
		int footerTotalW = footerButtonW * 3 + footerGap * 2;
		int footerX = this.left + Math.max(8, (this.panelWidth - footerTotalW) / 2);
		// previous() and next() wrap around the ends of the page list, so these two buttons never
		// run out of pages.
		this.method_37063(class_4185.method_46430(
				class_2561.method_43471("screen.siegecore.codex.prev"),
				press -> setPage(this.currentPage.previous())
		).method_46434(footerX, this.footerY, footerButtonW, footerButtonH).method_46431());
		this.method_37063(class_4185.method_46430(
				class_2561.method_43471("screen.siegecore.codex.next"),
				press -> setPage(this.currentPage.next())
		).method_46434(footerX + footerButtonW + footerGap, this.footerY, footerButtonW, footerButtonH).method_46431());
		// Passes field_22787 and null to ScreenCompat.setScreen. Nothing happens when field_22787
		// is null.
		this.method_37063(class_4185.method_46430(
			class_2561.method_43471("screen.siegecore.button.close"),
				press -> {
					if (this.field_22787 != null) {
						ScreenCompat.setScreen(this.field_22787, null);
					}
				}
		).method_46434(footerX + (footerButtonW + footerGap) * 2, this.footerY, footerButtonW, footerButtonH).method_46431());
	}

	/**
	 * Worked example for an 854 by 480 window: the panel is 620 by 430, left = 117, top = 25 and
	 * footerY = 427. navWidth = 132, navStartY = 71, spacing = min(24, 346 / 9) = 24 and button
	 * height = 20. contentLeft = 289, contentTop = 61, contentBottom = 409 and contentWidth = 434.
	 * In a window narrower than 312 px the panel stays 300 wide, so left becomes negative.
	 */
	private void calculateLayout() {
		this.panelWidth = Math.max(300, Math.min(620, this.field_22789 - 12));
		this.panelHeight = Math.max(220, Math.min(430, this.field_22790 - 12));
		this.left = (this.field_22789 - this.panelWidth) / 2;
		this.top = (this.field_22790 - this.panelHeight) / 2;
		this.footerY = this.top + this.panelHeight - 28;

		this.navWidth = Math.max(92, Math.min(132, this.panelWidth / 4));
		this.navStartY = this.top + 46;
		int navBottom = this.footerY - 10;
		int availableNavHeight = Math.max(92, navBottom - this.navStartY);
		// The Math.max(1, ...) keeps the divisor from being zero. With nine pages, a spacing of 24
		// px fills 216 px of the column.
		this.navButtonSpacing = Math.max(18, Math.min(24, availableNavHeight / Math.max(1, CodexPage.values().length)));
		// The button is kept 3 px shorter than the spacing so there is a gap between buttons, and
		// it is clamped to 14 to 20 px.
		this.navButtonHeight = Math.max(14, Math.min(20, this.navButtonSpacing - 3));

		// drawBookBackground recomputes this same separatorX, so the two formulas must stay
		// identical for the line to sit 16 px left of contentLeft.
		int separatorX = this.left + this.navWidth + 24;
		this.contentLeft = separatorX + 16;
		this.contentTop = this.top + 36;
		this.contentBottom = this.footerY - 18;
		this.contentWidth = Math.max(110, this.left + this.panelWidth - this.contentLeft - 14);
		this.contentHeight = Math.max(88, this.contentBottom - this.contentTop);
	}

	@Override
	public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
		int x = this.left;
		int y = this.top;
		int w = this.panelWidth;
		int h = this.panelHeight;
		int contentX = this.contentLeft;
		int contentY = this.contentTop;
		int contentW = this.contentWidth;
		int contentH = this.contentHeight;

		drawBookBackground(graphics, x, y, w, h, contentX, contentY, contentW, contentH);

		// The switch has one arm for each of the nine CodexPage constants.
		switch (this.currentPage) {
			case OVERVIEW -> renderOverview(graphics, contentX, contentY, contentW);
			case GETTING_STARTED -> renderGettingStarted(graphics, contentX, contentY, contentW);
			case CORE -> renderCore(graphics, contentX, contentY, contentW);
			case THREAT -> renderThreat(graphics, contentX, contentY, contentW);
			case DEFENSE -> renderDefense(graphics, contentX, contentY, contentW, mouseX, mouseY);
			case UPGRADES -> renderUpgrades(graphics, contentX, contentY, contentW);
			case EVENTS -> renderEvents(graphics, contentX, contentY, contentW);
			case MULTIPLAYER -> renderMultiplayer(graphics, contentX, contentY, contentW);
			case RECIPES -> renderRecipes(graphics, contentX, contentY, contentW, mouseX, mouseY);
		}

		// The counter is one-based, so OVERVIEW at index 0 reads as page 1 of 9.
		String pageCounter = tr("screen.siegecore.codex.page_counter", this.currentPage.index() + 1, CodexPage.values().length);
		// The test uses the window size, not the panel size. The hint is trimmed at roughly 6 px
		// per character: a 620 px panel allows (620 - 104) / 6 = 86 characters, and the minimum is
		// 14.
		if (isCompactLayout()) {
			String hint = trim(tr("screen.siegecore.codex.fullscreen_hint"), Math.max(14, (this.panelWidth - 104) / 6));
			graphics.method_51433(this.field_22793, hint, this.left + 14, this.footerY - 12, 0xFFFFD37A, false);
			graphics.method_51433(this.field_22793, pageCounter, this.left + this.panelWidth - 74, this.footerY - 12, 0xFFB7BECC, false);
		} else {
			graphics.method_51433(this.field_22793, pageCounter,
					this.left + this.panelWidth / 2 - 32, this.footerY - 12, 0xFFB7BECC, false);
		}

		super.method_25394(graphics, mouseX, mouseY, delta);
	}

	private boolean isCompactLayout() {
		// A window counts as compact when it is under 900 px wide or under 560 px tall; either
		// condition alone is enough.
		return this.field_22789 < 900 || this.field_22790 < 560;
	}

	/**
	 * Judging by the arguments, method_25294 takes two corners and method_73198 takes a corner
	 * plus a width and height. Both are used for fills and outlines throughout this class.
	 */
	private void drawBookBackground(class_332 graphics, int x, int y, int w, int h, int contentX, int contentY, int contentW, int contentH) {
		graphics.method_25294(x, y, x + w, y + h, 0xF0181B26);
		graphics.method_73198(x, y, w, h, 0xFF626E8A);

		// The header strip is 25 px tall. The page title starts at contentX, so it lines up with
		// the body text beneath it.
		graphics.method_25294(x, y, x + w, y + 25, 0xFF2C344B);
		graphics.method_51433(this.field_22793, tr("screen.siegecore.codex.title"), x + 12, y + 8, 0xFFFFFFFF, true);
		graphics.method_51433(this.field_22793, tr(this.currentPage.titleKey), contentX, y + 8, 0xFFFFD37A, false);

		int separatorX = x + this.navWidth + 24;
		graphics.method_25294(separatorX, y + 28, separatorX + 1, this.footerY - 8, 0x8858627A);
		// The content frame extends 8 px beyond the content rectangle on every side.
		graphics.method_25294(contentX - 8, contentY - 8, contentX + contentW + 8, contentY + contentH + 8, 0x3311141D);
		graphics.method_73198(contentX - 8, contentY - 8, contentW + 16, contentH + 16, 0x6658627A);

		graphics.method_51433(this.field_22793, tr("screen.siegecore.codex.index"), x + 14, y + 32, 0xFFB7BECC, false);
	}

	/**
	 * The hero box is 34 px tall, so the body starts at y + 44. The body is clipped at
	 * availableTextBottom so the tip box still fits, and drawTipBox pulls the tip up if bodyEnd +
	 * 6 would run past contentBottom.
	 */
	private void renderOverview(class_332 graphics, int x, int y, int width) {
		drawHero(graphics, x, y, width, stack(ModBlocks.SIEGE_CORE),
				tr("screen.siegecore.codex.overview.title"),
				tr("screen.siegecore.codex.overview.subtitle"));
		String tip = tr("screen.siegecore.codex.overview.tip");
		int bodyEnd = drawWrapped(graphics, List.of(
				tr("screen.siegecore.codex.overview.line1"),
				tr("screen.siegecore.codex.overview.line2"),
				tr("screen.siegecore.codex.overview.line3"),
				tr("screen.siegecore.codex.overview.line4")
		), x, y + 44, width, 0xFFE8E8E8, availableTextBottom(width, tip));
		drawTipBox(graphics, x, bodyEnd + 6, width, tip);
	}

	/**
	 * Draws up to six numbered steps and stops early once a step's returned y reaches textBottom.
	 * The tip is then placed 8 px below the last step.
	 */
	private void renderGettingStarted(class_332 graphics, int x, int y, int width) {
		drawSectionTitle(graphics, x, y, width, stack(ModItems.SIEGE_CODEX),
				tr("screen.siegecore.codex.getting_started.title"));
		String tip = tr("screen.siegecore.codex.getting_started.tip");
		int textBottom = availableTextBottom(width, tip);
		int lineY = y + 28;
		for (int i = 1; i <= 6 && lineY < textBottom; i++) {
			lineY = drawNumberedLine(graphics, x, lineY, width, i,
					tr("screen.siegecore.codex.getting_started.step" + i), textBottom);
		}
		drawTipBox(graphics, x, lineY + 8, width, tip);
	}

	/**
	 * This page has no tip box, so the six-argument drawWrapped clips the nine paragraphs at
	 * contentBottom.
	 */
	private void renderCore(class_332 graphics, int x, int y, int width) {
		drawSectionTitle(graphics, x, y, width, stack(ModBlocks.SIEGE_CORE), tr("screen.siegecore.codex.core.title"));
		drawWrapped(graphics, List.of(
				tr("screen.siegecore.codex.core.line1"),
				tr("screen.siegecore.codex.core.line2"),
				tr("screen.siegecore.codex.core.line3"),
				tr("screen.siegecore.codex.core.line4"),
				tr("screen.siegecore.codex.core.line5"),
				tr("screen.siegecore.codex.core.line6"),
				tr("screen.siegecore.codex.core_level.line1"),
				tr("screen.siegecore.codex.core_level.line2"),
				tr("screen.siegecore.codex.core_level.line3")
		), x, y + 28, width, 0xFFE8E8E8);
	}

	/**
	 * Uses the same body-then-tip pattern as renderOverview, but the body starts at y + 28, below
	 * drawSectionTitle's rule.
	 */
	private void renderThreat(class_332 graphics, int x, int y, int width) {
		drawSectionTitle(graphics, x, y, width, stack(class_1802.field_8725), tr("screen.siegecore.codex.threat.title"));
		String tip = tr("screen.siegecore.codex.threat.tip");
		int bodyEnd = drawWrapped(graphics, List.of(
				tr("screen.siegecore.codex.threat.line1"),
				tr("screen.siegecore.codex.threat.line2"),
				tr("screen.siegecore.codex.threat.line3"),
				tr("screen.siegecore.codex.threat.line4"),
				tr("screen.siegecore.codex.threat.line5"),
				tr("screen.siegecore.codex.threat.line6")
		), x, y + 28, width, 0xFFE8E8E8, availableTextBottom(width, tip));
		drawTipBox(graphics, x, bodyEnd + 6, width, tip);
	}

	/**
	 * The title and subtitle are drawn as plain text with no icon. Tooltip rectangles are
	 * collected while the cards are drawn, and the tooltip is drawn only after all cards so it
	 * appears on top of them.
	 */
	private void renderDefense(class_332 graphics, int x, int y, int width, int mouseX, int mouseY) {
		graphics.method_51433(this.field_22793, tr("screen.siegecore.codex.defense.title"), x, y, 0xFFFFD37A, true);
		graphics.method_51433(this.field_22793, tr("screen.siegecore.codex.defense.subtitle"), x, y + 13, 0xFFE8E8E8, false);

		List<SlotTooltip> tooltips = new ArrayList<>();
		List<DefenseCard> cards = List.of(
				new DefenseCard(stack(ModBlocks.SIEGE_BARRICADE), tr("block.siegecore.siege_barricade"),
						tr("screen.siegecore.codex.defense.barricade.desc")),
				new DefenseCard(stack(ModBlocks.SPIKE_TRAP), tr("block.siegecore.spike_trap"),
						tr("screen.siegecore.codex.defense.spike.desc")),
				new DefenseCard(stack(ModBlocks.SLOW_TRAP), tr("block.siegecore.slow_trap"),
						tr("screen.siegecore.codex.defense.slow.desc")),
				new DefenseCard(stack(ModBlocks.FLAME_TRAP), tr("block.siegecore.flame_trap"),
						tr("screen.siegecore.codex.defense.flame.desc")),
				new DefenseCard(stack(ModBlocks.FROST_TOTEM), tr("block.siegecore.frost_totem"),
						tr("screen.siegecore.codex.defense.frost.desc")),
				new DefenseCard(stack(ModBlocks.REPAIR_PYLON), tr("block.siegecore.repair_pylon"),
						tr("screen.siegecore.codex.defense.repair.desc"))
		);

		// A width of 434 gives 2 columns with cardW = (434 - 8) / 2 = 213 and cardH = 58, so rows
		// start at startY, +66 and +132. A width under 360 gives one full-width column with 48 px
		// cards.
		int columns = width >= 360 ? 2 : 1;
		int gap = 8;
		int cardW = Math.max(150, (width - (columns - 1) * gap) / columns);
		int cardH = columns == 1 ? 48 : 58;
		int startY = y + 32;

		for (int i = 0; i < cards.size(); i++) {
			int col = i % columns;
			int row = i / columns;
			int cardX = x + col * (cardW + gap);
			int cardY = startY + row * (cardH + gap);
			// Rows only move downward, so the first card that does not fit ends the loop. In two
			// columns that first card is always in column 0, so the whole row is dropped.
			if (cardY + cardH > this.contentBottom) {
				break;
			}
			drawDefenseCard(graphics, cardX, cardY, cardW, cardH, cards.get(i), tooltips);
		}

		// Only the first slot under the mouse shows a tooltip. Slots are laid out side by side, so
		// at most one can match in practice.
		for (SlotTooltip tooltip : tooltips) {
			if (tooltip.contains(mouseX, mouseY)) {
				renderItemStackTooltip(graphics, tooltip.stack(), mouseX, mouseY);
				break;
			}
		}
	}

	/**
	 * The upgrades page draws the tokens.* keys using the same body-then-tip layout as the other
	 * tip pages.
	 */
	private void renderUpgrades(class_332 graphics, int x, int y, int width) {
		drawSectionTitle(graphics, x, y, width, stack(class_1802.field_8687), tr("screen.siegecore.codex.upgrades.title"));
		String tip = tr("screen.siegecore.codex.upgrades.tip");
		int bodyEnd = drawWrapped(graphics, List.of(
				tr("screen.siegecore.codex.tokens.line1"),
				tr("screen.siegecore.codex.tokens.line2"),
				tr("screen.siegecore.codex.tokens.line3"),
				tr("screen.siegecore.codex.tokens.line4"),
				tr("screen.siegecore.codex.tokens.line5"),
				tr("screen.siegecore.codex.tokens.line6"),
				tr("screen.siegecore.codex.tokens.line7")
		), x, y + 28, width, 0xFFE8E8E8, availableTextBottom(width, tip));
		drawTipBox(graphics, x, bodyEnd + 6, width, tip);
	}

	/**
	 * Eight paragraphs with no tip box, clipped at contentBottom.
	 */
	private void renderEvents(class_332 graphics, int x, int y, int width) {
		drawSectionTitle(graphics, x, y, width, stack(class_1802.field_8557), tr("screen.siegecore.codex.events.title"));
		drawWrapped(graphics, List.of(
				tr("screen.siegecore.codex.events.line1"),
				tr("screen.siegecore.codex.events.line2"),
				tr("screen.siegecore.codex.events.line3"),
				tr("screen.siegecore.codex.events.line4"),
				tr("screen.siegecore.codex.events.line5"),
				tr("screen.siegecore.codex.events.line6"),
				tr("screen.siegecore.codex.events.line7"),
				tr("screen.siegecore.codex.events.line8")
		), x, y + 28, width, 0xFFE8E8E8);
	}

	private void renderMultiplayer(class_332 graphics, int x, int y, int width) {
		drawSectionTitle(graphics, x, y, width, stack(class_1802.field_8575),
				tr("screen.siegecore.codex.multiplayer.title"));
		String tip = tr("screen.siegecore.codex.multiplayer.tip");
		int bodyEnd = drawWrapped(graphics, List.of(
				tr("screen.siegecore.codex.multiplayer.line1"),
				tr("screen.siegecore.codex.multiplayer.line2"),
				tr("screen.siegecore.codex.multiplayer.line3"),
				tr("screen.siegecore.codex.multiplayer.line4"),
				tr("screen.siegecore.codex.multiplayer.line5"),
				tr("screen.siegecore.codex.multiplayer.line6")
		), x, y + 28, width, 0xFFE8E8E8, availableTextBottom(width, tip));
		drawTipBox(graphics, x, bodyEnd + 6, width, tip);
	}

	/**
	 * A width of 434 gives 3 columns with cardW = max(118, (434 - 16) / 3) = 139. The cards are 82
	 * px tall, so rows start 90 px apart and the eight recipes fill rows of 3, 3 and 2.
	 */
	private void renderRecipes(class_332 graphics, int x, int y, int width, int mouseX, int mouseY) {
		graphics.method_51433(this.field_22793, tr("screen.siegecore.codex.recipes.info"), x, y, 0xFFE8E8E8, false);

		int columns = width >= 390 ? 3 : width >= 255 ? 2 : 1;
		int gapX = 8;
		int gapY = 8;
		int cardW = Math.max(118, (width - (columns - 1) * gapX) / columns);
		int cardH = 82;
		int startY = y + 18;
		List<SlotTooltip> tooltips = new ArrayList<>();

		// Each grid is read row by row with the top row first, filling grid's 3x3 array. drawSlot
		// leaves a cell as a bare slot when its stack is null or method_7960 returns true.
		List<RecipeCard> recipes = List.of(
				new RecipeCard(
						tr("block.siegecore.siege_core"),
						grid(stack(class_1802.field_8603), stack(class_1802.field_8603), stack(class_1802.field_8603),
								stack(class_1802.field_8603), stack(class_1802.field_8793), stack(class_1802.field_8603),
								stack(class_1802.field_8603), stack(class_1802.field_8603), stack(class_1802.field_8603)),
						stack(ModBlocks.SIEGE_CORE)
				),
				new RecipeCard(
						tr("item.siegecore.siege_codex"),
						grid(stack(class_1802.field_8620), stack(class_1802.field_8725), stack(class_1802.field_8620),
								stack(class_1802.field_8725), stack(class_1802.field_8529), stack(class_1802.field_8725),
								stack(class_1802.field_8620), stack(class_1802.field_8725), stack(class_1802.field_8620)),
						stack(ModItems.SIEGE_CODEX)
				),
				new RecipeCard(
						tr("block.siegecore.siege_barricade"),
						grid(stack(class_1802.field_8118), stack(class_1802.field_8620), stack(class_1802.field_8118),
								stack(class_1802.field_8118), stack(class_1802.field_8725), stack(class_1802.field_8118),
								stack(class_1802.field_8118), stack(class_1802.field_8620), stack(class_1802.field_8118)),
						new class_1799(ModBlocks.SIEGE_BARRICADE, 2)
				),
				new RecipeCard(
						tr("block.siegecore.spike_trap"),
						grid(class_1799.field_8037, stack(class_1802.field_8620), class_1799.field_8037,
								stack(class_1802.field_8620), stack(class_1802.field_8725), stack(class_1802.field_8620),
								stack(class_1802.field_20412), stack(class_1802.field_20412), stack(class_1802.field_20412)),
						new class_1799(ModBlocks.SPIKE_TRAP, 2)
				),
				new RecipeCard(
						tr("block.siegecore.slow_trap"),
						grid(class_1799.field_8037, stack(class_1802.field_8081), class_1799.field_8037,
								stack(class_1802.field_8081), stack(class_1802.field_8725), stack(class_1802.field_8081),
								stack(class_1802.field_20412), stack(class_1802.field_20412), stack(class_1802.field_20412)),
						new class_1799(ModBlocks.SLOW_TRAP, 2)
				),
				new RecipeCard(
						tr("block.siegecore.flame_trap"),
						grid(class_1799.field_8037, stack(class_1802.field_8620), class_1799.field_8037,
								stack(class_1802.field_8725), stack(class_1802.field_8183), stack(class_1802.field_8725),
								class_1799.field_8037, stack(class_1802.field_8620), class_1799.field_8037),
						new class_1799(ModBlocks.FLAME_TRAP, 2)
				),
				new RecipeCard(
						tr("block.siegecore.frost_totem"),
						grid(class_1799.field_8037, stack(class_1802.field_8759), class_1799.field_8037,
								stack(class_1802.field_8620), stack(class_1802.field_8081), stack(class_1802.field_8620),
								class_1799.field_8037, stack(class_1802.field_8759), class_1799.field_8037),
						stack(ModBlocks.FROST_TOTEM)
				),
				new RecipeCard(
						tr("block.siegecore.repair_pylon"),
						grid(class_1799.field_8037, stack(class_1802.field_8695), class_1799.field_8037,
								stack(class_1802.field_8725), stack(class_1802.field_8773), stack(class_1802.field_8725),
								class_1799.field_8037, stack(class_1802.field_8695), class_1799.field_8037),
						stack(ModBlocks.REPAIR_PYLON)
				)
		);

		for (int i = 0; i < recipes.size(); i++) {
			int col = i % columns;
			int row = i / columns;
			int cardX = x + col * (cardW + gapX);
			int cardY = startY + row * (cardH + gapY);
			if (cardY + cardH > this.contentBottom) {
				break;
			}
			RecipeCard recipe = recipes.get(i);
			drawRecipeCard(graphics, cardX, cardY, cardW, cardH, recipe.title(), recipe.grid(), recipe.result(), tooltips);
		}

		for (SlotTooltip tooltip : tooltips) {
			if (tooltip.contains(mouseX, mouseY)) {
				renderItemStackTooltip(graphics, tooltip.stack(), mouseX, mouseY);
				break;
			}
		}
	}

	/**
	 * The box is capped at 360 px wide. The subtitle is trimmed at roughly 6 px per character, so
	 * a 360 px box allows (360 - 44) / 6 = 52 characters, with a minimum of 20.
	 */
	private void drawHero(class_332 graphics, int x, int y, int width, class_1799 icon, String title, String subtitle) {
		int heroWidth = Math.min(width, 360);
		graphics.method_25294(x, y, x + heroWidth, y + 34, 0x44313B54);
		graphics.method_73198(x, y, heroWidth, 34, 0x88626E8A);
		drawIconOnly(graphics, x + 8, y + 9, icon);
		graphics.method_51433(this.field_22793, title, x + 32, y + 7, 0xFFFFD37A, true);
		graphics.method_51433(this.field_22793,
				trim(subtitle, Math.max(20, (heroWidth - 44) / 6)), x + 32, y + 20, 0xFFB7BECC, false);
	}

	/**
	 * The rule sits at y + 22, which is why callers start their body text at y + 28.
	 */
	private void drawSectionTitle(class_332 graphics, int x, int y, int width, class_1799 icon, String title) {
		drawIconOnly(graphics, x, y, icon);
		graphics.method_51433(this.field_22793, title, x + 22, y + 5, 0xFFFFD37A, true);
		graphics.method_25294(x, y + 22, x + Math.min(width, 360), y + 23, 0x6658627A);
	}

	/**
	 * Wraps the text to (width - 28) / 6 characters (minimum 24) at 12 px per line and returns 7
	 * px below the last line. For example, two lines drawn from y = 89 end with lineY = 113, so
	 * the method returns 120. The badge is drawn even when no line fits above bottomLimit.
	 */
	private int drawNumberedLine(class_332 graphics, int x, int y, int width, int number, String text, int bottomLimit) {
		drawNumberBadge(graphics, x, y, number);
		int lineY = y;
		for (String line : wrap(text, Math.max(24, (width - 28) / 6))) {
			if (lineY + 12 > bottomLimit) {
				break;
			}
			graphics.method_51433(this.field_22793, line, x + 28, lineY + 3, 0xFFE8E8E8, false);
			lineY += 12;
		}
		return lineY + 7;
	}

	private void drawNumberBadge(class_332 graphics, int x, int y, int number) {
		graphics.method_25294(x, y, x + 18, y + 18, 0xFF3A465F);
		graphics.method_73198(x, y, 18, 18, 0xFF8792AA);
		// Two-digit numbers start 3 px further left so they stay roughly centred in the 18 px
		// badge.
		graphics.method_51433(this.field_22793, Integer.toString(number), x + (number >= 10 ? 4 : 7), y + 5, 0xFFFFFFFF, true);
	}

	private void drawTipBox(class_332 graphics, int x, int y, int width, String text) {
		List<String> lines = wrap(text, Math.max(24, (width - 16) / 6));
		// The box height is 28 + 11 per line, with a minimum of 34, so a two-line tip is 50 px
		// tall. availableTextBottom uses this same formula and wrap width, and the two must stay
		// in step.
		int boxHeight = Math.max(34, 22 + lines.size() * 11 + 6);
		int maxY = this.contentBottom - boxHeight;
		// If the box cannot fit between contentTop + 4 and contentBottom, the tip is not drawn at
		// all.
		if (maxY <= this.contentTop + 4) {
			return;
		}
		// A box that would pass contentBottom is moved up so that its bottom edge lands exactly on
		// contentBottom.
		if (y > maxY) {
			y = maxY;
		}
		graphics.method_25294(x, y, x + width, y + boxHeight, 0x333C4F2E);
		graphics.method_73198(x, y, width, boxHeight, 0x667CA65C);
		graphics.method_51433(this.field_22793, tr("screen.siegecore.codex.tip"), x + 8, y + 7, 0xFFA8F07A, true);
		int lineY = y + 21;
		for (String line : lines) {
			graphics.method_51433(this.field_22793, line, x + 8, lineY, 0xFFE8E8E8, false);
			lineY += 11;
		}
	}

	private void renderItemStackTooltip(class_332 graphics, class_1799 stack, int mouseX, int mouseY) {
		// Null or empty stacks draw nothing. Otherwise a single-entry list built from the stack's
		// method_7964 result is passed to method_51435.
		if (stack == null || stack.method_7960()) return;
		List<class_5684> components = List.of(
				class_5684.method_32662(stack.method_7964().method_30937())
		);
		graphics.method_51435(this.field_22793, components, mouseX, mouseY, class_8001.field_41687, null);
	}

	/**
	 * Returns the lowest y the body text may reach. Example: with contentBottom 409 and a two-line
	 * tip of height 50, it returns 409 - 50 - 8 = 351.
	 */
	private int availableTextBottom(int width, String tipText) {
		List<String> tipLines = wrap(tipText, Math.max(24, (width - 16) / 6));
		int tipHeight = Math.max(34, 22 + tipLines.size() * 11 + 6);
		return this.contentBottom - tipHeight - 8;
	}

	/**
	 * The title is trimmed to 22 characters. Description lines are 10 px apart and stop once lineY
	 * passes y + height - 10, so a 58 px card shows at most three lines and a 48 px card at most
	 * two.
	 */
	private void drawDefenseCard(class_332 graphics, int x, int y, int width, int height,
								 DefenseCard card, List<SlotTooltip> tooltips) {
		graphics.method_25294(x, y, x + width, y + height, 0x44222633);
		graphics.method_73198(x, y, width, height, 0x8858627A);
		drawSlot(graphics, x + 6, y + 8, card.icon(), tooltips);
		graphics.method_51433(this.field_22793, trim(card.title(), 22), x + 30, y + 7, 0xFFFFD37A, true);
		int lineY = y + 22;
		for (String line : wrap(card.description(), Math.max(24, (width - 36) / 6))) {
			if (lineY > y + height - 10) {
				break;
			}
			graphics.method_51433(this.field_22793, line, x + 30, lineY, 0xFFE8E8E8, false);
			lineY += 10;
		}
	}

	/**
	 * Assumes the grid is at least 3x3. The grid of 16 px slots covers x + 7 to x + 55 and y + 24
	 * to y + 72, and the result slot at x + 76 sits beside the middle row, inside the minimum 118
	 * px card width.
	 */
	private void drawRecipeCard(class_332 graphics, int x, int y, int width, int height,
								String title, class_1799[][] grid, class_1799 result, List<SlotTooltip> tooltips) {
		graphics.method_25294(x, y, x + width, y + height, 0x44222633);
		graphics.method_73198(x, y, width, height, 0x8858627A);
		graphics.method_51433(this.field_22793, trim(title, 15), x + 7, y + 6, 0xFFFFD37A, true);

		int slot = 16;
		int gridX = x + 7;
		int gridY = y + 24;
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				drawSlot(graphics, gridX + col * slot, gridY + row * slot, grid[row][col], tooltips);
			}
		}

		graphics.method_51433(this.field_22793, ">", x + 60, y + 47, 0xFFFFFFFF, true);
		drawSlot(graphics, x + 76, y + 41, result, tooltips);
	}

	private void drawSlot(class_332 graphics, int x, int y, class_1799 stack, List<SlotTooltip> tooltips) {
		// Draws an 18 px frame around a 16 px well, and draws the well even when the slot is
		// empty.
		graphics.method_25294(x - 1, y - 1, x + 17, y + 17, 0xFF50576A);
		graphics.method_25294(x, y, x + 16, y + 16, 0xFF171A24);
		if (stack == null || stack.method_7960()) {
			return;
		}
		graphics.method_51427(stack, x, y);
		graphics.method_51431(this.field_22793, stack, x, y);
		// Only non-empty stacks register a tooltip rectangle. SlotTooltip.contains tests the same
		// 16 px square that starts at this x and y.
		tooltips.add(new SlotTooltip(x, y, stack));
	}

	private void drawIconOnly(class_332 graphics, int x, int y, class_1799 stack) {
		if (stack == null || stack.method_7960()) {
			return;
		}
		graphics.method_51427(stack, x, y);
		graphics.method_51431(this.field_22793, stack, x, y);
	}

	/**
	 * Builds a new class_1799 on every call, and the render methods call it on every frame.
	 */
	private class_1799 stack(class_1935 itemLike) {
		return new class_1799(itemLike);
	}

	private class_1799[][] grid(class_1799 a, class_1799 b, class_1799 c,
								class_1799 d, class_1799 e, class_1799 f,
								class_1799 g, class_1799 h, class_1799 i) {
		return new class_1799[][]{{a, b, c}, {d, e, f}, {g, h, i}};
	}

	private int drawWrapped(class_332 graphics, List<String> paragraphs, int x, int y, int width, int color) {
		// Without an explicit limit, text is clipped at contentBottom.
		return drawWrapped(graphics, paragraphs, x, y, width, color, this.contentBottom);
	}

	/**
	 * Lines wrap at width / 6 characters (minimum 24), each line is 12 px tall, and paragraphs are
	 * 6 px apart. The return value is where the next text can start. Example: paragraphs of 2
	 * lines and 1 line starting at y = 89 return 137. If a line does not fit, the method returns
	 * that line's y right away, with no paragraph gap added.
	 */
	private int drawWrapped(class_332 graphics, List<String> paragraphs, int x, int y, int width, int color, int bottomLimit) {
		int lineY = y;
		int maxChars = Math.max(24, width / 6);
		for (String paragraph : paragraphs) {
			for (String line : wrap(paragraph, maxChars)) {
				if (lineY + 12 > bottomLimit) {
					return lineY;
				}
				graphics.method_51433(this.field_22793, line, x, lineY, color, false);
				lineY += 12;
			}
			lineY += 6;
			if (lineY > bottomLimit) {
				break;
			}
		}
		return lineY;
	}

	/**
	 * Greedy word wrap on single spaces. A word longer than maxChars gets its own line and is not
	 * broken. Example with maxChars 10: "aaa bbb cccc dd" becomes "aaa bbb" and "cccc dd", because
	 * 7 + 1 + 4 = 12 is over the limit. Null or blank text gives an empty list.
	 */
	private List<String> wrap(String text, int maxChars) {
		List<String> lines = new ArrayList<>();
		if (text == null || text.isBlank()) {
			return lines;
		}

		StringBuilder current = new StringBuilder();
		for (String word : text.split(" ")) {
			if (current.length() > 0 && current.length() + 1 + word.length() > maxChars) {
				lines.add(current.toString());
				current.setLength(0);
			}
			if (current.length() > 0) {
				current.append(' ');
			}
			current.append(word);
		}
		if (current.length() > 0) {
			lines.add(current.toString());
		}
		return lines;
	}

	private void setPage(CodexPage page) {
		this.currentPage = page;
		this.method_41843();
	}

	private String tr(String key, Object... args) {
		// The page counter is the only caller here that passes format arguments, namely its two
		// numbers.
		return class_2561.method_43469(key, args).getString();
	}

	private String trim(String value, int max) {
		if (value == null) {
			return "";
		}
		// Text longer than max keeps its first max - 3 characters plus "...", so the result is
		// exactly max characters long when max is at least 3. Example: trimming "Repair Pylon
		// Station" to 15 gives "Repair Pylon...".
		return value.length() <= max ? value : value.substring(0, Math.max(0, max - 3)) + "...";
	}

	@Environment(EnvType.CLIENT)
	private enum CodexPage {
		OVERVIEW("overview", "screen.siegecore.codex.page.overview"),
		GETTING_STARTED("getting_started", "screen.siegecore.codex.page.getting_started"),
		CORE("core", "screen.siegecore.codex.page.core"),
		THREAT("threat", "screen.siegecore.codex.page.threat"),
		DEFENSE("defense", "screen.siegecore.codex.page.defense"),
		UPGRADES("upgrades", "screen.siegecore.codex.page.upgrades"),
		EVENTS("events", "screen.siegecore.codex.page.events"),
		MULTIPLAYER("multiplayer", "screen.siegecore.codex.page.multiplayer"),
		RECIPES("recipes", "screen.siegecore.codex.page.recipes");

		private final String id;
		private final String titleKey;

		CodexPage(String id, String titleKey) {
			this.id = id;
			this.titleKey = titleKey;
		}

		private int index() {
			return ordinal();
		}

		private CodexPage previous() {
			CodexPage[] pages = values();
			// floorMod makes OVERVIEW, whose ordinal minus one is -1, wrap around to index 8,
			// which is RECIPES.
			return pages[Math.floorMod(ordinal() - 1, pages.length)];
		}

		private CodexPage next() {
			CodexPage[] pages = values();
			// RECIPES at ordinal 8 gives 9 % 9 = 0, which wraps back to OVERVIEW.
			return pages[(ordinal() + 1) % pages.length];
		}

		/**
		 * Does a linear, case-insensitive search over the ids. Null or unmatched input returns
		 * OVERVIEW.
		 */
		private static CodexPage byId(String id) {
			if (id != null) {
				for (CodexPage page : values()) {
					if (page.id.equalsIgnoreCase(id)) {
						return page;
					}
				}
			}
			return OVERVIEW;
		}
	}

	@Environment(EnvType.CLIENT)
	private record DefenseCard(class_1799 icon, String title, String description) {
	}

	@Environment(EnvType.CLIENT)
	private record RecipeCard(String title, class_1799[][] grid, class_1799 result) {
	}

	@Environment(EnvType.CLIENT)
	private record SlotTooltip(int x, int y, class_1799 stack) {
		/**
		 * Uses half-open bounds, so x + 16 already falls outside the slot. That way adjacent 16 px
		 * slots never both match the same pixel.
		 */
		private boolean contains(int mouseX, int mouseY) {
			return mouseX >= this.x && mouseX < this.x + 16 && mouseY >= this.y && mouseY < this.y + 16;
		}
	}
}
