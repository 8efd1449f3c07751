// Stand-in for NeoForge's ModConfigSpec: an empty config spec built by its Builder (no options are read here).
package net.neoforged.neoforge.common;

public class ModConfigSpec {
    private ModConfigSpec() {
    }

    public static class Builder {
        public ModConfigSpec build() {
            return new ModConfigSpec();
        }
    }
}
