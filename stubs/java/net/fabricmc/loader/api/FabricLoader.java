// Plain stand-in for Fabric Loader (see README): the mod's fabric.mod.json from the class path,
// its mixin configs and its entrypoints, each created once.
package net.fabricmc.loader.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final JsonObject metadata;
    private final Map<String, List<Object>> entrypoints = new HashMap<>();

    private FabricLoader() {
        try (Reader reader = new InputStreamReader(FabricLoader.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            metadata = new Gson().fromJson(reader, JsonObject.class);
        } catch (Exception e) {
            throw new IllegalStateException("No readable fabric.mod.json on the class path", e);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public List<String> getMixinConfigs() {
        List<String> configs = new ArrayList<>();
        metadata.getAsJsonArray("mixins").forEach(config -> configs.add(config.getAsString()));
        return configs;
    }

    /** The entrypoints under the key, created by the class loader of their type. */
    public synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<Object> created = entrypoints.computeIfAbsent(key, k -> {
            List<Object> list = new ArrayList<>();
            for (JsonElement name : metadata.getAsJsonObject("entrypoints").getAsJsonArray(k)) {
                try {
                    list.add(Class.forName(name.getAsString(), true, type.getClassLoader()).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not create entrypoint " + name, e);
                }
            }
            return list;
        });
        return created.stream().map(type::cast).toList();
    }
}
