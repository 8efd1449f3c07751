// Stand-in for Minecraft's Blocks: the vanilla blocks the stand-in needs (air and the blocks of Items' block items), registered under minecraft ids.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

public final class Blocks {
    public static final Block AIR = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace("air"),
            new Block(BlockBehaviour.Properties.of()));
    // The blocks behind the vanilla block items that Items names (area B).
    public static final Block STONE = vanilla("stone", NoteBlockInstrument.BASEDRUM);
    public static final Block STONE_BRICKS = vanilla("stone_bricks", NoteBlockInstrument.BASEDRUM);
    public static final Block OAK_PLANKS = vanilla("oak_planks", NoteBlockInstrument.BASS);
    public static final Block IRON_BLOCK = vanilla("iron_block", NoteBlockInstrument.IRON_XYLOPHONE);
    public static final Block GOLD_BLOCK = vanilla("gold_block", NoteBlockInstrument.BELL);
    public static final Block COPPER_BLOCK = vanilla("copper_block", NoteBlockInstrument.HARP);
    public static final Block NETHERITE_BLOCK = vanilla("netherite_block", NoteBlockInstrument.HARP);

    private static Block vanilla(String name, NoteBlockInstrument instrument) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name),
                new Block(BlockBehaviour.Properties.of().instrument(instrument)));
    }
}
