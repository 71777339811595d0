package com.talnotro.tiertagger;

import com.talnotro.tiertagger.model.GameMode;
import com.talnotro.tiertagger.model.PlayerInfo;
import com.talnotro.tiertagger.model.PlayerInfo.Ranking;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

/**
 * Caches tier data.
 */
public class TierCache {
	/**
	 * Cache lifetime used when a player is being looked up.
	 */
	private static final long CACHE_TTL_MS = Duration.ofMinutes(35).toMillis();

	/**
	 * Cooldown used after request failures to avoid hammering the API.
	 */
	private static final long TRANSIENT_ERROR_BACKOFF_MS = Duration.ofSeconds(45).toMillis();

	/**
	 * Available game modes
	 */
	private static final List<GameMode> GAMEMODES = new ArrayList<>();

	/**
	 * Player UUID to cache entry
	 */
	private static final Map<UUID, CacheEntry> TIERS = new ConcurrentHashMap<>();

	/**
	 * Player name to cache entry
	 */
	private static final Map<String, CacheEntry> NAME_TIERS = new ConcurrentHashMap<>();

	/**
	 * Valid Minecraft usernames, and names that are usually internal/non-player labels.
	 */
	private static final Pattern LOOKUP_NAME = Pattern.compile("[A-Za-z0-9_]{3,16}");
	private static final Set<String> BLOCKED_LOOKUP_NAMES = Set.of(
		"chat", "lobby", "practice", "sandbox", "reason", "tips", "system", "server", "staff", "global", "tab", "npc"
	);

	/**
	 * Global API backoff shared across entries so one outage does not make every visible player retry at once.
	 */
	private static volatile long apiBackoffUntil = 0;

