// Plain stand-in for Minecraft's Player (see README).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.Entity;

public class Player extends Entity {
    public Player(GameProfile profile) {
        super(profile.id(), profile.name());
    }
}
