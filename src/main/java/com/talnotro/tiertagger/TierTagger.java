/*
 * Fabric client mod code that looks up player tier rankings through TierCache and shows them as
 * colored tier labels beside player names in chat, and through the /luctiers and /tiersearch
 * commands. onInitialize calls TierCache.init and then registers the commands, two chat hooks and
 * a keybind. Signed player chat gets the tier prefix placed before the sender's name. Game
 * messages are parsed for a name before '»' or ':'. Both paths resolve a name to a UUID through
 * the tab list when they can, then call getPlayerTiers, which filters rankings by the configured
 * mode priority. All methods share the static config manager, and every change to the priority is
 * saved right away.
 */
package com.talnotro.tiertagger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnotro.tiertagger.config.TierTaggerConfig;
import com.talnotro.tiertagger.model.GameMode;
import com.talnotro.tiertagger.model.PlayerInfo;
import com.talnotro.tiertagger.model.PlayerInfo.NamedRanking;
import com.talnotro.tiertagger.model.PlayerInfo.PointInfo;
import com.talnotro.tiertagger.model.PlayerInfo.Ranking;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.net.http.HttpClient;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.loader.api.Version;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.uku3lig.ukulib.config.ConfigManager;
import net.uku3lig.ukulib.fabric.PlayerArgumentType;
import net.uku3lig.ukulib.utils.Ukutils;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TierTagger implements ModInitializer {
    public static final String MOD_ID = "talnotro-tierlist-tiertagger";
    public static final String COMMAND = "luctiers";
    public static final String SEARCH_COMMAND = "tiersearch";
    /**
     * One shared Gson instance with default settings.
     */
    public static final Gson GSON = new GsonBuilder()
            .create();

    /**
     * Matches a run of 3 to 16 name characters not touched by another name character on either
     * side, so a 17-character run such as "abcdefghijklmnopq" yields no match at all rather than a
     * 16-character piece of it.
     */
    private static final Pattern USERNAME_TOKEN = Pattern.compile("(?<![A-Za-z0-9_])[A-Za-z0-9_]{3,16}(?![A-Za-z0-9_])");
    /**
     * Used with matches() only, so the whole string must be 3 to 16 name characters; unlike
     * USERNAME_TOKEN it has no lookarounds.
     */
    private static final Pattern RAW_USERNAME = Pattern.compile("[A-Za-z0-9_]{3,16}");
    /**
     * Lower-case words that fit the username pattern but appear as chat labels or rank tags;
     * isLookupCandidate lower-cases a token before checking it against this set.
     */
    private static final Set<String> SYSTEM_CHAT_LABELS = Set.of(
            "chat", "lobby", "practice", "sandbox", "reason", "tips", "system", "server", "staff", "global",
            "user", "rank", "member", "vip", "mvp"
    );

    /**
     * Single config manager read by every static method; callers change the config in place and
     * then call saveConfig to persist it.
     */
    private static final ConfigManager<TierTaggerConfig> manager = ConfigManager
            .createDefault(TierTaggerConfig.class, MOD_ID);

    @Getter
    private static final Logger logger = LoggerFactory.getLogger(TierTagger.class);

    @Getter
    private static final HttpClient client = HttpClient.newHttpClient();

    @Getter
    @Nullable
    private static Version latestVersion = null;

    @Override
    public void onInitialize() {
        // The cache is initialised before any callback that queries it is registered.
        TierCache.init();

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registry) -> {
            dispatcher.register(commandTree());
            dispatcher.register(tierSearchCommand());
        });

        registerChatTagging();

        // The keybind has no key by default; each press moves the priority to the mode after the
        // current one and saves it.
        Ukutils.registerKeybinding(new KeyMapping("talnotro_tiertagger.keybind.gamemode", GLFW.GLFW_KEY_UNKNOWN,
                        KeyMapping.Category.register(Identifier.fromNamespaceAndPath(MOD_ID, "key"))),
                mc -> {
                    var config = manager.getConfig();
                    var nextMode = TierCache.findNextMode(config.getGameMode());
                    config.preferMode(nextMode.id());
                    manager.saveConfig();
                    if (mc.player != null)
                        mc.player.sendOverlayMessage(Component.literal("LucTierList priority: ").append(nextMode.asStyled(false)));
                });
    }

    private static void registerChatTagging() {
        // Returning false cancels vanilla display of the signed message, and the tagged copy is
        // shown instead as a client system message; returning true leaves the message untouched.
        ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
            TierTaggerConfig config = manager.getConfig();
            if (!config.isEnabled() || !config.isChat() || sender == null)
                return true;

            Component tagged = appendTierBeforeName(sender.id(), sender.name(), message);
            // Reference comparison works because the tagging methods return the very same instance
            // when the player has no tiers.
            if (tagged == message)
                return true;

            Minecraft.getInstance().gui.getChat().addClientSystemMessage(tagged);
            return false;
        });

        // Action-bar (overlay) messages are skipped; any other game message is replaced by the
        // value returned here.
        ClientReceiveMessageEvents.MODIFY_GAME.register((message, overlay) -> {
            TierTaggerConfig config = manager.getConfig();
            if (overlay || !config.isEnabled() || !config.isChat()) return message;

            return appendTierToKnownPlayerMessage(message);
        });
    }

    /**
     * /luctiers alone shows the priority, clearcache empties TierCache, player <name> prints
     * rankings, and each alias literal sets the top-priority mode.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> commandTree() {
        var root = ClientCommands.literal(COMMAND)
                .executes(TierTagger::showCurrentPriority)
                .then(ClientCommands.literal("clearcache").executes(ctx -> {
                    TierCache.clearCache();
                    ctx.getSource().sendFeedback(Component.literal("[LucTiers] Cache cleared."));
                    return 0;
                }))
                .then(ClientCommands.literal("player")
                        .then(ClientCommands.argument("player", PlayerArgumentType.player())
                                .executes(TierTagger::displayTierInfo)));

        // Several aliases can map to one mode id, e.g. /luctiers npot and /luctiers netheritepot
        // both select nethpot.
        modeAliases(root, "crystalpvp", "cpvp", "crystal", "crystalpvp");
        modeAliases(root, "sword", "sword");
        modeAliases(root, "uhc", "uhc");
        modeAliases(root, "axe", "axe");
        modeAliases(root, "smp", "smp");
        modeAliases(root, "mace", "mace");
        modeAliases(root, "nethpot", "nethpot", "netheritepot", "npot");
        modeAliases(root, "diapot", "diapot", "diamondpot", "dpot");
        modeAliases(root, "crystaleval", "crystaleval", "eval");
        modeAliases(root, "diamondsmp", "diamondsmp", "dsmp");
        modeAliases(root, "cart", "cart");
        modeAliases(root, "bow", "bow");
        modeAliases(root, "creeper", "creeper");

        return root;
    }

    private static LiteralArgumentBuilder<FabricClientCommandSource> tierSearchCommand() {
        return ClientCommands.literal(SEARCH_COMMAND)
                .then(ClientCommands.argument("player", StringArgumentType.word())
                        .executes(TierTagger::displayTierSearch));
    }

    /**
     * Each alias becomes its own literal child of root, and all of them run selectMode with the
     * same modeId.
     */
    private static void modeAliases(LiteralArgumentBuilder<FabricClientCommandSource> root, String modeId, String... aliases) {
        for (String alias : aliases) {
            root.then(ClientCommands.literal(alias).executes(ctx -> selectMode(ctx, modeId)));
        }
    }

    /**
     * Returns 0 and reports an error when TierCache does not know the id; otherwise the mode is
     * moved to the top, saved, and 1 is returned.
     */
    private static int selectMode(CommandContext<FabricClientCommandSource> ctx, String modeId) {
        GameMode mode = TierCache.findMode(modeId).orElse(GameMode.NONE);
        if (mode.isNone()) {
            ctx.getSource().sendError(Component.literal("Unknown LucTierList mode: " + modeId));
            return 0;
        }

        var config = manager.getConfig();
        config.preferMode(mode.id());
        manager.saveConfig();
        ctx.getSource().sendFeedback(Component.literal("[LucTiers] Top priority set to ").append(mode.asStyled(false)));
        return 1;
    }

    private static int showCurrentPriority(CommandContext<FabricClientCommandSource> ctx) {
        MutableComponent text = Component.literal("[LucTiers] Current priority:");

        var config = manager.getConfig();
        // Priority ids are resolved through TierCache, unknown ids are dropped, and at most
        // MAX_VISIBLE_TIERS modes are listed.
        List<GameMode> modes = config.enabledPriority().stream()
                .map(id -> TierCache.findMode(id).orElse(GameMode.NONE))
                .filter(mode -> !mode.isNone())
                .limit(TierTaggerConfig.MAX_VISIBLE_TIERS)
                .toList();

        if (modes.isEmpty()) {
            text.append(Component.literal(" none").withStyle(ChatFormatting.GRAY));
        } else {
            for (GameMode mode : modes) {
                text.append(Component.literal(" ")).append(mode.asStyled(false));
            }
        }

        ctx.getSource().sendFeedback(text);
        return 1;
    }

    public static Component appendTier(UUID uuid, Component text) {
        return appendTier(uuid, null, text);
    }

    /**
     * Puts the tier prefix and separator in front of the whole text; with no tiers it returns the
     * same text instance, which callers detect with !=.
     */
    public static Component appendTier(UUID uuid, @Nullable String name, Component text) {
        List<NamedRanking> tiers = getPlayerTiers(uuid, name);
        if (tiers.isEmpty()) {
            return text;
        }

        return buildTierPrefix(tiers).append(tierNameSeparator()).append(text);
    }

    /**
     * For each ranking it appends the mode icon (only when icons are enabled and the mode has one)
     * followed by the gradient tier label, with gray spaces between entries.
     */
    private static MutableComponent buildTierPrefix(List<NamedRanking> tiers) {
        MutableComponent prefix = Component.empty();
        for (int i = 0; i < tiers.size(); i++) {
            NamedRanking entry = tiers.get(i);
            if (i > 0) {
                prefix.append(Component.literal(" ").withStyle(ChatFormatting.GRAY));
            }

            var config = manager.getConfig();
            if (config.isShowIcons() && entry.mode() != null && entry.mode().icon().isPresent()) {
                prefix.append(Component.literal(entry.mode().icon().get().toString()));
            }

            prefix.append(getRankingText(entry.ranking(), false));
        }

        return prefix;
    }

    private static MutableComponent tierNameSeparator() {
        return Component.literal("\u00b7 ").withStyle(ChatFormatting.DARK_GRAY);
    }

    /**
     * Unlike appendTier, the prefix goes directly before the player's name inside the text, so
     * chat headers such as "[VIP] Steve" keep their rank tag in front.
     */
    private static Component appendTierBeforeName(UUID uuid, @Nullable String name, Component text) {
        List<NamedRanking> tiers = getPlayerTiers(uuid, name);
        if (tiers.isEmpty()) return text;

        return insertTierBeforeName(text, name, buildTierPrefix(tiers));
    }

    /**
     * Tab-list UUID lookup is tried first; if no online player has that name, rankings are looked
     * up by name alone.
     */
    public static Component appendTierByOnlineName(String name, Component text) {
        return findOnlineUuid(name)
                .map(uuid -> appendTier(uuid, name, text))
                .orElseGet(() -> appendTierByName(name, text));
    }

    /**
     * First pass: the first candidate found online wins. Second pass: name-only lookup, skipping
     * candidates that look scoreboard-sorted (e.g. "1Steve"), because their stripped form
     * ("Steve") is already in the list ahead of them.
     */
    public static Component appendTierByDecoratedName(String rawName, Component text) {
        List<String> candidates = lookupNameCandidates(rawName);

        for (String candidate : candidates) {
            Optional<UUID> uuid = findOnlineUuid(candidate);
            if (uuid.isPresent())
                return appendTier(uuid.get(), candidate, text);
        }

        for (String candidate : candidates) {
            if (isProbablyScoreboardSortedName(candidate))
                continue;

            Component tagged = appendTierByName(candidate, text);
            if (tagged != text)
                return tagged;
        }

        return text;
    }

    public static Component appendTierByName(String name, Component text) {
        List<NamedRanking> tiers = getPlayerTiers(null, name);
        if (tiers.isEmpty()) {
            return text;
        }

        return buildTierPrefix(tiers).append(tierNameSeparator()).append(text);
    }

    private static Component appendTierByNameBeforeName(String name, Component text) {
        List<NamedRanking> tiers = getPlayerTiers(null, name);
        if (tiers.isEmpty()) {
            return text;
        }

        return insertTierBeforeName(text, name, buildTierPrefix(tiers));
    }

    /**
     * The text is flattened into styled segments and rebuilt with the same styles, and the prefix
     * goes before the first whole-word match of the name. If no single segment contains the name,
     * e.g. because it is split across two styles, the prefix goes in front of the whole text
     * instead.
     */
    private static Component insertTierBeforeName(Component text, @Nullable String name, MutableComponent tierPrefix) {
        if (name == null || name.isBlank())
            return tierPrefix.append(tierNameSeparator()).append(text);

        MutableComponent result = Component.empty();
        // A one-element array so the visitor lambda can record that the insertion happened.
        boolean[] inserted = new boolean[] { false };
        text.visit((style, segment) -> {
            appendSegmentWithTier(result, segment, style, name, tierPrefix, inserted);
            // Returning an empty Optional makes visit continue through every segment, so the whole
            // message is copied.
            return Optional.empty();
        }, Style.EMPTY);

        if (!inserted[0])
            return tierPrefix.append(tierNameSeparator()).append(text);

        return result;
    }

    private static void appendSegmentWithTier(MutableComponent result, String segment, Style style, String name,
                                              MutableComponent tierPrefix, boolean[] inserted) {
        // Once the prefix has been inserted, later segments skip the search and are copied
        // unchanged, so only the first occurrence is tagged.
        int index = inserted[0] ? -1 : findPlayerNameIndex(segment, name);
        if (index < 0) {
            result.append(Component.literal(segment).withStyle(style));
            return;
        }

        if (index > 0)
            result.append(Component.literal(segment.substring(0, index)).withStyle(style));

        // Appending to a copy keeps the separator off tierPrefix itself.
        result.append(tierPrefix.copy().append(tierNameSeparator()));
        // Example: segment "<Steve> hi" with name "Steve" gives index 1 and is rebuilt as "<",
        // prefix plus separator, "Steve", "> hi", each text part in the segment's original style.
        result.append(Component.literal(segment.substring(index, index + name.length())).withStyle(style));

        int after = index + name.length();
        if (after < segment.length())
            result.append(Component.literal(segment.substring(after)).withStyle(style));

        inserted[0] = true;
    }

    /**
     * Only runs while connected; returns the first candidate name that produces a tag, or the
     * original message.
     */
    private static Component appendTierToKnownPlayerMessage(Component message) {
        String raw = message.getString();
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.getConnection() == null || raw.isBlank())
            return message;

        for (String candidate : extractChatNames(raw)) {
            Component tagged = findOnlineUuid(candidate)
                    .map(uuid -> appendTierBeforeName(uuid, candidate, message))
                    .orElseGet(() -> appendTierByNameBeforeName(candidate, message));
            if (tagged != message)
                return tagged;
        }

        return message;
    }

    /**
     * A '»' anywhere marks a chat header. Failing that, the text before the first ':' counts as a
     * header only if it passes looksLikeColonChatHeader. Other messages yield no names.
     */
    private static List<String> extractChatNames(String text) {
        int arrow = text.indexOf('\u00bb');
        if (arrow >= 0)
            return extractLastChatName(text.substring(0, arrow));

        int colon = text.indexOf(':');
        if (colon >= 0 && looksLikeColonChatHeader(text.substring(0, colon)))
            return extractLastChatName(text.substring(0, colon));

        return List.of();
    }

    /**
     * Takes the last token because rank tags come before the name: "[VIP] Steve " gives tokens
     * "VIP" and "Steve", and the result is ["Steve"]. It is empty if the last token is a label or
     * a tab_/npc_ name.
     */
    private static List<String> extractLastChatName(String header) {
        Matcher matcher = USERNAME_TOKEN.matcher(header);
        String last = null;
        while (matcher.find())
            last = matcher.group();

        return isLookupCandidate(last) ? List.of(last) : List.of();
    }

    /**
     * Rejects empty headers and headers over 64 characters, plus "http"/"https", so links are not
     * read as chat. With several tokens it needs some non-name, non-space character: "Tip for you"
     * has three plain words and is rejected, while "[Admin] Steve" is accepted because of its
     * brackets.
     */
    private static boolean looksLikeColonChatHeader(String header) {
        String trimmed = header.trim();
        if (trimmed.isEmpty() || trimmed.length() > 64)
            return false;

        String lower = trimmed.toLowerCase(Locale.ROOT);
        if (lower.equals("http") || lower.equals("https"))
            return false;

        Matcher matcher = USERNAME_TOKEN.matcher(trimmed);
        int tokens = 0;
        String last = null;
        while (matcher.find()) {
            tokens++;
            last = matcher.group();
        }

        if (!isLookupCandidate(last))
            return false;

        if (tokens == 1)
            return true;

        return trimmed.chars().anyMatch(c -> !isNameCharacter((char) c) && !Character.isWhitespace(c));
    }

    /**
     * Because matches() anchors the whole string, the lookarounds are met trivially, and the name
     * must be 3 to 16 name characters that are not a system label and do not start with tab_ or
     * npc_.
     */
    private static boolean isLookupCandidate(@Nullable String name) {
        if (name == null || !USERNAME_TOKEN.matcher(name).matches())
            return false;

        String lower = name.toLowerCase(Locale.ROOT);
        return !SYSTEM_CHAT_LABELS.contains(lower)
                && !lower.startsWith("tab_")
                && !lower.startsWith("npc_");
    }

    /**
     * Order: the cleaned string, its sort-stripped form, then tokens from last to first with each
     * stripped form ahead of the token. Example "§a[Pro] 1Steve" gives [Steve, 1Steve, Pro]; the
     * bracketed whole string fails the candidate check. LinkedHashSet keeps the first position of
     * any duplicate.
     */
    private static List<String> lookupNameCandidates(String rawName) {
        if (rawName == null || rawName.isBlank())
            return List.of();

        String clean = stripMinecraftFormatting(rawName).trim();
        if (clean.isEmpty())
            return List.of();

        LinkedHashSet<String> candidates = new LinkedHashSet<>();
        addLookupCandidate(candidates, clean);
        stripScoreboardSortPrefix(clean).ifPresent(candidate -> addLookupCandidate(candidates, candidate));

        List<String> tokens = new ArrayList<>();
        Matcher matcher = USERNAME_TOKEN.matcher(clean);
        while (matcher.find())
            tokens.add(matcher.group());

        for (int i = tokens.size() - 1; i >= 0; i--) {
            String token = tokens.get(i);
            stripScoreboardSortPrefix(token).ifPresent(candidate -> addLookupCandidate(candidates, candidate));
            addLookupCandidate(candidates, token);
        }

        return List.copyOf(candidates);
    }

    private static void addLookupCandidate(Set<String> candidates, @Nullable String name) {
        if (isLookupCandidate(name))
            candidates.add(name);
    }

    /**
     * A leading "999" is dropped when more than three characters follow ("999Alex" gives "Alex").
     * Otherwise one leading digit is dropped from names over four characters ("1Steve" gives
     * "Steve"). The result must still be a 3 to 16 character name, or the Optional is empty.
     */
    private static Optional<String> stripScoreboardSortPrefix(@Nullable String name) {
        if (name == null)
            return Optional.empty();

        String sorted = null;
        if (name.startsWith("999") && name.length() > 6) {
            sorted = name.substring(3);
        } else if (name.length() > 4 && Character.isDigit(name.charAt(0))) {
            sorted = name.substring(1);
        }

        return sorted != null && RAW_USERNAME.matcher(sorted).matches()
                ? Optional.of(sorted)
                : Optional.empty();
    }

    private static boolean isProbablyScoreboardSortedName(@Nullable String name) {
        return stripScoreboardSortPrefix(name).isPresent();
    }

    /**
     * Removes each '§' with the character after it, e.g. "§aSteve" gives "Steve"; a lone '§' at
     * the very end is kept.
     */
    private static String stripMinecraftFormatting(String text) {
        StringBuilder clean = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00A7' && i + 1 < text.length()) {
                i++;
                continue;
            }
            clean.append(c);
        }
        return clean.toString();
    }

    /**
     * Names are matched case-insensitively against tab-list profiles and the first match wins. The
     * result is empty when there is no connection or the name is blank.
     */
    private static Optional<UUID> findOnlineUuid(@Nullable String name) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.getConnection() == null || name == null || name.isBlank())
            return Optional.empty();

        return minecraft.getConnection().getOnlinePlayers().stream()
                .filter(info -> info.getProfile().name().equalsIgnoreCase(name))
                .map(info -> info.getProfile().id())
                .findFirst();
    }

    /**
     * Case-sensitive whole-word search: in "Steve2 Steve" the match at 0 is rejected because '2'
     * follows it, and 7 is returned.
     */
    private static int findPlayerNameIndex(String text, @Nullable String name) {
        if (name == null || name.isBlank())
            return -1;

        int index = text.indexOf(name);
        while (index >= 0) {
            int before = index - 1;
            int after = index + name.length();
            boolean validBefore = before < 0 || !isNameCharacter(text.charAt(before));
            boolean validAfter = after >= text.length() || !isNameCharacter(text.charAt(after));
            if (validBefore && validAfter)
                return index;

            // The search resumes one character later, so overlapping occurrences are still
            // checked.
            index = text.indexOf(name, index + 1);
        }

        return -1;
    }

    private static boolean isNameCharacter(char c) {
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '_';
    }

    public static List<NamedRanking> getPlayerTiers(UUID uuid) {
        return getPlayerTiers(uuid, null);
    }

    /**
     * Rankings are looked up by UUID first, then by name if nothing was found. The priority list
     * is walked in order, skipping repeated ids, unknown modes, missing rankings and retired
     * rankings unless showRetired is on. It stops at MAX_VISIBLE_TIERS, so the result is in
     * priority order and empty when no rankings exist.
     */
    public static List<NamedRanking> getPlayerTiers(@Nullable UUID uuid, @Nullable String name) {
        TierTaggerConfig config = manager.getConfig();

        Optional<Map<String, Ranking>> rankings = Optional.empty();
        if (uuid != null)
            rankings = TierCache.getPlayerRankings(uuid);
        if (rankings.isEmpty() && name != null && !name.isBlank())
            rankings = TierCache.getPlayerRankings(name);

        if (rankings.isEmpty())
            return List.of();

        Set<String> seen = new LinkedHashSet<>();
        List<NamedRanking> selected = new ArrayList<>();

        for (String modeId : config.enabledPriority()) {
            if (!seen.add(modeId))
                continue;

            GameMode mode = TierCache.findMode(modeId).orElse(GameMode.NONE);
            if (mode.isNone())
                continue;

            Ranking ranking = rankings.get().get(mode.id());
            if (ranking == null || (ranking.retired() && !config.isShowRetired()))
                continue;

            selected.add(ranking.asNamed(mode));
            if (selected.size() >= TierTaggerConfig.MAX_VISIBLE_TIERS)
                break;
        }

        return selected;
    }

    /**
     * The first entry is the highest-priority mode that has a visible ranking.
     */
    public static Optional<NamedRanking> getPlayerTier(UUID uuid) {
        return getPlayerTiers(uuid).stream().findFirst();
    }

    /**
     * Builds labels such as "HT2" (pos 0), "MT3" (pos 1), "LT4" (any other pos), with "R" in front
     * when retired; the same string is the key for the color lookups.
     */
    private static MutableComponent getTierText(int tier, int pos, boolean retired) {
        StringBuilder text = new StringBuilder();
        if (retired)
            text.append("R");

        text.append(pos == 0 ? "H" : pos == 1 ? "M" : "L").append("T").append(tier);

        String tierName = text.toString();
        return gradientTierText(tierName, getTierColor(tierName), getTierAccentColor(tierName));
    }

    /**
     * A retired ranking with peak data is shown as its retired peak label. Otherwise the current
     * tier is shown, and with showPeak the peak is added when comparablePeak is below
     * comparableTier.
     */
    public static Component getRankingText(Ranking ranking, boolean showPeak) {
        if (ranking.retired() && ranking.peakTier() != null && ranking.peakPos() != null)
            return getTierText(ranking.peakTier(), ranking.peakPos(), true);

        MutableComponent tierText = getTierText(ranking.tier(), ranking.pos(), false);

        if (showPeak && ranking.comparablePeak() < ranking.comparableTier())
            tierText.append(Component.literal(" (peak: ").withStyle(s -> s.withColor(ChatFormatting.GRAY)))
                    .append(getTierText(ranking.peakTier(), ranking.peakPos(), false))
                    .append(Component.literal(")").withStyle(s -> s.withColor(ChatFormatting.GRAY)));

        return tierText;
    }

    /**
     * Players loaded in the client world are matched by name or UUID string and their cached
     * rankings used. Otherwise a remote search runs, and its result or error is posted to the
     * client thread through Minecraft.execute. It always returns 0.
     */
    private static int displayTierInfo(CommandContext<FabricClientCommandSource> ctx) {
        PlayerArgumentType.PlayerSelector selector = ctx.getArgument("player", PlayerArgumentType.PlayerSelector.class);

        Optional<Map<String, Ranking>> rankings = ctx.getSource().getLevel().players().stream()
                .filter(p -> p.getScoreboardName().equalsIgnoreCase(selector.name()) || p.getStringUUID().equalsIgnoreCase(selector.name()))
                .findFirst()
                .map(Entity::getUUID)
                .flatMap(TierCache::getPlayerRankings);

        if (rankings.isPresent())
            ctx.getSource().sendFeedback(printPlayerInfo(selector.name(), rankings.get()));
        else {
            ctx.getSource().sendFeedback(Component.literal("[LucTiers] Searching..."));
            TierCache.searchPlayer(selector.name())
                    .thenAccept(p -> Minecraft.getInstance().execute(() ->
                            ctx.getSource().sendFeedback(printPlayerInfo(selector.name(), p.rankings()))))
                    .exceptionally(t -> {
                        Minecraft.getInstance().execute(() ->
                                ctx.getSource().sendError(Component.literal("Could not find player " + selector.name())));
                        return null;
                    });
        }
        return 0;
    }

    /**
     * Always searches remotely, even for cached players, and returns 1 before the result arrives.
     */
    private static int displayTierSearch(CommandContext<FabricClientCommandSource> ctx) {
        String player = StringArgumentType.getString(ctx, "player");
        ctx.getSource().sendFeedback(Component.literal("[LucTiers] Searching " + player + "...")
                .withStyle(ChatFormatting.GRAY));

        TierCache.searchPlayer(player)
                .thenAccept(info -> Minecraft.getInstance()
                        .execute(() -> ctx.getSource().sendFeedback(printPlayerInfo(info))))
                .exceptionally(t -> {
                    Minecraft.getInstance()
                            .execute(() -> ctx.getSource().sendError(Component.literal("Could not find player " + player)));
                    return null;
                });

        return 1;
    }

    /**
     * Shows the global rank only when overall is above 0 and each leaderboard rank only when above
     * 0. Tiers follow getSortedTiers, and entries without a mode are skipped.
     */
    public static Component printPlayerInfo(PlayerInfo info) {
        MutableComponent text = Component.empty()
                .append(Component.literal("[LucTiers] ").withStyle(ChatFormatting.AQUA))
                .append(Component.literal(info.name()).withStyle(ChatFormatting.WHITE));

        text.append(Component.literal("\nRegion: ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(info.region()).withStyle(s -> s.withColor(info.getRegionColor())));

        PointInfo pointInfo = info.getPointInfo();
        text.append(Component.literal("\nPoints: ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(info.points() + " ").withStyle(s -> s.withColor(pointInfo.getColor())))
                .append(Component.literal("(" + pointInfo.getTitle() + ")").withStyle(s -> s.withColor(pointInfo.getAccentColor())));

        if (info.overall() > 0)
            text.append(Component.literal("\nGlobal rank: ").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal("#" + info.overall()).withStyle(ChatFormatting.YELLOW));

        if (info.rankings().isEmpty()) {
            text.append(Component.literal("\nNo LucTierList tiers found.").withStyle(ChatFormatting.GRAY));
            return text;
        }

        text.append(Component.literal("\nTiers:").withStyle(ChatFormatting.GRAY));

        for (NamedRanking namedRanking : info.getSortedTiers()) {
            if (namedRanking.mode() == null)
                continue;

            text.append(Component.literal("\n"))
                    .append(namedRanking.mode().asStyled(true))
                    .append(Component.literal(": ").withStyle(ChatFormatting.GRAY))
                    .append(getRankingText(namedRanking.ranking(), true));

            if (namedRanking.ranking().leaderboardRank() > 0)
                text.append(Component.literal(" #").withStyle(ChatFormatting.DARK_GRAY))
                        .append(Component.literal(String.valueOf(namedRanking.ranking().leaderboardRank()))
                                .withStyle(ChatFormatting.GRAY));
        }

        return text;
    }

    /**
     * Lists rankings in the map's own iteration order, and modes missing from TierCache are still
     * shown through findModeOrUgly.
     */
    private static Component printPlayerInfo(String name, Map<String, Ranking> rankings) {
        if (rankings.isEmpty())
            return Component.literal(name + " does not have any LucTierList tiers.");

        MutableComponent text = Component.empty().append("=== LucTierList rankings for " + name + " ===");

        rankings.forEach((modeId, ranking) -> {
            if (modeId == null) return;

            GameMode mode = TierCache.findModeOrUgly(modeId);
            text.append(Component.literal("\n").append(mode.asStyled(true)).append(": ").append(getRankingText(ranking, true)));
        });

        return text;
    }

    /**
     * Labels starting with "R" always use the retired color; other labels use the configured map,
     * falling back to light gray 0xD3D3D3.
     */
    public static int getTierColor(String tier) {
        if (tier.startsWith("R"))
            return manager.getConfig().getRetiredColor();

        return manager.getConfig().getTierColors().getOrDefault(tier, 0xD3D3D3);
    }

    /**
     * Falls back to the main tier color, so a label with no accent entry is drawn in one flat
     * color.
     */
    public static int getTierAccentColor(String tier) {
        if (tier.startsWith("R"))
            return manager.getConfig().getRetiredColor();

        return manager.getConfig().getTierAccentColors().getOrDefault(tier, getTierColor(tier));
    }

    /**
     * Each character moves from startColor toward endColor, but only up to 28 percent of the way:
     * "HT1" has steps 2, giving factors 0, 0.14 and 0.28. For one character steps is 1, which
     * avoids dividing by zero.
     */
    private static MutableComponent gradientTierText(String text, int startColor, int endColor) {
        MutableComponent out = Component.empty();
        int steps = Math.max(1, text.length() - 1);

        for (int i = 0; i < text.length(); i++) {
            float amount = i / (float) steps;
            int color = mixColor(startColor, endColor, amount * 0.28F);
            out.append(Component.literal(String.valueOf(text.charAt(i))).withStyle(s -> s.withColor(color)));
        }

        return out;
    }

    /**
     * Mixes each 0xRRGGBB channel in a straight line, and alpha bits are dropped. Example:
     * 0xFF0000 to 0x0000FF at 0.28 gives r = round(183.6) = 184 and b = round(71.4) = 71, i.e.
     * 0xB80047.
     */
    private static int mixColor(int startColor, int endColor, float amount) {
        int sr = (startColor >> 16) & 0xFF;
        int sg = (startColor >> 8) & 0xFF;
        int sb = startColor & 0xFF;
        int er = (endColor >> 16) & 0xFF;
        int eg = (endColor >> 8) & 0xFF;
        int eb = endColor & 0xFF;

        int r = Math.round(sr + (er - sr) * amount);
        int g = Math.round(sg + (eg - sg) * amount);
        int b = Math.round(sb + (eb - sb) * amount);
        return (r << 16) | (g << 8) | b;
    }

    public static boolean isObsolete() {
        return false;
    }

    public static ConfigManager<TierTaggerConfig> getManager() {
        return manager;
    }
}
