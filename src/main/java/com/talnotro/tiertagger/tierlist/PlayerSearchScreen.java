/*
 * Lets a user look up a player by name or UUID through TierCache.searchPlayer and shows the answer
 * as lines under the input row. search() first sets result to a waiting or error line. When the
 * future completes, it swaps in the answer on the client thread. extractRenderState reads result
 * on every frame, so that list is the only state the lookup and the drawing share. lines() splits
 * the multi-line component from printPlayerInfo into one component per row, because the draw loop
 * gives each list entry its own row.
 */
package com.talnotro.tiertagger.tierlist;

import com.talnotro.tiertagger.TierCache;
import com.talnotro.tiertagger.TierTagger;
import com.talnotro.tiertagger.config.TTConfigScreen;
import com.talnotro.tiertagger.config.TTConfigScreen.LucButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.uku3lig.ukulib.config.screen.CloseableScreen;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

/**
 * Searches LucTierList for a player by name or UUID and shows the profile as /tiersearch prints it.
 */
public class PlayerSearchScreen extends CloseableScreen {
    private EditBox nameBox;
    /**
     * Starts empty so nothing is drawn below the box before the first search. It is only ever
     * replaced by a new immutable list, never changed in place, so a frame always sees a whole
     * list.
     */
    private List<Component> result = List.of();

    public PlayerSearchScreen(Screen parent) {
        super(Component.literal("Search player"), parent);
    }

    @Override
    protected void init() {
        // Centres the 360-pixel row (250 box, 8 gap, 102 button): left sits 180 pixels left of the
        // screen's middle.
        int left = width / 2 - 180;
        nameBox = addRenderableWidget(new EditBox(font, left, 46, 250, 19, Component.literal("Player name")));
        // Focusing the box lets typing go straight into it without a click.
        setFocused(nameBox);
        addRenderableWidget(new LucButton(left + 258, 46, 102, 19, () -> Component.literal("Search"), this::search, TTConfigScreen.CYAN));
        addRenderableWidget(new LucButton(width / 2 - 80, height - 34, 160, 19, () -> CommonComponents.GUI_DONE, this::onClose, TTConfigScreen.RED));
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Enter runs the search and is consumed, so the parent screen does not also handle it.
        if (event.key() == GLFW.GLFW_KEY_ENTER) {
            search();
            return true;
        }
        return super.keyPressed(event);
    }

    private void search() {
        // Trimming lets a name with stray spaces match and makes a blank-only entry count as
        // empty, which never reaches the lookup.
        String name = nameBox.getValue().trim();
        if (name.isEmpty()) {
            result = List.of(Component.literal("Type a player name first.").withStyle(ChatFormatting.GRAY));
            return;
        }

        // Shown at once so the panel changes before the answer arrives; the completion handlers
        // below replace it.
        result = List.of(Component.literal("Searching " + name + "...").withStyle(ChatFormatting.GRAY));
        // The answer arrives off the client thread, so it is shown through execute.
        TierCache.searchPlayer(name)
                .thenAccept(info -> Minecraft.getInstance().execute(() -> result = lines(TierTagger.printPlayerInfo(info))))
                .exceptionally(t -> {
                    // Every exceptional completion, whatever its cause, is shown with this one
                    // message.
                    Minecraft.getInstance().execute(() ->
                            result = List.of(Component.literal("Player " + name + " was not found.").withStyle(ChatFormatting.RED)));
                    // exceptionally must return a value of the future's type; null ends the chain
                    // normally.
                    return null;
                });
    }

    /** Splits the text at its line breaks, each piece keeping its style. */
    private static List<Component> lines(Component text) {
        // Seeded with one empty line, so the first segment has a line to join and empty text still
        // yields one line.
        List<MutableComponent> lines = new ArrayList<>(List.of(Component.empty()));
        text.visit((style, segment) -> {
            // The -1 limit keeps trailing empty pieces: "a\nb\n" gives ["a", "b", ""], so a
            // segment ending in a break starts a new line.
            String[] parts = segment.split("\n", -1);
            for (int i = 0; i < parts.length; i++) {
                // Only pieces after the first begin a line; the first continues the current one,
                // since a styled segment can start mid-line.
                if (i > 0)
                    lines.add(Component.empty());
                lines.get(lines.size() - 1).append(Component.literal(parts[i]).withStyle(style));
            }
            // Returning empty tells visit to go on through every segment.
            return Optional.empty();
        }, Style.EMPTY);
        return List.copyOf(lines);
    }

    @Override
    public void extractRenderState(@NotNull GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        TTConfigScreen.renderSafeBackground(graphics, width, height);
        // The panel is 400 wide and centred, running from y 28 to 28 pixels above the bottom edge.
        int panelW = 400;
        int panelX = width / 2 - panelW / 2;
        int panelH = height - 56;
        graphics.fill(panelX, 28, panelX + panelW, 28 + panelH, -301463283);
        graphics.fill(panelX, 28, panelX + panelW, 30, TTConfigScreen.RED);
        graphics.outline(panelX, 28, panelW, panelH, -1439944900);
        graphics.centeredText(font, title, width / 2, 34, 0xFFFFFFFF);

        // Result rows start at 76, below the input row (46 + 19), and sit 11 pixels apart.
        for (int i = 0; i < result.size(); i++)
            graphics.text(font, result.get(i), panelX + 20, 76 + i * 11, 0xFFFFFFFF);

        // Called last so the widgets are drawn over the panel.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }
}
