// Stand-in for Minecraft's HolderLookup: Provider is the registry access passed to recipes and codecs.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> {

    /** Gives the registries by key; here they are always the built-in ones. */
    interface Provider {
        default <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
            @SuppressWarnings("unchecked")
            Registry<T> registry = (Registry<T>) BuiltInRegistries.registry((ResourceKey) key);
            return Optional.ofNullable(registry);
        }

        default <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            return this.<T>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry " + key));
        }
    }
}
