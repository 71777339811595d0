/*
 * Tests the rules behind the tags, commands and screens against a local API server: a ranking's
 * text with or without its peak, a profile's point title and best-first tier order, how mode
 * priority is merged and filtered, and the one-time migration of old colour defaults. The server
 * and the mode list are set up once before all tests, because getSortedTiers looks each mode id up
 * in TierCache.
 */
package com.talnotro.tiertagger;

import com.talnotro.tiertagger.config.TierTaggerConfig;
import com.talnotro.tiertagger.model.PlayerInfo;
import com.talnotro.tiertagger.model.PlayerInfo.Ranking;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.api.TierListApiServer;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The rules the tags, commands and screens rest on: tier labels, profiles, mode priority and colour migration. */
class TierRulesTest {
    private static TierListApiServer api;

    @BeforeAll
    static void loadModes() throws Exception {
        // Port 0 lets the server take any free port, which port() then reports for the URL.
        api = new TierListApiServer(0);
        // The URL has to be set before TierCache.init, since PlayerInfo.fetch reads apiUrl from
        // the config on each request.
        TierTagger.getManager().getConfig().setApiUrl("http://127.0.0.1:" + api.port());
        TierCache.init();
    }

    @AfterAll
    static void stop() {
        api.stop();
    }

    /**
     * getString flattens the component to plain text, so these asserts check wording and not
     * colour.
     */
    private static String text(Ranking ranking, boolean showPeak) {
        return TierTagger.getRankingText(ranking, showPeak).getString();
    }

    @Test
    void rankingTextShowsBetterPeaksAndRetiredPeaks() {
        // HT1 is 3 and LT1 is 5 in comparableTier terms; here the current LT2 is 8 and the LT1
        // peak is 5, so the better peak is shown.
        assertEquals("LT2 (peak: LT1)", text(new Ranking(2, 2, 1, 2, false, 0), true));
        assertEquals("LT2", text(new Ranking(2, 2, 1, 2, false, 0), false));
        // The current MT4 is 4*3+1=13 and the HT5 peak is 15, a worse peak, so it is left out.
        assertEquals("MT4", text(new Ranking(4, 1, 5, 0, false, 0), true));
        assertEquals("HT1", text(new Ranking(1, 0, null, null, false, 0), true));
        // Retired with a full HT3 peak, it expects the peak with an R in place of the current LT4;
        // with peakPos missing (next line) it expects plain LT4.
        assertEquals("RHT3", text(new Ranking(4, 2, 3, 0, true, 0), true));
        assertEquals("LT4", text(new Ranking(4, 2, 3, null, true, 0), true));
    }

    @Test
    void profileTitlesPointsAndSortsTiersBestFirst() {
        Ranking ht1 = new Ranking(1, 0, null, null, false, 0);
        Ranking lt2 = new Ranking(2, 2, null, null, false, 0);
        Ranking ht3 = new Ranking(3, 0, null, null, false, 0);
        // comparableTier gives 3 for ht1, 8 for lt2 and 9 for ht3, so "gone", which has no loaded
        // mode and gets a null mode, sorts last; Arrays.asList is used because List.of rejects the
        // null.
        PlayerInfo info = new PlayerInfo("x", "X", "EU", 400, 0, Map.of("sword", lt2, "gone", ht3, "crystalpvp", ht1));
        assertEquals(Arrays.asList("crystalpvp", "sword", null),
                info.getSortedTiers().stream().map(n -> n.mode() == null ? null : n.mode().id()).toList());
        // PointInfo is scanned from the highest minimum down: 400 reaches Legend, 399 stops at
        // Veteran (250), 10 is Rookie and 9 falls to Unranked (0).
        assertEquals(List.of("Legend", "Veteran", "Rookie", "Unranked"),
                List.of(400, 399, 10, 9).stream().map(points -> new PlayerInfo("x", "X", "EU", points, 0, Map.of())
                        .getPointInfo().getTitle()).toList());
    }

    @Test
    void priorityMergesDefaultsAndFiltersDisabledGroups() {
        TierTaggerConfig config = TierTagger.GSON.fromJson("{\"modePriority\": [\"mace\", \"sword\", \"mace\"]}", TierTaggerConfig.class);
        // The duplicate mace is kept once, the given ids come first and the remaining defaults
        // follow, 13 in all.
        assertEquals(List.of("mace", "sword", "crystalpvp", "uhc"), config.getModePriority().subList(0, 4));
        assertEquals(13, config.getModePriority().size());

        // The id is given in upper case and sword still moves to the front.
        config.preferMode("SWORD");
        assertEquals(List.of("sword", "mace", "crystalpvp"), config.enabledPriority().subList(0, 3));
        config.setLucTier(false);
        assertEquals(List.of("crystaleval", "diamondsmp", "cart", "bow"), config.enabledPriority());
    }

    @Test
    void oldColorDefaultsMigrateOnceAndTunedColorsStay() {
        TierTaggerConfig old = TierTagger.GSON.fromJson(
                "{\"tierColorDefaultsVersion\": 1, \"tierColors\": {\"HT1\": 15252026, \"LT1\": 123}, \"tierAccentColors\": {\"HT1\": 1}}",
                TierTaggerConfig.class);
        assertEquals(0xC80000, old.getTierColors().get("HT1"));
        assertEquals(123, old.getTierColors().get("LT1"));
        assertEquals(0xFF56EC, old.getTierColors().get("HT2"));
        assertEquals(0xBD7979, old.getTierAccentColors().get("HT1"));
        // Migrated once: from then on an old default value is the user's choice.
        old.getTierColors().put("HT1", 15252026);
        assertEquals(15252026, old.getTierColors().get("HT1"));
    }
}
