// Stand-in for Minecraft's SoundSource: the volume category of a played sound.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS,
    PLAYERS
}
