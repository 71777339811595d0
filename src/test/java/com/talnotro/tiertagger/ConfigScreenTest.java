/*
 * Drives a running game through GameSession: each send writes one input line and waits for a
 * printed line that contains the expected text. config() reads the saved file with whitespace
 * removed, so JSON fragments such as "key":false match exactly. The tests open the config screen
 * and work through its settings toggles, the priority slot picker, the colour swatches and the
 * player search screen. Each test uses its own session, closed at the end, so no state carries
 * between tests.
 */
package com.talnotro.tiertagger;

import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The config screen opened through the ukulib entrypoint, and its sub-screens. */
class ConfigScreenTest {
    @Test
    void settingsPageSavesEachToggleAtOnceClearsCacheAndCopiesTheDiscordLink() throws Exception {
        // "{}" leaves the saved config at its defaults apart from apiUrl.
        try (GameSession game = new GameSession("{}")) {
            game.send("join Kairo 3f6c2a1e-8b4d-4c2a-9e1f-5a7b8c9d0e1f");
            // until repeats "tab" until the join's lookup is answered, so the cache holds tiers
            // before it is cleared below.
            game.until("tab", "⚔LT2· Kairo");
            game.send("config", "[screen] LucTier Tag");
            // Maps each button label to the config key it writes. Each toggle starts ON, so one
            // click must save false.
            Map<String, String> toggles = Map.of("Mod", "enabled", "LucTier", "lucTier", "LucSubTier", "lucSubTier",
                    "Nametags", "nameTag", "Tablist", "playerList", "Chat", "chat", "Scoreboard", "scoreboard",
                    "Icons", "showIcons", "Retired", "showRetired");
            for (Map.Entry<String, String> toggle : toggles.entrySet()) {
                // Asserting right after each click shows that the file is written at once, not
                // only on Done.
                game.send("click " + toggle.getKey() + ": ON", "[click]");
                assertTrue(game.config().contains("\"" + toggle.getValue() + "\":false"), toggle.getKey());
            }
            // After every click the Retired row must read OFF.
            game.send("screen", "[text] Retired: OFF");

            game.send("click Clear cache", "[click]");
            // With the cache cleared, the player command cannot answer from it and starts a
            // search.
            game.send("/luctiers player Kairo", "[LucTiers] Searching...");

            game.send("click Join LucTierList Discord", "[click]");
            game.send("clipboard", "[clipboard] https://invite.example/community");

            game.send("click Done", "[click]");
            // Done leaves no screen open.
            game.send("screen", "[screen] (none)");
        }
    }

    @Test
    void priorityPagePicksAModeOrNoneForASlot() throws Exception {
        try (GameSession game = new GameSession("{}")) {
            game.send("config", "[screen] LucTier Tag");
            game.send("click Priority", "[click]");
            game.send("click #2", "[click]");
            // Clicking slot #2 opens its picker; the two widget lines check where the first two
            // choices are drawn.
            game.send("screen", "[screen] Preference #2");
            game.await("[widget] 122,62 190x19 Crystal PvP");
            game.await("[widget] 328,62 190x19 Crystal Eval");
            game.send("click Cart", "[click]");
            // Cart now fills slot 2, right after crystalpvp.
            assertTrue(game.config().contains("\"modePriority\":[\"crystalpvp\",\"cart\""));
            game.send("screen", "[text] #2 LucSubTier - Cart");
            // Sword, which Cart replaced, takes Cart's old slot.
            game.send("screen", "[text] #11 LucTier - Sword");

            game.send("click #1", "[click]");
            game.send("click None", "[click]");
            // Choosing None stores the literal "none" in slot 1, and slot 2 keeps cart.
            assertTrue(game.config().contains("\"modePriority\":[\"none\",\"cart\""));
        }
    }

    @Test
    void colorsPageSavesPaletteSwatchesAndResetsDefaults() throws Exception {
        try (GameSession game = new GameSession("{}")) {
            game.send("config", "[screen] LucTier Tag");
            game.send("click Colors", "[click]");
            game.send("click HT1", "[click]");
            game.send("screen", "[screen] Color: HT1");
            // The swatches have no text: the second of the first row.
            game.send("click 235 85", "[click]");
            // The swatch's colour is saved as a plain int under the tier's key.
            assertTrue(game.config().contains("\"HT1\":14005077"));
            game.send("click Done", "[click]");

            game.send("click Retired", "[click]");
            // The Retired picker's swatch is clicked at another x, and it saves under
            // retiredColor.
            game.send("click 200 85", "[click]");
            assertTrue(game.config().contains("\"retiredColor\":15252026"));
            game.send("click Done", "[click]");

            // Reset writes both the tier colour and the retired colour back to their defaults at
            // once.
            game.send("click Reset default colors", "[click]");
            assertTrue(game.config().contains("\"HT1\":13107200"));
            assertTrue(game.config().contains("\"retiredColor\":10671871"));
        }
    }

    @Test
    void playerSearchScreenShowsTheProfileOrSaysNotFound() throws Exception {
        try (GameSession game = new GameSession("{}")) {
            game.send("config", "[screen] LucTier Tag");
            game.send("click Search player", "[click]");
            // Searching with an empty box only prints the prompt and starts no lookup.
            game.send("click Search", "[click]");
            game.send("screen", "[text] Type a player name first.");
            game.send("click Player name", "[click]");
            game.send("type Kairo");
            // Enter starts the search just as the button does; until then repeats "screen" until
            // the answer is drawn.
            game.send("enter");
            game.until("screen", "[text] Points: 420 (Legend)");
            // Typing appends to the box, so the second query is "Kairox", which the API does not
            // know.
            game.send("type x");
            game.send("enter");
            game.until("screen", "[text] Player Kairox was not found.");
            // Escape returns to the config screen the search screen was opened from.
            game.send("escape");
            game.send("screen", "[screen] LucTier Tag");
        }
    }
}
