// Stand-in for Minecraft's RandomSource: a seeded random number source (java.util.Random underneath).
package net.minecraft.util;

import java.util.Random;

/**
 * Offers only nextInt, nextFloat and nextDouble, while the game's RandomSource also has nextLong,
 * nextBoolean, nextGaussian, setSeed and fork.
 */
public interface RandomSource {
    static RandomSource create() {
        return new Simple(new Random());
    }

    static RandomSource create(long seed) {
        return new Simple(new Random(seed));
    }

    int nextInt(int bound);

    float nextFloat();

    double nextDouble();

    /** The one implementation here. */
    final class Simple implements RandomSource {
        private final Random random;

        private Simple(Random random) {
            this.random = random;
        }

        @Override
        public int nextInt(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public float nextFloat() {
            return random.nextFloat();
        }

        @Override
        public double nextDouble() {
            return random.nextDouble();
        }
    }
}
