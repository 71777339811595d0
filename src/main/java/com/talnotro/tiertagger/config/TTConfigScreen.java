/*
 * Builds the mod's configuration screen: a fixed-width panel with a sidebar of page buttons and a
 * content area filled with custom buttons for the current page (toggles, mode priority slots or
 * tier colors). Every button reads its label through a supplier at draw time, but its accent color
 * is fixed when it is built, so state changes that affect colors call rebuildWidgets. Priority
 * slots and color rows open two nested sub-screens that write into the same shared config object.
 * Every change is saved through the config manager right away, and the config is saved again when
 * the main screen closes.
 */
package com.talnotro.tiertagger.config;

import com.talnotro.tiertagger.TierCache;
import com.talnotro.tiertagger.TierTagger;
import com.talnotro.tiertagger.model.GameMode;
import com.talnotro.tiertagger.tierlist.PlayerSearchScreen;

import java.awt.Desktop;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.uku3lig.ukulib.config.ConfigManager;
import net.uku3lig.ukulib.config.screen.CloseableScreen;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the current page as its only mutable state; init reads it to decide which page's widgets
 * to add.
 */
public class TTConfigScreen extends CloseableScreen {
    private static final int PANEL_WIDTH = 520;
    private static final int SIDEBAR_WIDTH = 126;
    private static final int BUTTON_HEIGHT = 19;
    public static final int RED = -2539186;
    public static final int CYAN = -12135169;
    private static final int GOLD = -14249;
    private static final int MUTED = -11840157;
    private static final int DEFAULT_TIER_COLOR = 13882323;
    private static final String DISCORD_URL = "https://invite.example/community";
    /**
     * Twenty-four opaque-free RGB values; the palette screen lays them out in 8 columns, giving 3
     * rows, and nextColor cycles through them in this order.
     */
    private static final int[] COLOR_PRESETS = {
            15252026, 14005077, 15913323, 16762967, 12899303, 10528690, 9417727,
            8246268, 16293722, 16747100, 16738926, 14832995, 8483994, 7628175,
            10193622, 12031220, 8023441, 6642553, 10671871, 7012206, 16777215,
            13882323, 4642047, 16742854
    };

    /**
     * Taken once from TierTagger; all pages and both inner screens read and write the config
     * through this manager.
     */
    private final ConfigManager<TierTaggerConfig> manager;
    /**
     * Survives rebuildWidgets because it is a field, so switching pages or toggling keeps the user
     * on the same page.
     */
    private Page page = Page.SETTINGS;

    public TTConfigScreen(Screen parent) {
        super(Component.literal("LucTier Tag"), parent);
        this.manager = TierTagger.getManager();
    }

    /**
     * Called again on every rebuildWidgets, so all widget state is recreated from the config and
     * the current page each time.
     */
    @Override
    protected void init() {
        int panelX = panelX();
        int panelY = panelY();
        int contentX = contentX();
        int contentW = contentWidth();

        addRenderableWidget(new LucButton(panelX + PANEL_WIDTH - 90, height - 30, 78, BUTTON_HEIGHT, () -> CommonComponents.GUI_DONE, this::onClose, RED));

        // Sidebar buttons are 24 px apart and inset 12 px on each side, giving them a width of 126
        // - 24 = 102.
        addRenderableWidget(new LucButton(panelX + 12, panelY + 38, SIDEBAR_WIDTH - 24, BUTTON_HEIGHT, () -> navText("Settings", Page.SETTINGS), () -> switchPage(Page.SETTINGS), RED));
        addRenderableWidget(new LucButton(panelX + 12, panelY + 62, SIDEBAR_WIDTH - 24, BUTTON_HEIGHT, () -> navText("Priority", Page.PRIORITY), () -> switchPage(Page.PRIORITY), CYAN));
        addRenderableWidget(new LucButton(panelX + 12, panelY + 86, SIDEBAR_WIDTH - 24, BUTTON_HEIGHT, () -> navText("Colors", Page.COLORS), () -> switchPage(Page.COLORS), GOLD));

        // Content starts 48 px below the panel top, under the page title and subtitle drawn in
        // extractRenderState.
        switch (page) {
            case SETTINGS -> addSettings(contentX, panelY + 48, contentW);
            case PRIORITY -> addPriority(contentX, panelY + 48, contentW);
            case COLORS -> addColors(contentX, panelY + 48, contentW);
        }

        addRenderableWidget(new LucButton(panelX + PANEL_WIDTH - 90, height - 30, 78, BUTTON_HEIGHT, () -> CommonComponents.GUI_DONE, this::onClose, RED));
    }

