// Stand-in for Minecraft's SoundType: a block's sound set (a name only; sounds are not played).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType WOOD = new SoundType();
    public static final SoundType ANVIL = new SoundType();
}
