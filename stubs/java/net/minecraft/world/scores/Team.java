// Plain stand-in for Minecraft's Team (see README); the console game has no teams.
package net.minecraft.world.scores;

public abstract class Team {
}
