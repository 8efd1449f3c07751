// Stand-in for NeoForge's DeferredHolder: a registry entry known by id before it exists; get() works once it is registered.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        this.registryKey = registryKey;
        this.key = ResourceKey.create(registryKey, id);
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey,
            ResourceLocation id) {
        return new DeferredHolder<>(registryKey, id);
    }

    /** Resolves the value from the registry; fails while nothing is registered under this id. */
    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        if (value == null) {
            value = (T) BuiltInRegistries.registry(registryKey).getOptional(key.location()).orElse(null);
            if (value == null) {
                throw new NullPointerException("Trying to access unbound value: " + key);
            }
        }
        return value;
    }

    @Override
    public T value() {
        return get();
    }

    public ResourceLocation getId() {
        return key.location();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