    /**
     * Lays out nine toggles in a two-column grid with 26 px rows, then two action buttons and a
     * full-width link button below them.
     */
    private void addSettings(int x, int y, int width) {
        var config = manager.getConfig();
        int gap = 8;
        // With contentWidth 362 and a gap of 8, each column is (362 - 8) / 2 = 177 px wide.
        int half = (width - gap) / 2;
        List<LucButton> buttons = new ArrayList<>();

        buttons.add(toggle(x, y, half, "Mod", config::isEnabled, () -> config.setEnabled(!config.isEnabled()), RED));
        buttons.add(toggle(x + half + gap, y, half, "LucTier", config::isLucTier, () -> config.setLucTier(!config.isLucTier()), GOLD));
        buttons.add(toggle(x, y + 26, half, "LucSubTier", config::isLucSubTier, () -> config.setLucSubTier(!config.isLucSubTier()), CYAN));

        buttons.add(toggle(x + half + gap, y + 26, half, "Nametags", config::isNameTag, () -> config.setNameTag(!config.isNameTag()), RED));
        buttons.add(toggle(x, y + 52, half, "Tablist", config::isPlayerList, () -> config.setPlayerList(!config.isPlayerList()), CYAN));
        buttons.add(toggle(x + half + gap, y + 52, half, "Chat", config::isChat, () -> config.setChat(!config.isChat()), CYAN));

        buttons.add(toggle(x, y + 78, half, "Scoreboard", config::isScoreboard, () -> config.setScoreboard(!config.isScoreboard()), CYAN));
        buttons.add(toggle(x + half + gap, y + 78, half, "Icons", config::isShowIcons, () -> config.setShowIcons(!config.isShowIcons()), GOLD));

        buttons.add(toggle(x, y + 104, half, "Retired", config::isShowRetired, () -> config.setShowRetired(!config.isShowRetired()), GOLD));
        buttons.forEach(this::addRenderableWidget);

        // Clearing the cache also saves the config, although the cache call itself takes no config
        // value.
        addRenderableWidget(new LucButton(x, y + 140, half, BUTTON_HEIGHT, () -> Component.literal("Clear cache"), () -> {
            TierCache.clearCache();
            save();
        }, RED));
        addRenderableWidget(new LucButton(x + half + gap, y + 140, half, BUTTON_HEIGHT, () -> Component.literal("Search player"), () -> Minecraft.getInstance().setScreen(new PlayerSearchScreen(this)), CYAN));
        addRenderableWidget(new LucButton(x, y + 166, width, BUTTON_HEIGHT, () -> Component.literal("Join LucTierList Discord"), this::openDiscord, GOLD));
    }

    /**
     * Creates one slot button per entry of GameMode.lucModes(), filling two columns left to right
     * with 24 px rows; for example, slot 3 lands in column 1, row 1.
     */
    private void addPriority(int x, int y, int width) {
        int gap = 8;
        int half = (width - gap) / 2;
        int row = 0;
        int col = 0;
        for (int i = 0; i < GameMode.lucModes().size(); i++) {
            final int slot = i;
            int buttonX = x + col * (half + gap);
            int buttonY = y + row * 24;
            // The label reads the slot's mode each frame, but the CYAN or RED accent is decided
            // here, so it reflects the mode only as of the last init.
            addRenderableWidget(new LucButton(buttonX, buttonY, half, BUTTON_HEIGHT, () -> prioritySlotText(slot, manager.getConfig().getPriorityMode(slot)), () -> Minecraft.getInstance().setScreen(new PriorityModeSelectScreen(this, slot)), manager.getConfig().getPriorityMode(slot).isLucSubTier() ? CYAN : RED));
            col++;
            if (col >= 2) {
                col = 0;
                row++;
            }
        }
    }

