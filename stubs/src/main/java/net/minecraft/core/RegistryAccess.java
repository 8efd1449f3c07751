// Stand-in for Minecraft's RegistryAccess: the registries a level or server offers (the built-in ones here).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The one registry access of the stand-in host; it stands for BuiltInRegistries. */
    RegistryAccess BUILTIN = new RegistryAccess() {
    };
}
