// Stand-in for Minecraft's RegistryAccess: the registries a level or server offers (the built-in ones here).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The one registry access of the stand-in host; it reads BuiltInRegistries. */
    RegistryAccess BUILTIN = new RegistryAccess() {
    };

    default <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        return lookupOrThrow(key);
    }
}
