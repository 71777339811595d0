package com.talnotro.tiertagger.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talnotro.tiertagger.TierCache;
import com.talnotro.tiertagger.TierTagger;

import java.net.http.HttpClient;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jetbrains.annotations.Nullable;

/**
 * A LucTierList mode, such as crystalpvp, from one of the API's two groups: LucTier or LucSubTier.
 */
public record GameMode(String id, String title, @Nullable String group, Optional<Character> icon) {
    public static final String LUC_TIER = "LucTier";
    public static final String LUC_SUB_TIER = "LucSubTier";
    public static final GameMode NONE = new GameMode("none", "None");

    /** A mode outside both groups and without an icon, as for an id the API no longer lists. */
    public GameMode(String id, String title) {
        this(id, title, null, Optional.empty());
    }

    public boolean isNone() {
        return NONE.id().equals(id);
    }

    public boolean isLucTier() {
        return LUC_TIER.equals(group);
    }

    public boolean isLucSubTier() {
        return LUC_SUB_TIER.equals(group);
    }

    /** The title in its group's colour, after the icon when asked for and present. */
    public MutableComponent asStyled(boolean withIcon) {
        MutableComponent text = Component.empty();
        if (withIcon && icon.isPresent())
            text.append(Component.literal(icon.get() + " "));

        return text.append(Component.literal(title).withStyle(isLucSubTier() ? ChatFormatting.AQUA : ChatFormatting.GOLD));
    }

    /** The loaded modes of the two groups, in the order the API listed them. */
    public static List<GameMode> lucModes() {
        return TierCache.getGamemodes().stream()
                .filter(mode -> mode.isLucTier() || mode.isLucSubTier())
                .toList();
    }

    /**
     * GET {apiUrl}/v1/modes answers {"LucTier": [mode…], "LucSubTier": [mode…]}, each mode being
     * {"id": "sword", "title": "Sword", "icon": "…"} with an optional one-char icon.
     */
    public static CompletableFuture<List<GameMode>> fetchGamemodes(HttpClient client) {
        return PlayerInfo.fetch(client, "/v1/modes").thenApply(body -> {
            if (body == null)
                throw new IllegalStateException("The API lists no modes");

            JsonObject groups = TierTagger.GSON.fromJson(body, JsonObject.class);
            List<GameMode> modes = new ArrayList<>();
            for (String group : List.of(LUC_TIER, LUC_SUB_TIER)) {
                if (!groups.has(group))
                    continue;

                for (JsonElement element : groups.getAsJsonArray(group)) {
                    JsonObject mode = element.getAsJsonObject();
                    Optional<Character> icon = mode.has("icon") && !mode.get("icon").getAsString().isEmpty()
                            ? Optional.of(mode.get("icon").getAsString().charAt(0))
                            : Optional.empty();
                    modes.add(new GameMode(mode.get("id").getAsString(), mode.get("title").getAsString(), group, icon));
                }
            }
            return modes;
        });
    }
}
