/*
 * Gives ukulib a factory that builds a TTConfigScreen from the Screen it is handed.
 */
package com.talnotro.tiertagger.config;

import java.util.function.UnaryOperator;

import net.minecraft.client.gui.screens.Screen;
import net.uku3lig.ukulib.api.UkulibAPI;

public class UkulibIntegration implements UkulibAPI {
    @Override
    public UnaryOperator<Screen> supplyConfigScreen() {
        return TTConfigScreen::new;
    }
}
