// Plain stand-in for Minecraft's PlayerTeam (see README); the console game has no teams.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jetbrains.annotations.Nullable;

public abstract class PlayerTeam extends Team {
    /** A name outside any team is shown as it is. */
    public static MutableComponent formatNameForTeam(@Nullable Team team, Component name) {
        return name.copy();
    }
}
