// Stand-in for Minecraft's NoteBlockInstrument: the sound a note block plays on top of a block (kept in block properties).
package net.minecraft.world.level.block.state.properties;

public enum NoteBlockInstrument {
    HARP, BASEDRUM, BASS, BELL, IRON_XYLOPHONE
}
