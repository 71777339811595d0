// Plain stand-in for the Minecraft client's start (see README): a console game in a world, as the
// local player. Each line read from standard input is one action; what the game would show
// (chat, command feedback, the action bar, nametags, the tab list, the sidebar, the open screen)
// is printed. Type help for the actions.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.uku3lig.ukulib.api.UkulibAPI;

import org.lwjgl.glfw.GLFW;

/**
 * Unlike the game's Main, which parses options and opens a window, this runs a console loop on the
 * calling thread: a reader thread queues each input line as a task, and the main thread runs the
 * tasks one by one, firing the end-of-tick event after each.
 */
public final class Main {
    private static final String HELP = """
            /<command>            run a client command
            join <name> [uuid]    a player joins the world and the tab list
            chat <name> <text>    that player's chat message
            game <text>           a game (system) message
            nametag <name>        the nametag above a player in the world
            tab                   the tab list
            score <name> <value>  set a sidebar score; sidebar: show the sidebar
            key <name>            press a key mapping; keys: list them
            config                open the mod's config screen (as the mod list does)
            screen                the open screen's texts and widgets
            click <text> | click <x> <y>   click a widget by its text, or a point
            type <text> | enter | escape   type into the focused field, press Enter or Escape
            png <file>            save a picture of the open screen
            clipboard             print the clipboard; quit: leave""";
    private static final EntityRenderer ENTITY_RENDERER = new EntityRenderer();
    private static final PlayerTabOverlay TAB_OVERLAY = new PlayerTabOverlay();
    private static Minecraft minecraft;
    private static CommandDispatcher<FabricClientCommandSource> dispatcher;
    private static boolean running = true;

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        minecraft = new Minecraft();

        // Joins a world: the level, the connection and the client commands.
        minecraft.level = new ClientLevel();
        minecraft.setConnection(new ClientPacketListener());
        // The name comes from the first bare argument, with a random UUID; the game takes its name
        // from the --username option instead.
        GameProfile self = new GameProfile(UUID.randomUUID(), args.length > 0 ? args[0] : "Player");
        minecraft.player = new LocalPlayer(self);
        join(self);
        dispatcher = new CommandDispatcher<>();
        // The registry access is null here, where Fabric passes the game's command build context.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
        System.out.println("Joined a world as " + self.name() + ". Type help for what you can do.");

