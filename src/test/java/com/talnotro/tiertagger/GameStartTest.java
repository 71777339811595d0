/*
 * Checks the game's commands, mode key, name tags and saved settings. Each test starts a separate
 * game process through GameSession, with config changes given as JSON, and reads its printed
 * lines. A session's close kills the process and stops its API server, so tests share nothing.
 * Some tests open two sessions in turn to compare a feature on and off. Lines that depend on an
 * async tier lookup are awaited with until, which repeats the query until the answer is drawn.
 */
package com.talnotro.tiertagger;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The commands, the key, the tags and the saved settings, each through the start: the woven
 * classes, the real command tree and events.
 */
class GameStartTest {
    /**
     * The UUID the test API server knows for the main test player; joining with it lets lookups go
     * by UUID.
     */
    private static final String KAIRO = "3f6c2a1e-8b4d-4c2a-9e1f-5a7b8c9d0e1f";
    /**
     * A "key" line presses the key bound under this translation key.
     */
    private static final String KEY = "key talnotro_tiertagger.keybind.gamemode";

    @Test
    void startLoadsModesAndRegistersCommandsAndKey() throws Exception {
        try (GameSession game = new GameSession("{}")) {
            // Start-up logs how many modes loaded and their ids in API order; only the prefix is
            // matched.
            game.await("Found 12 LucTierList modes: [crystalpvp, sword, uhc");
            game.send("keys", "[key] talnotro_tiertagger.keybind.gamemode");
            // With default settings the priority begins with Crystal PvP, then Sword.
            game.send("/luctiers", "[chat] [LucTiers] Current priority: Crystal PvP Sword");
        }
    }

    @Test
    void currentPriorityListsOnlyEnabledGroupsOrNone() throws Exception {
        try (GameSession game = new GameSession("{\"lucTier\": false}")) {
            // With LucTier off only the LucSubTier modes are listed.
            game.send("/luctiers", "Current priority: Crystal Eval Diamond SMP");
        }
        try (GameSession game = new GameSession("{\"lucTier\": false, \"lucSubTier\": false}")) {
            // With both groups off the priority prints as "none".
            game.send("/luctiers", "Current priority: none");
        }
    }

    @Test
    void modeAliasGoesToTopAndIsSavedUnlessTheApiLacksIt() throws Exception {
        try (GameSession game = new GameSession("{}")) {
            // The alias npot resolves to nethpot and moves to the front; the other modes shift
            // down one place, as the saved list shows.
            game.send("/luctiers npot", "Top priority set to Netherite Pot");
            assertTrue(game.config().contains("\"modePriority\":[\"nethpot\",\"crystalpvp\",\"sword\""));
            game.send("/luctiers", "Current priority: Netherite Pot Crystal PvP");
            // creeper gets the mod's own error, while nosuchmode is rejected by the command tree's
            // parser before the mod sees it.
            game.send("/luctiers creeper", "[error] Unknown LucTierList mode: creeper");
            game.send("/luctiers nosuchmode", "[error] Unknown or incomplete command");
        }
    }

    @Test
    void clearCacheDropsCachedTiers() throws Exception {
        try (GameSession game = new GameSession("{}")) {
            game.send("join Kairo " + KAIRO);
            // until waits for the join's lookup to be answered before clearing.
            game.until("tab", "[tab] ✦HT1 ⚔LT2· Kairo");
            game.send("/luctiers clearcache", "[LucTiers] Cache cleared.");
            // After clearing, the tab line shows the bare name again.
            game.send("tab", "[tab] Kairo");
        }
    }

    @Test
    void playerCommandAnswersFromCacheForPlayersInWorldElseSearches() throws Exception {
        try (GameSession game = new GameSession("{}")) {
            // A hyphenless UUID is searched like a name; the header echoes the query as typed.
            game.send("/luctiers player 5e4d3c2b1a094f8eb7d6c5b4a3928170", "[LucTiers] Searching...");
            game.await("=== LucTierList rankings for 5e4d3c2b1a094f8eb7d6c5b4a3928170 ===");
            game.await("✧ Crystal Eval: HT1");
            // A 404 from the API is reported as not found.
            game.send("/luctiers player Nobody1", "[error] Could not find player Nobody1");

            game.send("join Kairo " + KAIRO);
            game.until("tab", "⚔LT2· Kairo");
            // With the API gone only the cache can answer.
            game.api.stop();
            // The uppercase query still finds the in-world player, and with the server stopped the
            // answer can only come from the cache.
            game.send("/luctiers player KAIRO", "=== LucTierList rankings for KAIRO ===");
            game.await("⚔ Sword: LT2 (peak: LT1)");
        }
    }

    @Test
    void tierSearchPrintsTheWholeProfile() throws Exception {
        try (GameSession game = new GameSession("{}")) {
            // A lowercase name matches, while the header shows the name the API returns.
            game.send("/tiersearch kairo", "[LucTiers] Kairo");
            game.await("Region: EU");
            game.await("Points: 420 (Legend)");
            game.await("Global rank: #3");
            game.await("✦ Crystal PvP: HT1 #2");
            game.await("⚔ Sword: LT2 (peak: LT1) #14");
            game.send("/tiersearch Velmyr", "♥ UHC: RHT3");
            // A 404 from the API is reported as not found.
            game.send("/tiersearch Nobody1", "[error] Could not find player Nobody1");
        }
    }

