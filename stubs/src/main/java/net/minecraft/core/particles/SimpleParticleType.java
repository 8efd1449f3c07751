// Stand-in for Minecraft's SimpleParticleType: a particle kind with no options, itself its own options.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
}
