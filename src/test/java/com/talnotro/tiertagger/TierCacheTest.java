/*
 * Runs TierCache inside the test JVM against one TierListApiServer on a free port. The cache is
 * static, so the tests share it and run in a fixed order. A lookup returns an empty Optional until
 * its async answer is cached, so answered polls the way each frame would. The last test points
 * apiUrl at a closed port to start the global backoff, so it must run after the others.
 */
package com.talnotro.tiertagger;

import com.talnotro.tiertagger.model.PlayerInfo.Ranking;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stubs.api.TierListApiServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Tier lookups against the API replacement. The backoff test runs last, since the backoff is global. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TierCacheTest {
    private static TierListApiServer api;
    private static String apiUrl;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the server pick a free port, which port() then reports.
        api = new TierListApiServer(0);
        apiUrl = "http://127.0.0.1:" + api.port();
        TierTagger.getManager().getConfig().setApiUrl(apiUrl);
        // init runs only after apiUrl points at the test server.
        TierCache.init();
    }

    @AfterAll
    static void stop() {
        api.stop();
    }

    /** Asks until the lookup is answered, as each frame asks again. */
    private static Map<String, Ranking> answered(Supplier<Optional<Map<String, Ranking>>> lookup) throws InterruptedException {
        // 200 tries 25 ms apart give the lookup about 5 seconds.
        for (int i = 0; i < 200; i++) {
            Optional<Map<String, Ranking>> rankings = lookup.get();
            if (rankings.isPresent())
                return rankings.get();
            Thread.sleep(25);
        }
        throw new AssertionError("Never answered");
    }

    @Test
    @Order(1)
    void lookupsByUuidByNameAndSearchesAreAnswered() throws Exception {
        UUID kairo = UUID.fromString("3f6c2a1e-8b4d-4c2a-9e1f-5a7b8c9d0e1f");
        assertEquals(1, answered(() -> TierCache.getPlayerRankings(kairo)).get("crystalpvp").tier());
        // A name lookup ignores case.
        assertEquals(4, answered(() -> TierCache.getPlayerRankings("VELMYR")).get("nethpot").tier());
        // get blocks until the search answers; a UUID without hyphens is accepted.
        assertEquals(1, TierCache.searchPlayer("a1b2c3d4e5f64a7b8c9d0e1f2a3b4c5d").get().rankings().get("nethpot").pos());
    }

    @Test
    @Order(2)
    void unknownNamesAreCachedEmptyWithoutPausingAndLabelsAreNeverLookedUp() throws Exception {
        assertTrue(TierCache.getPlayerRankings("Nobody1").isEmpty());
        Thread.sleep(500);
        // A 404 is cached as empty, and the Tamsin lookup below is still answered, so a 404 does
        // not pause lookups.
        assertTrue(TierCache.getPlayerRankings("Nobody1").isEmpty());
        // The API knows a player called Lobby, but "lobby" is a label.
        assertTrue(TierCache.getPlayerRankings("Lobby").isEmpty());
        assertEquals(5, answered(() -> TierCache.getPlayerRankings("Tamsin")).get("axe").tier());
        Thread.sleep(500);
        // The label still reads empty after the wait, since it is never sent to the API.
        assertTrue(TierCache.getPlayerRankings("Lobby").isEmpty());
    }

    @Test
    @Order(3)
    void failingApiPausesLookupsAndCachedTiersStay() throws Exception {
        // Brisk_01 is cached before the API fails.
        answered(() -> TierCache.getPlayerRankings("Brisk_01"));
        TierListApiServer stopped = new TierListApiServer(0);
        // Starting and stopping a server yields a port that nothing listens on.
        stopped.stop();
        TierTagger.getManager().getConfig().setApiUrl("http://127.0.0.1:" + stopped.port());
        // This lookup cannot connect, which starts the pause.
        TierCache.getPlayerRankings("OakenLad");
        Thread.sleep(500);

        TierTagger.getManager().getConfig().setApiUrl(apiUrl);
        TierCache.getPlayerRankings("Kairo");
        Thread.sleep(1000);
        // Kairo was cached by UUID only, so this name lookup is new. Staying empty a second after
        // the URL is restored shows lookups are paused.
        assertTrue(TierCache.getPlayerRankings("Kairo").isEmpty());
        assertTrue(TierCache.getPlayerRankings("OakenLad").isEmpty());
        // Tiers cached before the failure stay available.
        assertTrue(TierCache.getPlayerRankings("Brisk_01").isPresent());
    }
}
