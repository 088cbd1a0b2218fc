// Stand-in for Minecraft's RandomSource, over java.util.Random.
package net.minecraft.util;

import java.util.Random;

/**
 * Offers only these six draws; the game's RandomSource also has setSeed, fork, nextLong and ranged
 * nextInt.
 */
public interface RandomSource {
    static RandomSource create() {
        return new JavaRandom(new Random());
    }

    static RandomSource create(long seed) {
        return new JavaRandom(new Random(seed));
    }

    int nextInt();

    int nextInt(int bound);

    double nextDouble();

    float nextFloat();

    double nextGaussian();

    boolean nextBoolean();

    record JavaRandom(Random random) implements RandomSource {
        @Override
        public int nextInt() {
            return random.nextInt();
        }

        @Override
        public int nextInt(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public double nextDouble() {
            return random.nextDouble();
        }

        @Override
        public float nextFloat() {
            return random.nextFloat();
        }

        @Override
        public double nextGaussian() {
            return random.nextGaussian();
        }

        @Override
        public boolean nextBoolean() {
            return random.nextBoolean();
        }
    }
}
