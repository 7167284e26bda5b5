// Stand-in for Minecraft's RandomSource: only what this mod calls.
package net.minecraft.util;

import java.util.Random;

/** A seeded pseudo-random source. */
public interface RandomSource {
    /** nextInt(bound) */
    int m_188503_(int bound);

    /** nextFloat */
    float m_188501_();

    /** nextDouble */
    double m_188500_();

    /** nextIntBetweenInclusive */
    default int m_216339_(int min, int max) { return m_188503_(max - min + 1) + min; }

    default int nextInt(int bound) { return m_188503_(bound); }

    default double nextDouble() { return m_188500_(); }

    /** create: each source gets the next seed of one fixed sequence, so a run of the host repeats */
    static RandomSource m_216327_() { synchronized (Seeds.NEXT) { return m_216335_(Seeds.NEXT.nextLong()); } }

    final class Seeds {
        /**
         * Minecraft's create() seeds each source uniquely instead of from one fixed sequence.
         */
        private static final Random NEXT = new Random(0L);
    }

    // host: create(seed), a reproducible source
    static RandomSource m_216335_(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            @Override public int m_188503_(int bound) { return r.nextInt(bound); }
            @Override public float m_188501_() { return r.nextFloat(); }
            @Override public double m_188500_() { return r.nextDouble(); }
        };
    }
}
