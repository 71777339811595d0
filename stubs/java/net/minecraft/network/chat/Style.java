// Plain stand-in for Minecraft's Style (see README): a text colour that children inherit.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import org.jetbrains.annotations.Nullable;

public final class Style {
    public static final Style EMPTY = new Style(null);

    @Nullable
    private final Integer color;

    private Style(@Nullable Integer color) {
        this.color = color;
    }

    @Nullable
    public Integer getColor() {
        return color;
    }

    public Style withColor(int rgb) {
        return new Style(rgb & 0xFFFFFF);
    }

    public Style withColor(ChatFormatting format) {
        return withColor(format.getColor());
    }

    /** This style with what it leaves unset taken from the parent. */
    public Style applyTo(Style parent) {
        return color != null ? this : parent;
    }
}
