// Plain stand-in for Minecraft's KeyMapping (see README): a named key that counts its presses.
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    /** Every mapping by name, as the controls screen lists them. */
    public static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private int clickCount;

    public KeyMapping(String name, int key, Category category) {
        ALL.put(name, this);
    }

    public void click() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0)
            return false;
        clickCount--;
        return true;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
