// Plain stand-in for Minecraft's MouseButtonEvent (see README).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
