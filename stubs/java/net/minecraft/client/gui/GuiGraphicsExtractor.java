// Plain stand-in for Minecraft's GuiGraphicsExtractor (see README): not the game's renderer, it
// draws the fills, outlines and text that a screen asks for into an image, at twice the GUI scale,
// and keeps the texts drawn so the console can print them.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

public class GuiGraphicsExtractor {
    private final int width;
    private final BufferedImage image;
    private final Graphics2D g;
    private final List<String> texts = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        image = new BufferedImage(width * 2, height * 2, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.scale(2, 2);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10));
    }

    public int width() {
        return width;
    }

    public List<String> texts() {
        return texts;
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void outline(int x, int y, int width, int height, int argb) {
        fill(x, y, x + width, y + 1, argb);
        fill(x, y + height - 1, x + width, y + height, argb);
        fill(x, y + 1, x + 1, y + height - 1, argb);
        fill(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    public void text(Font font, String text, int x, int y, int argb) {
        text(font, Component.literal(text), x, y, argb);
    }

    /** Each piece in its own colour, else in the colour given. */
    public void text(Font font, Component text, int x, int y, int argb) {
        texts.add(text.getString());
        int[] cursor = {x};
        text.visit((style, segment) -> {
            g.setColor(style.getColor() != null ? new Color(style.getColor()) : new Color(argb, true));
            g.drawString(segment, cursor[0], y + 8);
            cursor[0] += font.width(segment);
            return Optional.empty();
        }, Style.EMPTY);
    }

    public void centeredText(Font font, Component text, int x, int y, int argb) {
        text(font, text, x - font.width(text.getString()) / 2, y, argb);
    }

    public void save(File file) throws IOException {
        ImageIO.write(image, "png", file);
    }
}
