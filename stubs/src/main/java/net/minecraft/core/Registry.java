// Stand-in for Minecraft's Registry: id <-> value maps in registration order, holders and tag contents.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new LinkedHashMap<>();
    private final ResourceLocation defaultId;
    private Runnable bootstrap;

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this(key, null, null);
    }

    /**
     * @param defaultId id whose value get/getKey fall back to (a defaulted registry), or null
     * @param bootstrap run once before the first lookup, e.g. to load the vanilla entries class
     */
    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId, Runnable bootstrap) {
        this.key = key;
        this.defaultId = defaultId;
        this.bootstrap = bootstrap;
    }

    /**
     * Runs the bootstrap at most once, on the first add or lookup, and clears the field before
     * running it so that registrations made while it runs do not start it again.
     */
    private void bootstrap() {
        Runnable run = bootstrap;
        if (run != null) {
            bootstrap = null;
            run.run();
        }
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.add(id, value);
        return value;
    }

    /**
     * Unlike Minecraft's registries, which reject a duplicate id and refuse additions once frozen,
     * this registry never freezes, and a repeated id replaces the earlier entry.
     */
    public Holder.Reference<T> add(ResourceLocation id, T value) {
        bootstrap();
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, holder);
        byValue.put(value, holder);
        return holder;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public T get(ResourceLocation id) {
        bootstrap();
        Holder.Reference<T> holder = byId.get(id);
        if (holder == null && defaultId != null) {
            holder = byId.get(defaultId);
        }
        return holder == null ? null : holder.value();
    }

    public Optional<T> getOptional(ResourceLocation id) {
        bootstrap();
        Holder.Reference<T> holder = byId.get(id);
        return holder == null ? Optional.empty() : Optional.of(holder.value());
    }

    public boolean containsKey(ResourceLocation id) {
        bootstrap();
        return byId.containsKey(id);
    }

    public ResourceLocation getKey(T value) {
        bootstrap();
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder.key().location() : defaultId;
    }

    public Holder<T> wrapAsHolder(T value) {
        bootstrap();
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    /** Registered ids in registration order. */
    public Set<ResourceLocation> keySet() {
        bootstrap();
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Iterator<T> iterator() {
        bootstrap();
        return byId.values().stream().map(Holder.Reference::value).toList().iterator();
    }

    // ---- tags ----

    /** Host: adds values to a tag (the tag is created when first bound). */
    public void bindTag(TagKey<T> tag, Collection<? extends T> values) {
        tags.computeIfAbsent(tag, t -> new LinkedHashSet<>()).addAll(values);
    }

    public boolean isTagged(TagKey<T> tag, T value) {
        bootstrap();
        Set<T> values = tags.get(tag);
        return values != null && values.contains(value);
    }

    /** The tag's contents in binding order, or empty if the tag was never bound. */
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        bootstrap();
        Set<T> values = tags.get(tag);
        if (values == null) {
            return Optional.empty();
        }
        List<Holder<T>> holders = new ArrayList<>();
        for (T value : values) {
            holders.add(wrapAsHolder(value));
        }
        return Optional.of(new HolderSet.Named<>(holders));
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
