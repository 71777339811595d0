// Plain stand-in for the Minecraft client (see README): the client state the mod reads, and the
// task queue of the client thread, which the console in net.minecraft.client.main.Main drains.
package net.minecraft.client;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public Screen screen;
    @Nullable
    private ClientPacketListener connection;

    /** Starts the client; as under Fabric, the mods' main entrypoints run here. */
    public Minecraft() {
        instance = this;
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    /** Runs the task on the client thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void setScreen(@Nullable Screen screen) {
        this.screen = screen;
        if (screen != null)
            screen.init(640, 360);
    }
}
