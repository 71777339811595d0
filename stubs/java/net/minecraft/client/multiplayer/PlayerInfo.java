// Plain stand-in for Minecraft's tab list entry PlayerInfo (see README).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

public record PlayerInfo(GameProfile getProfile) {
}
