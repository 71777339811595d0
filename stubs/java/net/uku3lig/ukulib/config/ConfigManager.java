// Small working replacement for Ukulib's ConfigManager (see README). The config is read from
// config/<name>.json when it is created; a key missing from the file stays unset (null, 0 or false),
// as the config's own comments expect, since the file is read without running the constructor.
// Without a file the defaults are made and written. saveConfig writes the file.
package net.uku3lig.ukulib.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.internal.UnsafeAllocator;

import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class ConfigManager<T extends Serializable> {
    private final Gson gson;
    private final Path file;
    private final T config;

    private ConfigManager(Class<T> type, Path file) {
        this.file = file;
        gson = new GsonBuilder().setPrettyPrinting()
                .registerTypeAdapter(type, (InstanceCreator<T>) ignored -> {
                    try {
                        return UnsafeAllocator.INSTANCE.newInstance(type);
                    } catch (Exception e) {
                        throw new IllegalStateException("Could not read config " + type.getName(), e);
                    }
                }).create();
        try {
            if (Files.exists(file)) {
                config = gson.fromJson(Files.readString(file), type);
            } else {
                config = type.getDeclaredConstructor().newInstance();
                saveConfig();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Config " + type.getName() + " needs a no-argument constructor", e);
        }
    }

    public static <T extends Serializable> ConfigManager<T> createDefault(Class<T> type, String name) {
        return new ConfigManager<>(type, Path.of("config", name + ".json"));
    }

    public T getConfig() {
        return config;
    }

    public void saveConfig() {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, gson.toJson(config));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
