/*
 * Hooks the scoreboard sidebar so each team-formatted entry name can pass through
 * TierTagger.appendTierByOnlineName, gated by the config's enabled and scoreboard flags.
 */
package com.talnotro.tiertagger.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.talnotro.tiertagger.TierTagger;
import com.talnotro.tiertagger.config.TierTaggerConfig;

import net.minecraft.client.gui.Gui;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = Gui.class, priority = 500)
public class MixinGui {

    /**
     * Wraps each value returned by formatNameForTeam inside displayScoreboardSidebar, so every
     * sidebar name passes through here before drawing.
     */
    @ModifyExpressionValue(
            method = "displayScoreboardSidebar",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/scores/PlayerTeam;formatNameForTeam(Lnet/minecraft/world/scores/Team;Lnet/minecraft/network/chat/Component;)Lnet/minecraft/network/chat/MutableComponent;"
            )
    )
    private MutableComponent talnotro$prependTierToScoreboardName(MutableComponent original) {
        TierTaggerConfig config = TierTagger.getManager().getConfig();
        // Both flags must be on; if either is off, the name is returned unchanged.
        if (!config.isEnabled() || !config.isScoreboard()) {
            return original;
        }

        // The formatted name's plain text is the lookup key, and the original component is passed
        // in as the base to tag.
        Component tagged = TierTagger.appendTierByOnlineName(original.getString(), original);
        // The wrapped call must yield a MutableComponent, so any other result type falls back to the
        // untagged name.
        return tagged instanceof MutableComponent mutable ? mutable : original;
    }
}