    /**
     * Places the twelve tier names in a two-column grid with 22 px rows, then a retired-color row
     * and a reset button below it.
     */
    private void addColors(int x, int y, int width) {
        String[] order = {"HT1", "LT1", "HT2", "LT2", "HT3", "LT3", "HT4", "MT4", "LT4", "HT5", "MT5", "LT5"};
        int gap = 8;
        int half = (width - gap) / 2;
        for (int i = 0; i < order.length; i++) {
            final String tier = order[i];
            // Tiers missing from the map fall back to DEFAULT_TIER_COLOR; the alpha bits are then
            // forced on so the accent strip is opaque.
            final int color = manager.getConfig().getTierColors().getOrDefault(tier, DEFAULT_TIER_COLOR);
            // Even indexes go left and odd ones right; for example, i = 7 ("MT4") gives column 1
            // and row 3, so y + 66.
            int xPos = x + (i % 2) * (half + gap);
            int yPos = y + (i / 2) * 22;
            addRenderableWidget(new LucButton(xPos, yPos, half, BUTTON_HEIGHT, () -> colorRowText(tier, manager.getConfig().getTierColors().getOrDefault(tier, DEFAULT_TIER_COLOR), false), () -> Minecraft.getInstance().setScreen(new ColorPaletteScreen(this, tier, false)), 0xFF000000 | color));
        }

        // Twelve rows in pairs take 6 rows of 22 px, or 132 px, so the retired row sits 8 px below
        // the last tier row.
        int retiredY = y + 132 + 8;
        addRenderableWidget(new LucButton(x, retiredY, half, BUTTON_HEIGHT, () -> colorRowText("Retired", manager.getConfig().getRetiredColor(), true), () -> Minecraft.getInstance().setScreen(new ColorPaletteScreen(this, "Retired", true)), 0xFF000000 | manager.getConfig().getRetiredColor()));
        addRenderableWidget(new LucButton(x + half + gap, retiredY, half, BUTTON_HEIGHT, () -> Component.literal("Reset default colors"), this::resetTierColors, MUTED));
    }

