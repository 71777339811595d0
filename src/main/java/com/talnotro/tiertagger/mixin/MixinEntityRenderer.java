/*
 * Hooks the entity renderer's nametag text and visibility so that player nametags carry a tier. It
 * does this only while the mod and its nametag option are both on.
 */
package com.talnotro.tiertagger.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.talnotro.tiertagger.TierTagger;
import com.talnotro.tiertagger.config.TierTaggerConfig;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Appends the player's tier to their floating nametag and forces player
 * nametags to render while nametag tiers are enabled.
 */
@Mixin(value = EntityRenderer.class, priority = 500)
public class MixinEntityRenderer {

    /**
     * Runs after vanilla builds the name. Non-player entities and disabled configs get the vanilla
     * component back unchanged.
     */
    @ModifyReturnValue(method = "getNameTag", at = @At("RETURN"))
    private Component talnotro$prependTierToNameTag(Component original, Entity entity) {
        TierTaggerConfig config = TierTagger.getManager().getConfig();
        if (!config.isEnabled() || !config.isNameTag()) {
            return original;
        }

        if (entity instanceof Player player) {
            // Looks the player up by UUID and scoreboard name.
            return TierTagger.appendTier(player.getUUID(), player.getScoreboardName(), original);
        }

        return original;
    }

    /**
     * ORs with vanilla, so names it would show stay shown, and every player's tag is forced
     * visible while nametag tiers are on.
     */
    @ModifyReturnValue(method = "shouldShowName", at = @At("RETURN"))
    private boolean talnotro$forcePlayerNameTag(boolean original, Entity entity) {
        TierTaggerConfig config = TierTagger.getManager().getConfig();
        return original
                || (config.isEnabled() && config.isNameTag() && entity instanceof Player);
    }
}
