package com.talnotro.tiertagger.model;

import com.google.gson.reflect.TypeToken;
import com.talnotro.tiertagger.TierCache;
import com.talnotro.tiertagger.TierTagger;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import lombok.Getter;

import org.jetbrains.annotations.Nullable;

/**
 * A player's LucTierList profile. The API, at the config's apiUrl, serves:
 * <ul>
 * <li>GET /v1/player/{name or uuid}: this record as JSON, {"uuid", "name", "region", "points",
 * "overall", "rankings": {modeId: ranking}}; a name matches in any case and a UUID with or
 * without hyphens. 404 when there is no such player.</li>
 * <li>GET /v1/rankings/{uuid}: the rankings object alone; 404 when there is no such player.</li>
 * <li>GET /v1/modes: see {@link GameMode#fetchGamemodes}.</li>
 * </ul>
 * A ranking is {"tier", "pos", "peakTier", "peakPos", "retired", "leaderboardRank"}: pos 0 is
 * high, 1 middle and 2 low, the peak may be missing, and a leaderboard rank of 0 means none.
 */
public record PlayerInfo(String uuid, String name, String region, int points, int overall,
                         Map<String, Ranking> rankings) {

    public static CompletableFuture<PlayerInfo> search(HttpClient client, String query) {
        return fetch(client, "/v1/player/" + URLEncoder.encode(query, StandardCharsets.UTF_8)).thenApply(body -> {
            if (body == null)
                throw new NotFoundException(query);
            return TierTagger.GSON.fromJson(body, PlayerInfo.class);
        });
    }

    /** Completes with null when the API has no such player. */
    public static CompletableFuture<Map<String, Ranking>> getRankings(HttpClient client, UUID uuid) {
        return fetch(client, "/v1/rankings/" + uuid).thenApply(body -> body == null ? null
                : TierTagger.GSON.fromJson(body, new TypeToken<Map<String, Ranking>>() {}.getType()));
    }

    /** Whether a lookup failed because the API has no such player, rather than for any other reason. */
    public static boolean isNotFound(Throwable t) {
        for (Throwable cause = t; cause != null; cause = cause.getCause()) {
            if (cause instanceof NotFoundException)
                return true;
        }
        return false;
    }

    /** The body of a 200 answer, or null for a 404. Any other status fails the future. */
    static CompletableFuture<String> fetch(HttpClient client, String path) {
        HttpRequest request = HttpRequest.newBuilder(URI.create(TierTagger.getManager().getConfig().getApiUrl() + path))
                .timeout(Duration.ofSeconds(10))
                .GET()
                .build();
        return client.sendAsync(request, HttpResponse.BodyHandlers.ofString()).thenApply(response -> {
            if (response.statusCode() == 404)
                return null;
            if (response.statusCode() != 200)
                throw new IllegalStateException("LucTierList API answered " + response.statusCode() + " for " + path);
            return response.body();
        });
    }

    public int getRegionColor() {
        return switch (region == null ? "" : region.toUpperCase(Locale.ROOT)) {
            case "NA" -> 0xFF6B6B;
            case "EU" -> 0x6BCB77;
            case "AS" -> 0xFFD93D;
            case "SA" -> 0xFF9F45;
            case "AU" -> 0x4D96FF;
            case "ME" -> 0xC77DFF;
            case "AF" -> 0x9D6B53;
            default -> 0xAAAAAA;
        };
    }

    public PointInfo getPointInfo() {
        for (PointInfo info : PointInfo.values()) {
            if (points >= info.minPoints)
                return info;
        }
        return PointInfo.UNRANKED;
    }

    /** Best tier first; a ranking of a mode that is not loaded gets a null mode. */
    public List<NamedRanking> getSortedTiers() {
        return rankings.entrySet().stream()
                .map(e -> e.getValue().asNamed(TierCache.findMode(e.getKey()).orElse(null)))
                .sorted(Comparator.comparingInt(n -> n.ranking().comparableTier()))
                .toList();
    }

    public record Ranking(int tier, int pos, @Nullable Integer peakTier, @Nullable Integer peakPos, boolean retired,
                          int leaderboardRank) {
        /** Lower is better: HT1 is 3, LT1 is 5, HT2 is 6. */
        public int comparableTier() {
            return tier * 3 + pos;
        }

        /** As {@link #comparableTier()}, or Integer.MAX_VALUE when the peak is incomplete. */
        public int comparablePeak() {
            if (peakTier == null || peakPos == null)
                return Integer.MAX_VALUE;
            return peakTier * 3 + peakPos;
        }

        public NamedRanking asNamed(@Nullable GameMode mode) {
            return new NamedRanking(mode, this);
        }
    }

    public record NamedRanking(@Nullable GameMode mode, Ranking ranking) {
    }

    /** The title that a player's points earn, highest first. */
    @Getter
    public enum PointInfo {
        LEGEND("Legend", 400, 0xFF5555, 0xFFAAAA),
        VETERAN("Veteran", 250, 0xFFAA00, 0xFFD27F),
        CONTENDER("Contender", 100, 0xAA55FF, 0xD4AAFF),
        CHALLENGER("Challenger", 50, 0x55AAFF, 0xAAD4FF),
        ROOKIE("Rookie", 10, 0x55FF55, 0xAAFFAA),
        UNRANKED("Unranked", 0, 0xAAAAAA, 0xD3D3D3);

        private final String title;
        private final int minPoints;
        private final int color;
        private final int accentColor;

        PointInfo(String title, int minPoints, int color, int accentColor) {
            this.title = title;
            this.minPoints = minPoints;
            this.color = color;
            this.accentColor = accentColor;
        }
    }

    static class NotFoundException extends RuntimeException {
        NotFoundException(String query) {
            super("No LucTierList player " + query);
        }
    }
}