    /**
     * Draws the page background and panel first, then super draws the widgets on top of them.
     */
    @Override
    public void extractRenderState(@NotNull GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        renderSafeBackground(graphics, width, height);

        int panelX = panelX();
        int panelY = panelY();
        int panelH = panelHeight();

        // Draw order matters: panel body, then the darker sidebar over its left part, then a 2 px
        // red top stripe, then the outline around it all.
        graphics.fill(panelX, panelY, panelX + PANEL_WIDTH, panelY + panelH, -301463283);
        graphics.fill(panelX, panelY, panelX + SIDEBAR_WIDTH, panelY + panelH, -300936935);
        graphics.fill(panelX, panelY, panelX + PANEL_WIDTH, panelY + 2, RED);
        graphics.outline(panelX, panelY, PANEL_WIDTH, panelH, -1439944900);
        // A 1 px vertical divider at the sidebar edge, inset 16 px from the top and bottom of the
        // panel.
        graphics.fill(panelX + SIDEBAR_WIDTH, panelY + 16, panelX + SIDEBAR_WIDTH + 1, panelY + panelH - 16, 1717264754);

        graphics.text(font, "Nightfall", panelX + 12, panelY + 12, 0xFFFFFFFF);
        graphics.text(font, "TierTagger", panelX + 12, panelY + 23, -4208683);

        graphics.text(font, page.title, contentX(), panelY + 18, 0xFFFFFFFF);
        graphics.text(font, page.subtitle, contentX(), panelY + 31, -6511697);

        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    /**
     * Saves before handing off to CloseableScreen, so edits are written even if the last action
     * did not save.
     */
    @Override
    public void onClose() {
        save();
        super.onClose();
    }

    /**
     * Dims the whole screen with a semi-transparent black fill; the inner screens use it too, so
     * all three screens share the same backdrop.
     */
    public static void renderSafeBackground(GuiGraphicsExtractor graphics, int width, int height) {
        graphics.fill(0, 0, width, height, 0x99000000);
    }

    /**
     * Builds an ON/OFF button whose label follows the getter live; the accent is chosen once from
     * the getter, using MUTED while the setting is off.
     */
    private LucButton toggle(int x, int y, int width, String label, Supplier<Boolean> getter, Runnable toggle, int accent) {
        return new LucButton(x, y, width, BUTTON_HEIGHT, () -> {
            return Component.literal(label + ": " + (getter.get() ? "ON" : "OFF")).withStyle(getter.get() ? ChatFormatting.WHITE : ChatFormatting.GRAY);
        }, () -> {
            toggle.run();
            save();
            // The accent is fixed when a button is built, so the widgets are rebuilt to recolor it.
            rebuildWidgets();
        }, getter.get() ? accent : MUTED);
    }

    /**
     * Tries the desktop browser first and returns on success; any exception there is swallowed so
     * the code can fall through to the next method.
     */
    private void openDiscord() {
        try {
            if (Desktop.isDesktopSupported()) {
                Desktop.getDesktop().browse(URI.create(DISCORD_URL));
                return;
            }
        } catch (Exception ignored) {
        }

        // Fallback for systems without java.awt.Desktop support; copies the link if that fails too
        try {
            // rundll32 exists only on Windows; elsewhere start throws, and the link is logged and
            // placed on the clipboard instead.
            new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", DISCORD_URL).start();
        } catch (Exception e) {
            TierTagger.getLogger().warn("Could not open LucTierList Discord", e);
            Minecraft.getInstance().keyboardHandler.setClipboard(DISCORD_URL);
        }
    }

    /**
     * Delegates the actual defaults to the config and saves; the color rows show the new values on
     * their next redraw.
     */
    private void resetTierColors() {
        manager.getConfig().resetTierColors();
        save();
    }

    /**
     * Shows the tier name and its RGB hex; for example, tier "HT1" with color 255 reads "HT1
     * #0000FF".
     */
    private Component colorRowText(String tier, int color, boolean retired) {
        return Component.literal(tier + "  #" + formatColor(color));
    }

    /**
     * The retired flag chooses between the single retired color and the per-tier map, using the
     * same default as addColors.
     */
    private int colorFor(String tier, boolean retired) {
        return retired ? manager.getConfig().getRetiredColor() : manager.getConfig().getTierColors().getOrDefault(tier, DEFAULT_TIER_COLOR);
    }

    /**
     * Runs from the palette screen but acts on this outer screen: it saves and then rebuilds this
     * screen's widgets so the color row accents pick up the new color.
     */
    private void applyColor(String tier, boolean retired, int color) {
        if (retired) {
            manager.getConfig().setRetiredColor(color);
        } else {
            manager.getConfig().getTierColors().put(tier, color);
        }
        save();
        rebuildWidgets();
    }

    /**
     * Only the field changes here; rebuildWidgets then calls init, which adds the widgets for the
     * new page.
     */
    private void switchPage(Page page) {
        this.page = page;
        rebuildWidgets();
    }

    private void save() {
        manager.saveConfig();
    }

    /**
     * Missing tiers start from white, so the first cycle moves to the preset that follows white in
     * the list.
     */
    private void cycleTierColor(String tier) {
        int next = nextColor(manager.getConfig().getTierColors().getOrDefault(tier, 0xFFFFFF));
        manager.getConfig().getTierColors().put(tier, next);
        save();
    }

    private void cycleRetiredColor() {
        manager.getConfig().setRetiredColor(nextColor(manager.getConfig().getRetiredColor()));
        save();
    }

    // Returns the preset after the current color, or the first preset if the color is not a preset
    private int nextColor(int current) {
        // Stored colors may carry alpha bits, so they are masked to RGB before being compared with
        // the presets.
        int normalized = current & 0xFFFFFF;
        for (int i = 0; i < COLOR_PRESETS.length; i++) {
            if (COLOR_PRESETS[i] == normalized) {
                // The modulo wraps the last preset back to the first; for example, index 23 gives
                // (23 + 1) % 24 = 0.
                return COLOR_PRESETS[(i + 1) % COLOR_PRESETS.length];
            }
        }
        return COLOR_PRESETS[0];
    }

    /**
     * Centers the 520 px panel but keeps it at least 8 px from the left; at width 854 it is 427 -
     * 260 = 167, and at width 400 it clamps to 8.
     */
    private int panelX() {
        return Math.max(8, width / 2 - PANEL_WIDTH / 2);
    }

    private int panelY() {
        return 28;
    }

    /**
     * Fills the height minus 28 px margins, but never drops below 250; at height 480 this gives
     * 424.
     */
    private int panelHeight() {
        return Math.max(250, height - 56);
    }

    private int contentX() {
        return panelX() + SIDEBAR_WIDTH + 16;
    }

    /**
     * Panel width minus the sidebar and 16 px padding on each side: 520 - 126 - 32 = 362.
     */
    private int contentWidth() {
        return PANEL_WIDTH - SIDEBAR_WIDTH - 32;
    }

    /**
     * The two spaces on inactive entries keep their text aligned with the "> " marker on the
     * active page.
     */
    private Component navText(String text, Page target) {
        return Component.literal((page == target ? "> " : "  ") + text);
    }

    /**
     * Slots are shown one-based, so slot 0 reads "#1".
     */
    private static Component prioritySlotText(int slot, GameMode mode) {
        return Component.empty()
                .append(Component.literal("#" + (slot + 1) + " ").withStyle(ChatFormatting.GRAY))
                .append(modeSelectText(mode));
    }

    private static Component priorityCurrentText(GameMode mode) {
        return Component.empty()
                .append(Component.literal("Current: ").withStyle(ChatFormatting.GRAY))
                .append(modeSelectText(mode));
    }

    /**
     * Null and the none mode both render as a gray "None", so callers need no null check.
     */
    private static Component modeSelectText(GameMode mode) {
        if (mode == null || mode.isNone()) return Component.literal("None").withStyle(ChatFormatting.GRAY);
        return Component.empty()
                .append(modeGroupText(mode))
                .append(Component.literal(" - ").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal(mode.title()));
    }

    private static Component modeGroupText(GameMode mode) {
        if (mode.isLucSubTier()) return Component.literal("LucSubTier").withStyle(ChatFormatting.AQUA);
        return Component.literal("LucTier").withStyle(ChatFormatting.GOLD);
    }

    /**
     * Masks off the alpha byte and pads to six uppercase hex digits.
     */
    private static String formatColor(int color) {
        return String.format("%06X", color & 0xFFFFFF);
    }

    /**
     * Each page carries the title and subtitle drawn at the top of the content area.
     */
    private enum Page {
        SETTINGS("Settings", "Client display and lookup controls"),
        PRIORITY("Mode priority", "Pick the two tags shown first"),
        COLORS("Tier colors", "Click a tier row to pick its color");

        private final String title;
        private final String subtitle;

        Page(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }
    }

    /**
     * Lists the modes in two columns, LucTier on the left and LucSubTier on the right; choosing
     * one saves it into this screen's slot and closes.
     */
    private class PriorityModeSelectScreen extends CloseableScreen {
        private final int slot;

        private PriorityModeSelectScreen(Screen parent, int slot) {
            super(Component.literal("Preference #" + (slot + 1)), parent);
            this.slot = slot;
        }

        @Override
        protected void init() {
            int buttonW = 190;
            // Buttons are 190 px wide with 8 px on each side of center, so the column centers are
            // at width / 2 - 103 and width / 2 + 103, where the headers are drawn.
            int leftX = width / 2 - buttonW - 8;
            int rightX = width / 2 + 8;
            int startY = 62;

            int lucTierRow = 0;
            int lucSubTierRow = 0;
            for (GameMode mode : GameMode.lucModes()) {
                int x;
                int y;
                // Each column keeps its own row counter, so the two groups stack independently in
                // 23 px steps.
                if (mode.isLucSubTier()) {
                    x = rightX;
                    y = startY + lucSubTierRow++ * 23;
                } else {
                    x = leftX;
                    y = startY + lucTierRow++ * 23;
                }

                addRenderableWidget(new LucButton(
                        x,
                        y,
                        buttonW,
                        BUTTON_HEIGHT,
                        () -> Component.literal(mode.title()),
                        () -> selectMode(mode),
                        mode.isLucSubTier() ? CYAN : GOLD
                ));
            }

            // Places the bottom row 8 px below the taller column, but never lower than 52 px above
            // the screen bottom; five rows give 62 + 115 + 8 = 185.
            int bottomY = Math.min(height - 52, startY + Math.max(lucTierRow, lucSubTierRow) * 23 + 8);
            // Stores GameMode.NONE's id in this slot, which the slot labels then show as "None".
            addRenderableWidget(new LucButton(leftX, bottomY, buttonW, BUTTON_HEIGHT, () -> Component.literal("None"), () -> selectMode(GameMode.NONE), MUTED));
            addRenderableWidget(new LucButton(rightX, bottomY, buttonW, BUTTON_HEIGHT, () -> CommonComponents.GUI_DONE, this::onClose, RED));
        }

        @Override
        public void extractRenderState(@NotNull GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            renderSafeBackground(graphics, width, height);
            int panelW = 430;
            int panelX = width / 2 - panelW / 2;
            // The panel reaches at least y = 260, while its outline uses a separate minimum height
            // of 232.
            graphics.fill(panelX, 28, panelX + panelW, Math.max(260, height - 28), -301463283);
            graphics.fill(panelX, 28, panelX + panelW, 30, RED);
            graphics.outline(panelX, 28, panelW, Math.max(232, height - 56), -1439944900);

            GameMode current = manager.getConfig().getPriorityMode(slot);
            graphics.centeredText(font, title, width / 2, 18, 0xFFFFFFFF);
            graphics.centeredText(font, priorityCurrentText(current), width / 2, 36, -4208683);
            graphics.centeredText(font, Component.literal("LucTier").withStyle(ChatFormatting.GOLD), width / 2 - 103, 50, 0xFFFFFFFF);
            graphics.centeredText(font, Component.literal("LucSubTier").withStyle(ChatFormatting.AQUA), width / 2 + 103, 50, 0xFFFFFFFF);

            super.extractRenderState(graphics, mouseX, mouseY, delta);
        }

        /**
         * Writes the mode's id rather than the mode itself, then saves and closes in one click.
         */
        private void selectMode(GameMode mode) {
            manager.getConfig().setPriorityMode(slot, mode.id());
            manager.saveConfig();
            onClose();
        }
    }

    /**
     * Shows the presets as swatch buttons; a click applies the color through the outer applyColor,
     * so the palette stays open for further picks.
     */
    private class ColorPaletteScreen extends CloseableScreen {
        private final String tier;
        private final boolean retired;

        private ColorPaletteScreen(Screen parent, String tier, boolean retired) {
            super(Component.literal("Color: " + tier), parent);
            this.tier = tier;
            this.retired = retired;
        }

        @Override
        protected void init() {
            int swatch = 28;
            int gap = 6;
            int cols = 8;
            // Centers a grid of 8 swatches of 28 px with 6 px gaps: the width is 224 + 42 = 266,
            // so startX = width / 2 - 133.
            int startX = width / 2 - (cols * swatch + (cols - 1) * gap) / 2;
            int startY = 72;
            addRenderableWidget(new LucButton(width / 2 - 80, height - 34, 160, BUTTON_HEIGHT, () -> CommonComponents.GUI_DONE, this::onClose, RED));

            // Swatch rows are 34 px apart, so the 24 presets fill rows at y = 72, 106 and 140.
            for (int i = 0; i < COLOR_PRESETS.length; i++) {
                final int color = COLOR_PRESETS[i];
                int col = i % cols;
                int row = i / cols;
                addRenderableWidget(new LucButton(
                        startX + col * (swatch + gap),
                        startY + row * (swatch + gap),
                        swatch,
                        swatch,
                        () -> Component.literal(""),
                        () -> applyColor(tier, retired, color),
                        0xFF000000 | color
                ));
            }

            addRenderableWidget(new LucButton(width / 2 - 80, height - 34, 160, BUTTON_HEIGHT, () -> CommonComponents.GUI_DONE, this::onClose, RED));
        }

        @Override
        public void extractRenderState(@NotNull GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            renderSafeBackground(graphics, width, height);
            int panelW = 360;
            int panelX = width / 2 - panelW / 2;
            int panelH = Math.min(250, height - 42);
            graphics.fill(panelX, 28, panelX + panelW, 28 + panelH, -301463283);
            graphics.fill(panelX, 28, panelX + panelW, 30, RED);
            graphics.outline(panelX, 28, panelW, panelH, -1439944900);
            graphics.centeredText(font, title, width / 2, 42, 0xFFFFFFFF);
            // Reads the color live through colorFor, so the preview line updates as soon as a
            // swatch is applied.
            graphics.centeredText(font, colorRowText(tier, colorFor(tier, retired), retired), width / 2, 56, -4208683);
            super.extractRenderState(graphics, mouseX, mouseY, delta);
        }

        @Override
        public void onClose() {
            // Returns to the same outer instance, not a new one, so its page and manager are kept.
            Minecraft.getInstance().setScreen(TTConfigScreen.this);
        }
    }

    /**
     * A flat button whose label comes from a supplier read on every frame, with a 3 px accent
     * strip on its left edge.
     */
    public static class LucButton extends AbstractWidget {
        private final Supplier<Component> label;
        private final Runnable onPress;
        private final int accent;

        /**
         * The supplier is called once here for the widget's initial message; later frames refresh
         * it in extractWidgetRenderState.
         */
        public LucButton(int x, int y, int width, int height, Supplier<Component> label, Runnable onPress, int accent) {
            super(x, y, width, height, label.get());
            this.label = label;
            this.onPress = onPress;
            this.accent = accent;
        }

        @Override
        protected void extractWidgetRenderState(@NotNull GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            // The message is reset each frame so narration and tooltips follow the live label.
            Component current = label.get();
            setMessage(current);

            int x = getX();
            int y = getY();
            // Inactive buttons get their own fill, and hovered or focused ones a lighter fill; a
            // red border is added on hover as well.
            int fill = !active ? -1441721576 : (isHoveredOrFocused() ? -299751885 : -585688798);
            // Buttons without a label are color swatches, filled with their accent
            if (current.getString().isEmpty()) fill = accent;
            int border = isHoveredOrFocused() ? RED : 2001425763;

            graphics.fill(x, y, x + width, y + height, fill);
            // Drawn after the body fill, so even swatches still show the strip, in the same accent
            // color.
            graphics.fill(x, y, x + 3, y + height, accent);
            graphics.outline(x, y, width, height, border);
            int color = active ? 0xFFFFFFFF : -7696485;
            if (!current.getString().isEmpty()) {
                graphics.text(Minecraft.getInstance().font, current, x + 8, y + 6, color);
            }
        }

        @Override
        public void onClick(MouseButtonEvent event, boolean doubleClick) {
            // Inactive buttons ignore clicks, so disabling a button is enough to block its action.
            if (active) onPress.run();
        }

        @Override
        protected void updateWidgetNarration(@NotNull NarrationElementOutput output) {
            this.defaultButtonNarrationText(output);
        }
    }
}
