/*
 * Tags sidebar scoreboard entries with a tier when the mod and its scoreboard option are enabled.
 */
package com.talnotro.tiertagger.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.talnotro.tiertagger.TierTagger;
import com.talnotro.tiertagger.config.TierTaggerConfig;

import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.PlayerScoreEntry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/** Adds the tier to player names in the sidebar scoreboard, matched by {@code owner()}. */
@Mixin(value = PlayerScoreEntry.class, priority = 500)
public abstract class MixinPlayerScoreEntry {

    /**
     * The entry's raw owner string, bound from the target record's accessor.
     */
    @Shadow
    public abstract String owner();

    @ModifyReturnValue(method = "ownerName", at = @At("RETURN"))
    private Component talnotro$prependTierToScoreboardName(Component original) {
        TierTaggerConfig config = TierTagger.getManager().getConfig();
        if (!config.isEnabled() || !config.isScoreboard()) {
            return original;
        }

        // The entry carries no UUID, so the tier is matched from the owner text instead.
        return TierTagger.appendTierByDecoratedName(owner(), original);
    }
}
