// Stand-in for Minecraft's HolderLookup: Provider is the registry access passed to recipes and codecs (BuiltInRegistries here).
package net.minecraft.core;

public interface HolderLookup<T> {

    /** Gives access to the registries; the stand-in only passes it along. */
    interface Provider {
    }
}
