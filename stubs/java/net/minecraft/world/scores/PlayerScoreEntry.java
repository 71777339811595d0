// Plain stand-in for Minecraft's PlayerScoreEntry (see README): one sidebar line.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

public record PlayerScoreEntry(String owner, int value) {
    public Component ownerName() {
        return Component.literal(owner);
    }
}
