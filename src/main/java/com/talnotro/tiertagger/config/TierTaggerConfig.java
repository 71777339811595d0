/*
 * Holds the user's tier display settings: the master and per-surface toggles, the mode priority
 * list, the per-tier colour maps and the API base address. Several getters repair state when they
 * are read. getModePriority refills an empty list and merges in the default modes, and the colour
 * getters run a one-time colour migration, so callers should read through the getters rather than
 * the fields. The priority order drives getGameMode, getPriorityMode and enabledPriority, which
 * turn ids into modes through TierCache.findMode; an id it cannot resolve becomes GameMode.NONE.
 */
package com.talnotro.tiertagger.config;

import com.google.gson.internal.LinkedTreeMap;
import com.talnotro.tiertagger.TierCache;
import com.talnotro.tiertagger.model.GameMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class TierTaggerConfig implements Serializable {
    public static final int MAX_VISIBLE_TIERS = 2;

    private boolean enabled = true;
    private boolean lucTier = true;
    private boolean lucSubTier = true;
    private boolean nameTag = true;
    private boolean showRetired = true;
    private boolean showIcons = true;
    private boolean playerList = true;
    /**
     * Boxed so the value can be null; isChat and isScoreboard count null as enabled.
     */
    private Boolean chat = true;
    private Boolean scoreboard = true;
    private ArrayList<String> modePriority = defaultModePriority();
    /** RGB colour used for retired tiers. */
    private int retiredColor = 0xA2D6FF;
    /** Bumped whenever the colour defaults change so old defaults migrate once. */
    private Integer tierColorDefaultsVersion = 2;
    /**
     * Gson's LinkedTreeMap keeps insertion order, so tiers iterate from HT1 down to LT5, in the
     * order the default builders put them.
     */
    private LinkedTreeMap<String, Integer> tierColors = defaultColors();
    private LinkedTreeMap<String, Integer> tierAccentColors = defaultAccentColors();
    private String apiUrl = "https://apiv2.luctierlist.com";

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLucTier() {
        return lucTier;
    }

    public void setLucTier(boolean lucTier) {
        this.lucTier = lucTier;
    }

    public boolean isLucSubTier() {
        return lucSubTier;
    }

    public void setLucSubTier(boolean lucSubTier) {
        this.lucSubTier = lucSubTier;
    }

    public boolean isNameTag() {
        return nameTag;
    }

    public void setNameTag(boolean nameTag) {
        this.nameTag = nameTag;
    }

    public boolean isShowRetired() {
        return showRetired;
    }

    public void setShowRetired(boolean showRetired) {
        this.showRetired = showRetired;
    }

    public boolean isShowIcons() {
        return showIcons;
    }

    public void setShowIcons(boolean showIcons) {
        this.showIcons = showIcons;
    }

    public boolean isPlayerList() {
        return playerList;
    }

    public void setPlayerList(boolean playerList) {
        this.playerList = playerList;
    }

    public boolean isChat() {
        // A null flag counts as on, so only an explicit false disables chat tags.
        return chat == null || chat;
    }

    public void setChat(boolean chat) {
        this.chat = chat;
    }

    public boolean isScoreboard() {
        return scoreboard == null || scoreboard;
    }

    public void setScoreboard(boolean scoreboard) {
        this.scoreboard = scoreboard;
    }

    public int getRetiredColor() {
        return retiredColor;
    }

    public void setRetiredColor(int retiredColor) {
        this.retiredColor = retiredColor;
    }

    public LinkedTreeMap<String, Integer> getTierColors() {
        // Runs on every read, but after the first pass the version is 2 and only the two null
        // checks remain.
        migrateTierColors();
        return tierColors;
    }

    public LinkedTreeMap<String, Integer> getTierAccentColors() {
        migrateTierColors();
        return tierAccentColors;
    }

    /**
     * Does not touch the defaults version. A null passed here is replaced with defaults on the
     * next getter call.
     */
    public void setTierColors(LinkedTreeMap<String, Integer> tierColors) {
        this.tierColors = tierColors;
    }

    /** Restores every tier colour to the built-in default. */
    public void resetTierColors() {
        this.tierColors = defaultColors();
        this.tierAccentColors = defaultAccentColors();
        // Reset also sets the version, so a later getter call does not run the migration again
        // over the fresh defaults.
        this.retiredColor = 0xA2D6FF;
        this.tierColorDefaultsVersion = 2;
    }

    /**
     * Fills in / replaces tier colours for configs made before the current
     * default colour version. A value the user deliberately tuned away from
     * the old default is kept.
     */
    private void migrateTierColors() {
        if (tierColors == null) {
            tierColors = defaultColors();
        }
        if (tierAccentColors == null) {
            tierAccentColors = defaultAccentColors();
        }
        // Null or older version: each default tier is overwritten only if it is missing or still
        // equals the old default. For example, an HT1 stored as the old HT1 default becomes the
        // new one, but any other HT1 value is kept. Stored tiers that are not in the defaults are
        // left alone.
        if (tierColorDefaultsVersion == null || tierColorDefaultsVersion < 2) {
            LinkedTreeMap<String, Integer> old = oldDefaultColors();
            defaultColors().forEach((tier, color) -> {
                Integer current = tierColors.get(tier);
                if (current == null || current.equals(old.get(tier))) {
                    tierColors.put(tier, color);
                }
            });
            // Accent colours are replaced wholesale, with no check for user edits.
            tierAccentColors = defaultAccentColors();
            // Marks the migration done. It repeats only if a saved config still holds a lower or
            // null version.
            tierColorDefaultsVersion = 2;
        }
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    /** The single active game mode — the top entry of {@link #getModePriority()}. */
    public GameMode getGameMode() {
        // Resolves to NONE if the top id is unknown to TierCache.
        return getPriorityMode(0);
    }

    public ArrayList<String> getModePriority() {
        // Null or empty lists fall back to the full default order.
        if (modePriority == null || modePriority.isEmpty()) {
            modePriority = defaultModePriority();
        }
        // Make sure every default game mode is present exactly once, keeping
        // the saved order and appending any default modes that are missing.
        var merged = new LinkedHashSet<>(modePriority);
        // LinkedHashSet keeps each id's first position and drops repeats, including repeated NONE
        // placeholders. Missing defaults are added in their default order. For example, [uhc,
        // sword, uhc] becomes [uhc, sword, crystalpvp, axe, smp, ...].
        merged.addAll(defaultModePriority());
        // The rebuilt list is stored and returned, so callers that change the returned list change
        // this config until the next call rebuilds it.
        modePriority = new ArrayList<>(merged);
        return modePriority;
    }

    /**
     * The priority slot's mode, or {@link GameMode#NONE} for an out-of-range
     * or unassigned slot.
     */
    public GameMode getPriorityMode(int index) {
        var priority = getModePriority();
        if (index < 0 || index >= priority.size()) {
            return GameMode.NONE;
        }
        String id = priority.get(index);
        // The NONE placeholder is caught here, before it is looked up.
        if (GameMode.NONE.id().equals(id)) {
            return GameMode.NONE;
        }
        // Known-looking ids that TierCache cannot find also map to NONE.
        return TierCache.findMode(id).orElse(GameMode.NONE);
    }

    public void setPriorityMode(int index, String modeId) {
        var priority = getModePriority();
        // Pads with NONE ids so that index is a valid slot before set.
        while (priority.size() <= index) {
            priority.add(GameMode.NONE.id());
        }
        // A mode already at another slot swaps places with the one it replaces, so neither is lost.
        int existing = priority.indexOf(modeId);
        if (existing >= 0) priority.set(existing, priority.get(index));
        priority.set(index, modeId);
    }

    /** Promotes the chosen mode to the top of the priority. */
    public void preferMode(String modeId) {
        var priority = getModePriority();
        // Matching is case-insensitive, so any casing of the id is removed before the id is
        // inserted at the front. For example, [sword, uhc] becomes [uhc, sword].
        priority.removeIf(id -> id.equalsIgnoreCase(modeId));
        priority.add(0, modeId);
    }

    /** Whether a mode's API group is enabled for display. */
    public boolean isModeEnabled(GameMode mode) {
        // Only the two API groups are checked. Any mode in neither group is hidden.
        if (mode == null || mode.isNone()) return false;
        if (mode.isLucTier()) return lucTier;
        if (mode.isLucSubTier()) return lucSubTier;
        return false;
    }

    public List<String> enabledPriority() {
        // Unknown ids become NONE and are filtered out. distinct drops ids that repeat after
        // mapping. Stream.toList returns an unmodifiable list.
        return getModePriority().stream()
                .map(id -> TierCache.findMode(id).orElse(GameMode.NONE))
                .filter(this::isModeEnabled)
                .map(GameMode::id)
                .distinct()
                .toList();
    }

    private static ArrayList<String> defaultModePriority() {
        // Copied into an ArrayList because List.of is immutable and the priority list is changed
        // in place.
        return new ArrayList<>(List.of(
                "crystalpvp",
                "sword",
                "uhc",
                "axe",
                "smp",
                "mace",
                "nethpot",
                "diapot",
                "crystaleval",
                "diamondsmp",
                "cart",
                "bow",
                "creeper"
        ));
    }

    private static LinkedTreeMap<String, Integer> defaultColors() {
        LinkedTreeMap<String, Integer> colors = new LinkedTreeMap<>();

        colors.put("HT1", 0xC80000);
        colors.put("LT1", 0xFF0000);
        colors.put("HT2", 0xFF56EC);
        colors.put("LT2", 0xFF8BF2);
        colors.put("HT3", 0x4225FF);
        colors.put("LT3", 0x7C68FF);
        colors.put("HT4", 0x33FFEE);
        colors.put("MT4", 0x7AFFF4);
        colors.put("LT4", 0xB8FFF9);
        colors.put("HT5", 0x585858);
        colors.put("MT5", 0x7C7C7C);
        colors.put("LT5", 0xA2A2A2);
        return colors;
    }

    /** Lighter accent shade for each tier. */
    private static LinkedTreeMap<String, Integer> defaultAccentColors() {
        var colors = new LinkedTreeMap<String, Integer>();
        colors.put("HT1", 0xBD7979);
        colors.put("LT1", 0xFFBCBC);
        colors.put("HT2", 0xFFCFF9);
        colors.put("LT2", 0xFFBDF7);
        colors.put("HT3", 0x9685FF);
        colors.put("LT3", 0xA99CFF);
        colors.put("HT4", 0x82FFF7);
        colors.put("MT4", 0xA8FFF9);
        colors.put("LT4", 0xD6FFFC);
        colors.put("HT5", 0xC5C5C5);
        colors.put("MT5", 0xCCCCCC);
        colors.put("LT5", 0xCFCFCF);
        return colors;
    }

    /** Previous defaults, used to detect unmodified values during migration. */
    private static LinkedTreeMap<String, Integer> oldDefaultColors() {
        LinkedTreeMap<String, Integer> colors = new LinkedTreeMap<>();
        colors.put("HT1", 0xE8BA3A);
        colors.put("LT1", 0xD5B355);
        colors.put("HT2", 0xC4D3E7);
        colors.put("LT2", 0xA0A7B2);
        colors.put("HT3", 0xF89F5A);
        colors.put("LT3", 0xC67B42);
        colors.put("HT4", 0x81749A);
        colors.put("MT4", 0x74658F);
        colors.put("LT4", 0x655B79);
        colors.put("HT5", 0x8F82A8);
        colors.put("MT5", 0x7A6D91);
        colors.put("LT5", 0x655B79);
        return colors;
    }
}
