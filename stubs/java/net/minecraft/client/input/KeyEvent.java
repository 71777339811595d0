// Plain stand-in for Minecraft's KeyEvent (see README): a GLFW key code.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
