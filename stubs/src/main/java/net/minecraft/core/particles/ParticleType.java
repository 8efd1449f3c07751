// Stand-in for Minecraft's ParticleType: a registered kind of particle (particles are not drawn here).
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
}
