// Stand-in for FML's ModConfig: only the config Type that a mod registers its spec under.
package net.neoforged.fml.config;

public class ModConfig {
    public enum Type {
        COMMON
    }
}
