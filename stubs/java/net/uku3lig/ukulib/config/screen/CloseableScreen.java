// Small working replacement for Ukulib's CloseableScreen (see README): closing goes back to the parent.
package net.uku3lig.ukulib.config.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class CloseableScreen extends Screen {
    protected final Screen parent;

    protected CloseableScreen(Component title, Screen parent) {
        super(title);
        this.parent = parent;
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(parent);
    }
}
