// Small working replacement for Ukulib's UkulibAPI entrypoint (see README).
package net.uku3lig.ukulib.api;

import java.util.function.UnaryOperator;

import net.minecraft.client.gui.screens.Screen;

public interface UkulibAPI {
    /** Builds the mod's config screen over the given parent. */
    UnaryOperator<Screen> supplyConfigScreen();
}
