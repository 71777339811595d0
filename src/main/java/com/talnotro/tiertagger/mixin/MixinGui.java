package com.talnotro.tiertagger.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.talnotro.tiertagger.TierTagger;
import com.talnotro.tiertagger.config.TierTaggerConfig;

import net.minecraft.class_2561;
import net.minecraft.class_329;
import net.minecraft.class_5250;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = class_329.class, priority = 500)
public class MixinGui {

    @ModifyExpressionValue(
            method = "method_1757",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_268;method_1142(Lnet/minecraft/class_270;Lnet/minecraft/class_2561;)Lnet/minecraft/class_5250;"
            )
    )
    private class_5250 talnotro$prependTierToScoreboardName(class_5250 original) {
        TierTaggerConfig config = TierTagger.getManager().getConfig();
        // Either setting being off leaves the name exactly as returned.
        if (!config.isEnabled() || !config.isScoreboard()) {
            return original;
        }

        // Lookup uses the name's plain string text.
        class_2561 tagged = TierTagger.appendTierByOnlineName(original.getString(), original);
        // The wrapped call must yield a class_5250, so any other result type falls back to the
        // untagged name.
        return tagged instanceof class_5250 mutable ? mutable : original;
    }
}
