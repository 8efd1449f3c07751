// Stand-in for Minecraft's ParticleOptions: what a spawned particle looks like (particles are not drawn here).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
