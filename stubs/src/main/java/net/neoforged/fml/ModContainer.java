// Stand-in for FML's ModContainer: one per mod id; records registered configs and extension points for the host and tests.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    /** One registerConfig call: the config type and its spec. */
    public record ConfigEntry(ModConfig.Type type, ModConfigSpec spec) {
    }

    private final String modId;
    public final List<ConfigEntry> configs = new ArrayList<>();
    public final Map<Class<?>, Object> extensionPoints = new LinkedHashMap<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.add(new ConfigEntry(type, spec));
    }

    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensionPoints.put(point, extension);
    }

    public <T> T getExtensionPoint(Class<T> point) {
        return point.cast(extensionPoints.get(point));
    }
}
