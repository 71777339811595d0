// Plain stand-in for Minecraft's Gui (see README): the chat and the scoreboard sidebar.
package net.minecraft.client.gui;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.PlayerTeam;

public class Gui {
    private final ChatComponent chat = new ChatComponent();
    /** The sidebar objective's scores by owner. */
    public final Map<String, Integer> sidebarScores = new LinkedHashMap<>();

    public ChatComponent getChat() {
        return chat;
    }

    /** Draws the sidebar lines, highest score first, at the right edge. */
    public void displayScoreboardSidebar(GuiGraphicsExtractor graphics) {
        Font font = Minecraft.getInstance().font;
        int y = 100;
        for (PlayerScoreEntry entry : sidebarScores.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue(Comparator.reverseOrder()))
                .map(e -> new PlayerScoreEntry(e.getKey(), e.getValue())).toList()) {
            MutableComponent name = PlayerTeam.formatNameForTeam(null, entry.ownerName());
            graphics.text(font, name.append(" " + entry.value()), graphics.width() - 140, y += 9, 0xFFFFFFFF);
        }
    }
}
