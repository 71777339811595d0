// Plain stand-in for Minecraft's Font (see README): a fixed-width font of 6 by 9 pixels.
package net.minecraft.client.gui;

public class Font {
    public int width(String text) {
        return text.length() * 6;
    }
}