        Thread input = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    String action = line.trim();
                    minecraft.execute(() -> handle(action));
                }
                // At the end of the input, answers still on their way get two seconds to arrive.
                Thread.sleep(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            minecraft.execute(() -> running = false);
        }, "Console input");
        input.setDaemon(true);
        input.start();

        // A tick comes only after each task, and take blocks while the queue is empty, so no ticks
        // happen between input lines; the game ticks twenty times a second regardless.
        while (running) {
            minecraft.tasks.take().run();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft);
        }
        System.exit(0);
    }

    private static void handle(String line) {
        try {
            if (line.startsWith("/")) {
                dispatcher.execute(line.substring(1), SOURCE);
                return;
            }
            String[] words = line.split(" +", 2);
            String rest = words.length > 1 ? words[1] : "";
            String[] parts = rest.split(" +");
            Screen screen = minecraft.screen;
            switch (words[0]) {
                case "" -> { }
                case "help" -> System.out.println(HELP);
                case "join" -> join(new GameProfile(parts.length > 1 ? UUID.fromString(parts[1]) : UUID.randomUUID(), parts[0]));
                case "chat" -> {
                    GameProfile sender = profile(parts[0]);
                    Component message = Component.empty().append("<").append(sender.name()).append("> ")
                            .append(rest.substring(parts[0].length()).trim());
                    // The signed message and the chat type are null here, where the game passes
                    // the received message and its bound chat type.
                    if (ClientReceiveMessageEvents.ALLOW_CHAT.invoker().allowReceiveChatMessage(message, null, sender, null, Instant.now()))
                        minecraft.gui.getChat().addMessage(message);
                }
                case "game" -> minecraft.gui.getChat().addMessage(
                        ClientReceiveMessageEvents.MODIFY_GAME.invoker().modifyReceivedGameMessage(Component.literal(rest), false));
                case "nametag" -> {
                    Player player = minecraft.level.players().stream().filter(p -> p.getScoreboardName().equalsIgnoreCase(rest))
                            .findFirst().orElseThrow(() -> new IllegalArgumentException("No player " + rest + " in the world"));
                    Component tag = ENTITY_RENDERER.extractNameTag(player);
                    System.out.println("[nametag] " + (tag == null ? "(hidden)" : tag.getString()));
                }
                case "tab" -> minecraft.getConnection().getOnlinePlayers()
                        .forEach(info -> System.out.println("[tab] " + TAB_OVERLAY.getNameForDisplay(info).getString()));
                case "score" -> minecraft.gui.sidebarScores.put(parts[0], Integer.parseInt(parts[1]));
                case "sidebar" -> {
                    GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(640, 360);
                    minecraft.gui.displayScoreboardSidebar(graphics);
                    graphics.texts().forEach(text -> System.out.println("[sidebar] " + text));
                }
                case "key" -> {
                    KeyMapping key = KeyMapping.ALL.get(rest);
                    if (key == null)
                        throw new IllegalArgumentException("No key mapping " + rest + "; type keys");
                    key.click();
                }
                case "keys" -> KeyMapping.ALL.keySet().forEach(name -> System.out.println("[key] " + name));
                case "config" -> {
                    UkulibAPI mod = FabricLoader.getInstance().getEntrypoints("ukulib", UkulibAPI.class).get(0);
                    minecraft.setScreen(mod.supplyConfigScreen().apply(screen));
                    printScreen();
                }
                case "screen" -> printScreen();
                case "click" -> click(rest);
                case "type" -> {
                    if (!(openScreen().getFocused() instanceof EditBox box))
                        throw new IllegalStateException("No text field is focused");
                    box.insertText(rest);
                }
                case "enter" -> openScreen().keyPressed(new KeyEvent(GLFW.GLFW_KEY_ENTER, 0, 0));
                case "escape" -> openScreen().keyPressed(new KeyEvent(GLFW.GLFW_KEY_ESCAPE, 0, 0));
                case "png" -> {
                    frame().save(new File(rest));
                    System.out.println("Saved " + rest);
                }
                case "clipboard" -> System.out.println("[clipboard] " + minecraft.keyboardHandler.getClipboard());
                case "quit" -> running = false;
                default -> throw new IllegalArgumentException("Unknown action " + words[0] + "; type help");
            }
        } catch (CommandSyntaxException | IOException | RuntimeException e) {
            System.out.println("[error] " + e.getMessage());
        }
    }

    private static final FabricClientCommandSource SOURCE = new FabricClientCommandSource() {
        @Override
        public void sendFeedback(Component message) {
            minecraft.gui.getChat().addMessage(message);
        }

        @Override
        public void sendError(Component message) {
            System.out.println("[error] " + message.getString());
        }

        @Override
        public ClientLevel getLevel() {
            return minecraft.level;
        }
    };

    /** As in the game, a joining player is drawn in the tab list at once, which starts its tier lookup. */
    private static void join(GameProfile profile) {
        PlayerInfo info = new PlayerInfo(profile);
        minecraft.getConnection().getOnlinePlayers().add(info);
        minecraft.level.players().add(profile.id().equals(minecraft.player.getUUID()) ? minecraft.player : new Player(profile));
        TAB_OVERLAY.getNameForDisplay(info);
        minecraft.gui.getChat().addMessage(ClientReceiveMessageEvents.MODIFY_GAME.invoker()
                .modifyReceivedGameMessage(Component.literal(profile.name() + " joined the game").withStyle(ChatFormatting.YELLOW), false));
    }

    private static GameProfile profile(String name) {
        return minecraft.getConnection().getOnlinePlayers().stream().map(PlayerInfo::getProfile)
                .filter(p -> p.name().equalsIgnoreCase(name)).findFirst()
                .orElseGet(() -> new GameProfile(UUID.randomUUID(), name));
    }

    private static Screen openScreen() {
        if (minecraft.screen == null)
            throw new IllegalStateException("No screen is open; type config");
        return minecraft.screen;
    }

    /** Draws the open screen once, as a frame of the game would. */
    private static GuiGraphicsExtractor frame() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(640, 360);
        openScreen().extractRenderState(graphics, -1, -1, 0);
        return graphics;
    }

    private static void printScreen() {
        if (minecraft.screen == null) {
            System.out.println("[screen] (none)");
            return;
        }
        GuiGraphicsExtractor graphics = frame();
        System.out.println("[screen] " + minecraft.screen.getTitle().getString());
        graphics.texts().forEach(text -> System.out.println("[text] " + text));
        for (AbstractWidget widget : minecraft.screen.children())
            System.out.printf("[widget] %d,%d %dx%d %s%n", widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight(),
                    widget.getMessage().getString());
    }

    /** A click at a point, or at the middle of the first widget whose text is, starts or holds the given text. */
    private static void click(String target) {
        frame();
        double x;
        double y;
        if (target.matches("\\d+ \\d+")) {
            x = Integer.parseInt(target.split(" ")[0]);
            y = Integer.parseInt(target.split(" ")[1]);
        } else {
            List<AbstractWidget> widgets = openScreen().children();
            AbstractWidget widget = null;
            for (Predicate<String> match : List.<Predicate<String>>of(target::equals, t -> t.startsWith(target), t -> t.contains(target))) {
                widget = widgets.stream().filter(w -> match.test(w.getMessage().getString())).findFirst().orElse(null);
                if (widget != null)
                    break;
            }
            if (widget == null || target.isEmpty())
                throw new IllegalArgumentException("No widget with the text " + target);
            x = widget.getX() + widget.getWidth() / 2.0;
            y = widget.getY() + widget.getHeight() / 2.0;
        }
        openScreen().mouseClicked(new MouseButtonEvent(x, y, GLFW.GLFW_MOUSE_BUTTON_LEFT), false);
        System.out.println("[click] " + (int) x + "," + (int) y);
    }
}
