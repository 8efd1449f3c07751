package com.zenderia.craftbound;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The common config registered by the main entry point. No option is read anywhere yet, so the
 * spec holds none.
 */
public class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec SPEC = BUILDER.build();
}
