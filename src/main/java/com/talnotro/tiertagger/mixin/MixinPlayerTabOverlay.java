/*
 * Adds tiers to names in the tab player list when the mod and its player-list option are enabled.
 * It tries a profile lookup first and falls back to matching the displayed text.
 */
package com.talnotro.tiertagger.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.talnotro.tiertagger.TierTagger;
import com.talnotro.tiertagger.config.TierTaggerConfig;

import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = PlayerTabOverlay.class, priority = 500)
public class MixinPlayerTabOverlay {
    /**
     * Runs on the component vanilla chose for the tab entry and receives the entry's PlayerInfo.
     */
    @ModifyReturnValue(method = "getNameForDisplay", at = @At("RETURN"))
    @Nullable
    public Component prependTier(Component original, PlayerInfo entry) {
        TierTaggerConfig config = TierTagger.getManager().getConfig();
        if (!config.isEnabled() || !config.isPlayerList()) {
            return original;
        }

        var tagged = TierTagger.appendTier(entry.getProfile().id(), entry.getProfile().name(), original);
        // Getting the same instance back is treated as no tier found for this profile.
        if (tagged != original) {
            return tagged;
        }

        // Fall back to matching the displayed name text.
        return TierTagger.appendTierByDecoratedName(original.getString(), original);
    }
}
