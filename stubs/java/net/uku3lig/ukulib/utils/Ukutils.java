// Small working replacement for Ukulib's Ukutils (see README).
package net.uku3lig.ukulib.utils;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public final class Ukutils {
    /** Runs the action once for each press of the key, at the end of the client tick. */
    public static KeyMapping registerKeybinding(KeyMapping key, Consumer<Minecraft> action) {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (key.consumeClick())
                action.accept(client);
        });
        return key;
    }
}
