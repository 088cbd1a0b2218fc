/*
 * Unit tests for three draw helpers: DrawHistory's bounded newest-first list,
 * RewardValueScorer.classify's mapping of flags, rank and stack counts to a RewardValueTier, and
 * DrawMath's count clamp and exponential curve on the unit interval.
 */
package org.calnolio.common;

import static org.calnolio.common.reward.RewardValueScorer.classify;
import static org.calnolio.common.reward.RewardValueTier.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.calnolio.common.draw.*;
import org.junit.jupiter.api.Test;

class DrawRulesTest {
    @Test
    void historyKeepsNewestFirstUpToLimit() {
        // With a limit of 3, five records keep only the last three, newest first.
        DrawHistory history = new DrawHistory(3);
        for (int i = 1; i <= 5; i++) history.record(new DrawResult("d" + i, "minecraft:dirt", i, false, "daily", i));
        assertEquals(List.of("d5", "d4", "d3"), history.entries().stream().map(DrawResult::drawId).toList());
        // A limit of zero is refused.
        assertThrows(IllegalArgumentException.class, () -> new DrawHistory(0));
    }

    @Test
    void scorerThresholdsAndOverrides() {
        // The trailing numbers are scores: 1 stays STANDARD, 2 is NOTABLE, 4 and 5 are RARE, and 6
        // is HIGH_VALUE.
        assertEquals(STANDARD, classify(true, true, 3, true, true, 1, 1)); // forceStandard wins
        // A true first flag alone gives HIGH_VALUE with rank 0 and one item.
        assertEquals(HIGH_VALUE, classify(true, false, 0, false, false, 64, 1));
        assertEquals(STANDARD, classify(false, false, 0, false, true, 64, 1)); // 1
        assertEquals(NOTABLE, classify(false, false, 0, false, true, 1, 1)); // 2
        assertEquals(NOTABLE, classify(false, false, -5, true, false, 64, 1)); // rank clamps to 0
        assertEquals(RARE, classify(false, false, 1, false, true, 1, 1)); // 4
        assertEquals(RARE, classify(false, false, 2, false, true, 64, 1)); // 5
        assertEquals(HIGH_VALUE, classify(false, false, 2, true, false, 64, 1)); // 6
        // Stack bonus needs count >= max(8, maxStack / 2): rank 1 scores 2, the bonus makes 4.
        assertEquals(NOTABLE, classify(false, false, 1, false, false, 64, 31));
        // For maxStack 64 the threshold is max(8, 32) = 32, so 31 misses the bonus and 32 reaches
        // it.
        assertEquals(RARE, classify(false, false, 1, false, false, 64, 32));
        // For maxStack 4 the threshold is max(8, 2) = 8, so 7 misses and 8 reaches it.
        assertEquals(NOTABLE, classify(false, false, 1, false, false, 4, 7));
        assertEquals(RARE, classify(false, false, 1, false, false, 4, 8));
    }

    @Test
    void drawMathStaysInBounds() {
        // Any long, including both extremes, is clamped into 1..64.
        assertEquals(1, DrawMath.clampCount(Long.MIN_VALUE));
        assertEquals(1, DrawMath.clampCount(0));
        assertEquals(64, DrawMath.clampCount(64));
        assertEquals(64, DrawMath.clampCount(Long.MAX_VALUE));
        for (double lambda : new double[] {0.1, 1, 5}) {
            // Both endpoints are fixed for every lambda tried: 0 maps to 0 and 1 maps to 1.
            assertEquals(0.0, DrawMath.exponentialUnit(0, lambda), 1e-12);
            assertEquals(1.0, DrawMath.exponentialUnit(1, lambda), 1e-12);
            double previous = 0;
            // Sampled in steps of 0.01, the curve never falls and never exceeds 1.
            for (int i = 1; i <= 100; i++) {
                double value = DrawMath.exponentialUnit(i / 100.0, lambda);
                assertTrue(value >= previous && value <= 1, lambda + " " + i);
                previous = value;
            }
            assertTrue(DrawMath.exponentialUnit(0.5, lambda) < 0.5); // skewed low
        }
    }
}
