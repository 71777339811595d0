package com.talnotro.tiertagger;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnotro.tiertagger.config.TierTaggerConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import stubs.api.TierListApiServer;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * The API replacement on a free port and the game started through the stand-in launcher in its
 * own process and game folder, driven line by line as a user would.
 */
final class GameSession implements AutoCloseable {
    final TierListApiServer api;
    final Path gameDir;
    private final Process process;
    private final PrintWriter input;
    private final List<String> output = new ArrayList<>();

    /**
     * Starts with a saved config of the defaults, apiUrl pointing at the API replacement, and the
     * given changes: a JSON object whose null members are keys left out of the file.
     */
    GameSession(String changes) throws IOException {
        api = new TierListApiServer(0);
        gameDir = Files.createTempDirectory("game");
        Files.createDirectories(gameDir.resolve("config"));
        JsonObject config = new Gson().toJsonTree(new TierTaggerConfig()).getAsJsonObject();
        config.addProperty("apiUrl", "http://127.0.0.1:" + api.port());
        JsonParser.parseString(changes).getAsJsonObject().entrySet().forEach(change -> {
            if (change.getValue().isJsonNull())
                config.remove(change.getKey());
            else
                config.add(change.getKey(), change.getValue());
        });
        Files.writeString(configFile(), config.toString());
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.impl.Launcher")
                .directory(gameDir.toFile()).redirectErrorStream(true).start();
        input = new PrintWriter(process.getOutputStream(), true, StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = lines.readLine(); line != null; line = lines.readLine()) {
                    synchronized (output) {
                        output.add(line);
                    }
                }
            } catch (IOException ignored) {
                // The game was stopped.
            }
        });
        reader.setDaemon(true);
        reader.start();
        await("Joined a world");
    }

    Path configFile() {
        return gameDir.resolve("config/talnotro-tierlist-tiertagger.json");
    }

    String config() throws IOException {
        return Files.readString(configFile()).replaceAll("\\s+", "");
    }

    /** Sends the line and returns the first line printed after it that contains the text. */
    String send(String line, String expected) {
        int mark = size();
        input.println(line);
        return orFail(find(mark, 15_000, expected), expected);
    }

    void send(String line) {
        input.println(line);
    }

    /** Sends the line again until it prints the text, as a player looks again once a lookup is answered. */
    String until(String line, String expected) {
        long end = System.currentTimeMillis() + 15_000;
        String found = null;
        while (found == null && System.currentTimeMillis() < end) {
            int mark = size();
            input.println(line);
            found = find(mark, 500, expected);
        }
        return orFail(found, expected);
    }

    String await(String expected) {
        return orFail(find(0, 15_000, expected), expected);
    }

    private String orFail(String found, String expected) {
        synchronized (output) {
            return found != null ? found : fail("Never printed " + expected + "\n" + String.join("\n", output));
        }
    }

    /** The first line from the mark on that contains the text, waiting up to the time given; else null. */
    private String find(int from, long millis, String expected) {
        long end = System.currentTimeMillis() + millis;
        do {
            synchronized (output) {
                for (int i = from; i < output.size(); i++) {
                    if (output.get(i).contains(expected))
                        return output.get(i);
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private int size() {
        synchronized (output) {
            return output.size();
        }
    }

    @Override
    public void close() {
        process.destroyForcibly();
        api.stop();
    }
}
