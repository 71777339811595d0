// Plain stand-in for Minecraft's EntityRenderer (see README): an entity's floating nametag.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public class EntityRenderer {
    /** The nametag as drawn above the entity, or null where the game hides it. */
    @Nullable
    public Component extractNameTag(Entity entity) {
        return shouldShowName(entity) ? getNameTag(entity) : null;
    }

    /** As in first person, the camera's own player shows no nametag. */
    public boolean shouldShowName(Entity entity) {
        return entity != Minecraft.getInstance().player;
    }

    public Component getNameTag(Entity entity) {
        return Component.literal(entity.getScoreboardName());
    }
}