    @Test
    void modeKeyMovesTheNextModeToTheTopAndSaves() throws Exception {
        try (GameSession game = new GameSession("{}")) {
            // Each press moves the mode after the current top to the top: first Sword, then UHC,
            // following the default order crystalpvp, sword, uhc.
            game.send(KEY, "[action bar] LucTierList priority: Sword");
            // The new order is saved right after the press.
            assertTrue(game.config().contains("\"modePriority\":[\"sword\",\"crystalpvp\""));
            game.send(KEY, "[action bar] LucTierList priority: UHC");
        }
    }

    @Test
    void nametagShowsTopTwoTiersAndIsShownWhileTheFeatureIsOn() throws Exception {
        try (GameSession game = new GameSession("{}")) {
            game.send("join Kairo " + KAIRO);
            // The nametag shows the player's top two tiers before the name.
            game.until("nametag Kairo", "[nametag] ✦HT1 ⚔LT2· Kairo");
            // The game hides the local player's own nametag; the feature shows it.
            game.send("nametag Player", "[nametag] Player");
        }
        try (GameSession game = new GameSession("{\"nameTag\": false}")) {
            game.send("join Kairo " + KAIRO);
            game.until("tab", "⚔LT2· Kairo");
            // With nameTag off the other player's nametag is plain, though tab still tags it.
            game.send("nametag Kairo", "[nametag] Kairo");
            // With the feature off, the local player's own nametag is hidden again.
            game.send("nametag Player", "[nametag] (hidden)");
        }
    }

    @Test
    void tabListTagsPlayersTheApiKnowsOnlyByName() throws Exception {
        try (GameSession game = new GameSession("{}")) {
            // Joining without a UUID makes the lookup go by name only.
            game.send("join Velmyr");
            game.until("tab", "[tab] ♥RHT3 ⚗MT4· Velmyr");
        }
    }

    @Test
    void sidebarTagsNamesWithSortPrefixes() throws Exception {
        try (GameSession game = new GameSession("{}")) {
            // "score" sets a sidebar entry; names with a leading digit still get their tags.
            game.send("score 1Brisk_01 7");
            game.send("score Tamsin 2");
            game.until("sidebar", "[sidebar] ⚚LT3 ♦HT5· 1Brisk_01 7");
            game.until("sidebar", "[sidebar] ⚒LT5 ⌂MT5· Tamsin 2");
        }
    }

    @Test
    void chatTagsTheSenderAndGameMessagesWithAChatHeader() throws Exception {
        try (GameSession game = new GameSession("{}")) {
            game.send("join Kairo " + KAIRO);
            game.send("join Velmyr");
            game.until("tab", "⚔LT2· Kairo");
            game.until("tab", "⚗MT4· Velmyr");
            game.send("chat Kairo gg", "[chat] <✦HT1 ⚔LT2· Kairo> gg");
            game.send("chat Nobody1 hi", "[chat] <Nobody1> hi");
            // Game messages with a rank prefix and a » separator, or a single name before a colon,
            // count as chat headers, so the name is tagged.
            game.send("game [VIP] Velmyr » hi", "[chat] [VIP] ♥RHT3 ⚗MT4· Velmyr » hi");
            game.send("game Velmyr: yo", "[chat] ♥RHT3 ⚗MT4· Velmyr: yo");
            // Several words with no mark but the colon are no chat header.
            game.send("game hello there Velmyr: hi", "[chat] hello there Velmyr: hi");
        }
        try (GameSession game = new GameSession("{\"chat\": false}")) {
            game.send("join Kairo " + KAIRO);
            game.until("tab", "⚔LT2· Kairo");
            // With chat off, the sender's name stays untagged.
            game.send("chat Kairo gg", "[chat] <Kairo> gg");
        }
    }

    @Test
    void savedSettingsAreReadAtStartAndOldColorDefaultsMigrateOnce() throws Exception {
        // The null drops tierColorDefaultsVersion from the file, so the colour migration runs at
        // start. HT1 then moves to the value asserted below, while the custom LT1 value is kept.
        String saved = "{\"modePriority\": [\"diapot\", \"mace\"], \"tierColors\": {\"HT1\": 15252026, \"LT1\": 123456},"
                + " \"tierColorDefaultsVersion\": null}";
        try (GameSession game = new GameSession(saved)) {
            game.send("/luctiers", "Current priority: Diamond Pot Mace");
            // The profile still prints with the migrated colours.
            game.send("/tiersearch Kairo", "HT1 #2");
            // Setting a mode saves the config, so the assertions below read a file written after
            // start. Sword goes to the front and the saved modes keep their order before the rest.
            game.send("/luctiers sword", "Top priority set to Sword");
            String config = game.config();
            assertTrue(config.contains("\"modePriority\":[\"sword\",\"diapot\",\"mace\",\"crystalpvp\""), config);
            // The version is written, so the migration does not run again.
            assertTrue(config.contains("\"tierColorDefaultsVersion\":2"), config);
            assertTrue(config.contains("\"HT1\":13107200"), config);
            assertTrue(config.contains("\"LT1\":123456"), config);
        }
    }
}
