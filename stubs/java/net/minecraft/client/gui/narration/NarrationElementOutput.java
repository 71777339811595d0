// Plain stand-in for Minecraft's NarrationElementOutput (see README); nothing is narrated here.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