	/**
	 * Fetches the available modes.
	 */
	public static void init() {
		try {
			// If the fetch fails, the list stays empty, and getGamemodes falls back to NONE.
			GAMEMODES.clear();
			GAMEMODES.addAll(GameMode.fetchGamemodes(TierTagger.getClient()).get());
			TierTagger.getLogger().info("Found {} LucTierList modes: {}", GAMEMODES.size(),
				GAMEMODES.stream().map(GameMode::id).toList());
		} catch (ExecutionException e) {
			TierTagger.getLogger().error("Failed to load LucTierList modes!", e);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that get() cleared.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * @return the mode list, or a singleton list of {@link GameMode#NONE} when
	 *         no modes were loaded
	 */
	public static List<GameMode> getGamemodes() {
		if (GAMEMODES.isEmpty()) {
			return Collections.singletonList(GameMode.NONE);
		}
		return GAMEMODES;
	}

	/**
	 * Gets all the available game modes for configuration; always includes
	 * the "None" option
	 * 
	 * @return the list of game modes to show when searching for preferences
	 */
	public static List<GameMode> getPreferenceGamemodes() {
		List<GameMode> modes = new ArrayList<>();
		modes.add(GameMode.NONE); // Guaranteed valid 'mode'
		modes.addAll(GAMEMODES);
		return modes;
	}

	/**
	 * Gets the tier for a player for all gamemodes
	 * 
	 * @param uuid the player's UUID
	 * @return the tiers for the player, if loaded
	 */
	public static Optional<Map<String, Ranking>> getPlayerRankings(UUID uuid) {
		// Every UUID gets an entry, but non-version-4 ones are never fetched, so they stay empty.
		CacheEntry entry = TIERS.computeIfAbsent(uuid, ignored -> new CacheEntry());
		// Only version 4 UUIDs are looked up.
		if (uuid.version() == 4 && entry.shouldRefresh()) {
			refresh(uuid, entry);
		}
		return entry.rankings();
	}

	/**
	 * Gets the tier for a player for all gamemodes
	 * 
	 * @param name the player's name
	 * @return the tiers for the player, if loaded
	 */
	public static Optional<Map<String, Ranking>> getPlayerRankings(String name) {
		String normalizedName = normalizeName(name);
		// Rejected names return before an entry is created, so labels never fill the cache.
		if (!isLookupCandidate(normalizedName)) {
			return Optional.empty();
		}
		CacheEntry entry = NAME_TIERS.computeIfAbsent(normalizedName, ignored -> new CacheEntry());
		if (entry.shouldRefresh()) {
			refresh(name, entry);
		}
		return entry.rankings();
	}

	/**
	 * Searches for a player and returns their rankings.
	 * 
	 * @param query the player name or UUID
	 * @return the player info from LucTierList
	 */
	public static CompletableFuture<PlayerInfo> searchPlayer(String query) {
		return PlayerInfo.search(TierTagger.getClient(), query).thenApply(p -> {
			UUID uuid = parseUUID(p.uuid());
			CacheEntry ready = CacheEntry.ready(Optional.of(p.rankings()));
			// Put this into the cache so it doesn't need to be looked up again
			TIERS.put(uuid, ready);
			NAME_TIERS.put(normalizeName(query), ready);
			NAME_TIERS.put(normalizeName(p.name()), ready);
			return p;
		});
	}

	/**
	 * Clears the UUID and name tier caches
	 */
	public static void clearCache() {
		TIERS.clear();
		NAME_TIERS.clear();
	}

	/**
	 * Gets the next game mode, for keybind
	 * 
	 * @param current the current game mode
	 * @return the next game mode
	 */
	public static GameMode findNextMode(GameMode current) {
		if (GAMEMODES.isEmpty()) {
			return GameMode.NONE;
		}
		// indexOf gives -1 for a mode not in the list, which wraps to the first mode. With 3
		// modes, index 2 goes to (2+1)%3 = 0.
		return GAMEMODES.get((GAMEMODES.indexOf(current) + 1) % GAMEMODES.size());
	}

	/**
	 * Attempts to find the matching GameMode object for a string of its ID
	 * 
	 * @param id the ID to find
	 * @return the optional containing the game mode if found, or empty
	 */
	public static Optional<GameMode> findMode(String id) {
		return GAMEMODES.stream().filter(m -> m.id().equalsIgnoreCase(id)).findFirst();
	}

	/**
	 * Attempts to find the matching GameMode object for a string of its ID. If the
	 * game mode no longer exists, returns a non-empty temporary object.
	 * 
	 * @param id the ID to find
	 * @return the game mode if found, or a temporary game mode
	 */
	public static GameMode findModeOrUgly(String id) {
		// A mode built from the id alone keeps a saved preference usable after the mode
		// disappears.
		return findMode(id).orElseGet(() -> new GameMode(id, id));
	}

	/**
	 * Attempts to query the LucTierList API for a player and refresh their tiers in
	 * the cache if a new response is found. A refresh failure keeps the
	 * existing tiers instead of emptying an already visible entity.
	 * 
	 * @param uuid the UUID to find
	 * @param entry the cache entry to update
	 */
	private static void refresh(UUID uuid, CacheEntry entry) {
		// shouldRefresh and startRefresh are separate locked calls, so this re-check keeps two
		// callers from both starting a request.
		if (!entry.startRefresh()) {
			return;
		}
		// This must come after startRefresh, since deferRefreshUntil also clears the refreshing
		// flag.
		if (deferIfApiBackedOff(entry)) {
			return;
		}
		PlayerInfo.getRankings(TierTagger.getClient(), uuid).thenAccept(rankings -> {
			entry.finishRefresh(Optional.ofNullable(rankings));
		}).exceptionally(t -> {
			handleRefreshFailure(entry, t);
			return null;
		});
	}

	/**
	 * Attempts to query the LucTierList API for a player and refresh their tiers in
	 * the cache if a new response is found. A refresh failure keeps the
	 * existing tiers instead of emptying an already visible entity.
	 * 
	 * @param name the name to find
	 * @param entry the cache entry to update
	 */
	private static void refresh(String name, CacheEntry entry) {
		if (!entry.startRefresh()) {
			return;
		}
		if (deferIfApiBackedOff(entry)) {
			return;
		}
		PlayerInfo.search(TierTagger.getClient(), name).thenAccept(info -> {
			Optional<Map<String, Ranking>> rankings = Optional.ofNullable(info.rankings());
			entry.finishRefresh(rankings);
			// The name keys get a fresh ready entry, which replaces the entry passed in under the
			// queried name.
			CacheEntry ready = CacheEntry.ready(rankings);
			NAME_TIERS.put(normalizeName(name), ready);
			NAME_TIERS.put(normalizeName(info.name()), ready);
			try {
				// A bad uuid must not fail the callback after the name entries are stored.
				TIERS.put(parseUUID(info.uuid()), ready);
			} catch (Exception ignored) {
				// Presumably invalid UUID.
			}
		}).exceptionally(t -> {
			// A missing player is cached as empty for the full TTL without touching the global
			// backoff. Unknown names therefore don't pause lookups for everyone.
			if (PlayerInfo.isNotFound(t)) {
				entry.finishRefresh(Optional.empty());
			} else {
				handleRefreshFailure(entry, t);
			}
			return null;
		});
	}

	private static boolean deferIfApiBackedOff(CacheEntry entry) {
		long backoffUntil = apiBackoffUntil;
		// The volatile field is read once, so the check and the deferral use the same deadline.
		if (System.currentTimeMillis() >= backoffUntil) {
			return false;
		}
		entry.deferRefreshUntil(backoffUntil);
		return true;
	}

	private static void handleRefreshFailure(CacheEntry entry, Throwable t) {
		long retryAt = System.currentTimeMillis() + TRANSIENT_ERROR_BACKOFF_MS;
		// Keeps the later deadline when several failures overlap.
		apiBackoffUntil = Math.max(apiBackoffUntil, retryAt);
		entry.deferRefreshUntil(retryAt);
		TierTagger.getLogger().debug("LucTierList API lookup paused briefly after refresh failure", t);
	}

	/**
	 * Parses a string representation of a UUID into the form that the game uses.
	 * Version 4 UUIDs are normally in the form
	 * "ffffffff-ffff-4fff-afff-ffffffffffff", but some third party tools instead
	 * use the form "ffffffffffff4fffafffffffffffffff".
	 * 
	 * @param uuid the string representation of a UUID
	 * @return the UUID to use with the game (and hence cache)
	 */
	private static UUID parseUUID(String uuid) {
		try {
			return UUID.fromString(uuid);
		} catch (Exception e) {
			// Presumably the weird form without hyphens.
			long mostSignificant = Long.parseUnsignedLong(uuid.substring(0, 16), 16);
			long leastSignificant = Long.parseUnsignedLong(uuid.substring(16), 16);
			return new UUID(mostSignificant, leastSignificant);
		}
	}

	private static boolean isLookupCandidate(String name) {
		if (name == null || !LOOKUP_NAME.matcher(name).matches()) {
			return false;
		}
		// The blocked set and prefixes are lower case, so comparison uses the normalized form.
		String lower = normalizeName(name);
		return !BLOCKED_LOOKUP_NAMES.contains(lower)
			&& !lower.startsWith("tab_")
			&& !lower.startsWith("npc_");
	}

	private static String normalizeName(String name) {
		// null becomes "", which fails the name pattern.
		return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
	}

	/**
	 * Per-lookup state. fetchedAt of 0 means never loaded, refreshing marks an in-flight request,
	 * and retryAfter holds a backoff deadline. All access goes through synchronized methods
	 * because API callbacks finish on other threads.
	 */
	private static class CacheEntry {
		private Optional<Map<String, Ranking>> rankings = Optional.empty();
		private long fetchedAt = 0;
		private long retryAfter = 0;
		private boolean refreshing = false;

		/**
		 * Stamping fetchedAt prevents another fetch until the TTL passes.
		 */
		static CacheEntry ready(Optional<Map<String, Ranking>> rankings) {
			CacheEntry entry = new CacheEntry();
			entry.rankings = rankings;
			entry.fetchedAt = System.currentTimeMillis();
			return entry;
		}

		synchronized Optional<Map<String, Ranking>> rankings() {
			return this.rankings;
		}

		/**
		 * Entries that were never loaded refresh at once; loaded ones refresh every 35 minutes,
		 * unless a backoff is pending.
		 */
		synchronized boolean shouldRefresh() {
			long now = System.currentTimeMillis();
			return !this.refreshing
				&& now >= this.retryAfter
				&& (this.fetchedAt == 0 || now - this.fetchedAt >= CACHE_TTL_MS);
		}

		synchronized boolean startRefresh() {
			if (this.refreshing) {
				return false;
			}
			this.refreshing = true;
			return true;
		}

		synchronized void finishRefresh(Optional<Map<String, Ranking>> rankings) {
			this.rankings = rankings;
			this.fetchedAt = System.currentTimeMillis();
			this.retryAfter = 0;
			this.refreshing = false;
		}

		/**
		 * Clearing refreshing lets shouldRefresh pass again once retryAfter is reached. Math.max
		 * never shortens an existing deferral.
		 */
		synchronized void deferRefreshUntil(long retryAt) {
			this.retryAfter = Math.max(this.retryAfter, retryAt);
			this.refreshing = false;
		}
	}

	private TierCache() {
	}
}
